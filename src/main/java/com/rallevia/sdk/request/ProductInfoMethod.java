/*
 * Fetches the game's product configuration from the plugins server and passes it to a
 * QuerySkuListener. The POST carries the game id, channel id, app version and country. On a 200
 * code the listener gets the "data" object as a string. A network failure, or an exception while
 * building the request, calls onFail and then retries after 1500 ms on the main thread, with no
 * attempt limit. A non-200 code or an unparsable body calls onFail once, with no retry.
 */
package com.rallevia.sdk.request;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import crypto.hash.AppConfig;

import com.rallevia.sdk.listener.QuerySkuListener;
import com.rallevia.sdk.utils.FTSDKUtils;
import com.uu.okhttp.CommonOkHttpClient;
import com.uu.okhttp.listener.DisposeDataHandle;
import com.uu.okhttp.listener.DisposeDataListener;
import com.uu.okhttp.request.CommonRequest;
import com.uu.okhttp.request.RequestParams;

import org.json.JSONObject;

public class ProductInfoMethod {
    public static void queryProductInfo(final Application application, final QuerySkuListener listener) {
        try {
            // The base URL comes from an SDK property, and "/small/tools/search/product" is
            // appended below.
            final String pluginsUrl = FTSDKUtils.getOverseaProperty(application, "SDK_Plugins_Url");
            FTSDKUtils.logDebug("getProductInfo http_url:" + pluginsUrl);
            String gameId = FTSDKUtils.getMetaData(application, "GameId");
            String channelId = AppConfig.getConfigValue(application, "ChannelId");
            RequestParams params = new RequestParams();
            params.put("gameId", gameId);
            params.put("channelId", channelId);
            params.put("appVersion", FTSDKUtils.getVersionNameSafe(application));
            String countryCode = FTSDKUtils.getCountryCode(application);
            FTSDKUtils.logDebug("getProductInfo:" + countryCode);
            params.put("country", countryCode);
            CommonOkHttpClient.post(
                    CommonRequest.createPostRequest(pluginsUrl + "/small/tools/search/product", params), new DisposeDataHandle(new DisposeDataListener() {
                        @Override
                        public void onFailure(Object failObj) {
                            FTSDKUtils.logDebug("netWorkInit yinsitanchuang  onFail:" + failObj);
                            listener.onFail();
                            // The listener gets onFail on every failed attempt, so it may be
                            // called many times before a success.
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    queryProductInfo(application,listener);
                                }
                            }, 1500);
                        }

                        @Override
                        public void onSuccess(Object responseObj) {
                            FTSDKUtils.logDebug("getProductInfo responseObj:" + responseObj);
                            try {
                                JSONObject resultJson = new JSONObject(responseObj.toString());
                                // optInt returns 0 when "code" is absent, which counts as failure;
                                // a missing "data" throws and also calls onFail.
                                if (resultJson.optInt("code") == 200) {
                                    JSONObject data = resultJson.getJSONObject("data");
                                    listener.onSuccess(data.toString());
                                } else {
                                    listener.onFail();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                listener.onFail();
                            }
                        }
                    }));
        } catch (Exception e) {
            e.printStackTrace();
            listener.onFail();
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    queryProductInfo(application,listener);
                }
            }, 1500);
        }
    }
}
