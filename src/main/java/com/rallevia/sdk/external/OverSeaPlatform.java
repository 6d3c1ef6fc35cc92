/*
 * Public entry point a game calls for SDK features: init, login, payment, role reports, logout,
 * exit, lifecycle forwarding, sharing, reviews, surveys, translation and local orders. Nearly
 * every method passes its arguments on to the shared SDKImplement instance. sdkTranslate goes to
 * GoogleTranslate instead, and two overrides only reach the empty SDKInterface bodies. The class
 * holds no state beyond its own single instance, so all session state lives behind SDKImplement.
 * Several overrides call the empty base first and log their raw info string through FTSDKUtils
 * before delegating.
 */
package com.rallevia.sdk.external;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.rallevia.sdk.implement.GoogleTranslate;
import com.rallevia.sdk.implement.SDKImplement;
import com.rallevia.sdk.listener.AppReviewListener;
import com.rallevia.sdk.listener.GetLocalOrdersListener;
import com.rallevia.sdk.listener.GetQuestionStateListener;
import com.rallevia.sdk.listener.QuerySkuListener;
import com.rallevia.sdk.listener.SDKBindListener;
import com.rallevia.sdk.listener.SDKExitListener;
import com.rallevia.sdk.listener.SDKIPListener;
import com.rallevia.sdk.listener.SDKInitListener;
import com.rallevia.sdk.listener.SDKInviteListener;
import com.rallevia.sdk.listener.SDKLikeListener;
import com.rallevia.sdk.listener.SDKLoginListener;
import com.rallevia.sdk.listener.SDKLogoutListener;
import com.rallevia.sdk.listener.SDKPayListener;
import com.rallevia.sdk.listener.SDKPreRegisterListener;
import com.rallevia.sdk.listener.SDKQuestionListener;
import com.rallevia.sdk.listener.SDKShareListener;
import com.rallevia.sdk.listener.SDKTranslateListener;
import com.rallevia.sdk.listener.UserClassificationListener;
import com.rallevia.sdk.utils.FTSDKUtils;

public class OverSeaPlatform extends SDKInterface {

    /**
     * Created on the first getInstance call and returned on every later call; nothing here resets
     * it.
     */
    private static OverSeaPlatform mInstance;

    public static OverSeaPlatform getInstance() {
        if (mInstance == null) {
            mInstance = new OverSeaPlatform();
        }
        return mInstance;
    }


    /**
     * sdkInit calls this with null just before SDKImplement.init, so a listener passed in earlier
     * is followed by that null call.
     */
    public void sdkUserClassification(UserClassificationListener listener) {
        SDKImplement.getInstance().setConversionListener(listener);
    }

    /**
     * 应用Application初始化
     *
     * @param application Application对象
     */
    public void sdkApplicationInit(Application application) {
        SDKImplement.getInstance().initApplication(application);
    }

    /**
     * Each lifecycle method hands the Activity to the SDKImplement method of the same name. Only
     * onResume, onPause and onDestroy call the base first, and those base bodies are empty.
     */
    @Override
    public void onCreate(Activity activity) {
        SDKImplement.getInstance().onCreate(activity);
    }

    @Override
    public void onStart(Activity activity) {
        SDKImplement.getInstance().onStart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        SDKImplement.getInstance().onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
        SDKImplement.getInstance().onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        SDKImplement.getInstance().onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        SDKImplement.getInstance().onDestroy(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        SDKImplement.getInstance().onRestart(activity);
    }

    /**
     * 查询商品信息
     */
    public void queryProductInfo(QuerySkuListener listener) {
        SDKImplement.getInstance().querySku(listener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base body is empty, so the request code, result code and Intent reach SDKImplement
        // unchanged.
        super.onActivityResult(requestCode, resultCode, data);
        SDKImplement.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SDKImplement.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onNewIntent(Intent intent) {
        SDKImplement.getInstance().onNewIntent(intent);
    }

    @Override
    public void setSDKLogoutListener(SDKLogoutListener logoutListener) {
        // The base version stores nothing, so this override is what registers the listener with
        // SDKImplement. sdkLogout passes its own listener straight to logout instead.
        SDKImplement.getInstance().setLogoutListener(logoutListener);
    }

    public void setPregisterListener(SDKPreRegisterListener preRegisterListener) {
        SDKImplement.getInstance().setPreRegisterListener(preRegisterListener);
    }

    public void setBindListener(SDKBindListener bindListener) {
        SDKImplement.getInstance().setBindListener(bindListener);
    }

    /**
     * 获取用户IP信息
     */
    public String getIPInfo(Context context) {
        // Returns whatever SDKImplement.getChannel gives for the context. The getIPInfo overload
        // further down takes a uid and answers through an SDKIPListener.
        return SDKImplement.getInstance().getChannel(context);
    }

    @Override
    public void sdkInit(final SDKInitListener sdkInitListener, final Activity activity, final String initInfo) {
        super.sdkInit(sdkInitListener, activity, initInfo);
        FTSDKUtils.logDebug("SDKInit parameter:" + initInfo);
        // Runs before init, so the conversion listener is set to null before SDKImplement starts
        // up.
        sdkUserClassification(null);
        SDKImplement.getInstance().init(activity, sdkInitListener);
    }

    public void sdkBindAccount(Activity activity) {
        FTSDKUtils.logDebug("SDKBindAccount");
        // Goes to openUserCenter, while sdkBindEmail goes to bindAccount with a listener; follow
        // the delegate calls, not the method names.
        SDKImplement.getInstance().openUserCenter(activity);

    }

    public void sdkBindEmail(Activity activity, SDKBindListener bindListener) {
        FTSDKUtils.logDebug("SDKBindEmail");
        SDKImplement.getInstance().bindAccount(activity, bindListener);
    }

    public void sdkSubmitInviteCode(Activity activity, String inviteCode, SDKInviteListener inviteListener) {
        FTSDKUtils.logDebug("SDKSubmitInviteCode:" + inviteCode);
        SDKImplement.getInstance().submitInviteCode(activity, inviteCode, inviteListener);
    }

    public void sdkInvite(Activity activity, SDKInviteListener inviteListener) {
        FTSDKUtils.logDebug("SDKInvite");
        SDKImplement.getInstance().fetchInviteInfo(activity, inviteListener);
    }

    @Override
    public void sdkLogin(final SDKLoginListener loginListener, final Activity activity, final String loginInfo) {
        super.sdkLogin(loginListener, activity, loginInfo);
        FTSDKUtils.logDebug("SDKLogin parameter:" + loginInfo);
        // As with init, loginInfo is only logged; login gets the Activity and the listener.
        SDKImplement.getInstance().login(activity, loginListener);
    }

    @Override
    public void sdkPay(SDKPayListener payListener, final Activity activity, final String orderId, final String channelId, final String productId, final String serverId, final String serverName, final String roleId, final String roleName, final String amount, final String extras, final String productName) {
        super.sdkPay(payListener, activity, orderId, channelId, productId, serverId, serverName, roleId, roleName, amount, extras, productName);
        // SDKImplement.pay takes productId before channelId and orderId, with the listener last,
        // which differs from sdkPay's order. Every one of these ids is a String, so swapped
        // arguments still compile and would send an order id as a product id.
        SDKImplement.getInstance().pay(activity, productId, channelId, orderId, serverId, serverName, roleId, roleName, amount, extras, productName, payListener);
    }

    @Override
    public void sdkCreateRole(final Activity activity, String roleInfo) {
        super.sdkCreateRole(activity, roleInfo);
        FTSDKUtils.logDebug("SDKCreateRoleInfo:" + roleInfo);
        // All three role reports pass the roleInfo string on unparsed: role creation goes to
        // updateRoleInfo, entering the game to updateAreaAndRoleInfo, and updates to
        // updateRoleInfoWithCallback.
        SDKImplement.getInstance().updateRoleInfo(activity, roleInfo);
    }

    @Override
    public void sdkEnterGame(final Activity activity, String roleInfo) {
        super.sdkEnterGame(activity, roleInfo);
        SDKImplement.getInstance().updateAreaAndRoleInfo(activity, roleInfo);
        // Logged after the delegate call returns, unlike the other overrides, which log first.
        FTSDKUtils.logDebug("SDKEnterGameInfo:" + roleInfo);
    }

    @Override
    public void sdkRoleInfoUpdate(final Activity activity, String roleInfo) {
        super.sdkRoleInfoUpdate(activity, roleInfo);
        SDKImplement.getInstance().updateRoleInfoWithCallback(activity, roleInfo);
    }

    @Override
    public void sdkLogout(SDKLogoutListener logoutListener, Activity activity, String logoutInfo) {
        super.sdkLogout(logoutListener, activity, logoutInfo);
        FTSDKUtils.logDebug("SDKLogout parameter:" + logoutInfo);
        SDKImplement.getInstance().logout(activity, logoutListener);
    }

    @Override
    public void sdkUserCenter(final Activity activity, String userCenterInfo) {
        super.sdkUserCenter(activity, userCenterInfo);
        // Uses showUserCenter, a different SDKImplement entry from the openUserCenter used by
        // sdkBindAccount.
        SDKImplement.getInstance().showUserCenter(activity);
    }

    @Override
    public void sdkService(Activity activity) {
        super.sdkService(activity);
        SDKImplement.getInstance().callSDKService(activity);
    }

    public void aiHelpService(Context context, int skillId) {
        // Takes a Context rather than an Activity, plus a skill id that is passed through as is.
        SDKImplement.getInstance().showAIHelp(context, skillId);
    }

    public void sdkAppUpdate(Activity activity) {
        SDKImplement.getInstance().updateApp(activity);
    }

    public void sdkQuestionnaire(Activity activity, String appId, SDKQuestionListener questionListener) {
        SDKImplement.getInstance().openQuestionnaire(activity, appId, questionListener);
    }

    public void isShowQuestionnaire(Activity activity, GetQuestionStateListener listener) {
        // Returns nothing; the questionnaire state arrives through the listener.
        SDKImplement.getInstance().getQuestionState(activity, listener);
    }

    public void sdkCommunity(Activity activity) {
        SDKImplement.getInstance().showCommunity(activity);
    }

    @Override
    public void sdkExit(final SDKExitListener exitListener, Activity activity, final String exitInfo) {
        super.sdkExit(exitListener, activity, exitInfo);
        FTSDKUtils.logDebug("SDKExit parameter:" + exitInfo);
        SDKImplement.getInstance().exit(activity, exitListener);
    }

    public void setSDKPayListener(SDKPayListener payListener) {
        SDKImplement.getInstance().setPayListener(payListener);
    }

    public void sdkShare(Activity activity, SDKShareListener shareListener, String url) {
        // Argument order differs from the delegate's name suggestion: the Activity, then the
        // listener, then the url to share.
        SDKImplement.getInstance().shareToFacebook(activity, shareListener, url);
    }

    public void sdkNetCheck(Activity activity, String url) {
        SDKImplement.getInstance().checkNetwork(activity, url);
    }

    public void sdkScore(Activity activity, String packageName, AppReviewListener appReviewListener) {
        SDKImplement.getInstance().requestAppReview(activity, packageName, appReviewListener);
    }

    public void facebookFanPage(Activity activity) {
        SDKImplement.getInstance().openFacebookFanPage(activity);
    }

    public void sdkLike(Activity activity, SDKLikeListener listener) {
        SDKImplement.getInstance().likeFacebookFanPage(activity, listener);
    }

    public void sdkCustomEvent(Context context, String eventName, String eventValue) {
        SDKImplement.getInstance().customEvent(context, eventName, eventValue);
    }

    public void sdkTranslate(Activity activity, String appId, String appKey, String content, String to, SDKTranslateListener listener) {
        // Skips SDKImplement entirely; the appId and appKey are supplied on each call, not taken
        // from init.
        GoogleTranslate.translate(activity, appId, appKey, content, to, listener);
    }

    public void deleteOrder(Context context, String orderId) {
        // Removes the single order with this id, while deleteOrders below clears every stored
        // order for the context.
        SDKImplement.getInstance().removeOrder(context, orderId);
    }

    public void deleteOrders(Context context) {
        SDKImplement.getInstance().removeAllOrders(context);
    }

    public void getIPInfo(Context context, String uid, SDKIPListener listener) {
        // Overload of getIPInfo that reports asynchronously through the listener instead of
        // returning a String.
        SDKImplement.getInstance().getIpInfo(context, uid, listener);
    }

    @Override
    public void sdkPropsOperation(String propsOperationInfo) {
        // Only reaches the empty base body, as does the single-string sdkDiamondOperation below.
        super.sdkPropsOperation(propsOperationInfo);
    }

    @Override
    public void sdkDiamondOperation(String diamondOperationInfo) {
        super.sdkDiamondOperation(diamondOperationInfo);
    }

    public void sdkDiamondOperation(Activity activity, String productId, String productNum, String extra, String operation) {
        // This Activity overload is the one that reaches SDKImplement, passing product id, count,
        // extra and operation as strings to noOp.
        SDKImplement.getInstance().noOp(activity, productId, productNum, extra, operation);
    }

    public void getAllOrders(Context context, GetLocalOrdersListener listener) {
        // Results come back through the listener, not as a return value.
        SDKImplement.getInstance().getLocalOrders(context, listener);
    }
}
