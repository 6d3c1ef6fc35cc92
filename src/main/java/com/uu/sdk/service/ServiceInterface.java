/*
 * Entry point for opening customer service: it logs the JSON parameter, reads the UUService
 * setting through ForumUtils, and hands the call to a new ServiceIml.
 */
package com.uu.sdk.service;

import android.app.Activity;
import android.util.Log;

import com.uu.sdk.service.implement.Service;
import com.uu.sdk.service.implement.ServiceIml;
import com.uu.community.utils.ForumUtils;

public class ServiceInterface {

    public static void SDKService(Activity activity, String param) {
        Log.d("sdk_platform", "SDKService: " + param);
        String info=ForumUtils.getMetaParam(activity, "UUService");
        // UUService 返回3 开启webservice
        Service service = new ServiceIml();
        // Only the exact string "3" selects the web service page; any other value opens the FAQ
        // screen.
        switch (info){
            case "3" :
                service.SDKWebService(activity,param);
                break;
            default:
                service.SDKFAQ(activity,param);
        }

    }

}
