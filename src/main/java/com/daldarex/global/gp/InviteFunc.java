/*
 * Runs an invite flow through OverSeaPlatform. getInviteCode asks the platform for a code. When
 * the JSON reply has returnCode "000", it passes the message field to shareInviteCode, which puts
 * the code into a string resource and opens system sharing through ShareSDK. checkInviteCode
 * submits a code and reads the invite details from the reply. Results arrive later in listener
 * callbacks. Exceptions are caught and printed, so none reach the caller.
 */
package com.daldarex.global.gp;

import android.app.Activity;
import android.util.Log;

import com.rallevia.sdk.external.OverSeaPlatform;
import com.rallevia.sdk.listener.SDKInviteListener;
import com.rallevia.share.ShareSDK;
import com.rallevia.share.listener.SDKShareListener;

import org.json.JSONObject;

public class InviteFunc {
    public static final String TAG = "demo_log";

    /**
     * 生成邀请码
     *
     * @param activity 上下文
     */
    public static void getInviteCode(final Activity activity) {
        // The call is asynchronous: this method returns at once, and the listener receives the
        // platform's JSON string later, possibly after the activity has changed state.
        OverSeaPlatform.getInstance().sdkInvite(activity, new SDKInviteListener() {
            @Override
            public void onSuccess(String s) {
                Log.d(TAG, "onSuccess: " + s);
                try {
                    JSONObject inviteInfo = new JSONObject(s);
                    String returnCode = inviteInfo.optString("returnCode");
                    // Any other returnCode, or none, ends the flow without sharing. A reply that
                    // is not valid JSON throws in the constructor and is caught below.
                    if (returnCode.equals("000")) {
                        // 生成的邀请码请求成功, 取出邀请码
                        String inviteCode = inviteInfo.optString("message");
                        shareInviteCode(activity, inviteCode);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String s) {
                Log.d(TAG, "onFail: " + s);
            }
        });
    }

    /**
     * 把生成的邀请码, 分享出去
     *
     * @param activity   上下文
     * @param inviteCode 生成的邀请码
     */
    public static void shareInviteCode(final Activity activity, String inviteCode) {
        try {
            JSONObject shareParamter = new JSONObject();
            shareParamter.put("shareType", "1");
            String shareText = activity.getString(R.string.sdk_share_content);
            String url = activity.getString(R.string.sdk_share_url);
            // Every occurrence of JJINVITECODE in the resource text is replaced. For example,
            // "Join with JJINVITECODE" and code "AB12" give "Join with AB12". If the text has no
            // placeholder, the code is left out of the share. A null code makes replace throw, and
            // the catch below absorbs it.
            shareParamter.put("content", shareText.replace("JJINVITECODE", inviteCode));
            shareParamter.put("shareUrl", url);
            // ShareFunc.SystemShare uses the same shareType "1" with content and shareUrl keys.
            // The listener only logs the outcome.
            ShareSDK.getInstance().SDKShareBySystem(activity, shareParamter.toString(), new SDKShareListener() {
                @Override
                public void shareSuccess(String s) {
                    Log.d(TAG, "shareSuccess: ");
                }

                @Override
                public void shareCancel() {
                    Log.d(TAG, "shareCancel: ");
                }

                @Override
                public void shareFail(String s) {
                    Log.d(TAG, "shareFail: ");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 提交邀请码
     *
     * @param activity   上下文
     * @param inviteCode 邀请码
     */
    public static void checkInviteCode(final Activity activity, String inviteCode) {
        OverSeaPlatform.getInstance().sdkSubmitInviteCode(activity, inviteCode, new SDKInviteListener() {
            @Override
            public void onSuccess(String s) {
                Log.d(TAG, "onSuccess: " + s);
                Log.d(TAG, "UUSDKSubmitInviteCode onSuccess result: " + s);
                try {
                    JSONObject inviteInfo = new JSONObject(s);
                    String returnCode = inviteInfo.optString("returnCode");
                    // If the reply has no data object, optJSONObject returns null and the next
                    // call throws, which the catch below absorbs.
                    if (returnCode.equals("000")) {
                        // 邀请码提交成功
                        JSONObject data = inviteInfo.optJSONObject("data");
                        // 游戏id
                        String gameId = data.optString("gameId");
                        // 游戏角色id
                        String gameCharacterId = data.optString("roleId");
                        // 游戏服务器id
                        String gameAreaId = data.optString("serverId");
                        // 玩家id
                        String playerId = data.optString("userId");
                        String deviceId = data.optString("deviceId");
                        // 邀请码可以被使用的最大次数
                        int maxInviteCount = data.optInt("maxInviteCount");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String s) {
                Log.d(TAG, "onFail: " + s);
            }
        });
    }
}
