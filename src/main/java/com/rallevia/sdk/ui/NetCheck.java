/*
 * Runs network diagnostics for the SDK. It fetches a domain URL for the current game and channel
 * and stores it in preferences. It also pings a host and uploads the output along with device and
 * role details. pingAndSubmit is the diagnostics entry point: on a background thread it runs
 * runPing, then uploadNetInfo, which posts everything to "clientNetInfo" and shows a success or
 * failure toast on the UI thread. The enum declares no fields, so calls share no state, and the
 * static helpers only forward to the instance given.
 */
package com.rallevia.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import crypto.hash.AppConfig;
import crypto.hash.Md5Util;

import com.rallevia.sdk.utils.FTSDKUtils;
import com.rallevia.sdk.utils.MD5;
import com.rallevia.sdk.utils.NetUtils;
import com.uu.okhttp.CommonOkHttpClient;
import com.uu.okhttp.listener.DisposeDataHandle;
import com.uu.okhttp.listener.DisposeDataListener;
import com.uu.okhttp.request.CommonRequest;
import com.uu.okhttp.request.RequestParams;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.json.JSONObject;

/**
 * Network checker: fetches the net domain, pings a host and reports the results.
 */
public enum NetCheck {

    /**
     * A single enum constant makes NetCheck a singleton that the JVM creates once, safely across
     * threads.
     */
    INSTANCE;

    /**
     * commit() writes synchronously. The value goes into the same "mopub_user" file that UUMethod
     * reads the uid from.
     */
    public final void saveDomainUrl(final Context context, final String domainUrl) {
        final SharedPreferences sp =
                context.getSharedPreferences("mopub_user", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sp.edit();
        editor.putString("domainUrl", domainUrl);
        editor.commit();
    }

    public void fetchNetDomain(final Context context) {
        try {
            final String urlPre =
                    FTSDKUtils.getOverseaProperty(context, "SDK_NET_URL");
            final String gameId =
                    FTSDKUtils.getMetaData(context, "GameId");
            final String channelId =
                    AppConfig.getConfigValue(context, "ChannelId");

            final RequestParams params = new RequestParams();
            params.put("gameId", gameId);
            params.put("channelId", channelId);

            // The endpoint name is appended with no separator, so SDK_NET_URL must end with "/"
            // for the URL to be well formed.
            final String httpUrl = urlPre + "getNetDomain";

            CommonOkHttpClient.post(
                    CommonRequest.createPostRequest(httpUrl, params),
                    new DisposeDataHandle(new DisposeDataListener() {
                        @Override
                        public void onFailure(Object reasonObj) {
                            // A failed request is only logged, and any stored domain stays as it
                            // was.
                            FTSDKUtils.logDebug("netWorkInit netcheck onFail:" + reasonObj);
                        }

                        @Override
                        public void onSuccess(Object responseObj) {
                            FTSDKUtils.logDebug("netWorkInit onSuccess:" + responseObj);
                            try {
                                final JSONObject json =
                                        new JSONObject(responseObj.toString());
                                final String domainUrl =
                                        json.optString("domainUrl");
                                // An empty or missing "domainUrl" leaves any earlier stored value
                                // untouched.
                                if (!TextUtils.isEmpty(domainUrl)) {
                                    saveDomainUrl(context, domainUrl);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ping host 10 times and capture output.
     *
     * @param host hostname or IP
     * @return ping output text collected so far, empty if nothing was read
     */
    public final String runPing(final String host) {
        final StringBuffer sb = new StringBuffer();

        try {
            // A null host becomes "", which the next check rejects.
            final String target = host == null ? "" : host.trim();
            // Refusing a leading "-" stops the host from being read by ping as an option. Empty
            // input returns "" without starting a process.
            if (target.isEmpty() || target.startsWith("-")) {
                return sb.toString();
            }
            // Passed as an argument array, so no shell parses the host. With "-c 10", ping stops
            // after ten echo requests, which blocks the caller for roughly ten seconds at ping's
            // default interval.
            final String[] cmd = {"ping", "-c", "10", target};
            final Process process = Runtime.getRuntime().exec(cmd);

            try (BufferedReader br = new BufferedReader(
                    new InputStreamReader(process.getInputStream()))) {
                String line;
                // Reads until ping exits and closes its output. Only standard output is collected;
                // text on standard error is not.
                while ((line = br.readLine()) != null) {
                    sb.append(line).append("\n");
                }
            } finally {
                // Destroys the process even when reading fails part way.
                process.destroy();
            }
        } catch (final Exception e) {
            // Only the message is printed. Lines already read stay in the returned text.
            System.out.println(e.getMessage());
        }
        return sb.toString();
    }

    /**
     * Async ping wrapper.
     */
    public void pingAndSubmit(
            final Activity activity,
            final String host,
            final String traceurl,
            final String userId,
            final String serverId,
            final String roleId,
            final String roleLevel) {
        // The ping blocks, so both steps run on a new thread, and the upload starts only after the
        // ping ends.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String pingContent = pingHost(NetCheck.this, host);
                submitNetCheck(NetCheck.this, activity, host, traceurl, userId, serverId, roleId, roleLevel, pingContent);
            }
        }).start();
    }
    /**
     * Static forwarders to the given instance's methods, adding no logic of their own.
     */
    public static String pingHost(
            final NetCheck instance,
            final String host) {
        return instance.runPing(host);
    }

    public static void saveDomainUrlFor(
            final NetCheck instance,
            final Context context,
            final String url) {
        instance.saveDomainUrl(context, url);
    }

    public static void submitNetCheck(
            final NetCheck instance,
            final Activity activity,
            final String host,
            final String traceurl,
            final String userId,
            final String serverId,
            final String roleId,
            final String roleLevel,
            final String pingContent) {
        instance.uploadNetInfo(
                activity, host, traceurl, userId, serverId, roleId, roleLevel, pingContent);
    }
    /**
     * Upload network diagnostics to server.
     */
    public final void uploadNetInfo(
            final Activity activity,
            final String host,
            final String traceurl,
            final String userId,
            final String serverId,
            final String roleId,
            final String roleLevel,
            final String pingContent) {

        try {
            final String urlPre =
                    FTSDKUtils.getOverseaProperty(activity, "SDK_NET_URL");
            final String gameId =
                    FTSDKUtils.getMetaData(activity, "GameId");

            final RequestParams params = new RequestParams();
            params.put("userId", userId);
            params.put("gameId", gameId);
            params.put("serverId", serverId);
            params.put("roleId", roleId);
            params.put("roleLevel", roleLevel);

            final SharedPreferences sp =
                    activity.getSharedPreferences("jj_sdk_collect", Context.MODE_PRIVATE);
            // The stored advertising id is preferred. When it is absent, the MD5 hex of
            // AppConfig's device id is used. The same value feeds both the parameter and the key
            // below.
            String deviceId =
                    sp.getString("AdvertisingId", "");
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = Md5Util.md5Hex(AppConfig.getDeviceId(activity));
            }
            params.put("deviceId", deviceId);

            // The API level as a decimal string, for example "34" on Android 14.
            final String osVersion = "" + Build.VERSION.SDK_INT;
            params.put("osVersion", osVersion);

            final String appVersion =
                    FTSDKUtils.getVersionNameSafe(activity);
            params.put("appVersion", appVersion);

            final String phoneModel = Build.MODEL;
            params.put("phoneModel", phoneModel);

            final String packagename =
                    activity.getPackageName();
            params.put("packageName", packagename);

            final String channelId =
                    AppConfig.getConfigValue(activity, "ChannelId");
            params.put("channelId", channelId);

            final String screenSize =
                    AppConfig.getScreenSize(activity, "");
            params.put("resolutionSize", screenSize);

            final String ip = AppConfig.getLocalIp();
            params.put("ip", ip);

            final String networkType = "" + NetUtils.getNetworkType(activity);
            params.put("netType", networkType);

            final String carrierName = NetUtils.getOperatorName(activity);
            params.put("operatorName", carrierName);

            params.put("pingLog", pingContent);

            final String tranceLog = "";
            params.put("tranceLog", tranceLog);

            //key:gameId+deviceId+channelId+",,uuclient"
            final String key = MD5.digest(gameId + deviceId + channelId + "," + "," + "uuclient");
            params.put("key", key);

            // As in fetchNetDomain, the prefix must already end with "/".
            final String httpUrl = urlPre + "clientNetInfo";

            CommonOkHttpClient.post(
                    CommonRequest.createPostRequest(httpUrl, params),
                    new DisposeDataHandle(new DisposeDataListener() {
                        @Override
                        public void onFailure(Object reasonObj) {
                            FTSDKUtils.logDebug("submitParam onFail:" + reasonObj);
                            try {
                                // Toasts must be shown on the UI thread, and runOnUiThread moves
                                // the call there from whichever thread delivers the HTTP callback.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(
                                                activity,
                                                FTSDKUtils.getStringResourceId(
                                                        activity, "sdk_net_check_hint_fail"),
                                                Toast.LENGTH_LONG
                                        ).show();
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onSuccess(Object responseObj) {
                            FTSDKUtils.logDebug("submitParam onSuccess:" + responseObj);
                            try {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(
                                                activity,
                                                FTSDKUtils.getStringResourceId(
                                                        activity, "sdk_net_check_hint_success"),
                                                Toast.LENGTH_LONG
                                        ).show();
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
