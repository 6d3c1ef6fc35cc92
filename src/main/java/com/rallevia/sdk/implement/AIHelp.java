/*
 * Wraps the AIHelp customer-support SDK in a single enum instance, gated by the manifest meta-data
 * flag "aihelp_open". init reads the app key, domain and app id from meta-data, normalises the
 * device language and starts the SDK. updateUserInfo pushes the player's identity and level, and
 * show opens the support screen. Each method re-reads the flag and returns early unless it is
 * exactly "1", so with the flag off none of them touches the SDK.
 */
package com.rallevia.sdk.implement;

import android.content.Context;

import com.rallevia.sdk.utils.FTSDKUtils;

import java.util.Locale;

import net.aihelp.config.ApiConfig;
import net.aihelp.config.ConversationConfig;
import net.aihelp.config.UserConfig;
import net.aihelp.init.AIHelpSupport;
import net.aihelp.ui.listener.OnAIHelpInitializedCallback;

import org.json.JSONObject;

public enum AIHelp {
    INSTANCE;

    /**
     * Mode values accepted by show; any other int makes show do nothing after the flag check.
     */
    public static int MODE_API = 0;
    public static int MODE_ENTRANCE_ID = 1;


    public void init(Context context) {
        String aihelpAppKey = FTSDKUtils.getMetaData(context, "aihelp_apikey");
        String aihelpDomain = FTSDKUtils.getMetaData(context, "aihelp_domain");
        String aihelpAppId = FTSDKUtils.getMetaData(context, "aihelp_appid");
        String aihelpEnable = FTSDKUtils.getMetaData(context, "aihelp_open");
        String aihelpLanguage=FTSDKUtils.getLanguageCode(context);
        // Only the two Chinese variants keep their mixed case; every other code is lowercased with
        // the root locale, e.g. "EN" becomes "en" and "pt-BR" becomes "pt-br", so device-locale
        // casing rules cannot change the result.
        if(!aihelpLanguage.equals("zh-CN")&&!aihelpLanguage.equals("zh-TW")) {
            aihelpLanguage = aihelpLanguage.toLowerCase(Locale.ROOT);
        }
        FTSDKUtils.logDebug("aiHelpInit aihelpLanguage:"+aihelpLanguage);
        // Any flag value other than "1" leaves the SDK uninitialised and only logs that the
        // function is closed.
        if (aihelpEnable.equals("1")) {
            FTSDKUtils.logDebug("open aihelp function");
            AIHelpSupport.init(context, aihelpAppKey, aihelpDomain, aihelpAppId, aihelpLanguage);
            AIHelpSupport.setOnAIHelpInitializedCallback(new OnAIHelpInitializedCallback() {
                @Override
                public void onAIHelpInitialized(boolean b, String s) {
                    FTSDKUtils.logDebug("onAIHelpInitialized");
                }
            });
            AIHelpSupport.updateSDKLanguage(aihelpLanguage);
        } else {
            FTSDKUtils.logDebug("close aihelp function");
        }
    }

    public void updateUserInfo(final Context context, final RoleInfo roleInfo) {
        String aihelpEnable = FTSDKUtils.getMetaData(context, "aihelp_open");
        if (!aihelpEnable.equals("1")) {
            return;
        }

        try {
            //custom field
            JSONObject userData = new JSONObject();
            // Level travels as a custom JSON field, e.g. level 12 becomes {"level":12}, which is
            // then handed to the SDK as a string.
            userData.put("level", roleInfo.getLevel());

            final UserConfig userConfig = new UserConfig.Builder()
                    .setUserId(roleInfo.getUserId())
                    .setUserName(roleInfo.getUserName())
                    .setServerId(roleInfo.getServerId())
                    .setCustomData(userData.toString())
                    .build();
            // user's identity information.
            AIHelpSupport.updateUserInfo(userConfig);
        } catch (Exception e) {
            // A failure while building the JSON or the config is only printed, so the user info
            // update is skipped without telling the caller.
            e.printStackTrace();
        }
    }

    public void show(Context context, int mode) {
        String aihelpEnable = FTSDKUtils.getMetaData(context, "aihelp_open");
        if (!aihelpEnable.equals("1")) {
            return;
        }

        ConversationConfig.Builder builder = new ConversationConfig.Builder();
        // Both modes open entrance "E001": MODE_API wraps it in an ApiConfig, while
        // MODE_ENTRANCE_ID passes the id string directly.
        if (mode == MODE_API) {
            AIHelpSupport.show(new ApiConfig.Builder().setEntranceId("E001").build());
        } else if (mode == MODE_ENTRANCE_ID) {
            AIHelpSupport.show("E001");
        }
    }
}
