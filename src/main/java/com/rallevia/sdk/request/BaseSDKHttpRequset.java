/*
 * Sends the SDK's form POST requests for invite codes, IP-based region info and its follow-up
 * callback, questionnaire state, pre-registration and the privacy pop-up check. Each static method
 * reads a base URL through FTSDKUtils.getOverseaProperty, the GameId meta-data and the ChannelId
 * config value, fills a RequestParams form and posts it through CommonOkHttpClient. An anonymous
 * DisposeDataListener then turns each reply into listener callbacks or saved state. getIpInfo and
 * updateIpInfo share cached region JSON, kept per user under userID + "ipinfo" and globally
 * through FTSDKUtils.saveIpInfo. getIpInfo, updateIpInfo and getPopWindowInfo post themselves
 * again on the main looper after a delay when a request fails.
 */
package com.rallevia.sdk.request;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import crypto.hash.AppConfig;

import com.rallevia.android.sdk.QuickGameManager;
import com.rallevia.sdk.listener.GetQuestionStateListener;
import com.rallevia.sdk.listener.SDKIPListener;
import com.rallevia.sdk.listener.SDKInviteListener;
import com.rallevia.sdk.listener.SDKPreRegisterListener;
import com.rallevia.sdk.utils.FTSDKUtils;
import com.rallevia.sdk.utils.MD5;
import com.uu.okhttp.CommonOkHttpClient;
import com.uu.okhttp.exception.OkHttpException;
import com.uu.okhttp.listener.DisposeDataHandle;
import com.uu.okhttp.listener.DisposeDataListener;
import com.uu.okhttp.request.CommonRequest;
import com.uu.okhttp.request.RequestParams;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Holds only static methods and two constants, so no state is kept between calls except what
 * FTSDKUtils and SharedPreferences store.
 */
public class BaseSDKHttpRequset {
    /**
     * Property key handed to getOverseaProperty to look up the base URL of both invite requests.
     */
    public static final String INVITE_URL = "SDK_INVITE";
    public static final String DIIVIDE_URL = "SDK_DIIVIDE_IP";

    /**
     * Posts to base + "uuwidget/invite/create" and hands the raw reply, converted to a string, to
     * listener.onSuccess. Any transport failure or exception ends in onFail(""). The listener is
     * called without a null check, so callers must pass one.
     */
    public static void createInviteCode(Activity context, String userID, String serverID, String roleID, final SDKInviteListener listener){
        try {

            String http_url = FTSDKUtils.getOverseaProperty(context, INVITE_URL);

            String gameID = FTSDKUtils.getMetaData(context, "GameId");

            RequestParams requestParams = new RequestParams();
            requestParams.put("gameId", gameID);
            String channelId = AppConfig.getConfigValue(context, "ChannelId");
            requestParams.put("channelId", channelId);
            requestParams.put("userId", userID);
            requestParams.put("serverId",serverID);
            requestParams.put("roleId", roleID);
            String deviceId = QuickGameManager.getInstance().getDeviceId(context);
            requestParams.put("deviceId", deviceId);
            // Concatenates gameID, channelId, serverID, userID and roleID with no separators, then
            // two commas and the literal "uuclient"; the "" pieces add nothing. For example gameID
            // "7", channelId "2", serverID "s1", userID "u9", roleID "r3" give
            // "72s1u9r3,,uuclient". A null argument appears as the text "null". deviceId is sent
            // but is not part of this string.
            String strdata = gameID + "" +  channelId + "" +  serverID + "" + userID + "" +  roleID + "" + "," + "," + "uuclient";
            String md5 = MD5.digest(strdata);


            // The digest is sent as the "key" field next to the plain values it was built from.
            requestParams.put("key", md5);

            FTSDKUtils.logDebug("submitInviteCode requestParams:"+ requestParams);


            // The URL is joined by plain concatenation, so the configured base must end with "/"
            // for the path to attach correctly: base "X/" gives "X/uuwidget/invite/create".
            CommonOkHttpClient.post(CommonRequest.createPostRequest(http_url + "uuwidget/invite/create", requestParams),
                    new DisposeDataHandle(new DisposeDataListener() {
                        @Override
                        public void onFailure(Object responseObj) {
                            OkHttpException exception = (OkHttpException) responseObj;
                            // onFail gets an empty string here whatever the error was, so callers
                            // cannot tell failure causes apart.
                            listener.onFail("");
                        }

                        @Override
                        public void onSuccess(Object responseObj) {
                            FTSDKUtils.logDebug("getInviteCode:"+responseObj);
                            // Concatenating with "" turns a null reply into the text "null"
                            // instead of throwing.
                            listener.onSuccess(responseObj + "");
                        }
                    }));


        } catch (Exception e) {
            // Exceptions while building the request, such as a missing property or meta-data,
            // reach here on the caller's thread, before any network call is made.
            e.printStackTrace();
            listener.onFail("");
        }
    }

    /**
     * Same flow as createInviteCode, but it also sends the entered invite code, device model,
     * "android" and the API level, and posts to base + "uuwidget/invite/input".
     */
    public static void submitInviteCode(Activity context, String userID, String serverID, String roleID, String inviteCode, final SDKInviteListener listener){
        try {

            String http_url = FTSDKUtils.getOverseaProperty(context, INVITE_URL);

            String gameID = FTSDKUtils.getMetaData(context, "GameId");

            RequestParams requestParams = new RequestParams();
            requestParams.put("gameId", gameID);
            String channelId = AppConfig.getConfigValue(context, "ChannelId");
            requestParams.put("channelId", channelId);
            requestParams.put("userId", userID);
            requestParams.put("serverId",serverID);
            requestParams.put("roleId", roleID);
            String deviceId = QuickGameManager.getInstance().getDeviceId(context);
            requestParams.put("deviceId", deviceId);
            requestParams.put("inviteCode", inviteCode);
            requestParams.put("phoneModel", Build.MODEL);
            requestParams.put("osType", "android");
            requestParams.put("osVersion", Build.VERSION.SDK_INT);
            // Gives the same string as in createInviteCode, because the "" pieces add nothing.
            // inviteCode and the device fields are not part of the signed data.
            String strdata = gameID + "" + channelId  + serverID + "" + userID + "" + roleID + "" + "," + "," + "uuclient";
            String md5 = MD5.digest(strdata);
            FTSDKUtils.logDebug("md5:"+md5);
            // Rebuilds the same text that was hashed above; here it is used only for the debug log
            // that follows.
            strdata = gameID + "" +  channelId + "" +  serverID + "" + userID + "" +  roleID + "" + "," + "," + "uuclient";
            FTSDKUtils.logDebug("strdata:"+strdata);

            requestParams.put("key", md5);

            FTSDKUtils.logDebug("submitInviteCode requestParams:"+ requestParams);


            CommonOkHttpClient.post(CommonRequest.createPostRequest(http_url + "uuwidget/invite/input", requestParams),
                    new DisposeDataHandle(new DisposeDataListener() {
                        @Override
                        public void onFailure(Object responseObj) {
                            OkHttpException exception = (OkHttpException) responseObj;
                            listener.onFail("");
                        }

                        @Override
                        public void onSuccess(Object responseObj) {
                            FTSDKUtils.logDebug("submitInviteCode:"+responseObj);
                            listener.onSuccess(responseObj + "");
                        }
                    }));


        } catch (Exception e) {
            e.printStackTrace();
            listener.onFail("");
        }
    }

    /**
     * Delivers region info JSON to listener.onSuccess, trying a cache first and the network only
     * when the cache is empty. It may also end without any callback: when the request switch is
     * off, when the cached or returned JSON cannot be parsed, or when building the request throws.
     */
    public static void getIpInfo(final Context context, final String userID, final SDKIPListener listener) {
        try {
            String ipinfo = "";
            // A blank userID, or the text "null" in any letter case, counts as anonymous. That
            // path reads the "ipinfo" entry of the "jjipinfo" preferences, and falls through to
            // the network when the entry is empty.
            if(TextUtils.isEmpty(userID) || userID.equalsIgnoreCase("null")){
                SharedPreferences preferences = context.getSharedPreferences("jjipinfo", Context.MODE_PRIVATE);
                ipinfo = preferences.getString("ipinfo", "");
                if(!TextUtils.isEmpty(ipinfo)){
                    listener.onSuccess(ipinfo);
                    return;
                }
            }else{
                // Per-user cache key: userID "42" reads the entry "42ipinfo".
                ipinfo = FTSDKUtils.getIpInfoValue(context, userID + "ipinfo");
                if(!TextUtils.isEmpty(ipinfo)){
                    // Cached result for this user: fill in defaults for missing fields
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(ipinfo);
                        String exclusiveServer = "";
                        String userType = "";
                        try {
                            exclusiveServer = jsonObject.optString("exclusiveServer");
                            userType = jsonObject.optString("userType");
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        // Fills missing fields in older cached entries: if either field is empty,
                        // both are written back, with "0" for each empty one. For example
                        // {"userType":"2"} becomes exclusiveServer "0" and userType "2". The
                        // result is saved again so later calls skip this step.
                        if(TextUtils.isEmpty(exclusiveServer) || TextUtils.isEmpty(userType)){
                            jsonObject.put("exclusiveServer", TextUtils.isEmpty(exclusiveServer) ? "0" : exclusiveServer);
                            jsonObject.put("userType", TextUtils.isEmpty(userType) ? "0" : userType);
                            FTSDKUtils.logDebug(userID + "ipinfo" + jsonObject.toString());
                            FTSDKUtils.saveIpInfoValue(context, userID + "ipinfo", jsonObject.toString());
                        }

                        // The completed JSON is delivered first, then stored through saveIpInfo so
                        // the global copy matches this user.
                        listener.onSuccess(jsonObject.toString());
                        FTSDKUtils.saveIpInfo(context, jsonObject.toString());
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    return;
                }

            }

            String isOpenIpRequest = FTSDKUtils.getMetaData(context, "OpenIpRequest");

            // Boolean.valueOf(String) is true only for "true" in any letter case. A null meta-data
            // value, or any other value, stops here without calling the listener.
            if(!Boolean.valueOf(isOpenIpRequest)){
                return;
            }

            String http_url = FTSDKUtils.getOverseaProperty(context, DIIVIDE_URL);
            Log.d("SDK_platform", "getIpInfo http_url: " + http_url);
            String gameID = FTSDKUtils.getMetaData(context, "GameId");
            String channel = AppConfig.getConfigValue(context, "ChannelId");
            RequestParams requestParams = new RequestParams();
            requestParams.put("gameId", gameID);
            requestParams.put("channelId", channel);
            // The country comes from the default locale and is lowercased, so "US" is sent as
            // "us".
            String countryCode = Locale.getDefault().getCountry().toLowerCase();
            // Only emptiness is checked here, so a userID of "null" that found no anonymous cache
            // is still sent as userId.
            if (!TextUtils.isEmpty(userID))
                requestParams.put("userId", userID);

            String mediaSource = FTSDKUtils.getMediaSource(context);
            // Leaves out mediaSource when it is empty or exactly "null" or "NULL"; other spellings
            // such as "Null" are still sent.
            if(!TextUtils.isEmpty(mediaSource) && !mediaSource.equals("null") && !mediaSource.equals("NULL"))
                requestParams.put("mediaSource", mediaSource);

            requestParams.put("countryCode", countryCode);

            String advertisingId = FTSDKUtils.getAdvertisingId(context);
            // If there is no advertising ID, the MD5 of the installation ID is sent as deviceId.
            advertisingId = TextUtils.isEmpty(advertisingId) ? MD5.digest(FTSDKUtils.getInstallationId(context)) : advertisingId;
            requestParams.put("deviceId",advertisingId);

            // This path starts with "/", unlike the invite paths, so the URL is base +
            // "/divide/country".
            CommonOkHttpClient.post(CommonRequest.createPostRequest(http_url + "/divide/country", requestParams),
                    new DisposeDataHandle(new DisposeDataListener() {
                        @Override
                        public void onFailure(Object responseObj) {
                            FTSDKUtils.logDebug("getIpInfo onFail:" + responseObj);
                            // Retries after 2000 ms on the main thread with the same arguments.
                            // The whole method runs again, cache checks included, so a cache entry
                            // written in the meantime is used.
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    getIpInfo(context, userID, listener);

                                }
                            }, 2000);
                        }

                        @Override
                        public void onSuccess(Object responseObj) {
                            FTSDKUtils.logDebug("getIpInfo responseObj:" + responseObj);
                            // "" + null gives "null", not an empty string, so only a truly empty
                            // body triggers the 1000 ms retry. A null reply instead fails JSON
                            // parsing below.
                            if (TextUtils.isEmpty("" + responseObj)) {
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        getIpInfo(context,userID,listener);
                                    }
                                },1000);
                            }else {
                                try {
                                    JSONObject jsonObject = new JSONObject(responseObj.toString());
                                    String result = jsonObject.optString("result");
                                    // Only result "1" is cached. With a userID the reply is saved
                                    // both per user and globally; without one it is saved globally
                                    // only.
                                    if(result.equals("1")) {
                                        if (!TextUtils.isEmpty(userID)) {
                                            FTSDKUtils.saveIpInfoValue(context, userID + "ipinfo", jsonObject.toString());
                                            FTSDKUtils.saveIpInfo(context, jsonObject.toString());
                                        } else {
                                            FTSDKUtils.saveIpInfo(context, jsonObject.toString());
                                        }
                                    }
                                    // Every reply that parses is delivered, including ones whose
                                    // result is not "1". Those are not cached, so the next call
                                    // goes to the network again.
                                    if (listener != null) {
                                        listener.onSuccess(jsonObject.toString());
                                    }
                                }catch (Exception e){
                                    // A body that is not JSON is only logged: no callback and no
                                    // retry.
                                    e.printStackTrace();
                                }
                            }
                        }
                    }));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the chosen user, role, server and area to base + "/divide/callback" and has no
     * listener. It keeps posting itself every 2000 ms until a reply parses with result "1".
     */
    public static void updateIpInfo(final Context context, final String userID, final String roleID, final String serverID, final String areaID) {
        try {

            String http_url = FTSDKUtils.getOverseaProperty(context, DIIVIDE_URL);
            String gameID = FTSDKUtils.getMetaData(context, "GameId");
            String channel = AppConfig.getConfigValue(context, "ChannelId");
            RequestParams requestParams = new RequestParams();
            requestParams.put("gameId", gameID);
            requestParams.put("channelId", channel);

            requestParams.put("userId", userID);
            requestParams.put("roleId", roleID);
            requestParams.put("serverId", serverID);
            requestParams.put("areaId", areaID);
            FTSDKUtils.logDebug("gameId:"+gameID);
            FTSDKUtils.logDebug("channelId:"+channel);
            FTSDKUtils.logDebug("userId:"+userID);
            FTSDKUtils.logDebug("roleId:"+roleID);
            FTSDKUtils.logDebug("serverId:"+serverID);
            FTSDKUtils.logDebug("areaId:"+areaID);
            FTSDKUtils.logDebug("updateIpInfo:"+requestParams);
            FTSDKUtils.logDebug("http_url:"+http_url);

            CommonOkHttpClient.post(CommonRequest.createPostRequest(http_url + "/divide/callback", requestParams),
                    new DisposeDataHandle(new DisposeDataListener() {
                        @Override
                        public void onFailure(Object responseObj) {
                            FTSDKUtils.logDebug("updateIpInfo onFail:" + responseObj);
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // A transport failure retries with the same five arguments
                                    // after 2000 ms.
                                    updateIpInfo(context, userID, roleID, serverID, areaID);

                                }
                            }, 2000);
                        }

                        @Override
                        public void onSuccess(Object responseObj) {
                            FTSDKUtils.logDebug("updateIpInfo responseObj:" + responseObj);
                            // An empty body retries. A null reply becomes "null", fails to parse,
                            // and stops the retries in the catch below.
                            if (TextUtils.isEmpty("" + responseObj)) {
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateIpInfo(context,userID,roleID, serverID, areaID);
                                    }
                                },2000);
                            }else {
                                try {
                                    JSONObject jsonObject = new JSONObject(responseObj.toString());
                                    String result = jsonObject.optString("result");
                                    // Any result other than "1" schedules another attempt; that
                                    // includes a missing field, which optString returns as "".
                                    if(!result.equals("1")) {
                                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                updateIpInfo(context, userID, roleID, serverID, areaID);
                                            }
                                        }, 2000);
                                    }
                                }catch (Exception e){
                                    // A body that is not JSON ends the retry chain, because no new
                                    // attempt is scheduled from here.
                                    e.printStackTrace();
                                }
                            }
                        }
                    }));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts to the URL stored under "SDK_Question_URL" as is, with no path added. Only a reply
     * with result "1" calls questionStateShow. Any other result, a transport failure, a parse
     * error or an exception while building the request calls questionStateDismiss. Every call is
     * null-guarded, so the listener may be null.
     */
    public static void getQuestionnaireState(Context context, String userID, String roleID, String serverID, GetQuestionStateListener listener) {
        try {
            String http_url = FTSDKUtils.getOverseaProperty(context, "SDK_Question_URL");
            String gameID = FTSDKUtils.getMetaData(context, "GameId");
            String channel = AppConfig.getConfigValue(context, "ChannelId");
            FTSDKUtils.logDebug("getQuestionnaireState http_url:" + http_url);
            FTSDKUtils.logDebug("getQuestionnaireState gameID:" + gameID);
            FTSDKUtils.logDebug("getQuestionnaireState channelId:" + channel);
            FTSDKUtils.logDebug("getQuestionnaireState country:" + FTSDKUtils.getCountryCode(context));
            RequestParams requestParams = new RequestParams();
            requestParams.put("gameId", gameID);
            requestParams.put("channelId", channel);

            requestParams.put("userId", userID);
            requestParams.put("roleId", roleID);
            requestParams.put("serverId", serverID);
            // The country here comes from FTSDKUtils.getCountryCode, not from the default locale
            // used in getIpInfo.
            requestParams.put("country", FTSDKUtils.getCountryCode(context));
            CommonOkHttpClient.post(CommonRequest.createPostRequest(http_url, requestParams),
                    new DisposeDataHandle(new DisposeDataListener() {
                        @Override
                        public void onFailure(Object responseObj) {
                            FTSDKUtils.logDebug("netWorkInit question onFail:" + responseObj);
                            if (listener != null) {
                                listener.questionStateDismiss();
                            }

                        }

                        @Override
                        public void onSuccess(Object responseObj) {
                            FTSDKUtils.logDebug("getQuestionnaireState responseObj:" + responseObj);

                            try {
                                JSONObject jsonObject = new JSONObject(responseObj.toString());
                                String result = jsonObject.optString("result");
                                if (result.equals("1")) {
                                    if (listener != null) {
                                        listener.questionStateShow();
                                    }
                                } else {
                                    if (listener != null) {
                                        listener.questionStateDismiss();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (listener != null) {
                                    listener.questionStateDismiss();
                                }
                            }


                        }
                    }));
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.questionStateDismiss();
            }
        }
    }


    /**
     * Posts user, role and server to the URL stored under "SDK_Pre_Register". Code 1 calls
     * onSuccess with the same three IDs that were passed in. Any other code calls onFail with the
     * server's code and msg; transport failures and exceptions use -1.
     */
    public static void preRegister(Context context, String userID, String roleID, String serverID, SDKPreRegisterListener listener) {
        try {
            String serverUrl = FTSDKUtils.getOverseaProperty(context, "SDK_Pre_Register");
            String gameID = FTSDKUtils.getMetaData(context, "GameId");
            String channel = AppConfig.getConfigValue(context, "ChannelId");

            RequestParams requestParams = new RequestParams();
            requestParams.put("gameId", gameID);
            requestParams.put("channelId", channel);

            requestParams.put("userId", userID);
            requestParams.put("roleId", roleID);
            requestParams.put("serverId", serverID);

            CommonOkHttpClient.post(CommonRequest.createPostRequest(serverUrl, requestParams),
                    new DisposeDataHandle(new DisposeDataListener() {
                        @Override
                        public void onFailure(Object responseObj) {
                            FTSDKUtils.logDebug("netWorkInit preregister onFail:" + responseObj);
                            if (listener != null) {
                                // The failure object is turned into text, so the message is its
                                // toString, or "null".
                                listener.onFail( -1, responseObj + "");
                            }

                        }

                        @Override
                        public void onSuccess(Object responseObj) {
                            FTSDKUtils.logDebug("getQuestionnaireState responseObj:" + responseObj);

                            try {
                                JSONObject jsonObject = new JSONObject(responseObj.toString());
                                // optInt returns 0 when "code" is missing or not numeric, so such
                                // a reply leads to onFail(0, msg), and msg is "" if it is absent
                                // too.
                                int code = jsonObject.optInt("code");
                                String msg = jsonObject.optString("msg");

                                if (code == 1) {
                                    listener.onSuccess(userID, roleID, serverID);
                                } else {
                                    if (listener != null) {
                                        listener.onFail(code, msg);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (listener != null) {
                                    // Parse errors report -1 with the exception message, which may
                                    // be null.
                                    listener.onFail( -1, e.getMessage());
                                }
                            }


                        }
                    }));
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onFail( -1, e.getMessage());
            }
        }
    }

    /**
     * Checks whether the privacy pop-up should show and whether entry is allowed, and saves both
     * flags. It returns at once once FTSDKUtils.isAgreed is true, so no request is made after
     * agreement. Otherwise it sends the game, the channel and the app version name.
     */
    public static void getPopWindowInfo(final Context context){
        try {
            if(FTSDKUtils.isAgreed(context)){
                return;
            }
            String url = FTSDKUtils.getOverseaProperty(context, "SDK_Plugins_Url");
            FTSDKUtils.logDebug("getPopWindowInfo http_url:" + url);
            String gameID = FTSDKUtils.getMetaData(context, "GameId");
            String channel = AppConfig.getConfigValue(context, "ChannelId");
            RequestParams requestParams = new RequestParams();
            requestParams.put("gameId", gameID);
            requestParams.put("channelId", channel);
            requestParams.put("appVersion", FTSDKUtils.getVersionNameSafe(context));

            // The path starts with "/", so the URL is base + "/small/tools/check/privacy".
            CommonOkHttpClient.post(CommonRequest.createPostRequest(url + "/small/tools/check/privacy", requestParams),
                    new DisposeDataHandle(new DisposeDataListener() {
                        @Override
                        public void onFailure(Object responseObj) {
                            FTSDKUtils.logDebug("netWorkInit yinsitanchuang  onFail:" + responseObj);

                            // Transport failures retry after 1500 ms. Each new run checks isAgreed
                            // again, so agreeing meanwhile stops the chain.
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    getPopWindowInfo(context);
                                }
                            },1500);
                        }

                        @Override
                        public void onSuccess(Object responseObj) {
                            FTSDKUtils.logDebug("getPopWindowInfo responseObj:" + responseObj);

                            try {
                                JSONObject jsonObject = new JSONObject(responseObj.toString());
                                int code = jsonObject.optInt("code");
                                // Only code 200 saves anything. Other codes, and replies that are
                                // not JSON, leave the stored flags unchanged and do not retry.
                                if (code == 200) {
                                    // optJSONObject returns null when "data" is missing, and the
                                    // getBoolean call then throws; getBoolean also throws when a
                                    // key is absent or not a boolean. Both flags are read before
                                    // saving, so if either one fails, neither is saved.
                                    boolean popUp = jsonObject.optJSONObject("data").getBoolean("popUp");
                                    boolean enterInto = jsonObject.optJSONObject("data").getBoolean("enterInto");
                                    FTSDKUtils.saveShowAndAllowFlags(context, popUp, enterInto);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }));
        }catch (Exception e){
            e.printStackTrace();
            // Exceptions while building the request, such as a missing URL property, also schedule
            // a retry after 1500 ms, so the same error recurs on each attempt.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    getPopWindowInfo(context);
                }
            },1500);
        }
    }

}
