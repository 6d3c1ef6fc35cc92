/*
 * Sends a player's text to the SDK's translation endpoint and reports the outcome through an
 * SDKTranslateListener. translate gathers game, channel, server, user, role, text and language
 * into a parameter map. It signs the map with buildSignedQuery plus an MD5 digest and posts it
 * asynchronously. Every failure path hands the listener the same JSON payload with resultCode -1
 * and msg "translate fail": an exception before sending, a network failure, an empty or non-JSON
 * body, or a response code other than 200.
 */
package com.rallevia.sdk.implement;

import android.app.Activity;

import crypto.hash.AppConfig;

import com.rallevia.sdk.listener.SDKTranslateListener;
import com.rallevia.sdk.utils.FTSDKUtils;
import com.rallevia.sdk.utils.MD5;
import com.uu.okhttp.CommonOkHttpClient;
import com.uu.okhttp.listener.DisposeDataHandle;
import com.uu.okhttp.listener.DisposeDataListener;
import com.uu.okhttp.request.CommonRequest;
import com.uu.okhttp.request.RequestParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GoogleTranslate {
    public static void translate(final Activity context, String serverId, String userId, String roleId, String textContent, final SDKTranslateListener listener) {
        try {
            // The base URL comes from the oversea property "SDK_Translate", and the fixed
            // translate path is appended to it.
            String requestUrl = FTSDKUtils.getOverseaProperty(context, "SDK_Translate") + "/oversea/sdk/translate/content";
            String gameId = FTSDKUtils.getMetaData(context, "GameId");
            String channelId =AppConfig.getConfigValue(context, "ChannelId");

            Map<String, String> params = new HashMap<>();
            params.put("gameId", gameId);
            params.put("channelId", channelId);
            params.put("serverId", serverId);
            params.put("userId", userId);
            params.put("roleId", roleId);
            params.put("textContent", textContent);

            params.put("language", FTSDKUtils.getLanguageCode(context));

            FTSDKUtils.logDebug("getTranslate map:" + params);
            FTSDKUtils.logDebug("getTranslate translate: "+buildSignedQuery(params));

            // The signature is the MD5 of the sorted query string with "&" and a salt appended. It
            // is computed while the map holds only the seven request fields. buildSignedQuery also
            // skips "sign", so the signed text never includes the signature itself.
            String signStr =MD5.digest(buildSignedQuery(params) + "&SIGN_SALT_PLACEHOLDER");
            params.put("sign", signStr);

            // The posted form includes sign. The result arrives later in the handler callbacks,
            // not when this call returns.
            CommonOkHttpClient.post(CommonRequest.createPostRequest(requestUrl, new RequestParams(params)),
                    new DisposeDataHandle(new DisposeDataListener() {
                        @Override
                        public void onSuccess(Object responseObj) {
                            FTSDKUtils.logDebug("getTranslate:" + responseObj);
                            try {
                                // A null body, or one equal to the empty string, counts as a
                                // failure and never reaches the JSON parser.
                                if (responseObj == null || responseObj.equals("")) {
                                    JSONObject data = new JSONObject();
                                    data.put("resultCode", -1);
                                    data.put("msg", "translate fail");
                                    listener.translateFail(data.toString());
                                    return;
                                }

                                JSONObject object = new JSONObject(responseObj.toString());
                                // optInt yields 0 when "code" is missing or not numeric, so such a
                                // response falls into the failure branch.
                                int code = object.optInt("code");
                                if (code == 200) {
                                    // On success the listener receives the whole response object
                                    // re-serialised, not just the translated text.
                                    listener.translateSuccess(object.toString());
                                } else {
                                    JSONObject data = new JSONObject();
                                    data.put("resultCode", -1);
                                    data.put("msg", "translate fail");
                                    listener.translateFail(data.toString());
                                }
                            } catch (Exception e) {
                                // A body that is not JSON (an error page) is a failure too.
                                e.printStackTrace();
                                onFailure(responseObj);
                            }
                        }

                        @Override
                        public void onFailure(Object responseObj) {
                            try {
                                JSONObject data = new JSONObject();
                                data.put("resultCode", -1);
                                data.put("msg", "translate fail");
                                listener.translateFail(data.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }));
        } catch (Exception e) {
            // Errors while reading configuration or building the request land here and are
            // reported with the same fail payload as a failed response.
            e.printStackTrace();
            try {
                JSONObject data = new JSONObject();
                data.put("resultCode", -1);
                data.put("msg", "translate fail");
                listener.translateFail(data.toString());
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Joins entries as key=value pairs separated by "&" in ascending key order, so the result does
     * not depend on HashMap iteration order. For example, {userId=7, gameId=3} gives
     * "gameId=3&userId=7". A null value yields "key=" with nothing after the equals sign.
     */
    public static String buildSignedQuery(Map<String, String> params) {
        StringBuffer content = new StringBuffer();
        List<String> keys = new ArrayList<String>(params.keySet());
        // Natural String order is case-sensitive, so uppercase keys sort before lowercase ones.
        Collections.sort(keys);
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            //NOTE: "sign" is not included when sign the params to generate sign true or false.
            if (!"sign".equals(key)) {
                String value = params.get(key);
                if(value!=null) {
                    // The key at position 0 gets no leading "&"; each later key gets one.
                    content.append((i == 0 ? "" : "&") + key + "=" + value);
                }else{
                    content.append((i == 0 ? "" : "&") + key + "=");
                }
            }
        }
        return content.toString();
    }
}
