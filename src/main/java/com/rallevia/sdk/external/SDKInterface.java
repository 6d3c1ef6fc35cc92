/*
 * Base class for the SDK entry point in which every method has an empty body, so a subclass
 * overrides only the calls it handles and the rest do nothing. OverSeaPlatform extends it, and
 * where it calls super first, that call currently adds no behaviour. The class holds no fields, so
 * the order in which its methods are called has no effect here.
 */
package com.rallevia.sdk.external;

import android.app.Activity;
import android.content.Intent;

import com.rallevia.sdk.listener.SDKExitListener;
import com.rallevia.sdk.listener.SDKInitListener;
import com.rallevia.sdk.listener.SDKLoginListener;
import com.rallevia.sdk.listener.SDKLogoutListener;
import com.rallevia.sdk.listener.SDKPayListener;

/**
 * Package-private, so only classes in com.rallevia.sdk.external can extend it, and outside code
 * reaches these methods through the public subclass.
 */
abstract class SDKInterface {
    public SDKInterface() {
    }

    public void sdkInit(SDKInitListener initListener, Activity activity, String initInfo) {

    }

    public void sdkLogin(SDKLoginListener loginListener, Activity activity, String loginInfo) {

    }

    /**
     * The order of the string parameters here fixes the order subclasses receive, and all of them
     * are Strings, so a swap would compile without error.
     */
    public void sdkPay(SDKPayListener payListener, Activity activity, String orderId, String channelId, String productId, String serverId, String serverName, String roleId, String roleName, String amount, String extras, String productName) {

    }

    public void sdkLogout(SDKLogoutListener logoutListener, Activity activity, String logoutInfo) {

    }

    public void sdkCreateRole(Activity activity, String roleInfo) {

    }

    public void sdkEnterGame(Activity activity, String roleInfo) {

    }

    public void sdkUserCenter(Activity activity, String userCenterInfo) {

    }

    public void sdkExit(SDKExitListener exitListener, Activity activity, String exitInfo) {

    }

    public void sdkPropsOperation(String propsOperationInfo) {

    }

    public void sdkDiamondOperation(String diamondOperationInfo) {

    }

    public void sdkRoleInfoUpdate(Activity activity, String roleInfo) {

    }

    public void sdkService(Activity activity) {

    }

    /**
     * The activity-result, intent and lifecycle hooks take whatever the host passes in and keep
     * nothing, so any listener or Intent given here is dropped unless a subclass overrides the
     * method.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void onNewIntent(Intent intent) {

    }

    public void onCreate(Activity activity) {

    }

    public void onRestart(Activity activity) {

    }

    public void onStart(Activity activity) {
    }

    public void onResume(Activity activity) {

    }

    public void onPause(Activity activity) {

    }

    public void onStop(Activity activity) {

    }

    public void onDestroy(Activity activity) {

    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    /**
     * Stores nothing; a listener is only kept when a subclass override registers it somewhere.
     */
    public void setSDKLogoutListener(SDKLogoutListener logoutListener) {

    }
}
