/*
 * Turns a JSON parameter string into Intent extras and starts one of two customer-service
 * activities. Both methods return at once on null or empty input, read the same four fields, and
 * catch every exception by printing its stack trace. The web-service path also percent-encodes the
 * names and adds the game id and app label.
 */
package com.uu.sdk.service.implement;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.uu.sdk.service.ui.UUFAQService;
import com.uu.sdk.service.ui.UUService;
import com.uu.community.utils.ForumUtils;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 描述: 客服调用接口  实现
 */

public class ServiceIml implements Service{

    public ServiceIml(){
    }

    /**
     * 描述: 调用FAQ
     */
    @Override
    public void SDKFAQ(Activity activity, String param) {
        try {
            // A null or empty param returns without starting any screen.
            if (TextUtils.isEmpty(param)) {
                return;
            }
            // Malformed JSON throws here; the catch below handles it, so no screen opens.
            JSONObject jsonObj = new JSONObject(param);
            // optString gives an empty string for absent keys, so none of these values is null.
            String serverId = jsonObj.optString("serverId");
            String userId = jsonObj.optString("userId");
            String roleName = jsonObj.optString("roleName");
            String serverName = jsonObj.optString("serverName");
            Intent faqIntent = new Intent(activity, UUFAQService.class);
            Bundle bundle = new Bundle();
            bundle.putString("userId", userId);
            bundle.putString("roleName", roleName);
            bundle.putString("serverName", serverName);
            bundle.putString("serverId", serverId);
            faqIntent.putExtras(bundle);
            activity.startActivity(faqIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 描述: 调用webservice
     */
    @Override
    public void SDKWebService(Activity activity, String param) {
        try {
            if (TextUtils.isEmpty(param)) {
                return;
            }
            JSONObject jsonObj = new JSONObject(param);
            String serverId = jsonObj.optString("serverId");
            String userId = jsonObj.optString("userId");
            String roleName = jsonObj.optString("roleName");
            String serverName = jsonObj.optString("serverName");
            Intent webServiceIntent = new Intent(activity, UUService.class);
            Bundle bundle = new Bundle();
            bundle.putString("userId", userId);
            if (TextUtils.isEmpty(roleName)) {
                bundle.putString("userName", "");
            } else {
                // roleName is passed under the key userName. URLEncoder turns spaces into "+",
                // which is then swapped for "%20": "Red Fox" becomes "Red%20Fox".
                bundle.putString("userName", URLEncoder.encode(roleName, "utf-8").replace("+", "%20"));
            }
            if (TextUtils.isEmpty(serverName)) {
                bundle.putString("serverName", "");
            } else {
                bundle.putString("serverName", URLEncoder.encode(serverName, "utf-8").replace("+", "%20"));
            }
            bundle.putString("serverId", serverId);
            bundle.putString("game", ForumUtils.getMetaParam(activity,"UUGameId"));
            // The app's display label is encoded the same way, but unlike the role and server
            // names it is not checked for empty first.
            bundle.putString("gameName", URLEncoder.encode(String.valueOf(activity.getPackageManager().getApplicationLabel(activity.getApplicationInfo())), "utf-8").replace("+", "%20"));
            webServiceIntent.putExtras(bundle);
            activity.startActivity(webServiceIntent);
        } catch (Exception e) {
            // Failures are only logged, and the caller gets no signal.
            e.printStackTrace();
        }
    }
}
