/*
 * Fetches community information by POSTing the game id and channel id from manifest meta-data, the
 * caller's server id and a language tag to a URL read from an asset properties file. A response
 * whose returnCode is "000" has its data field stored through ForumUtils.saveCommunityInfo and
 * then passed to the callback. Other codes and bodies that are not JSON end in onFail. Transport
 * failures never reach the callback; they schedule the same call again instead.
 */
package com.uu.community.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.uu.community.listener.CommunityCallback;
import com.uu.community.utils.ForumUtils;
import com.uu.okhttp.CommonOkHttpClient;
import com.uu.okhttp.exception.OkHttpException;
import com.uu.okhttp.listener.DisposeDataHandle;
import com.uu.okhttp.listener.DisposeDataListener;
import com.uu.okhttp.request.CommonRequest;
import com.uu.okhttp.request.RequestParams;

import java.util.Locale;

import org.json.JSONObject;

public class CommunityHttpRequset {
    public static void getCommunityInfo(final Context context, final String serverId, final CommunityCallback communityCallback){
        try {
            String communityUrl = ForumUtils.getPropertiesParameter(context, "SDK_GET_COMMMUNITY_URL");
            String gameId = ForumUtils.getMetaParam(context,"UUGameId");

            RequestParams params = new RequestParams();
            params.put("gameId",gameId);
            params.put("serverId",serverId);
            String channelId = ForumUtils.getMetaParam(context,"UUChannelId");
            params.put("channelId",channelId);
            String language = Locale.getDefault().getLanguage();
            String country = Locale.getDefault().getCountry();
            // Only Chinese gets a script suffix: zh with country HK, MO or TW becomes zh-Hant,
            // other zh becomes zh-Hans, and every other language is sent as its bare code, so
            // fr_FR sends fr.
            if(language.equalsIgnoreCase("zh")){
                if(country.equalsIgnoreCase("HK") | country.equalsIgnoreCase("MO") | country.equalsIgnoreCase("TW")){
                    language = "zh-Hant";
                }else {
                    language = "zh-Hans";
                }
            }

            params.put("language",language);

            Log.d(ForumUtils.TAG, "getCommunityInfo: "+language);
            Log.d(ForumUtils.TAG, "getCommunityInfo gameID: "+gameId);
            Log.d(ForumUtils.TAG, "getCommunityInfo serverId: "+serverId);
            Log.d(ForumUtils.TAG, "getCommunityInfo channelid: "+channelId);

            CommonOkHttpClient.post(CommonRequest.createPostRequest(communityUrl, params), new DisposeDataHandle(new DisposeDataListener() {
                @Override
                public void onFailure(Object error) {
                    Log.d(ForumUtils.TAG, "onFailure responseObj: "+((OkHttpException)error).getEmsg());
                    // The retry is posted to the main thread's looper, so it runs there whichever
                    // thread delivered the failure, and it reuses the same context, server id and
                    // callback on each attempt.
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    // retry after a short delay
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getCommunityInfo(context, serverId, communityCallback);
                        }
                    }, 2000L);
                }

                @Override
                public void onSuccess(Object responseObj) {
                    Log.d(ForumUtils.TAG, "onSuccess responseObj: "+responseObj);
                    String result = "" + responseObj;
                    // An empty body ends in onFail without any parsing.
                    if(TextUtils.isEmpty(result)){
                        Log.d(ForumUtils.TAG, "commonunity信息获取失败");
                        if(null != communityCallback)
                            communityCallback.onFail();
                        return;
                    }

                    try{
                        JSONObject jsonObject = new JSONObject(responseObj.toString());

                        // optString yields an empty string when returnCode is absent, so a reply
                        // without it is handled like any code other than "000".
                        if(jsonObject.optString("returnCode").equals("000")){
                            // If data is a JSON object rather than a string, optString returns its
                            // JSON text, and that text is what gets stored and handed on; it is
                            // saved before the callback runs.
                            String data = jsonObject.optString("data");
                            ForumUtils.saveCommunityInfo(context, data);
                            if(null != communityCallback)
                                communityCallback.onSuccess(data);
                        }else {
                            communityCallback.onFail();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        // An answer that is not JSON reaches the caller as a failure too.
                        if(null != communityCallback)
                            communityCallback.onFail();
                    }
                }
            }));
        }catch (Exception e){
            // Errors raised while reading settings or building the request are only printed here,
            // and the callback is not called for them.
            e.printStackTrace();
        }
    }
}
