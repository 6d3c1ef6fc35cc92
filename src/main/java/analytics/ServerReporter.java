/*
 * Sends three kinds of analytics reports (pre-order creation, paid orders and custom game events)
 * as POST requests to a collect base URL read from AppConfig. Each collect method reads game and
 * channel IDs from config and resolves a device ID. It then adds its own arguments as request
 * parameters and posts to a fixed path. It passes along a callback that holds all of those
 * arguments. On a -1 failure the callback reruns the same method through a retry task, so the
 * parameter order here must match the retry tasks.
 */
package analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.uu.okhttp.CommonOkHttpClient;
import com.uu.okhttp.listener.DisposeDataHandle;
import com.uu.okhttp.request.CommonRequest;
import com.uu.okhttp.request.RequestParams;

import crypto.hash.AppConfig;
import crypto.hash.Md5Util;

/**
 * SDKCollect collect数据
 *
 */
public class ServerReporter {
    /**
     * The nested holder class is initialized on first use, so the shared instance is created when
     * getInstance is first called. Its field is not final and can be reassigned.
     */
    public static class InstanceHolder{
        public static ServerReporter instance = new ServerReporter();
        public static ServerReporter get() {
            return instance;
        }
    }
    public static ServerReporter getInstance(){
        return InstanceHolder.get();
    }

    /**
     * Log tag that the three callbacks also use, reading it through their serverReporter field.
     */
    public String tag = "SDKCollect";
    /**
     * The constructor is public, so more instances can exist. Each callback keeps the instance
     * that created it, and retries go back through that same instance.
     */
    public ServerReporter(){

    }
    /**
     * The callback is built first so that it captures exactly these arguments for any retry.
     */
    public void collectPreOrder(final Context context, final String uid, final String roleId, final String serverId, final String productId, final String productName, final String amount, final String payAmount, final String payCurrency, final String gameCode) {
        try {
            CreateOrderCallback createOrderCallback = new CreateOrderCallback(this, context, uid, roleId, serverId, productId, productName, amount, payAmount, payCurrency, gameCode);
            // The base URL comes from AppConfig under the key SDK_BI_COLLECT. Each collect method
            // appends its own path to it.
            String baseUrl = AppConfig.getBaseUrl(context, "SDK_BI_COLLECT");
            final RequestParams requestParams = new RequestParams();
            // GameId is read through the application context, while ChannelId uses the context
            // that was passed in.
            String gameId = AppConfig.getConfig(context.getApplicationContext(),"GameId");
            String channelId = AppConfig.getConfig(context,"ChannelId");
            SharedPreferences sharedPreferences = context.getSharedPreferences("jj_sdk_collect", Context.MODE_PRIVATE);
            // A stored AdvertisingId is used as the device ID. When the preference is missing or
            // empty, the MD5 hex of AppConfig's device ID is sent instead. All three collect
            // methods share this rule.
            String deviceId = sharedPreferences.getString("AdvertisingId", "");
            if(TextUtils.isEmpty(deviceId)){
                deviceId = Md5Util.md5Hex(AppConfig.getDeviceId(context));
            }
            requestParams.put("gameId", gameId);
            requestParams.put("channelId", channelId);
            requestParams.put("deviceId", deviceId);
            requestParams.put("uid", uid);
            requestParams.put("roleId", roleId);
            requestParams.put("serverId", serverId);
            requestParams.put("productId", productId);
            requestParams.put("productName", productName);
            requestParams.put("amount", amount);
            requestParams.put("payAmount", payAmount);
            requestParams.put("payCurrency", payCurrency);
            requestParams.put("gameCode", gameCode);

            // For a base value "B" the request goes to "B/create/order".
            String url = baseUrl + "/create/order";
            // The result reaches createOrderCallback through DisposeDataHandle, not this method.
            // The catch below therefore covers only exceptions thrown while building and
            // submitting the request.
            CommonOkHttpClient.post(CommonRequest.createPostRequest(url, requestParams), new DisposeDataHandle(createOrderCallback));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a paid order to "/pay/order". It sends orderId instead of payAmount and payCurrency,
     * and PayOrderCallback keeps these arguments for RetryPayOrderTask.
     */
    public void collectOrder(final Context context,final String uid, final String roleId, final String serverId, final String productId, final String productName, final String amount,final String gameCode,final String orderId) {
        try {
            PayOrderCallback payOrderCallback = new PayOrderCallback(this, context, uid, roleId, serverId, productId, productName, amount, gameCode, orderId);
            String baseUrl = AppConfig.getBaseUrl(context, "SDK_BI_COLLECT");
            final RequestParams requestParams = new RequestParams();
            String gameId = AppConfig.getConfig(context.getApplicationContext(),"GameId");
            String channelId = AppConfig.getConfig(context,"ChannelId");
            SharedPreferences sharedPreferences = context.getSharedPreferences("jj_sdk_collect", Context.MODE_PRIVATE);
            String deviceId = sharedPreferences.getString("AdvertisingId", "");
            if(TextUtils.isEmpty(deviceId)){
                deviceId = Md5Util.md5Hex(AppConfig.getDeviceId(context));
            }
            requestParams.put("gameId", gameId);
            requestParams.put("channelId", channelId);
            requestParams.put("deviceId", deviceId);
            requestParams.put("uid", uid);
            requestParams.put("roleId", roleId);
            requestParams.put("serverId", serverId);
            requestParams.put("productId", productId);
            requestParams.put("productName", productName);
            requestParams.put("amount", amount);
            requestParams.put("gameCode", gameCode);
            requestParams.put("orderId", orderId);

            String url = baseUrl + "/pay/order";
            CommonOkHttpClient.post(CommonRequest.createPostRequest(url, requestParams), new DisposeDataHandle(payOrderCallback));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a custom game event to "/custom/event" with roleLevel and the three event fields.
     * The device ID and config lookups follow the same rules as the order reports.
     */
    public void collectCustomEvent(final Context context,final String uid, final String roleId, final String serverId, final String roleLevel, final String eventId, final String eventOperateId, final String eventInfluence) {
        try {
            CustomEventCallback customEventCallback = new CustomEventCallback(this, context, uid, roleId, serverId, roleLevel, eventId, eventOperateId, eventInfluence);
            final String baseUrl = AppConfig.getBaseUrl(context, "SDK_BI_COLLECT");
            final RequestParams requestParams = new RequestParams();
            String gameId = AppConfig.getConfig(context.getApplicationContext(),"GameId");
            String channelId = AppConfig.getConfig(context,"ChannelId");
            SharedPreferences sharedPreferences = context.getSharedPreferences("jj_sdk_collect", Context.MODE_PRIVATE);
            String deviceId = sharedPreferences.getString("AdvertisingId", "");
            if(TextUtils.isEmpty(deviceId)){
                deviceId = Md5Util.md5Hex(AppConfig.getDeviceId(context));
            }
            requestParams.put("gameId", gameId);
            requestParams.put("channelId", channelId);
            requestParams.put("serverId", serverId);
            requestParams.put("roleId", roleId);
            requestParams.put("roleLevel", roleLevel);
            requestParams.put("deviceId", deviceId);
            requestParams.put("uid", uid);
            requestParams.put("eventId", eventId);
            requestParams.put("eventOperateId", eventOperateId);
            requestParams.put("eventInfluence", eventInfluence);

            // A failure here reaches customEventCallback, whose -1 branch calls back into this
            // method.
            final String url = baseUrl + "/custom/event";
            CommonOkHttpClient.post(CommonRequest.createPostRequest(url, requestParams), new DisposeDataHandle(customEventCallback));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
