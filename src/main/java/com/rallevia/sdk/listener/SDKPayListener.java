/*
 * Reports a payment as succeeded with a result string, cancelled, or failed with a code.
 */
package com.rallevia.sdk.listener;

public interface SDKPayListener {
    public void paySuccess(String object);
    public void payCancel();
    public void payFail(String errorCode);


}
