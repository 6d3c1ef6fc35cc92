package com.uu.sdk.service.implement;

import android.app.Activity;

/**
 * 描述: 客服调用接口
 */

public interface  Service {
    /**
     * 描述: 调用FAQ
     */
    void SDKFAQ(Activity activity, String param);
    /**
     * 描述: 调用webservice
     */
    void SDKWebService(Activity activity, String param);

}
