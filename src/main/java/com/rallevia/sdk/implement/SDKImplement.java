/*
 * Connects a game to several SDK back ends through one shared instance. It covers app-level setup,
 * init, login, payment, role updates, customer service and activity lifecycle forwarding. Most
 * calls move onto the UI thread and go into QuickGameManager, and the callbacks that init
 * registers report results back through the listener fields. The user and role fields (userId,
 * roleId, serverId and the rest) are shared state: the login callback and the role-update methods
 * fill them, and pay, invites, sharing, area saving and pre-registration read them.
 * initApplication sets the application field that querySku and setPayListener pass on, login keeps
 * retrying until init has succeeded, and onDestroy clears the shared instance.
 */
package com.rallevia.sdk.implement;

import analytics.GameReporter;

import crypto.hash.AppConfig;
import crypto.hash.Md5Util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.facebook.appevents.AppEventsLogger;
import com.rallevia.android.sdk.QuickGameManager;
import com.rallevia.android.sdk.QuickGameSdkImpl;
import com.rallevia.android.sdk.bean.LocalOrderInfo;
import com.rallevia.android.sdk.bean.QGUserBindInfo;
import com.rallevia.android.sdk.bean.QGUserData;
import com.rallevia.android.sdk.listener.AgreementListener;
import com.rallevia.android.sdk.listener.QueryLocalOrderListener;
import com.rallevia.android.sdk.model.QGUserHolder;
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
import com.rallevia.sdk.listener.UserClassificationListener;
import com.rallevia.sdk.request.BaseSDKHttpRequset;
import com.rallevia.sdk.request.DataCollect;
import com.rallevia.sdk.request.OtherOperation;
import com.rallevia.sdk.request.ProductInfoMethod;
import com.rallevia.sdk.request.SDKRequest;
import com.rallevia.sdk.request.UUMethod;
import com.rallevia.sdk.ui.FaceBookFanPage;
import com.rallevia.sdk.ui.NetCheck;
import com.rallevia.sdk.ui.QuestionnaireActivity;
import com.rallevia.sdk.ui.ReviewManager;
import com.rallevia.sdk.utils.FTSDKUtils;
import com.rallevia.sdk.utils.InstallReferrerUtils;
import com.rallevia.sdk.utils.MD5;
import com.uu.community.APICommunityInterface;
import com.uu.fcm.SDKUtils;
import com.uu.sdk.service.ServiceInterface;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SDKImplement {
    /**
     * Shared instance that getInstance creates on demand and onDestroy sets back to null.
     */
    public static SDKImplement instance;
    /**
     * Stays empty until a successful login callback or getIpInfo sets it. saveAreaInfo uses it as
     * the prefix of the cached IP-info key, and the invite and area requests send it.
     */
    public String userId = "";
    public String userName = "unknow";
    /**
     * Login-type code that onLoginFinished works out from the guest flag, the open type and the
     * email binding, then sends in the login result JSON.
     */
    public String loginType = "0";
    /**
     * The manager is fetched once when the object is built, so a new instance made after onDestroy
     * fetches it again.
     */
    public QuickGameManager gameManager = QuickGameManager.getInstance();
    public SDKInitListener initListener = null;
    public SDKPayListener payListener = null;

    public SDKPreRegisterListener preRegisterListener = null;
    /**
     * Set only by onInitFinished. login checks it to decide whether to log in now or retry after a
     * delay.
     */
    public boolean initialized = false;
    /**
     * Filled from the user data on a successful login and forced to true by onPreRegCheckSuccess.
     */
    public boolean preRegistered = false;
    /**
     * Stays null until initApplication runs. querySku and setPayListener pass it on as it stands.
     */
    public Application application = null;

    /**
     * Stored by every call to login and read by the onLoginFinished callback, so the listener from
     * the most recent login call gets the result.
     */
    public SDKLoginListener loginListener;

    public SDKLogoutListener logoutListener = null;

    /**
     * Stored by init and used by the login callback to show the float view, whatever activity
     * started the login.
     */
    public Activity gameActivity;
    /**
     * The role fields below start as empty or "0" strings. The three role-update methods overwrite
     * them, and pay, share, invite and pre-registration read them.
     */
    public String roleId = "";
    public String roleName = "";
    public String roleLevel = "0";
    public String serverName = "";
    public String vipLevel = "0";
    public String roleUnion = "";
    public String roleBalance = "0";
    public String serverId = "";

    /**
     * Set only by updateAreaAndRoleInfo. saveAreaInfo sends this field to the server.
     */
    public String areaId = "";


    /**
     * Stored by openQuestionnaire.
     */
    public SDKQuestionListener questionListener = null;

    /**
     * Lazy singleton without synchronization; two threads calling this at once could each create
     * an instance. onDestroy clears it, so the next call builds a fresh object with default
     * fields.
     */
    public static SDKImplement getInstance() {
        if (instance == null) {
            instance = new SDKImplement();
        }
        return instance;
    }

    public void updateApp(final Activity activity) {
        FTSDKUtils.logDebug("SDKAppUpdate");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String packageName = activity.getPackageName();
                try {
                    if (TextUtils.isEmpty(packageName)) {
                        // If the package name is empty, the method returns without opening
                        // anything and without notifying anyone.
                        return;
                    }
                    Uri uri = Uri.parse("market://details?id=" + packageName);
                    FTSDKUtils.logDebug("SDKAppUpdate packageName:" + packageName);
                    Intent appStoreIntent = new Intent(Intent.ACTION_VIEW, uri);
                    appStoreIntent.setPackage("com.android.vending");
                    // Adds a new task to the launch, so the store opens in its own task rather
                    // than on top of the game's stack.
                    appStoreIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(appStoreIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * App-level setup. All steps run inside one try block, so an exception in any step skips every
     * step after it, including base-URL and flag setup.
     */
    public void initApplication(final Application application) {
        this.application = application;
        try {
            FTSDKUtils.logDebug("SDKApplicationInit ");
            // Runs first so that the first-launch event is tracked before the other services
            // start.
            collectFirstOpen(application);
            FTSDKUtils.collectAdvertisingId(application);
            // Reads the advertising ID that collectAdvertisingId just stored, from preferences
            // named "jj_sdk_collect".
            SharedPreferences preferences = application.getSharedPreferences("jj_sdk_collect", Context.MODE_PRIVATE);
            String advertisingId = preferences.getString("AdvertisingId", "");
            if(TextUtils.isEmpty(advertisingId)) {
                Md5Util.md5Hex(AppConfig.getAppKey(application));
            }
            NetCheck.INSTANCE.fetchNetDomain(application.getApplicationContext());
            GameReporter.getInstance().init(application);
            QuickGameManager.getInstance().getFirebaseManager(application).setAnalyticsEnable(true);

            AppEventsLogger.activateApp(application);

            String openKey = FTSDKUtils.getMetaData(application.getApplicationContext(), "IPLocation");
            // Requests IP info only when the IPLocation metadata is exactly "1". It sends an empty
            // uid and no listener, so no caller is told the result.
            if (openKey.equals("1")) {
                BaseSDKHttpRequset.getIpInfo(application, "", null);
            }

            // The primary data URL is fetched before the game base URL is read from FTSDKUtils.
            SDKRequest.fetchPrimaryDataUrl(application);
            String gameUuUrl = FTSDKUtils.getGameUuUrl(application, "1000100000");
            // The manager's base URL is replaced only when a non-empty URL comes back. Otherwise
            // the manager keeps its default.
            if (!TextUtils.isEmpty(gameUuUrl)) {
                QuickGameManager.getInstance().setBaseUrl(gameUuUrl);
            }
            AIHelp.INSTANCE.init(application);

            String openValue = FTSDKUtils.getMetaData(application.getApplicationContext(), "OpenItem");
            // The pop-up info request depends on the same OpenItem flag that login checks before
            // showing the agreement dialog.
            if (openValue.equals("1")) {
                BaseSDKHttpRequset.getPopWindowInfo(application.getApplicationContext());
            }

            String eventEnable = FTSDKUtils.getMetaData(application.getApplicationContext(), "Event_Switch");
            // An exact, case-sensitive match, so the values "TRUE" or "1" leave login event
            // reporting off.
            if (eventEnable.equals("true")) {
                QuickGameManager.getInstance().setLoginEventReport(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Sets an AppsFlyer conversion listener on the manager. Each callback writes the map entries
     * or the error text to the log under the tag AppsFlyerConversion.
     */
    public void setConversionListener(final UserClassificationListener listener) {
        this.gameManager.setAppsFlyerConversionListener(new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> map) {
                // Writes one log line per attribute, in the map's key order.
                for (String attrName : map.keySet()) {
                    Log.d("AppsFlyerConversion", "onConversionDataSuccess attribute: " + attrName + " = " + map.get(attrName));
                }
            }

            @Override
            public void onConversionDataFail(String s) {
                Log.d("AppsFlyerConversion", "onConversionDataFail: " + s);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {
                for (String attrName : map.keySet()) {
                    Log.d("AppsFlyerConversion", "onAppOpenAttribution: " + "attribute: " + attrName + " = " + map.get(attrName));
                }
            }

            @Override
            public void onAttributionFailure(String s) {
                Log.d("AppsFlyerConversion", "onAttributionFailure: " + s);
            }
        });
    }

    /**
     * Tracks the first_launch event once per install, using a boolean in the "sdk_colect"
     * preferences that defaults to false.
     */
    public final void collectFirstOpen(Application application) {
        try {
            SDKUtils.SDKLog("firstOpenCollect call");
            SharedPreferences collect = application.getSharedPreferences("sdk_colect", Context.MODE_PRIVATE);
            boolean firstOpen = collect.getBoolean("firstOpen", false);
            if (!firstOpen) {
                SDKUtils.SDKLog("firstOpenCollect request");
                // Tracking runs before the flag is saved. If tracking throws, the flag stays false
                // and the next launch tries again.
                DataCollect.trackCustomEvent(application, "first_launch", "");
                SharedPreferences.Editor editor = collect.edit();
                editor.putBoolean("firstOpen", true);
                // commit writes the flag at once, so a crash just after this point does not cause
                // first_launch to be reported twice.
                editor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void init(final Activity activity, final SDKInitListener listener) {
        // Stored before the try, so the float view and the callbacks have the activity even if the
        // manager's init throws.
        gameActivity = activity;
        FTSDKUtils.logDebug("begin init");
        // Read outside the callbacks. Both login callbacks turn it into a number with
        // Integer.valueOf, so ChannelId must be a decimal integer string.
        String channelId = AppConfig.getConfigValue(activity, "ChannelId");
        initListener = listener;
        // The floating button's customer-service item opens the SDK's customer service.
        QuickGameSdkImpl.customerServiceCallback = new QuickGameManager.CustomerServiceCallback() {
            @Override
            public void onCustomerServiceClicked() {
                callSDKService(activity);
            }
        };
        try {
            // The product code is trimmed before it is passed to the manager, so spaces in the
            // metadata value do no harm.
            String sdkProductCode = FTSDKUtils.getMetaData(activity, "SDKProductCode");
            FTSDKUtils.logDebug("sdkProductCode:" + sdkProductCode);
            DataCollect.trackCustomEvent(activity, "begin_init", "");
            // Starts the install-referrer fetch at the same time as the manager's init, without
            // waiting for either.
            InstallReferrerUtils.fetchInstallReferrer(activity);
            gameManager.init(activity, sdkProductCode.trim(), new QuickGameManager.SDKCallback() {
                @Override
                public void onGooglePlaySub(String productId, String orderId, boolean isSub, boolean confirm) {
                    // The subscription callback only writes a debug log line. No listener hears
                    // about subscriptions.
                    FTSDKUtils.logDebug("商品id="+productId+"&&首次订阅的sdkOrder="+orderId+"&&是否订阅="+isSub+"&&是否确认"+confirm);
                }

                @Override
                public void onInitFinished(boolean result) {
                    // initialized changes only here. It gates login, so login keeps retrying until
                    // this branch runs with a true result.
                    if (result) {
                        DataCollect.trackCustomEvent(activity, "init_success", "");
                        initialized = true;
                        listener.initSuccess(FTSDKUtils.buildResultJson(1, "success"));
                    } else {
                        // The listener decides whether to try again.
                        initialized = false;
                        listener.initFail(FTSDKUtils.buildResultJson(-1, "fail"));
                    }
                    FTSDKUtils.logDebug("init result:" + result);
                }

                @Override
                public void onLoginFinished(QGUserData userData, QGUserHolder holder) {
                    if (holder.getStateCode() == 1) {
                        userId = userData.getUid();
                        userName = userData.getUserName();
                        String token = userData.getToken();
                        String gameId = FTSDKUtils.getMetaData(activity, "GameId");
                        userData.getOpenType();
                        try {
                            // Guarded separately, so a failure to read the pre-registration flag
                            // keeps the previous value and login goes on.
                            preRegistered = userData.isPreReg();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        // Guests always get "0" whatever their open type. For the others, the open
                        // type maps to a code: "10" gives "6", "13" gives "1", and an unlisted
                        // value such as "12" gives "101".
                        if (userData.isGuest()) {
                            loginType = "0";
                        } else if (userData.getOpenType().equals("8")) {
                            loginType = "3";
                        } else if (userData.getOpenType().equals("6")) {
                            loginType = "2";
                        } else if (userData.getOpenType().equals("9")) {
                            loginType = "7";
                        } else if (!userData.getOpenType().equals("10")) {
                            if (userData.getOpenType().equals("11")) {
                                loginType = "5";
                            } else if (userData.getOpenType().equals("13")) {
                                loginType = "1";
                            } else if (userData.getOpenType().equals("14")) {
                                loginType = "8";
                            } else {
                                loginType = "101";
                            }
                        } else {
                            loginType = "6";
                        }
                        boolean hasBindEmail = gameManager.getUserBindInfo().isBindEmail();
                        // A bound email overrides the mapping. For example, open type "8" with a
                        // bound email gives "1" instead of "3".
                        if (hasBindEmail) {
                            loginType = "1";
                        }
                        String resultJson = FTSDKUtils.buildLoginResultJson(activity, 1, userId, token, Integer.valueOf(channelId), gameId, loginType, preRegistered, "");
                        // The game is told about success only if a listener is set and the uid is
                        // non-empty. The float view is still shown in either case.
                        if (loginListener != null && !TextUtils.isEmpty(userId)) {
                            loginListener.loginSuccess(resultJson);
                            GameReporter.getInstance().login(activity, userId);
                            DataCollect.trackCustomEvent(activity, "login_success", "");
                        }
                        try {
                            // Uses gameActivity from init, not the activity passed to login.
                            gameManager.showFloatView(gameActivity);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    } else if (holder.getStateCode() == 2) {
                        // A cancel sends no JSON, only loginCancel.
                        if (loginListener != null) {
                            loginListener.loginCancel();
                        }
                    } else {
                        String gameId = FTSDKUtils.getMetaData(activity, "GameId");
                        if (loginListener != null) {
                            // A failure builds its JSON with empty uid and token and the login
                            // type "-1".
                            loginListener.loginFail(FTSDKUtils.buildLoginResultJson(activity, -1, "", "", Integer.valueOf(channelId), gameId, "-1", false, ""));
                        }
                    }
                }

                @Override
                public void onLogout() {
                    // Only the listener from setLogoutListener hears about a logout the manager
                    // starts. The per-call listener of logout is not used here.
                    if (logoutListener != null) {
                        logoutListener.logoutSuccess(FTSDKUtils.buildMessageJson(1, "success"));
                    }
                    // Clears the agreement flag that login's agreement dialog saves, and clears
                    // the role info in the user center.
                    FTSDKUtils.saveAgreeFlag(activity, false);
                    QuickGameManager.getInstance().setUserCenterRoleInfo("");
                }

                @Override
                public void onPreRegCheckSuccess() {
                    FTSDKUtils.logDebug("onPreRegCheckSuccess:"+userId);
                    // preRegistered is set just before the check, so the check only depends on
                    // roleId. If no role update has set roleId yet, nothing is registered or
                    // reported.
                    preRegistered = true;
                    if (preRegisterListener != null) {
                        if (preRegistered && !TextUtils.isEmpty(roleId)) {
                            // Sends the pre-registration for the current user, role and server,
                            // then tells the listener using the same three field values.
                            UUMethod.preRegisterIfNeeded(activity, userId, roleId, serverId);
                            preRegisterListener.onSuccess(userId, roleId, serverId);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stores the listener and tracks begin_login on every call, including each delayed retry.
     */
    public void login(final Activity activity, final SDKLoginListener listener) {
        loginListener = listener;
        DataCollect.trackCustomEvent(activity, "begin_login", "");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The retry branch runs when the listener is null or init has not finished yet.
                if (listener != null && initialized) {
                    boolean freeLogin = false;
                    try {
                        String isFreeLogin = FTSDKUtils.getMetaData(activity, "FreeLogin");
                        // Boolean.valueOf gives true only for "true" in any letter case. Any other
                        // value, and null, gives false.
                        freeLogin = Boolean.valueOf(isFreeLogin);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    String openKey = FTSDKUtils.getMetaData(activity, "OpenItem");
                    // A final copy is needed so that the anonymous AgreementListener can read the
                    // value.
                    final boolean finalFreeLogin = freeLogin;
                    // The agreement dialog appears only when the user has not agreed, the shown
                    // flag is set and OpenItem is exactly "1". Otherwise login starts straight
                    // away.
                    if (!FTSDKUtils.isAgreed(activity) && FTSDKUtils.isShown(activity) && openKey.equals("1")){
                        boolean allowed = FTSDKUtils.isAllowed(activity);
                        // Passes !allowed to the dialog. The same isAllowed value decides below
                        // whether declining still lets login go ahead.
                        QuickGameManager.getInstance().showAgreement(activity, !allowed, new AgreementListener() {
                            @Override
                            public void onDismiss(boolean agree) {
                                // If the user agrees, login starts and the flag is saved as true.
                                // If the user declines, login still starts when isAllowed is true,
                                // and the flag is saved as false either way.
                                if (agree) {
                                    if (finalFreeLogin) {
                                        gameManager.freeLogin(activity);
                                    } else {
                                        gameManager.login(activity);
                                    }
                                    FTSDKUtils.saveAgreeFlag(activity, true);
                                } else {
                                    if (FTSDKUtils.isAllowed(activity)) {
                                        if (finalFreeLogin) {
                                            gameManager.freeLogin(activity);
                                        } else {
                                            gameManager.login(activity);
                                        }
                                    }
                                    FTSDKUtils.saveAgreeFlag(activity, false);
                                }
                            }
                        });
                    }else {
                        if (freeLogin) {
                            gameManager.freeLogin(activity);
                        } else {
                            gameManager.login(activity);
                        }
                    }
                } else {
                    // not ready yet: try the login again after three seconds
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            FTSDKUtils.logDebug("login postDelayed:" + initialized);
                            login(activity, listener);
                        }
                    }, 3000);
                }
            }
        });
    }


    /**
     * Stores the listener, reports a pre-pay event, then starts the payment on the UI thread with
     * the current role fields.
     */
    public void pay(final Activity activity, final String cpOrderNo, final String productName, final String productDesc, final String productId, final String price, final String currency,
                    final String extString1, final String extString2, final String extString3, final String extString4, final SDKPayListener listener) {
        payListener = listener;
        try {
            // Guarded on its own, so a failure in the pre-pay report does not stop the payment.
            GameReporter.getInstance().prePay(activity,productId,currency,price);
        }catch (Exception e){
            e.printStackTrace();
        }

        DataCollect.trackCustomEvent(activity, "sdk_prepay", "");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The role fields are read when the Runnable runs, not when pay is called, so a
                // role update made between the two is included.
                OtherOperation.startPay(activity, roleId, roleName, roleLevel, serverName, vipLevel, cpOrderNo, productName, productDesc, productId, price, currency, extString1, extString2, extString3, extString4, listener);
            }
        });
    }

    /**
     * optString returns "" for a missing key, so any role key left out of the JSON clears that
     * field. Invalid JSON fails in the constructor, before any field changes.
     */
    public void updateRoleInfo(final Activity activity, String roleInfo) {
        try {
            JSONObject roleObject = new JSONObject(roleInfo);
            roleName = roleObject.optString("roleName");
            roleId = roleObject.optString("roleId");
            roleLevel = roleObject.optString("roleLevel");
            serverName = roleObject.optString("serverName");
            vipLevel = roleObject.optString("vipLevel");
            roleUnion = roleObject.optString("roleUnion");
            roleBalance = roleObject.optString("roleBalance");
            serverId = roleObject.optString("serverId");
            // Reports character creation with the user ID from login, not one taken from the JSON.
            DataCollect.createCharacter(activity, userId, roleId, roleLevel, roleName, serverName, vipLevel, serverId, roleUnion, roleBalance);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void customEvent(Context context, String eventId, String data) {
        FTSDKUtils.logDebug("SDKCustomEvent eventId:" + eventId);
        FTSDKUtils.logDebug("SDKCustomEvent data:" + data);
        DataCollect.trackCustomEvent(context, eventId, data);
    }

    /**
     * An empty roleInfo is ignored. Otherwise it updates the role fields, reports a level-up and
     * passes the role to the help desk.
     */
    public void updateRoleInfoWithCallback(final Activity activity, String roleInfo) {
        FTSDKUtils.logDebug("SDKRoleInfoUpdate roleInfo:" + roleInfo);
        if (!TextUtils.isEmpty(roleInfo)) {
            try {
                JSONObject roleObject = new JSONObject(roleInfo);
                // This local userId shadows the field.
                String userId = roleObject.optString("userId");
                roleId = roleObject.optString("roleId");
                roleName = roleObject.optString("roleName");
                roleLevel = roleObject.optString("roleLevel");
                serverName = roleObject.optString("serverName");
                serverId = roleObject.optString("serverId");
                vipLevel = roleObject.optString("vipLevel");
                roleUnion = roleObject.optString("roleUnion");
                roleBalance = roleObject.optString("roleBalance");

                // The level-up report gets the userId from the JSON. It falls back to "" when the
                // key is missing, even if someone is logged in.
                DataCollect.reportLevelUp(activity, userId, roleId, roleLevel, roleName, serverName, vipLevel, serverId, roleUnion, roleBalance);

                RoleInfo helpDeskInfo = new RoleInfo();
                helpDeskInfo.setRoleId(roleId);
                // parseInt fails on "" or a value like "12.5". The fields and the level-up report
                // are already done by then, but the help-desk update is skipped.
                helpDeskInfo.setLevel(Integer.parseInt(roleLevel));
                helpDeskInfo.setUserName(roleName);
                helpDeskInfo.setServerId(serverId);
                helpDeskInfo.setUserId(userId);
                AIHelp.INSTANCE.updateUserInfo(activity.getApplicationContext(), helpDeskInfo);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    /**
     * Same role parsing as updateRoleInfo, plus areaId. It reports entering the game, updates the
     * help desk and saves the area.
     */
    public void updateAreaAndRoleInfo(final Activity activity, String roleInfo){
        try {
            JSONObject roleObject = new JSONObject(roleInfo);
            areaId = roleObject.optString("areaId");
            roleName = roleObject.optString("roleName");
            roleId = roleObject.optString("roleId");
            roleLevel = roleObject.optString("roleLevel");
            serverName = roleObject.optString("serverName");
            vipLevel = roleObject.optString("vipLevel");
            roleUnion = roleObject.optString("roleUnion");
            roleBalance = roleObject.optString("roleBalance");
            serverId = roleObject.optString("serverId");
            // Unlike updateRoleInfoWithCallback, this call uses the userId field.
            DataCollect.enterGame(activity, userId, roleId, roleLevel, roleName, serverName, vipLevel, serverId, roleUnion, roleBalance);

            RoleInfo helpDeskInfo = new RoleInfo();
            helpDeskInfo.setRoleId(roleId);
            // If roleLevel is not an integer, parseInt throws, and both the help-desk update and
            // saveAreaInfo are skipped.
            helpDeskInfo.setLevel(Integer.parseInt(roleLevel));
            helpDeskInfo.setUserName(roleName);
            helpDeskInfo.setServerId(serverId);
            helpDeskInfo.setUserId(userId);
            AIHelp.INSTANCE.updateUserInfo(activity.getApplicationContext(), helpDeskInfo);
            // The area is saved only when it is non-empty and is not the literal text "null" in
            // any letter case.
            if (!TextUtils.isEmpty(areaId) && !areaId.equalsIgnoreCase("null")){
                saveAreaInfo(activity, areaId);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Writes the area into the cached IP-info JSON, if there is one, and always sends the area to
     * the server.
     */
    public final void saveAreaInfo(Activity activity, String areaId){
        try {
            // The cache key is the user ID followed by "ipinfo". For example, user "42" uses
            // "42ipinfo", and before login the key is just "ipinfo".
            String ipInfo = FTSDKUtils.getIpInfoValue(activity, userId + "ipinfo");
            if (!TextUtils.isEmpty(ipInfo)) {
                JSONObject ipInfoJsonObject = new JSONObject(ipInfo);
                ipInfoJsonObject.put("area", areaId);
                // Saves the updated JSON under both the per-user key and the general IP-info
                // entry.
                FTSDKUtils.saveIpInfoValue(activity, userId + "ipinfo", ipInfoJsonObject.toString());
                FTSDKUtils.saveIpInfo(activity, ipInfoJsonObject.toString());
            }
            // Sends the areaId field. When updateAreaAndRoleInfo is the caller, this field holds
            // the same value as the argument.
            BaseSDKHttpRequset.updateIpInfo(activity, userId, roleId, serverId, this.areaId);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Registers the listener with UUMethod. bindAccount instead reports to the listener passed to
     * it.
     */
    public void setBindListener(SDKBindListener listener){
        UUMethod.registerUserBindCallback(listener);
    }

    /**
     * Reports success with code 1 at once if an email is already bound. Otherwise it replaces the
     * manager's bind callback and starts a bind.
     */
    public void bindAccount(final Activity activity, SDKBindListener listener){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean bindEmail = gameManager.getUserBindInfo().isBindEmail();
                    if (bindEmail) {
                        listener.onSuccess(gameManager.getUserBindInfo().getUid(), 1);
                        return;
                    }
                    // The new callback replaces any earlier one. Each later bind change ends in
                    // onSuccess if an email is bound, and in onFail if not.
                    gameManager.setUserBindCallback(new QuickGameManager.QGUserBindCallback() {
                        @Override
                        public void onBindInfoChanged(String s, boolean b, QGUserBindInfo qgUserBindInfo) {
                            super.onBindInfoChanged(s, b, qgUserBindInfo);
                            if (qgUserBindInfo.isBindEmail()) {
                                listener.onSuccess(qgUserBindInfo.getUid(), 1);
                            } else {
                                listener.onFail();
                            }
                        }

                        @Override
                        public void onexitUserCenter() {
                            super.onexitUserCenter();
                        }
                    });
                    // The bind runs after the callback is set, so the result cannot come before
                    // there is a callback to receive it.
                    gameManager.bindUser("13");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reports success at once in a result JSON with code 1, without calling the manager.
     */
    public void exit(final Activity activity, final SDKExitListener listener) {
        FTSDKUtils.logDebug("sdkExit");
        if (listener != null) {
            try {
                JSONObject result = new JSONObject();
                result.put("resultCode", 1);
                result.put("message", "success");
                listener.exitSuccess(result.toString());
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the serverId and roleId fields, read on the UI thread when the share starts.
     */
    public void shareToFacebook(final Activity activity, SDKShareListener listener, String content) {
        FTSDKUtils.logDebug("facebookShare");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                gameManager.callFacebookShare(activity, serverId, roleId);
            }
        });
    }


    /**
     * Uses a new ReviewManager for each request, and the listener receives the outcome.
     */
    public void requestAppReview(final Activity activity, String data, final AppReviewListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ReviewManager reviewManager = new ReviewManager();
                reviewManager.requestReview(activity, listener);
            }
        });
    }

    /**
     * Builds the questionnaire launch extras from the "mopub_user" preferences, not from the role
     * fields. Any key that is missing becomes "".
     */
    public void openQuestionnaire(final Activity activity, String data, final SDKQuestionListener listener) {
            questionListener = listener;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            Intent intent = new Intent(activity, QuestionnaireActivity.class);
            Bundle bundle = new Bundle();
            SharedPreferences preferences = activity.getSharedPreferences("mopub_user", Context.MODE_PRIVATE);
            String uid = preferences.getString("uid", "");
            String roleId = preferences.getString("roleId", "");
            String serverId = preferences.getString("serverId", "");
            String roleLevel = preferences.getString("roleLevel", "");
            // The channel and game IDs come from config and manifest metadata, read each time the
            // Runnable runs.
            String channelId = AppConfig.getConfigValue(activity, "ChannelId");
            String gameId = FTSDKUtils.getMetaData(activity, "GameId");
            bundle.putString("roleId", roleId);
            bundle.putString("serverId", serverId);
            bundle.putString("roleLevel", roleLevel);
            bundle.putString("UUyxbmDYX", gameId);
            bundle.putString("channelId", channelId);
            bundle.putString("userId", uid);
            intent.putExtras(bundle);
            activity.startActivity(intent);
            }
        });
    }

    /**
     * Reads the same "mopub_user" preferences as openQuestionnaire and asks for the state on the
     * calling thread.
     */
    public void getQuestionState(Activity activity, GetQuestionStateListener listener){
        SharedPreferences preferences = activity.getSharedPreferences("mopub_user",Context.MODE_PRIVATE);
        String uid = preferences.getString("uid","");
        String roleId = preferences.getString("roleId","");
        String serverId = preferences.getString("serverId","");
        BaseSDKHttpRequset.getQuestionnaireState(activity, uid, roleId, serverId, listener);
    }

    public void showAIHelp(Context context, int type){
        AIHelp.INSTANCE.show(context, type);
    }

    public void fetchInviteInfo(Activity activity, SDKInviteListener inviteListener) {
        // Uses the in-memory fields, so before login and a role update the request sends empty
        // strings.
        BaseSDKHttpRequset.createInviteCode(activity, userId, serverId, roleId, inviteListener);
    }

    public void submitInviteCode(Activity activity, String inviteCode, SDKInviteListener inviteListener) {
        FTSDKUtils.logDebug("UUSDKSubmitInviteCode");
        BaseSDKHttpRequset.submitInviteCode(activity, userId, serverId, roleId, inviteCode, inviteListener);
    }

    public void showCommunity(Activity activity){
        // Opens the community screen for the current serverId field, which is "" until a role
        // update sets it.
        APICommunityInterface.INSTANCE.showCommunityUI(activity, serverId);
    }

    /**
     * Opens customer service with the identity saved in the "mopub_user" preferences. init also
     * wires this method to the float button's customer-service item.
     */
    public void callSDKService(final Activity activity) {
        FTSDKUtils.logDebug("SDKService");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SharedPreferences uInfo = activity.getSharedPreferences("mopub_user", Context.MODE_PRIVATE);
                    String userId = uInfo.getString("uid", "");
                    uInfo.getString("roleId", "");
                    String serverId = uInfo.getString("serverId", "");
                    uInfo.getString("roleLevel", "");
                    String roleName = uInfo.getString("roleName", "");
                    String serverName = uInfo.getString("serverName", "");
                    JSONObject jsonObject = new JSONObject();
                    // Chooses the user ID in order: the saved uid, then the advertising ID, then
                    // the MD5 of the installation ID. Customer service therefore always gets some
                    // identifier.
                    if (TextUtils.isEmpty(userId)) {
                       userId = FTSDKUtils.getAdvertisingId(activity);
                       if (TextUtils.isEmpty(userId)) {
                           userId = MD5.digest(FTSDKUtils.getInstallationId(activity));
                       }
                    }
                    jsonObject.put("userId", userId);
                    jsonObject.put("roleName", roleName);
                    jsonObject.put("serverId", serverId);
                    jsonObject.put("serverName", serverName);
                    // Only the user ID, role name, server ID and server name go into the JSON that
                    // ServiceInterface receives.
                    ServiceInterface.SDKService(activity, jsonObject.toString());
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Runs a ping check against the domainUrl saved in the preferences and submits it with the
     * saved user and role keys.
     */
    public void checkNetwork(Activity activity, String args) {
        try {
            String gameId = FTSDKUtils.getMetaData(activity, "GameId");
            SharedPreferences preferences = activity.getSharedPreferences("mopub_user", Context.MODE_PRIVATE);
            String uid = preferences.getString("uid", "");
            String serverId = preferences.getString("serverId", "");
            String roleId = preferences.getString("roleId", "");
            String roleLevel = preferences.getString("roleLevel", "");
            String domainUrl = preferences.getString("domainUrl", "");
            NetCheck.INSTANCE.pingAndSubmit(activity, domainUrl, gameId, uid, serverId, roleId, roleLevel);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * This listener is used by the manager's onLogout callback, and by logout when that call has
     * no listener.
     */
    public void setLogoutListener(final SDKLogoutListener listener) {
        FTSDKUtils.logDebug("SetSDKLogoutListener");
        this.logoutListener = listener;
    }

    /**
     * Logs out through the manager, then reports success. The per-call listener is used first, and
     * the stored listener only when the per-call one is null.
     */
    public void logout(final Activity activity, final SDKLogoutListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                gameManager.logout(activity);
                if (listener != null) {
                    listener.logoutSuccess(FTSDKUtils.buildMessageJson(1, "success"));
                    try {
                        String isAutoAddOrder = FTSDKUtils.getMetaData(activity, "OpenAutoAddOrder");
                            boolean isAuto = Boolean.valueOf(isAutoAddOrder);
                        // Boolean.valueOf means only "true" in any letter case stops the
                        // history-order restore after logout.
                        if (isAuto) {
                            QuickGameManager.getInstance().endRestoreHistoryOrder();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                } else if (logoutListener != null) {
                    logoutListener.logoutSuccess(FTSDKUtils.buildMessageJson(1, "success"));
                    try {
                        String isAutoAddOrder = FTSDKUtils.getMetaData(activity, "OpenAutoAddOrder");
                        boolean isAuto = Boolean.valueOf(isAutoAddOrder);
                        if (isAuto) {
                            QuickGameManager.getInstance().endRestoreHistoryOrder();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public void removeOrder(Context context, String cpOrder) {
        // Removes one cached order by the game's order number. removeAllOrders clears the whole
        // cache.
        gameManager.removeOrderInfoWithGameOrderNo(cpOrder);
    }

    public void removeAllOrders(Context context) {
        gameManager.removeAllOrderInfo();
    }

    /**
     * Turns the cached orders into a JSON array string for the listener. A null map gives "[]".
     */
    public void getLocalOrders(final Context context, final GetLocalOrdersListener listener) {
        gameManager.findAllOrderInfo(new QueryLocalOrderListener<Map<String, LocalOrderInfo>>() {
            @Override
            public void onResult(Map<String, LocalOrderInfo> localOrderInfo) {
                JSONArray values = new JSONArray();
                if (localOrderInfo != null) {
                    FTSDKUtils.logDebug("orderInfo size " + localOrderInfo.entrySet().size());
                    FTSDKUtils.logDebug("onResult:" + localOrderInfo);
                    for (String orderNo : localOrderInfo.keySet()) {
                        try {
                            LocalOrderInfo orderInfo = localOrderInfo.get(orderNo);
                            // Each order's toString is parsed as JSON. An order that fails to
                            // parse or lacks a field is skipped, and the rest still go through.
                            JSONObject json = new JSONObject(orderInfo.toString());
                            // Renames extraParam to customInfo, drops cpOrderNo and maps productId
                            // to the game's product ID. For example,
                            // {"productId":"p1","extraParam":"x","cpOrderNo":"c"} becomes
                            // {"productId":<game ID for p1>,"customInfo":"x"}.
                            json.put("customInfo", json.get("extraParam"));
                            json.remove("extraParam");
                            json.remove("cpOrderNo");
                            String productId = json.getString("productId");
                            json.put("productId", FTSDKUtils.getGameProductId(context,productId));
                            values.put(json);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Called once after every entry has been processed, even when some were skipped.
                listener.onSuccess(values.toString());
            }
        });
    }

    public void likeFacebookFanPage(Activity activity, SDKLikeListener listener) {
        FTSDKUtils.logDebug("facebookFanPageLike");
        // Each call uses a new FaceBookFanPage object, and the listener hears the result of the
        // like.
        FaceBookFanPage facebookFanPage = new FaceBookFanPage();
        facebookFanPage.likeFanPage(activity, listener);

    }

    public void openFacebookFanPage(final Activity activity) {
        FTSDKUtils.logDebug("openFacebookFanPage");
        FaceBookFanPage facebookFanPage = new FaceBookFanPage();
        facebookFanPage.openFanPage(activity);
    }

    /**
     * Passes the application field, which is null if initApplication has not run.
     */
    public void querySku(final QuerySkuListener listener) {
        ProductInfoMethod.queryProductInfo(application, listener);
    }

    /**
     * The lifecycle methods below pass each event on to the manager and print any exception, so a
     * failure in the manager never reaches the game's activity.
     */
    public void onCreate(final Activity activity) {
        FTSDKUtils.logDebug("onCreate");
        try {
            QuickGameManager.getInstance().onCreate(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onStart(final Activity activity) {
        FTSDKUtils.logDebug("onStart");
        try {
            QuickGameManager.getInstance().onStart(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onRestart only logs. Nothing is passed on to the manager.
     */
    public void onRestart(final Activity activity) {
        FTSDKUtils.logDebug("onRestart");
    }

    public void onResume(final Activity activity) {
        FTSDKUtils.logDebug("onResume");
        try {
            QuickGameManager.getInstance().onResume(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onPause(final Activity activity) {
        FTSDKUtils.logDebug("onPause");
        try {
            QuickGameManager.getInstance().onPause(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onStop(final Activity activity) {
        FTSDKUtils.logDebug("onStop");
        try {
            QuickGameManager.getInstance().onStop(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onDestroy(final Activity activity) {
        FTSDKUtils.logDebug("onDestory");
        // This call is not guarded. If it throws, closeFloatView and the instance reset do not
        // run.
        QuickGameManager.getInstance().onDestroy(activity);
        QuickGameManager.getInstance().closeFloatView(activity);
        // After this, getInstance builds a new object, so the login, role and listener state is
        // gone.
        instance = null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        FTSDKUtils.logDebug("onActivityResult");
        try {
            QuickGameManager.getInstance().onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only logs. The intent is not passed on.
     */
    public void onNewIntent(Intent intent){
        FTSDKUtils.logDebug("onNewIntent");
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        FTSDKUtils.logDebug("onRequestPermissionsResult");
        try {
            QuickGameManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the user center on the UI thread and prints any failure instead of throwing.
     */
    public void openUserCenter(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    gameManager.enterUserCenter(activity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void noOp(Activity activity, String gameId, String channelId, String SDKProductCode, String uid) {
    }

    public void getIpInfo(Context context, String uid, SDKIPListener listener) {
        // Sets the userId field before the request, so later area saving and invites use this uid
        // even without a login.
        userId = uid;
        BaseSDKHttpRequset.getIpInfo(context, uid, listener);
    }

    public String getChannel(Context context) {
        // Returns the value of FTSDKUtils.getIpInfo, not a value from the channel config.
        return FTSDKUtils.getIpInfo(context);
    }

    public void setPayListener(SDKPayListener listener) {
        payListener = listener;
        // Also registers the listener with UUMethod using the application field, so
        // initApplication should run first.
        UUMethod.registerPaymentCallback(application, listener);
    }

    public void setPreRegisterListener(SDKPreRegisterListener listener) {
        preRegisterListener = listener;
    }

    /**
     * Does the same as openUserCenter, except that an exception from enterUserCenter is not
     * caught.
     */
    public void showUserCenter(final Activity activity) {
        FTSDKUtils.logDebug("uerCenter");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                gameManager.enterUserCenter(activity);
            }
        });
    }

    public SDKPreRegisterListener getPreRegisterListener() {
        return preRegisterListener;
    }
}
