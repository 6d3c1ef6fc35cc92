/*
 * Hands the outcome of an HTTP request to an SDKPayListener: on success the response goes on as a
 * string, and on failure an empty message is passed.
 */
package com.rallevia.sdk.request;

import com.rallevia.sdk.listener.SDKPayListener;
import com.rallevia.sdk.utils.FTSDKUtils;
import com.uu.okhttp.exception.OkHttpException;
import com.uu.okhttp.listener.DisposeDataListener;

class PayResultListener implements DisposeDataListener {

    /**
     * Must be set before a response arrives, because both callbacks call it without a null check.
     */
    public SDKPayListener payListener;


    @Override
    public void onFailure(Object reasonObj) {
        OkHttpException error = (OkHttpException) reasonObj;

        payListener.payFail("");
    }

    @Override
    public void onSuccess(Object responseObj) {
        FTSDKUtils.logDebug("getPayResult:" + responseObj);
        payListener.paySuccess("" + responseObj);
    }
}
