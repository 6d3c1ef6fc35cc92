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

    public static String uid;
    public static String roleId = "";
    public static String roleName = "";
    public static String roleLevel = "0";
    public static String serverName = "";
    public static String vipLevel = "0";
    public static String diamond = "0";
    public static String balance = "";
    public static String serverId = "";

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

    public static void reportLevelUp(Activity mContext, String uuid, String uuRoleId, String level, String uuRoleName, String uuServerName, String uuVipLevel, String uuServerId, String uuRolePower, String strOption){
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

            SharedPreferences userinfoPre = mContext.getSharedPreferences("jj_sdk_collect", Context.MODE_PRIVATE);

            String saveRoleId = userinfoPre.getString(roleId, "0");

            int intDiffLeval = Integer.valueOf(roleLevel).compareTo(Integer.valueOf(saveRoleId));

            if (intDiffLeval > 0) {
                trackCustomEvent(mContext, "af_level_achieved", "");

                //id:leve
                SharedPreferences.Editor editor = userinfoPre.edit();
                editor.putString(roleId, roleLevel);
                editor.commit();
            }

            String saveVipLevel = userinfoPre.getString(roleId + "vip", "0");
            int intVipLeval = Integer.valueOf(vipLevel).compareTo(Integer.valueOf(saveVipLevel));
            if (intVipLeval > 0) {
                trackCustomEvent(mContext, "af_vip_level", "");
                SharedPreferences.Editor editor = userinfoPre.edit();
                editor.putString(roleId + "vip", vipLevel);
                editor.commit();
            }

            GameReporter.getInstance().setUserAttribute(mContext,uid,roleId,roleName,serverId,roleLevel,vipLevel);

            boolean isAutoAddOrder = Boolean.valueOf(FTSDKUtils.getMetaData(mContext, "OpenAutoAddOrder"));
            FTSDKUtils.logDebug("isAutoAddOrder:" + isAutoAddOrder);
            if (isAutoAddOrder) {
                QuickGameManager.getInstance().startRestoreHistoryOrder();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void enterGame(Activity mContext, String uuid, String uuRoleId, String level, String uuRoleName, String uuServerName, String uuVipLevel, String uuServerId, String uuRolePower, String strOption) {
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

            SharedPreferences sharedPreferences = mContext.getSharedPreferences("mopub_user", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("uid", uuid);
            editor.putString("roleId", uuRoleId);
            editor.putString("serverId", uuServerId);
            editor.putString("roleLevel", level);
            editor.putString("roleName", uuRoleName);
            editor.putString("serverName", uuServerName);
            editor.commit();

            trackCustomEvent(mContext, "enter_game", "");

            if (FTSDKUtils.getMetaData(mContext, "WebPShow").equals("1")) {
                StringBuffer buffers = new StringBuffer();
                final String wSite = mContext.getString(FTSDKUtils.getStringResourceId(mContext, "uu_web_url"));
                final String webSite = buffers.append(wSite).append("?roleId=").append(Uri.encode(uuRoleId)).append("&serverId=")
                        .append(Uri.encode(uuServerId)).append("&roleName=").append(Uri.encode(uuRoleName))
                        .append("&serverName=").append(Uri.encode(uuServerName)).append("&uid=").append(Uri.encode(uuid))
                        .append("&gameId=").append(FTSDKUtils.getMetaData(mContext, "GameId")).toString();
                QuickGameManager.getInstance().setCustomLink(webSite);
                QuickGameManager.getInstance().setUserCenterRoleInfo(uuRoleId);
            }

            FTSDKUtils.recordRetention(mContext.getApplicationContext());

            GameReporter.getInstance().enterGame(mContext, uuServerId, uuRoleName, uuRoleId, uid, level);
            GameReporter.getInstance().setUserAttribute(mContext,uid,roleId,roleName,serverId,roleLevel,vipLevel);

            if (SDKImplement.getInstance().getPreRegisterListener() != null && SDKImplement.getInstance().preRegistered) {
                if (!TextUtils.isEmpty(uuRoleId)) {
                    UUMethod.preRegisterIfNeeded(mContext, uuid, uuRoleId, uuServerId);
                    SDKImplement.getInstance().getPreRegisterListener().onSuccess(uuid, uuRoleId, uuServerId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackCustomEvent(final Context context, String eventName, String eventValue) {
        try {
            String myId = FTSDKUtils.getAdvertisingId(context);
            if (TextUtils.isEmpty(myId)) {
                myId = FTSDKUtils.getInstallationId(context);
            }
            String channelId = AppConfig.getConfigValue(context, "ChannelId");
            String gameId = FTSDKUtils.getMetaData(context, "GameId");//gameId
            FTSDKUtils.logDebug("SDKCustomEvent deviceId:" + myId);

            Map<String, Object> afContent = new HashMap<String, Object>();
            afContent.put("userId", uid);
            afContent.put("roleId", roleId);
            afContent.put("serverId", serverId);
            afContent.put("level", roleLevel);
            afContent.put("character", roleName);
            afContent.put("vip_level", vipLevel);
            afContent.put("gameId", gameId);
            afContent.put("channelId", channelId);
            afContent.put("deviceId", myId);

            Bundle bundle = new Bundle();
            bundle.putString("userId", uid);
            bundle.putString("roleId", roleId);
            bundle.putString("character", roleName);
            bundle.putString("serverId", serverId);
            bundle.putString("level", roleLevel);
            bundle.putString("vip_level", vipLevel);
            bundle.putString("gameId", gameId);
            bundle.putString("channelId", channelId);
            bundle.putString("deviceId", myId);

            if (!TextUtils.isEmpty(eventValue)) {
                JSONObject jsonObject = new JSONObject(eventValue);

                for (Iterator iterable = jsonObject.keys(); iterable.hasNext(); ) {
                    String key = iterable.next().toString();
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

            boolean isCollect = Boolean.valueOf(FTSDKUtils.getMetaData(context, "EventCollect"));

            if (isCollect) {
                GameReporter.getInstance().trackCustomEvent(context, eventName, afContent);
            }

            ServerReporter.getInstance().collectCustomEvent(context, uid, roleId, serverId, roleLevel, eventName, eventName, eventName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
