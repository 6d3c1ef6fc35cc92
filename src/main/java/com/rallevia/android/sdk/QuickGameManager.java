/*
 * Gives the game one object to call for every SDK task. Setup, paging and service work go through
 * the QuickGameSdkImpl singleton, and the login, bind, account and share pages open as intents
 * inside the app's own package or by class name. Purchases go through PayManager and a purchase
 * activity, and product queries use a short-lived BillingClient. The floating button lives in
 * FloatWindowManager under a fixed tag. init should come first, and the lifecycle methods should
 * keep the current activity set, because several methods read the activity or context back from
 * QuickGameSdkImpl.
 */
package com.rallevia.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.rallevia.android.sdk.account.AuthToken;
import com.rallevia.android.sdk.account.GameRoleSubmitter;
import com.rallevia.android.sdk.account.ProductInfo;
import com.rallevia.android.sdk.api.ApiClient;
import com.rallevia.android.sdk.bean.LocalOrderInfo;
import com.rallevia.android.sdk.bean.QGOrderInfo;
import com.rallevia.android.sdk.bean.QGRoleInfo;
import com.rallevia.android.sdk.bean.QGUserBindInfo;
import com.rallevia.android.sdk.bean.QGUserData;
import com.rallevia.android.sdk.device.DeviceInfo;
import com.rallevia.android.sdk.dialog.AgreementAgainDialog;
import com.rallevia.android.sdk.dialog.AgreementDialog;
import com.rallevia.android.sdk.listener.AgreementListener;
import com.rallevia.android.sdk.listener.QueryGoogleSkuListener;
import com.rallevia.android.sdk.listener.QueryLocalOrderListener;
import com.rallevia.android.sdk.localorder.LocalOrderStore;
import com.rallevia.android.sdk.localorder.PayManager;
import com.rallevia.android.sdk.model.QGUserHolder;
import com.rallevia.android.sdk.pay.activity.GoogleBillingV5Activity;
import com.rallevia.android.sdk.service.OrderCheckService;
import com.rallevia.android.sdk.service.UserSession;
import com.rallevia.android.sdk.tracking.FirebaseManager;
import com.rallevia.android.sdk.tracking.LoginTracker;
import com.rallevia.android.sdk.utils.log.QGLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.floatwindow.core.FloatWindowManager;
import app.floatwindow.core.data.FloatConfig;

/**
 * What the game's side calls: init, login and the account pages, role reports, payment, local
 * orders and the activity lifecycle.
 */
public class QuickGameManager {
    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no lock.
     */
    private static final QuickGameManager instance = new QuickGameManager();
    private static final String FLOAT_TAG = "qg_float_view";
    /**
     * Bound to the main looper, so anything posted through it runs on the UI thread whichever
     * thread posts it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static QuickGameManager getInstance() {
        return instance;
    }

    /**
     * Fetches the product's settings from the back end and reports the result on the main thread.
     */
    public void init(Activity activity, String productCode, final SDKCallback callback) {
        // The implementation gets the activity, product code and callback before the fetch starts.
        // Methods that later call getActivity() or getContext() on it depend on this.
        QuickGameSdkImpl.getInstance().init(activity, productCode, callback);
        // The fetch callbacks capture only the application context, not the activity passed in.
        final Context context = activity.getApplicationContext();
        ProductInfo.fetchProductInfo(context, new ProductInfo.ProductInfoCallback() {
            @Override
            public void onSuccess(ProductInfo productInfo) {
                // The session gets the product settings first, then the agreement and notice loads
                // are started, and only after those calls return is success reported.
                UserSession.getInstance().setUserInfo(productInfo);
                ProductInfo.loadAgreement(context);
                ProductInfo.loadNoticeMessage(context);
                reportInit(callback, true);
            }

            @Override
            public void onFailure() {
                reportInit(callback, false);
            }
        });
    }

    /**
     * Every outcome of init reaches the game through here. The result is wrapped in one Runnable
     * on mainHandler, so onInitFinished runs on the main thread even when the fetch answers on a
     * worker thread.
     */
    private void reportInit(final SDKCallback callback, final boolean result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onInitFinished(result);
            }
        });
    }

    public void setBaseUrl(String url) {
        ApiClient.setBaseUrl(url);
    }

    public String getDeviceId(Context context) {
        return DeviceInfo.getInstance(context).getDeviceId();
    }

    /**
     * Shows the consent dialog. When the user must accept, declining asks once more, and the
     * answer there accepts.
     */
    public void showAgreement(final Activity activity, final boolean mustAccept, final AgreementListener listener) {
        // A one-element array lets the anonymous callback refer to the dialog it belongs to. The
        // dialog variable cannot be read inside its own constructor call, and captured locals must
        // be effectively final.
        final AgreementDialog[] dialog = new AgreementDialog[1];
        dialog[0] = new AgreementDialog(activity, mustAccept, new AgreementDialog.Callback() {
            @Override
            public void onAccept() {
                listener.onDismiss(true);
            }

            @Override
            public void onReject() {
                // Without mustAccept, a rejection is reported as false at once.
                if (!mustAccept) {
                    listener.onDismiss(false);
                    return;
                }
                // With mustAccept, a second dialog opens over the first. Only its onAgree path
                // reaches the listener: it closes the first dialog, then reports true.
                new AgreementAgainDialog(activity, new AgreementAgainDialog.AgreeListener() {
                    @Override
                    public void onAgree() {
                        dialog[0].dismiss();
                        listener.onDismiss(true);
                    }
                }).show();
            }
        });
        dialog[0].show();
    }

    public void login(Activity activity) {
        // login and freeLogin differ only in the action and the noView extra, true for the
        // page-less login.
        startLoginPage(activity, "com.rallevia.android.sdk.ACTION_LOGIN", false);
    }

    /**
     * Logs in without a page: the saved account's token, else a new guest account.
     */
    public void freeLogin(Activity activity) {
        startLoginPage(activity, "com.rallevia.android.sdk.ACTION_AUTO_REGISTER_AND_LOGIN", true);
    }

    /**
     * Opens the login page in bind mode for the given open type ("13" is e-mail).
     */
    public void bindUser(String openType) {
        // Reads the activity stored by init or the lifecycle methods rather than taking one as a
        // parameter, so one of those must have run first.
        Activity activity = QuickGameSdkImpl.getInstance().getActivity();
        Intent intent = new Intent("com.rallevia.android.sdk.bind");
        // Restricting the implicit intent to the app's own package means only activities of this
        // app can answer the bind action.
        intent.setPackage(activity.getPackageName());
        intent.putExtra("loginType", openType);
        activity.startActivity(intent);
    }

    /**
     * Shared by both login entry points. The page itself reads noView to decide whether to show
     * any UI.
     */
    private void startLoginPage(Activity activity, String action, boolean noView) {
        Intent intent = new Intent(action);
        intent.setPackage(activity.getPackageName());
        intent.putExtra("noView", noView);
        activity.startActivity(intent);
    }

    /**
     * Asks the SDK's service to log out; the game hears of it through SDKCallback.onLogout. The
     * floating button goes at once.
     */
    public void logout(Activity activity) {
        // The floating button is removed before the logout request is sent. The dismiss does
        // nothing when no button is shown.
        closeFloatView(activity);
        Intent intent = new Intent("com.rallevia.android.ACTION_LOGOUT");
        intent.setClassName(activity, "com.rallevia.android.sdk.service.QuickGameSdkService");
        activity.startService(intent);
    }

    /**
     * The account's bindings, empty when nobody is logged in or the account has none.
     */
    public QGUserBindInfo getUserBindInfo() {
        AuthToken token = UserSession.getInstance().getLoginInfo();
        // A fresh empty QGUserBindInfo replaces null, so callers always get an object, whether the
        // token or its bind info is missing.
        if (token == null || token.getBindInfo() == null) {
            return new QGUserBindInfo();
        }
        return token.getBindInfo();
    }

    public void setUserBindCallback(QGUserBindCallback callback) {
        QuickGameSdkImpl.getInstance().setUserBindCallback(callback);
    }

    public void setUserCenterRoleInfo(String roleId) {
        QuickGameSdkImpl.getInstance().setUserCenterRoleInfo(roleId);
    }

    public void enterUserCenter(Activity activity) {
        Intent intent = new Intent();
        intent.setClassName(activity, "com.rallevia.android.sdk.activity.HWAccountCenterActivity");
        activity.startActivity(intent);
    }

    /**
     * Opens the Facebook gift page for the game's server and role.
     */
    public void callFacebookShare(Activity activity, String serverId, String roleId) {
        Intent intent = new Intent();
        intent.setClassName(activity, "com.rallevia.android.sdk.activity.FacebookShareActivity");
        intent.putExtra("serverId", serverId);
        intent.putExtra("roleId", roleId);
        activity.startActivity(intent);
    }

    /**
     * A floating button over the game's screen; its menu asks the SDK's service for the account
     * centre, the second page, the customer service and the fourth page.
     */
    public void showFloatView(final Activity activity) {
        // Inflated with no parent; FloatWindowManager wraps it in its own layout before adding the
        // window.
        View floatView = LayoutInflater.from(activity).inflate(R.layout.qg_float_view, null);
        final View menu = floatView.findViewById(R.id.qg_float_menu);
        floatView.findViewById(R.id.qg_float_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap on the button flips the menu between VISIBLE and GONE.
                menu.setVisibility(menu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        // Each menu item is tied to one action string for the SDK's service.
        bindFloatItem(activity, floatView, R.id.qg_float_user, "float_first_page");
        bindFloatItem(activity, floatView, R.id.qg_float_share, "float_second_page");
        bindFloatItem(activity, floatView, R.id.qg_float_redeem, "float_thrid_page");
        bindFloatItem(activity, floatView, R.id.qg_float_recharge, "float_fourth_page");
        // A second call while the button is shown adds nothing: show returns false for the
        // existing FLOAT_TAG, and the view inflated here is dropped.
        FloatWindowManager.show(activity, new FloatConfig(FLOAT_TAG), floatView);
    }

    /**
     * Every click first collapses the menu, then starts the SDK's service with the item's action,
     * addressing the service by class name.
     */
    private void bindFloatItem(final Activity activity, View floatView, int id, final String action) {
        final View menu = floatView.findViewById(R.id.qg_float_menu);
        floatView.findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.setVisibility(View.GONE);
                Intent intent = new Intent(action);
                intent.setClassName(activity, "com.rallevia.android.sdk.service.QuickGameSdkService");
                activity.startService(intent);
            }
        });
    }

    public void closeFloatView(Activity activity) {
        // Looks the window up only by FLOAT_TAG. FloatWindowManager removes it through the
        // activity that owns the layout, not the one passed in.
        FloatWindowManager.dismiss(FLOAT_TAG);
    }

    /**
     * Starts the store's purchase page for the order; the result goes to the callback.
     */
    public void pay(Activity activity, QGOrderInfo orderInfo, QGRoleInfo roleInfo, QGPaymentCallback callback) {
        // The order and role are handed to PayManager and the payment listener is set before the
        // purchase activity is launched.
        PayManager.getInstance().startOrder(orderInfo, roleInfo);
        QuickGameSdkImpl.getInstance().setPayListener(callback);
        GoogleBillingV5Activity.Companion.launch(activity);
    }

    /**
     * The callback that hears of every payment's result.
     */
    public void setPaymentCallback(QGPaymentCallback callback) {
        QuickGameSdkImpl.getInstance().setPaymentCallback(callback);
    }

    /**
     * Starts the service that re-checks stored purchases while a user is logged in.
     */
    public void startRestoreHistoryOrder() {
        // Start and stop build the same explicit intent. stopService matches the service by its
        // component, so the pair pairs up.
        Context context = QuickGameSdkImpl.getInstance().getContext();
        context.startService(orderCheckIntent(context));
    }

    public void endRestoreHistoryOrder() {
        Context context = QuickGameSdkImpl.getInstance().getContext();
        context.stopService(orderCheckIntent(context));
    }

    private Intent orderCheckIntent(Context context) {
        return new Intent(context, OrderCheckService.class);
    }

    public FirebaseManager getFirebaseManager(Context context) {
        // Each call returns a new FirebaseManager; nothing is cached here.
        return new FirebaseManager(context);
    }

    public void setAppsFlyerConversionListener(AppsFlyerConversionListener listener) {
        AppsFlyerLib.getInstance().registerConversionListener(QuickGameSdkImpl.getInstance().getContext(), listener);
    }

    /**
     * Turns the login funnel events on or off.
     */
    public void setLoginEventReport(boolean enable) {
        LoginTracker.setEnabled(enable);
    }

    /**
     * The store's details of the given in-app products; an empty list when the store cannot
     * answer.
     */
    public void queryGoogleSku(final List<String> skuList, final QueryGoogleSkuListener listener) {
        // Each query builds and connects its own BillingClient. Its purchase listener only logs,
        // because this client is used just for product details.
        final BillingClient client = BillingClient.newBuilder(QuickGameSdkImpl.getInstance().getContext())
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                        QGLog.d("QGQuickGameManager", "purchases updated " + billingResult.getResponseCode());
                    }
                })
                .enablePendingPurchases()
                .build();
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    // If setup fails, the listener gets an empty list instead of a failure.
                    listener.onResult(new ArrayList<SkuDetails>());
                    return;
                }
                // Only in-app products are queried, so subscription IDs in skuList return no
                // details.
                SkuDetailsParams params = SkuDetailsParams.newBuilder()
                        .setSkusList(skuList)
                        .setType(BillingClient.SkuType.INAPP)
                        .build();
                client.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {
                        // The response code is not read here. Any null list, from failure or
                        // otherwise, becomes an empty list, and the connection closes after the
                        // listener has been called.
                        listener.onResult(skuDetailsList == null ? new ArrayList<SkuDetails>() : skuDetailsList);
                        client.endConnection();
                    }
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
                QGLog.d("QGQuickGameManager", "billing disconnected");
            }
        });
    }

    public void submitRoleInfo(final String uid, final QGRoleInfo roleInfo) {
        // The session is updated on the caller's thread before the network submit starts, so the
        // new role can be read at once. Every call starts its own thread for the submit.
        UserSession.getInstance().setRoleInfo(roleInfo);
        final Context context = QuickGameSdkImpl.getInstance().getContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                GameRoleSubmitter.submitGameRole(context, uid, roleInfo);
            }
        }).start();
    }

    public void setCustomLink(String url) {
        // Stored in a static field on the implementation class, so the value is shared by the
        // whole process.
        QuickGameSdkImpl.secondPageUrl = url;
    }

    public void findAllOrderInfo(QueryLocalOrderListener<Map<String, LocalOrderInfo>> listener) {
        LocalOrderStore.getInstance().queryAllOrders(listener);
    }

    public void removeOrderInfoWithGameOrderNo(String gameOrderNo) {
        LocalOrderStore.getInstance().removeOrder(gameOrderNo);
    }

    public void removeAllOrderInfo() {
        LocalOrderStore.getInstance().removeAll();
    }

    /**
     * onCreate, onStart and onResume each store the activity, so QuickGameSdkImpl follows the
     * activity that is coming to the front. The remaining lifecycle hooks below only log.
     */
    public void onCreate(Activity activity) {
        QuickGameSdkImpl.getInstance().setActivity(activity);
    }

    public void onStart(Activity activity) {
        QuickGameSdkImpl.getInstance().setActivity(activity);
    }

    public void onResume(Activity activity) {
        QuickGameSdkImpl.getInstance().setActivity(activity);
    }

    public void onPause(Activity activity) {
        QGLog.d("QGQuickGameManager", "onPause " + activity);
    }

    public void onStop(Activity activity) {
        QGLog.d("QGQuickGameManager", "onStop " + activity);
    }

    public void onDestroy(Activity activity) {
        QGLog.d("QGQuickGameManager", "onDestroy " + activity);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        QGLog.d("QGQuickGameManager", "onActivityResult " + requestCode + " " + resultCode);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        QGLog.d("QGQuickGameManager", "onRequestPermissionsResult " + requestCode);
    }

    /**
     * onInitFinished is called from reportInit on the main thread, with false when the product
     * fetch fails.
     */
    public interface SDKCallback {
        void onInitFinished(boolean result);

        void onLoginFinished(QGUserData userData, QGUserHolder holder);

        void onLogout();

        void onGooglePlaySub(String productId, String orderId, boolean isSub, boolean confirm);

        void onPreRegCheckSuccess();
    }

    /**
     * Told when the account's bindings change in the account centre, and when it closes.
     */
    public static class QGUserBindCallback {
        /**
         * The defaults only log; the game subclasses this and overrides the calls it needs.
         */
        public void onBindInfoChanged(String uid, boolean isBind, QGUserBindInfo bindInfo) {
            QGLog.d("QGQuickGameManager", "bind info changed " + uid + " " + isBind);
        }

        public void onexitUserCenter() {
            QGLog.d("QGQuickGameManager", "user center closed");
        }
    }

    /**
     * Each result carries both the store's orderId and the game's own gameOrderId, so the game can
     * match it to the order it passed to pay.
     */
    public interface QGPaymentCallback {
        void onPaySuccess(String orderId, String gameOrderId, String productId, String extra);

        void onPayFailed(String orderId, String gameOrderId, String message);

        void onPayCancel(String orderId, String gameOrderId, String message);
    }

    public interface CustomerServiceCallback {
        void onCustomerServiceClicked();
    }
}
