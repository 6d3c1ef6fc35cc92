/*
 * Callback pair that receives either a parsed response body or a failure reason.
 */
package com.uu.okhttp.listener;

/**
 * body解析完之后，回调的接口
 */

public interface DisposeDataListener {

    void onSuccess(Object responseObj);

    void onFailure(Object reasonObj);
}
