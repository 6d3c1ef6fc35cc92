/*
 * Holds the current player's role as static fields and reports it to QuickGameManager,
 * GameReporter, ServerReporter and the AppsFlyer, Firebase and Facebook event wrappers.
 * createCharacter, reportLevelUp and enterGame each overwrite every role field first, then submit
 * a QGRoleInfo. trackCustomEvent reads those statics instead of taking role arguments, so every
 * event carries whichever role was stored last. reportLevelUp keeps the highest reported level and
 * VIP level per role in SharedPreferences, so its events fire only on an increase. Each method
 * wraps its body in a catch of Exception that prints the stack trace, so failures never reach the
 * caller.
 */
package com.rallevia.sdk.request;

import analytics.AppsFlyerTracker;
import analytics.FacebookEvents;
import analytics.FirebaseEvents;
import analytics.GameReporter;
import analytics.ServerReporter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import crypto.hash.AppConfig;

import com.rallevia.android.sdk.QuickGameManager;
import com.rallevia.android.sdk.bean.QGRoleInfo;
import com.rallevia.sdk.implement.SDKImplement;
import com.rallevia.sdk.utils.FTSDKUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class DataCollect {

    /**
     * Stays null until one of the three role methods runs; trackCustomEvent still puts it into its
     * map and bundle.
     */
    public static String uid;
    /**
     * The defaults of "0" for roleLevel and vipLevel parse as numbers; balance receives the
     * role-power argument and diamond the option string, and trackCustomEvent reads neither of
     * them, nor serverName.
     */
    public static String roleId = "";
    public static String roleName = "";
    public static String roleLevel = "0";
    public static String serverName = "";
    public static String vipLevel = "0";
    public static String diamond = "0";
    public static String balance = "";
    public static String serverId = "";

    /**
     * Records a newly created role, fires "create_character", then submits the role to
     * QuickGameManager and GameReporter.
     */
    public static void createCharacter(final Activity activity, final String uuId, String uuRoleId, final String level, final String uuRoleName, String uuServerName, final String uuVipLevel, final String uuServerId, String uuRolePower, String strOption) {
        QGRoleInfo roleInfo = new QGRoleInfo();
        try {
            uid = uuId;
            roleId = uuRoleId;
            roleName = uuRoleName;
            roleLevel = level;
            serverName = uuServerName;
            vipLevel = uuVipLevel;
            balance = uuRolePower;
            diamond = strOption;
            serverId = uuServerId;
            // Must come after the assignments above, because trackCustomEvent builds its payload
            // from the static fields rather than from these arguments.
            trackCustomEvent(activity, "create_character", "");

            roleInfo.setRoleId(roleId);
            roleInfo.setRoleLevel(roleLevel);
            roleInfo.setRoleName(roleName);
            roleInfo.setServerName(serverName);
            roleInfo.setVipLevel(vipLevel);
            QuickGameManager.getInstance().submitRoleInfo(uuId, roleInfo);

            GameReporter.getInstance().createRole(activity, uuId, roleName, roleId, uuServerId);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the role, then fires "af_level_achieved" or "af_vip_level" only when the new value
     * exceeds the one saved for this role id, and may restore past orders.
     */
    public static void reportLevelUp(Activity activity, String uuid, String uuRoleId, String level, String uuRoleName, String uuServerName, String uuVipLevel, String uuServerId, String uuRolePower, String strOption){
        QGRoleInfo roleInfo = new QGRoleInfo();
        try {
            uid = uuid;
            roleId = uuRoleId;
            roleName = uuRoleName;
            roleLevel = level;
            serverName = uuServerName;
            vipLevel = uuVipLevel;
            balance = uuRolePower;
            diamond = strOption;
            serverId = uuServerId;

            roleInfo.setRoleId(uuRoleId);
            roleInfo.setRoleLevel(level);
            roleInfo.setRoleName(uuRoleName);
            roleInfo.setServerName(uuServerName);
            roleInfo.setVipLevel(uuVipLevel);

            QuickGameManager.getInstance().submitRoleInfo(uuid, roleInfo);

            // In this preferences file, the key roleId holds the last level reported and the key
            // roleId + "vip" holds the last VIP level, both as strings.
            SharedPreferences userinfoPre = activity.getSharedPreferences("jj_sdk_collect", Context.MODE_PRIVATE);

            String saveRoleId = userinfoPre.getString(roleId, "0");

            // Compares the values as integers, not strings: saved "5" and new "7" give 1, so the
            // event fires and "7" is stored; new "5" gives 0 and nothing happens. A non-numeric
            // level throws here and skips every later step.
            int levelDiff = Integer.valueOf(roleLevel).compareTo(Integer.valueOf(saveRoleId));

            if (levelDiff > 0) {
                trackCustomEvent(activity, "af_level_achieved", "");

                //id:leve
                SharedPreferences.Editor editor = userinfoPre.edit();
                editor.putString(roleId, roleLevel);
                editor.commit();
            }

            // Same pattern for VIP: with nothing saved, the default "0" means any VIP level of 1
            // or more fires once.
            String saveVipLevel = userinfoPre.getString(roleId + "vip", "0");
            int vipLevelDiff = Integer.valueOf(vipLevel).compareTo(Integer.valueOf(saveVipLevel));
            if (vipLevelDiff > 0) {
                trackCustomEvent(activity, "af_vip_level", "");
                SharedPreferences.Editor editor = userinfoPre.edit();
                editor.putString(roleId + "vip", vipLevel);
                editor.commit();
            }

            GameReporter.getInstance().setUserAttribute(activity,uid,roleId,roleName,serverId,roleLevel,vipLevel);

            // Boolean.valueOf is true only for the text "true" in any case; any other value,
            // including null, leaves order restoring off.
            boolean isAutoAddOrder = Boolean.valueOf(FTSDKUtils.getMetaData(activity, "OpenAutoAddOrder"));
            FTSDKUtils.logDebug("isAutoAddOrder:" + isAutoAddOrder);
            if (isAutoAddOrder) {
                QuickGameManager.getInstance().startRestoreHistoryOrder();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the role, saves it to the "mopub_user" preferences, fires "enter_game", optionally
     * sets a web link and notifies the pre-register listener.
     */
    public static void enterGame(Activity activity, String uuid, String uuRoleId, String level, String uuRoleName, String uuServerName, String uuVipLevel, String uuServerId, String uuRolePower, String strOption) {
        QGRoleInfo roleInfo = new QGRoleInfo();
        try {
            uid = uuid;
            roleId = uuRoleId;
            roleName = uuRoleName;
            roleLevel = level;
            serverName = uuServerName;
            vipLevel = uuVipLevel;
            balance = uuRolePower;
            diamond = strOption;
            serverId = uuServerId;

            roleInfo.setRoleId(uuRoleId);
            roleInfo.setRoleLevel(level);
            roleInfo.setRoleName(uuRoleName);
            roleInfo.setServerName(uuServerName);
            roleInfo.setVipLevel(uuVipLevel);
            QuickGameManager.getInstance().submitRoleInfo(uuid, roleInfo);

            SharedPreferences sharedPreferences = activity.getSharedPreferences("mopub_user", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("uid", uuid);
            editor.putString("roleId", uuRoleId);
            editor.putString("serverId", uuServerId);
            editor.putString("roleLevel", level);
            editor.putString("roleName", uuRoleName);
            editor.putString("serverName", uuServerName);
            editor.commit();

            trackCustomEvent(activity, "enter_game", "");

            // When the WebPShow metadata is "1", builds a link from the uu_web_url string resource
            // with the role as query parameters.
            if (FTSDKUtils.getMetaData(activity, "WebPShow").equals("1")) {
                StringBuffer buffers = new StringBuffer();
                final String wSite = activity.getString(FTSDKUtils.getStringResourceId(activity, "uu_web_url"));
                // Uri.encode escapes each role value, so a role name "A B" becomes "A%20B"; the
                // GameId metadata is appended without encoding.
                final String webSite = buffers.append(wSite).append("?roleId=").append(Uri.encode(uuRoleId)).append("&serverId=")
                        .append(Uri.encode(uuServerId)).append("&roleName=").append(Uri.encode(uuRoleName))
                        .append("&serverName=").append(Uri.encode(uuServerName)).append("&uid=").append(Uri.encode(uuid))
                        .append("&gameId=").append(FTSDKUtils.getMetaData(activity, "GameId")).toString();
                QuickGameManager.getInstance().setCustomLink(webSite);
                QuickGameManager.getInstance().setUserCenterRoleInfo(uuRoleId);
            }

            FTSDKUtils.recordRetention(activity.getApplicationContext());

            GameReporter.getInstance().enterGame(activity, uuServerId, uuRoleName, uuRoleId, uid, level);
            GameReporter.getInstance().setUserAttribute(activity,uid,roleId,roleName,serverId,roleLevel,vipLevel);

            // The pre-register callback runs only when a listener is set, preRegistered is true
            // and the role id is non-empty; otherwise nothing is sent.
            if (SDKImplement.getInstance().getPreRegisterListener() != null && SDKImplement.getInstance().preRegistered) {
                if (!TextUtils.isEmpty(uuRoleId)) {
                    UUMethod.preRegisterIfNeeded(activity, uuid, uuRoleId, uuServerId);
                    SDKImplement.getInstance().getPreRegisterListener().onSuccess(uuid, uuRoleId, uuServerId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same base fields twice, as a Map for AppsFlyer and a Bundle for Firebase and
     * Facebook, merges optional JSON extras into both, then sends the event to each tracker and to
     * ServerReporter.
     */
    public static void trackCustomEvent(final Context context, String eventName, String eventValue) {
        try {
            // Prefers the advertising id and falls back to the installation id when it is null or
            // empty.
            String deviceId = FTSDKUtils.getAdvertisingId(context);
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = FTSDKUtils.getInstallationId(context);
            }
            String channelId = AppConfig.getConfigValue(context, "ChannelId");
            String gameId = FTSDKUtils.getMetaData(context, "GameId");//gameId
            FTSDKUtils.logDebug("SDKCustomEvent deviceId:" + deviceId);

            Map<String, Object> afContent = new HashMap<String, Object>();
            afContent.put("userId", uid);
            afContent.put("roleId", roleId);
            afContent.put("serverId", serverId);
            afContent.put("level", roleLevel);
            afContent.put("character", roleName);
            afContent.put("vip_level", vipLevel);
            afContent.put("gameId", gameId);
            afContent.put("channelId", channelId);
            afContent.put("deviceId", deviceId);

            Bundle bundle = new Bundle();
            bundle.putString("userId", uid);
            bundle.putString("roleId", roleId);
            bundle.putString("character", roleName);
            bundle.putString("serverId", serverId);
            bundle.putString("level", roleLevel);
            bundle.putString("vip_level", vipLevel);
            bundle.putString("gameId", gameId);
            bundle.putString("channelId", channelId);
            bundle.putString("deviceId", deviceId);

            // eventValue must be JSON object text; malformed text throws here and is caught, so no
            // tracker receives the event. Extra keys overwrite base keys of the same name in both
            // containers.
            if (!TextUtils.isEmpty(eventValue)) {
                JSONObject jsonObject = new JSONObject(eventValue);

                for (Iterator iterator = jsonObject.keys(); iterator.hasNext(); ) {
                    String key = iterator.next().toString();
                    // getString turns numbers into text, so {"amount":5} is sent as "5".
                    String value = jsonObject.getString(key);
                    afContent.put(key, value);
                    bundle.putString(key, value);
                }
            }
            FTSDKUtils.logDebug("SDKCustomEvent eventId:" + eventName);
            FTSDKUtils.logDebug("SDKCustomEvent eventValue:" + afContent);
            AppsFlyerTracker.INSTANCE.trackEvent(context, eventName, afContent);
            FirebaseEvents.INSTANCE.logEvent(context, eventName, bundle);
            FacebookEvents.INSTANCE.logEvent(context, eventName, bundle);

            // Only the EventCollect metadata gates GameReporter; the other trackers are always
            // called.
            boolean isCollect = Boolean.valueOf(FTSDKUtils.getMetaData(context, "EventCollect"));

            if (isCollect) {
                GameReporter.getInstance().trackCustomEvent(context, eventName, afContent);
            }

            // The event name fills all three trailing arguments.
            ServerReporter.getInstance().collectCustomEvent(context, uid, roleId, serverId, roleLevel, eventName, eventName, eventName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
