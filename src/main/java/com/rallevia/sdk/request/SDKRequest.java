/*
 * Sends pay-order requests and finds the service base URLs. requestPayOrder posts a signed order
 * to a URL built from a cached or a configured prefix, and relays the result to the caller's
 * SDKPayListener. fetchPrimaryDataUrl and fetchSecondaryDataUrl query two alternate endpoints.
 * When one request fails, or its reply cannot be read, the other endpoint is tried two seconds
 * later, so the pair keeps alternating until a reply parses. A parsed reply replaces the
 * "gameuu_url" preferences with the three returned URLs and sets the QuickGameManager base URL
 * from the first of them.
 */
package com.rallevia.sdk.request;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import crypto.hash.AppConfig;

import com.rallevia.android.sdk.QuickGameManager;
import com.rallevia.sdk.listener.SDKPayListener;
import com.rallevia.sdk.utils.FTSDKUtils;
import com.rallevia.sdk.utils.MD5;
import com.uu.okhttp.CommonOkHttpClient;
import com.uu.okhttp.exception.OkHttpException;
import com.uu.okhttp.listener.DisposeDataHandle;
import com.uu.okhttp.listener.DisposeDataListener;
import com.uu.okhttp.request.CommonRequest;
import com.uu.okhttp.request.RequestParams;

import org.json.JSONObject;

public class SDKRequest {

    /**
     * Posts the order asynchronously, so the listener hears the outcome later from the HTTP
     * client's callback, or straight away from the catch block below when setting up the request
     * throws.
     */
    public static void requestPayOrder(final Context activity, String userId, final String serverId, String productId,
                                       String productName, String amount, String gameCustomInfo,
                                       final SDKPayListener payListener) {
        try {
            String urlPre = FTSDKUtils.getOverseaProperty(activity,"SDK_P_URL");
            final String http_url = urlPre + "/pThirdSystem/pOrder";
            String http_url2 = FTSDKUtils.getGameUuUrl(activity.getApplicationContext(), "1000100001");
            // The URL cached under "1000100001" wins. The configured SDK_P_URL prefix is used only
            // when that cached value is empty. In both cases "/pThirdSystem/pOrder" is appended;
            // for example, an empty cache and a prefix "P" give "P/pThirdSystem/pOrder".
            final String http_url3 = TextUtils.isEmpty(http_url2) ? http_url : http_url2 + "/pThirdSystem/pOrder";


            FTSDKUtils.logDebug("http_url:" + http_url3);
            String gameId = FTSDKUtils.getMetaData(activity, "GameId");

            FTSDKUtils.logDebug("pay: userId" + userId);
            FTSDKUtils.logDebug("pay: gameId" + gameId);
            FTSDKUtils.logDebug("pay:serverId:" + serverId);
            FTSDKUtils.logDebug("pay: productId:" + productId);
            FTSDKUtils.logDebug("pay: gameCustomInfo:" + gameCustomInfo);
            FTSDKUtils.logDebug("pay: amount:" + amount);

            RequestParams params = new RequestParams();
            params.put("userId", userId);
            params.put("gameId", gameId);
            params.put("serverId", serverId);
            params.put("productId", productId);
            params.put("productName", productName);
            params.put("amount", amount);
            params.put("gameCustomInfo", gameCustomInfo);
            String channelId = AppConfig.getConfigValue(activity, "ChannelId");
            params.put("channelId", channelId);
            //key=userId+gameId+channelId+serverId+productId+amount
            String key = MD5.digest(userId + gameId + channelId + serverId + productId + amount);
            params.put("key", key);

            // The reply reaches paySuccess as its raw string, without parsing. Any transport
            // failure becomes payFail with an empty message.
            CommonOkHttpClient.post(CommonRequest.createPostRequest(http_url3, params), new DisposeDataHandle(new DisposeDataListener() {
                @Override
                public void onFailure(Object reasonObj) {
                    OkHttpException error = (OkHttpException) reasonObj;

                    payListener.payFail("");
                }

                @Override
                public void onSuccess(Object responseObj) {
                    FTSDKUtils.logDebug("getOrder:" + responseObj);
                    payListener.paySuccess("" + responseObj);
                }
            }));
        } catch (Exception e) {
            // Setup errors, such as a failed property lookup, reach the caller through the same
            // payFail("") as network failures.
            e.printStackTrace();
            payListener.payFail("");
        }
    }

    /**
     * Asks the first data endpoint for the URL set, sending gameId, app version and channel id.
     */
    public static void fetchPrimaryDataUrl(final Application application) {
        FTSDKUtils.logDebug("getDataUrl 1");
        try {
            String dataUrl = FTSDKUtils.getOverseaProperty(application, "SDK_DATA_URL_1");
            String gameId = FTSDKUtils.getMetaData(application, "GameId");
            RequestParams params = new RequestParams();
            params.put("gameId", gameId);
            String appVersion = FTSDKUtils.getAppVersionName(application);
            params.put("appVersion", appVersion);
            String channelId = AppConfig.getConfigValue(application, "ChannelId");
            params.put("channelId", channelId);
            CommonOkHttpClient.post(CommonRequest.createPostRequest(dataUrl, params), new DisposeDataHandle(new DisposeDataListener() {
                @Override
                public void onFailure(Object reasonObj) {
                    // The Handler is bound to the looper of the thread delivering this callback.
                    // After 2000 ms it hands over to the secondary endpoint, which hands back to
                    // this one on failure in the same way.
                    Handler handler = new Handler(Looper.myLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fetchSecondaryDataUrl(application);
                        }
                    }, 2 * 1000);
                }

                @Override
                public void onSuccess(Object responseObj) {
                    try {
                        JSONObject json = new JSONObject(responseObj.toString());
                        // optJSONObject returns null when "data" is absent, so the chained call
                        // throws NullPointerException and the catch below schedules the secondary
                        // endpoint. A key missing inside "data" yields "" instead.
                        String url1 = json.optJSONObject("data").optString("1000100000");
                        String url2 = json.optJSONObject("data").optString("1000100001");
                        String url3 = json.optJSONObject("data").optString("1000100002");

                        SharedPreferences sp = application.getSharedPreferences("gameuu_url", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("1000100000", url1);
                        editor.putString("1000100001", url2);
                        editor.putString("1000100002", url3);
                        // SharedPreferences.Editor performs clear() before the puts whatever the
                        // call order, so the file ends up holding only these three keys. apply()
                        // writes to disk asynchronously.
                        editor.clear().apply();
                        // The value under "1000100000" becomes the base URL even when it is empty.
                        QuickGameManager.getInstance().setBaseUrl(url1);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Handler handler = new Handler(Looper.myLooper());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                fetchSecondaryDataUrl(application);
                            }
                        }, 2 * 1000);
                    }
                }
            }));
        } catch (Exception e) {
            // An error before the request is sent is only printed, and no retry is scheduled.
            e.printStackTrace();
        }
    }

    /**
     * Mirror of fetchPrimaryDataUrl against SDK_DATA_URL_2. Its failures hand back to the primary
     * endpoint, so neither endpoint gives up until one reply parses.
     */
    public static void fetchSecondaryDataUrl(final Application application) {
        FTSDKUtils.logDebug("getDataUrl 2");
        try {
            String dataUrl = FTSDKUtils.getOverseaProperty(application, "SDK_DATA_URL_2");
            String gameId = FTSDKUtils.getMetaData(application, "GameId");
            RequestParams params = new RequestParams();
            params.put("gameId", gameId);
            String appVersion = FTSDKUtils.getAppVersionName(application);
            params.put("appVersion", appVersion);
            String channelId = AppConfig.getConfigValue(application, "ChannelId");
            params.put("channelId", channelId);
            CommonOkHttpClient.post(CommonRequest.createPostRequest(dataUrl, params), new DisposeDataHandle(new DisposeDataListener() {
                @Override
                public void onFailure(Object reasonObj) {
                    // Same two-second hand-off, this time back to the primary endpoint.
                    Handler handler = new Handler(Looper.myLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fetchPrimaryDataUrl(application);
                        }
                    }, 2 * 1000);
                }

                @Override
                public void onSuccess(Object responseObj) {
                    try {
                        JSONObject json = new JSONObject(responseObj.toString());

                        String url1 = json.optJSONObject("data").optString("1000100000");
                        String url2 = json.optJSONObject("data").optString("1000100001");
                        String url3 = json.optJSONObject("data").optString("1000100002");


                        SharedPreferences sp = application.getSharedPreferences("gameuu_url", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("1000100000", url1);
                        editor.putString("1000100001", url2);
                        editor.putString("1000100002", url3);
                        // As in fetchPrimaryDataUrl, clear() runs first, so only the three new
                        // keys remain.
                        editor.clear().apply();
                        QuickGameManager.getInstance().setBaseUrl(url1);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Handler handler = new Handler(Looper.myLooper());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                fetchPrimaryDataUrl(application);
                            }
                        }, 2 * 1000);
                    }
                }
            }));
        } catch (Exception e) {
            // Setup errors here are only printed, which also ends the alternating retries.
            e.printStackTrace();
        }
    }

}
