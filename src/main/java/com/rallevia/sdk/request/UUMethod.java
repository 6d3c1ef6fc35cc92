/*
 * Installs QuickGameManager callbacks and converts their data for the SDK's listeners. An
 * account-binding change becomes one numeric bind type. A payment outcome becomes pay-result JSON,
 * and a success also writes an order-history record. preRegisterIfNeeded sends a pre-registration
 * request until one succeeds, guarded by a flag stored in preferences. The listeners passed in are
 * captured by the callbacks and used for every later event.
 */
package com.rallevia.sdk.request;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.rallevia.android.sdk.QuickGameManager;
import com.rallevia.android.sdk.bean.QGUserBindInfo;
import com.rallevia.sdk.listener.SDKBindListener;
import com.rallevia.sdk.listener.SDKPayListener;
import com.rallevia.sdk.listener.SDKPreRegisterListener;
import com.rallevia.sdk.utils.FTSDKUtils;

public class UUMethod {
    public static void registerUserBindCallback(final SDKBindListener bindListener) {
        QuickGameManager.getInstance().setUserBindCallback(new QuickGameManager.QGUserBindCallback() {
            @Override
            public void onBindInfoChanged(String uid, boolean isBind, QGUserBindInfo bindInfo) {
                // Runs the base QGUserBindCallback handling before the SDK's own.
                super.onBindInfoChanged(uid, isBind, bindInfo);
                FTSDKUtils.logDebug("uid:" + uid);
                // bindInfo is dereferenced here unconditionally, so the callback requires a
                // non-null bind info.
                FTSDKUtils.logDebug("uid isBindFacebook:" + bindInfo.getFbAccountName());
                FTSDKUtils.logDebug("uid isBindGoogle:" + bindInfo.getGoogleAccountName());
                FTSDKUtils.logDebug("uid isBindEmail:" + bindInfo.getEmailAccountName());


                if (bindListener != null) {
                    //1:email
                    //2:Facebook
                    //3:Google
                    //5:Line
                    //6:Twitter
                    int bindType = 101;
                    if (!TextUtils.isEmpty(bindInfo.getFbAccountName())) {
                        bindType = 2;
                    }
                    if (!TextUtils.isEmpty(bindInfo.getEmailAccountName())) {
                        bindType = 1;
                    }
                    if (!TextUtils.isEmpty(bindInfo.getGoogleAccountName())) {
                        bindType = 3;
                    }
                    if (!TextUtils.isEmpty(bindInfo.getLineAccountName())) {
                        bindType = 5;
                    }
                    if (!TextUtils.isEmpty(bindInfo.getNaverAccountName())) {
                        bindType = 7;
                    }
                    if (!TextUtils.isEmpty(bindInfo.getTwitterAccountName())) {
                        bindType = 6;
                    }
                    if (!TextUtils.isEmpty(bindInfo.getVkAccountName())) {
                        bindType = 8;
                    }
                    // Visitors are only logged, and the listener is not called for them.
                    if (bindType == 101) {
                        FTSDKUtils.logDebug("uid:" + uid + "visitor");
                    } else {
                        bindListener.onSuccess(uid, bindType);
                    }
                }
            }

            @Override
            public void onexitUserCenter() {
                FTSDKUtils.logDebug("onExitUserCenter");
            }
        });
    }

    /**
     * Each outcome is logged, then forwarded to payListener when one was given.
     */
    public static void registerPaymentCallback(final Context activity, final SDKPayListener payListener) {
        QuickGameManager.getInstance().setPaymentCallback(new QuickGameManager.QGPaymentCallback() {
            @Override
            public void onPaySuccess(final String quickgameOrderId, String gameOrderId,
                                     String productId, String extraPrams) {
                FTSDKUtils.logDebug("onPaySuccess orderId:" + quickgameOrderId);
                FTSDKUtils.logDebug("onPaySuccess orderNo:" + gameOrderId);
                FTSDKUtils.logDebug("onPaySuccess extraParams:" + extraPrams);
                SharedPreferences sp = activity.getSharedPreferences("mopub_user", Context.MODE_PRIVATE);
                // The uid falls back to "" when none is stored in "mopub_user".
                final String userId = sp.getString("uid", "");
                // The game's product id goes into the result sent to the game, while the order
                // history keeps the product id exactly as received.
                String gameProductId = FTSDKUtils.getGameProductId(activity, productId);
                FTSDKUtils.saveOrderHistory(activity.getApplicationContext(), userId, productId, extraPrams);
                if (payListener != null) {
                    // A success reports code 1 with "success". Failure reports -1 with empty
                    // product and extra fields, and cancel calls payCancel with no data.
                    payListener.paySuccess(FTSDKUtils.buildPayResultJson(1, "success", gameProductId, extraPrams));
                }
            }

            @Override
            public void onPayCancel(String quickgameOrderId, String gameOrderId, String info) {
                FTSDKUtils.logDebug("onPayCancel orderId:" + quickgameOrderId);
                FTSDKUtils.logDebug("onPayCancel orderNo:" + gameOrderId);
                FTSDKUtils.logDebug("onPayCancel errorMessage:" + info);
                if (payListener != null) {
                    payListener.payCancel();
                }
            }

            @Override
            public void onPayFailed(String quickgameOrderId, String gameOrderId, String info) {
                FTSDKUtils.logDebug("onPayFailed orderId:" + quickgameOrderId);
                FTSDKUtils.logDebug("onPayFailed orderNo:" + gameOrderId);
                FTSDKUtils.logDebug("onPayFailed errorMessage:" + info);
                if (payListener != null) {
                    payListener.payFail(FTSDKUtils.buildPayResultJson(-1, "fail", "", ""));
                }
            }
        });
    }

    /**
     * roleId and roleLevel are passed through unchanged to BaseSDKHttpRequset.preRegister.
     */
    public static void preRegisterIfNeeded(final Activity activity, String serverId, String roleId,
                                           String roleLevel) {
        final String isSdkregister = FTSDKUtils.getMetaData(activity, "SDKRegister");
        final SharedPreferences preferences = activity.getSharedPreferences("SDKPreRegister", Context.MODE_PRIVATE);
        boolean isRegister = preferences.getBoolean("isRegister", false);
        // Runs only when the SDKRegister metadata is exactly "1" and no earlier attempt has
        // succeeded. The stored flag defaults to false.
        if (isSdkregister.equals("1") && !isRegister) {
            FTSDKUtils.logDebug("Open preRegister server interface");
            BaseSDKHttpRequset.preRegister(activity, serverId, roleId, roleLevel, new SDKPreRegisterListener() {
                @Override
                public void onFail(int resutCode, String msg) {
                    // A failure leaves the flag unset, so the next call tries again.
                    FTSDKUtils.logDebug("isRegister resutCode:" + resutCode + ";msg:" + msg);
                }

                @Override
                public void onSuccess(String serverId1, String roleId1, String roleLevel1) {
                    FTSDKUtils.logDebug("isRegister onSuccess!");
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("isRegister", true);
                    // commit() writes synchronously, so the flag is on disk before this callback
                    // returns and the next call skips the request.
                    editor.commit();
                }
            });
        } else {
            FTSDKUtils.logDebug("Close preRegister server interface");
        }
    }
}
