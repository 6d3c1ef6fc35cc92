/*
 * Reports account binding as success with a parameter string and int type, or as failure.
 */
package com.rallevia.sdk.listener;

public interface SDKBindListener {
    public void onSuccess(String param,int type);
    public void onFail();
}
