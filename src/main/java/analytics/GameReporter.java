/*
 * Builds and posts collection requests for activation, login, role creation, custom events, game
 * entry, user attributes and pre-payment. An upload reads the base address from AppConfig,
 * resolves a device id, fills RequestParams, adds an MD5 key and posts to a named endpoint. The
 * listener it attaches replays the call two seconds later when the failure code is -1. Each upload
 * catches and prints any exception, so a failure before the post sends nothing and schedules no
 * retry. enterGame stores server, role and user ids in fields that prePay reads, so prePay sends
 * empty values until enterGame runs.
 */
package analytics;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.uu.okhttp.CommonOkHttpClient;
import com.uu.okhttp.listener.DisposeDataHandle;
import com.uu.okhttp.request.CommonRequest;
import com.uu.okhttp.request.RequestParams;

import crypto.hash.AppConfig;
import crypto.hash.Md5Util;

import java.net.URLEncoder;
import java.util.Map;

/**
 * data上报实现类
 */
public class GameReporter {
    //角色名称
    public String roleName = "";
    //区服ID
    public String serverId = "";
    //游戏角色ID
    public String roleId = "";
    //用户ID
    public String userId = "";

    /**
     * Returns the instance SingletonHolder creates when it is first loaded. Fields such as
     * roleName set by enterGame are therefore shared by every caller that goes through
     * getInstance.
     */
    public static GameReporter getInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * Class initialization runs once, on first use of this holder, and that is when the single
     * reporter is created.
     */
    public static class SingletonHolder {
        public static GameReporter instance = new GameReporter();

        public static GameReporter getInstance() {
            return instance;
        }
    }

    /**
     * 初始化激活上传
     *
     * @param application
     */
    public void init(final Application application) {
        Log.d("GameAnalytics", "gameInit: ");
        try {
            // Endpoint names are appended to this base with no separator; a base ending in
            // "/collect/" gives "/collect/gameActivation". The configured value must therefore end
            // with the separator itself.
            String url = AppConfig.getConfig(application.getApplicationContext(), "HTTP_COLLECT_STATICS");
            Log.d("GameAnalytics", "gameInit url:" + url);
            RequestParams params = new RequestParams();
            String gameId = AppConfig.getMetaData(application.getApplicationContext(), "GameId");
            String appVersion = AppConfig.getAppVersion(application.getApplicationContext());//版本名
            String channelId = AppConfig.getMetaData(application, "ChannelId");
            SharedPreferences sp = application.getSharedPreferences("jj_sdk_collect", Context.MODE_PRIVATE);
            // The stored advertising id is preferred. When it is missing or empty, the MD5 hex of
            // AppConfig's device id is sent instead, so one device can appear under either value
            // depending on whether the preference has been written.
            String deviceId = sp.getString("AdvertisingId", "");
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = Md5Util.md5Hex(AppConfig.getDeviceId(application));
            }
            params.put("gameId", gameId);
            params.put("deviceId", deviceId);

            params.put("osVersion", Build.VERSION.SDK_INT + "");
            params.put("packageName", application.getPackageName());
            params.put("appVersion", appVersion);
            params.put("channelId", channelId);

            params.put("ip", AppConfig.getIp());
            // BOARD and MODEL are joined with no separator: board "x1" and model "P2" give "x1P2".
            params.put("phoneModel", Build.BOARD + Build.MODEL);
            params.put("resolutionSize", AppConfig.getResolution(application, ""));
            // The key hashes only gameId and deviceId. With gameId "12" and deviceId "ab", the
            // hashed text is "12ab,," followed by the salt, so the other parameters do not enter
            // it.
            params.put("key", Md5Util.md5Hex(gameId + deviceId + ",," + "YOUR_SIGN_SALT"));

            // The listener keeps the Application so that a -1 failure can rerun this whole method,
            // reading config and device id again.
            CommonOkHttpClient.post(CommonRequest.createPostRequest(url + "gameActivation", params), new DisposeDataHandle(new ActivationListener(this, application)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * login事件上传
     *
     * @param context
     * @param userID
     */
    public void login(final Context context, final String userID) {
        Log.d("GameAnalytics", "gameLogin: ");
        try {
            String url = AppConfig.getConfig(context, "HTTP_COLLECT_STATICS");
            RequestParams params = new RequestParams();
            String gameId = AppConfig.getMetaData(context, "GameId");
            SharedPreferences sp = context.getSharedPreferences("jj_sdk_collect", Context.MODE_PRIVATE);
            String deviceId = sp.getString("AdvertisingId", "");
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = Md5Util.md5Hex(AppConfig.getDeviceId(context));
            }
            String appVersion = AppConfig.getAppVersion(context);//版本名
            String channelId = AppConfig.getMetaData(context, "ChannelId");

            params.put("eventId", "1000001");//事件ID :登录 1000001
            params.put("gameId", gameId);
            params.put("deviceId", deviceId);

            params.put("ip", AppConfig.getIp());
            params.put("osVersion", Build.VERSION.SDK_INT + "");
            params.put("phoneModel", Build.BOARD + Build.MODEL);
            params.put("resolutionSize", AppConfig.getResolution(context, ""));

            // Login carries no role yet, so role name, level, id and server go out as empty
            // strings while userId comes from the argument.
            params.put("roleName", "");
            params.put("userId", userID);//用户ID
            params.put("roleLevel", "");//角色等级
            params.put("appVersion", appVersion);
            params.put("roleId", "");//角色ID
            params.put("channelId", channelId);//渠道ID
            params.put("serverId", "");//区服ID

            params.put("key", Md5Util.md5Hex(gameId + deviceId + ",," + "YOUR_SIGN_SALT"));
            // The retry passes the same userID back through LoginListener, so it resends the same
            // login event with freshly read device and config values.
            CommonOkHttpClient.post(CommonRequest.createPostRequest(url + "customEvent", params), new DisposeDataHandle(new LoginListener(this, context, userID)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 角色创建上传
     *
     * @param context    上下文
     * @param userID     游戏用户ID
     * @param roleName   角色名
     * @param roleID     角色ID
     * @param serviceNum 服务器ID
     */
    public void createRole(final Context context,final String userID, final String roleName, final String roleID, final String serviceNum) {
        Log.d("GameAnalytics", "gameRoleCreate: ");
        try {
            String url = AppConfig.getConfig(context, "HTTP_COLLECT_STATICS");
            RequestParams params = new RequestParams();
            String gameId = AppConfig.getMetaData(context, "GameId");
            SharedPreferences sp = context.getSharedPreferences("jj_sdk_collect", Context.MODE_PRIVATE);
            String deviceId = sp.getString("AdvertisingId", "");
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = Md5Util.md5Hex(AppConfig.getDeviceId(context));
            }
            String appVersion = AppConfig.getAppVersion(context);//版本名
            String channelId = AppConfig.getMetaData(context, "ChannelId");

            params.put("eventId", "1000002");//事件ID :创建角色 1000002
            params.put("gameId", gameId);
            params.put("deviceId", deviceId);
            params.put("ip", AppConfig.getIp());
            params.put("osVersion", Build.VERSION.SDK_INT + "");
            params.put("phoneModel", Build.BOARD + Build.MODEL);
            params.put("resolutionSize", AppConfig.getResolution(context, ""));

            // URLEncoder throws NullPointerException on a null roleName; the catch prints it and
            // no request or retry follows. A name like "Red Fox" is sent as "Red+Fox".
            params.put("roleName", URLEncoder.encode(roleName, "utf-8"));//角色名
            params.put("userId", userID);//用户ID
            // Role level is the integer 1 for every role-creation event, whatever the arguments.
            params.put("roleLevel", 1);//角色等级
            params.put("appVersion", appVersion);
            params.put("roleId", roleID);//角色ID
            params.put("channelId", channelId);//渠道ID
            params.put("serverId", serviceNum);//区服ID

            params.put("key", Md5Util.md5Hex(gameId + deviceId + ",," + "YOUR_SIGN_SALT"));
            // The listener receives the raw roleName, not the encoded one, so each retry encodes
            // it once from the original text.
            CommonOkHttpClient.post(CommonRequest.createPostRequest(url + "customEvent", params), new DisposeDataHandle(new RoleCreateListener(this, context, userID, roleName, roleID, serviceNum)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 自定义事件上传
     *
     * @param context
     * @param eventId 自定义事件 id
     * @param map     参数
     */
    public void trackCustomEvent(final Context context, final String eventId, final Map<String, Object> map) {
        Log.d("GameAnalytics", "gameCustom eventId:" + eventId);
        Log.d("GameAnalytics", "gameCustom paramter:" + map);
        // A null or empty map ends the call after logging: nothing is posted and no retry is
        // scheduled.
        if (map == null || map.size() == 0) return;
        try {
            // Each value is cast to String. A non-String value, such as an Integer userId, throws
            // ClassCastException, which the catch prints, so the event is dropped; missing keys
            // give null.
            String roleName = (String) map.get("character");//角色名称
            String userID = (String) map.get("userId");
            String roleID = (String) map.get("roleId");//游戏角色ID
            String serviceNum = (String) map.get("serverId");//区服ID
            String url = AppConfig.getConfig(context, "HTTP_COLLECT_STATICS");
            RequestParams params = new RequestParams();
            String gameId = AppConfig.getMetaData(context, "GameId");
            SharedPreferences sp = context.getSharedPreferences("jj_sdk_collect", Context.MODE_PRIVATE);
            String deviceId = sp.getString("AdvertisingId", "");
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = Md5Util.md5Hex(AppConfig.getDeviceId(context));
            }
            String appVersion = AppConfig.getAppVersion(context);//版本名
            String channelId = AppConfig.getMetaData(context, "ChannelId");

            params.put("eventId", eventId);//事件ID
            params.put("gameId", gameId);
            params.put("deviceId", deviceId);

            params.put("ip", AppConfig.getIp());
            params.put("osVersion", Build.VERSION.SDK_INT + "");
            params.put("phoneModel", Build.BOARD + Build.MODEL);
            params.put("resolutionSize", AppConfig.getResolution(context, ""));

            // A map without a "character" entry sends an empty role name.
            params.put("roleName", URLEncoder.encode(roleName == null ? "" : roleName, "utf-8"));//角色名
            params.put("userId", userID);//用户ID
            // Level 1 is sent whatever the map holds, and map entries other than these four keys
            // are not sent at all.
            params.put("roleLevel", 1);//角色等级
            params.put("appVersion", appVersion);
            params.put("roleId", roleID);//角色ID
            params.put("channelId", channelId);//渠道ID
            params.put("serverId", serviceNum);//区服ID

            params.put("key", Md5Util.md5Hex(gameId + deviceId + ",," + "YOUR_SIGN_SALT"));
            // The listener gets the caller's map itself, so a retry re-reads its four keys as they
            // stand at retry time.
            CommonOkHttpClient.post(CommonRequest.createPostRequest(url + "customEvent", params), new DisposeDataHandle(new CustomEventListener(this, context, eventId, map)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 进入游戏
     */
    public void enterGame(final Context context, final String serverId, final String roleName, final String roleId, final String userId, final String roleLevel) {
        // The fields are stored before the try block, so they change even when building the
        // request then fails. prePay later sends these values.
        this.serverId = serverId;
        this.roleName = roleName;
        this.roleId = roleId;
        this.userId = userId;
        Log.d("GameAnalytics", "enterGame: ");
        try {
            String url = AppConfig.getConfig(context, "HTTP_COLLECT_STATICS");
            RequestParams params = new RequestParams();
            String gameId = AppConfig.getMetaData(context, "GameId");
            SharedPreferences sp = context.getSharedPreferences("jj_sdk_collect", Context.MODE_PRIVATE);
            String deviceId = sp.getString("AdvertisingId", "");
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = Md5Util.md5Hex(AppConfig.getDeviceId(context));
            }
            String appVersion = AppConfig.getAppVersion(context);//版本名
            String channelId = AppConfig.getMetaData(context, "ChannelId");

            params.put("gameId", gameId);
            params.put("deviceId", deviceId);
            params.put("serverId", serverId);
            // A null roleName makes URLEncoder throw here after the fields above were already set,
            // so a later prePay meets the same exception on the stored null.
            params.put("roleName", URLEncoder.encode(roleName, "utf-8"));
            params.put("roleId", roleId);
            params.put("appVersion", appVersion);

            params.put("userId", userId);
            params.put("roleLevel", roleLevel);
            params.put("channelId", channelId);
            params.put("ip", AppConfig.getIp());  // 手机ip
            // phoneModel here is Build.MODEL alone, not BOARD plus MODEL as in the other events.
            params.put("phoneModel", Build.MODEL);
            params.put("resolutionSize", AppConfig.getResolution(context, ""));
            params.put("osVersion", Build.VERSION.SDK_INT + "");

            // This key also hashes userId: gameId "12", deviceId "ab" and userId "u7" hash
            // "12abu7,," followed by the salt. setUserAttribute and prePay build their keys the
            // same way.
            params.put("key", Md5Util.md5Hex(gameId + deviceId + userId + ",," + "YOUR_SIGN_SALT"));
            // Posted to userNewLogin rather than customEvent. The listener's retry calls enterGame
            // again, which sets the shared fields to the same values.
            CommonOkHttpClient.post(CommonRequest.createPostRequest(url + "userNewLogin", params), new DisposeDataHandle(new EnterGameListener(this, context, serverId, roleName, roleId, userId, roleLevel)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 用户属性数据
     *
     * @param context   上下文
     * @param userId    用户ID
     * @param roleId    角色ID
     * @param roleName  角色名称
     * @param serverId  服务器ID
     * @param roleLevel 角色等级
     * @param vipLevel  VIP等级
     */
    public void setUserAttribute(final Context context, final String userId, final String roleId, final String roleName, final String serverId, final String roleLevel, final String vipLevel) {
        Log.d("GameAnalytics", "gameUserAttribute: ");
        try {
            String url = AppConfig.getConfig(context, "HTTP_COLLECT_STATICS");
            RequestParams params = new RequestParams();
            String gameId = AppConfig.getMetaData(context, "GameId");
            SharedPreferences sp = context.getSharedPreferences("jj_sdk_collect", Context.MODE_PRIVATE);
            String deviceId = sp.getString("AdvertisingId", "");
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = Md5Util.md5Hex(AppConfig.getDeviceId(context));
            }
            String channelId = AppConfig.getMetaData(context, "ChannelId");

            // No ip, osVersion, appVersion or phoneModel is sent to this endpoint; only identity,
            // level and VIP values plus the key.
            params.put("userId", userId);
            params.put("roleId", roleId);
            params.put("roleName", URLEncoder.encode(roleName, "utf-8"));
            params.put("deviceId", deviceId);

            params.put("gameId", gameId);
            params.put("serverId", serverId);
            params.put("channelId", channelId);
            params.put("roleLevel", roleLevel);
            params.put("vipLevel", vipLevel);

            params.put("key", Md5Util.md5Hex(gameId + deviceId + userId + ",," + "YOUR_SIGN_SALT"));
            // vipLevel travels only through this request and its listener; nothing in this class
            // stores it.
            CommonOkHttpClient.post(CommonRequest.createPostRequest(url + "userAttribute", params), new DisposeDataHandle(new UserAttributeListener(this, context, userId, roleId, roleName, serverId, roleLevel, vipLevel)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * AppPrePay上传
     *
     * @param context        上下文
     * @param productId      充值商品的id
     * @param chargeMoney    充值金额
     * @param gameCustomInfo 游戏自定义信息
     */
    public void prePay(final Context context,final String productId, final String chargeMoney, final String gameCustomInfo) {
        Log.d("GameAnalytics", "appPrePay: ");
        try {
            String url = AppConfig.getConfig(context, "HTTP_COLLECT_STATICS");
            RequestParams params = new RequestParams();
            String gameId = AppConfig.getMetaData(context, "GameId");
            SharedPreferences sp = context.getSharedPreferences("jj_sdk_collect", Context.MODE_PRIVATE);
            String deviceId = sp.getString("AdvertisingId", "");
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = Md5Util.md5Hex(AppConfig.getDeviceId(context));
            }
            String appVersion = AppConfig.getAppVersion(context);//版本名
            String channelId = AppConfig.getMetaData(context, "UUChannelId");

            params.put("gameId", gameId);
            params.put("deviceId", deviceId);
            params.put("ip", AppConfig.getIp());
            params.put("osVersion", Build.VERSION.SDK_INT + "");

            // Role name, server, user and role ids come from the fields enterGame last set, not
            // from arguments. They are empty strings before any enterGame, and a retry reads
            // whatever they hold at retry time.
            params.put("roleName", URLEncoder.encode(roleName, "utf-8"));
            params.put("serverId", serverId);
            params.put("userId", userId);
            params.put("roleId", roleId);

            params.put("productId", productId);//'充值商品的id',
            params.put("chargeMoney", chargeMoney);//'充值金额',
            params.put("phoneModel", Build.BOARD + Build.MODEL);
            params.put("appVersion", appVersion);
            params.put("channelId", channelId);
            params.put("gameCustomInfo", gameCustomInfo);

            params.put("key", Md5Util.md5Hex(gameId + deviceId + userId + ",," + "YOUR_SIGN_SALT"));
            // Only the three arguments are saved for the retry, and chargeMoney is passed on as
            // the caller's string without parsing.
            CommonOkHttpClient.post(CommonRequest.createPostRequest(url + "appPrePay", params), new DisposeDataHandle(new PrePayListener(this, context, productId, chargeMoney, gameCustomInfo)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
