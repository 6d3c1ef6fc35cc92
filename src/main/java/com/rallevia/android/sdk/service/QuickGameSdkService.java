/*
 * Acts as the SDK's central background Service: it owns a thread pool, the saved-account list and
 * the binders that SDK screens bind to, and it reacts to start intents for logout, floating-menu
 * pages and data delivery. onCreate has to run first, because it creates the executor that
 * runAsync uses and the binders that onBind returns by action string. Logout signs out of the
 * third-party provider recorded in UserSession, clears the session, then posts message 7 to its
 * Handler, which clears the SDK logged-in flag and calls the game's logout callback. The broadcast
 * helpers send local broadcasts through the SDK context. handleLogin records a successful login
 * and fires registration tracking for new users.
 */
package com.rallevia.android.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.rallevia.android.sdk.QuickGameManager;
import com.rallevia.android.sdk.QuickGameSdkImpl;
import com.rallevia.android.sdk.account.AccountStore;
import com.rallevia.android.sdk.account.AuthToken;
import com.rallevia.android.sdk.account.SavedAccounts;
import com.rallevia.android.sdk.activity.HWAccountCenterActivity;
import com.rallevia.android.sdk.activity.WebViewActivity;
import com.rallevia.android.sdk.analytics.report.EventReporter;
import com.rallevia.android.sdk.api.ApiEndpoints;
import com.rallevia.android.sdk.api.RequestBuilder;
import com.rallevia.android.sdk.callback.FacebookLogin;
import com.rallevia.android.sdk.callback.GoogleLogin;
import com.rallevia.android.sdk.callback.GoogleLoginHelper;
import com.rallevia.android.sdk.callback.LineLogin;
import com.rallevia.android.sdk.callback.ThirdPartyLoginCallback;
import com.rallevia.android.sdk.callback.VkLogin;
import com.rallevia.android.sdk.device.SdkUtils;
import com.rallevia.android.sdk.account.bindemail.RegisterFragment;
import com.rallevia.android.sdk.service.binder.AccountBinder;
import com.rallevia.android.sdk.service.binder.DataDeliverBinder;
import com.rallevia.android.sdk.service.binder.FacebookBinder;
import com.rallevia.android.sdk.service.binder.UserCenterBinder;
import com.rallevia.android.sdk.thirdlogin.TwitterManager;
import com.rallevia.android.sdk.tracking.AdjustTracker;
import com.rallevia.android.sdk.utils.log.QGLog;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class QuickGameSdkService extends Service implements Handler.Callback {
    public AccountBinder accountBinder;
    public ExecutorService executor;
    public FacebookBinder facebookShareBinder;
    public SavedAccounts savedAccounts;
    public UserCenterBinder userCenterBinder;
    /**
     * Created in a field initializer, so it uses the looper of the thread that constructs the
     * service; messages posted from executor threads are handled on that thread, not the sender's.
     */
    public Handler handler = new Handler(this);

    public SavedAccounts getSavedAccounts() {
        return this.savedAccounts;
    }

    public void logout() {
        String openType;
        Log.d("QGquickgameservice", "enter logout");
        // With no login, some link in this chain is null; the exception is caught and openType
        // becomes empty, so no provider logout runs but the session is still cleared and the
        // callback still fires.
        try {
            openType = UserSession.getInstance().getLoginInfo().getUserData().getOpenType();
            Log.d("QGquickgameservice", "openType:" + openType);
        } catch (Exception e) {
            openType = "";
        }
        // openType tells which third-party account the user logged in with
        if ("6".equals(openType)) {
            FacebookLogin facebookLogin = new FacebookLogin();
            facebookLogin.setCallback(new ThirdPartyLoginCallback() {
                @Override // com.rallevia.android.sdk.callback.ThirdPartyLoginCallback
                public void onLogout() {
                    Log.e("QGquickgameservice", "Facebook logout");
                }
            });
            facebookLogin.logout();
        } else if ("8".equals(openType)) {
            GoogleLogin googleLogin = new GoogleLogin();
            googleLogin.setCallback(new ThirdPartyLoginCallback() {
                @Override // com.rallevia.android.sdk.callback.ThirdPartyLoginCallback
                public void onLogout() {
                    Log.e("QGquickgameservice", "google logout");
                }
            });
            googleLogin.logout();
        } else if ("17".equals(openType)) {
            // Unlike the other branches, this one uses a shared helper instance bound to the SDK's
            // current activity instead of a fresh object.
            GoogleLoginHelper googleLoginHelper = GoogleLoginHelper.getInstance(QuickGameSdkImpl.getInstance().getActivity());
            googleLoginHelper.setCallback(new ThirdPartyLoginCallback() {
                @Override // com.rallevia.android.sdk.callback.ThirdPartyLoginCallback
                public void onLogout() {
                    Log.e("QGquickgameservice", "google logout");
                }
            });
            googleLoginHelper.logout();
        } else if ("10".equals(openType)) {
            TwitterManager twitterManager = new TwitterManager();
            twitterManager.setCallback(new ThirdPartyLoginCallback() {
                @Override // com.rallevia.android.sdk.callback.ThirdPartyLoginCallback
                public void onLogout() {
                    Log.e("QGquickgameservice", "twitter logout");
                }
            });
            twitterManager.logout();
        } else if ("11".equals(openType)) {
            LineLogin lineLogin = new LineLogin();
            lineLogin.setCallback(new ThirdPartyLoginCallback() {
                @Override // com.rallevia.android.sdk.callback.ThirdPartyLoginCallback
                public void onLogout() {
                    Log.e("QGquickgameservice", "line logout");
                }
            });
            lineLogin.logout();
        } else if ("14".equals(openType)) {
            VkLogin vkLogin = new VkLogin();
            vkLogin.setCallback(new ThirdPartyLoginCallback() {
                @Override // com.rallevia.android.sdk.callback.ThirdPartyLoginCallback
                public void onLogout() {
                    Log.d("QGquickgameservice", "vk logout");
                }
            });
            vkLogin.logout();
        }
        // Setting login info to null also clears role info inside UserSession, so later role
        // lookups return null.
        UserSession.getInstance().setLoginInfo(null);
        // The callback goes through the handler, so onLogout runs on the handler's thread and
        // after this method returns, even when logout is called from another thread.
        this.handler.sendEmptyMessage(7);
    }

    @Override // android.os.Handler.Callback
    public boolean handleMessage(Message message) {
        // Codes other than 3 and 7 are ignored but still reported as handled by returning true.
        switch (message.what) {
            case 3:
                Intent intent = new Intent(this, QGConnectionService.class);
                intent.setAction("connect_start");
                // obj must hold the URL as a String, or this cast throws.
                intent.putExtra("connect_url", (String) message.obj);
                startService(intent);
                break;
            case 7:
                // The flag is cleared before the callback, so the game already sees the logged-out
                // state inside onLogout.
                QuickGameSdkImpl.getInstance().setLoggedIn(false);
                QuickGameSdkImpl.getInstance().getSdkCallback().onLogout();
                break;
        }
        return true;
    }

    @Override // android.app.Service
    public IBinder onBind(Intent intent) {
        // Comparing against the literal tolerates a null action; an action that matches no binder
        // returns null, so that client gets no binder.
        String action = intent.getAction();
        if ("com.rallevia.android.sdk.USER_CENTER_SERVICE".equals(action)) {
            return this.userCenterBinder;
        }
        if ("com.rallevia.android.sdk.ACCOUNT_SERVICE".equals(action)) {
            return this.accountBinder;
        }
        if ("com.rallevia.android.sdk.ACCOUNT_SERVICE".equals(action)) {
            return this.accountBinder;
        }
        if ("com.rallevia.android.sdk.FACEBOOK_SHARE_SERVICE".equals(action)) {
            QGLog.d("FacebookShareActivity", "in");
            return this.facebookShareBinder;
        }
        QGLog.d("FacebookShareActivity", "out");
        return null;
    }

    @Override // android.app.Service
    public void onCreate() {
        super.onCreate();
        // A cached pool starts a thread per concurrent task and reuses idle ones; it is shut down
        // in onDestroy.
        this.executor = Executors.newCachedThreadPool();
        // Gives RegisterFragment a static reference to this service instance.
        RegisterFragment.setService(this);
        this.userCenterBinder = new UserCenterBinder(this);
        this.accountBinder = new AccountBinder(this);
        this.facebookShareBinder = new FacebookBinder(this);
        // Loaded once at creation; getSavedAccounts returns this snapshot, not a fresh read.
        this.savedAccounts = AccountStore.attach(this).load();
    }

    @Override // android.app.Service
    public void onDestroy() {
        // shutdown lets queued tasks finish but makes the executor reject new ones, so runAsync
        // after this point throws RejectedExecutionException.
        this.executor.shutdown();
        super.onDestroy();
    }

    @Override // android.app.Service
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.rallevia.android.ACTION_LOGOUT".equals(action)) {
                logout();
            }
            if ("float_first_page".equals(action)) {
                Intent accountCenter = new Intent(this, HWAccountCenterActivity.class);
                // Starting an activity from a Service context requires FLAG_ACTIVITY_NEW_TASK.
                accountCenter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(accountCenter);
                QuickGameSdkImpl.getInstance().onAccountCenterOpened(QuickGameSdkImpl.getInstance().getActivity());
            }
            if ("float_second_page".equals(action)) {
                Intent secondPage = new Intent(this, WebViewActivity.class);
                secondPage.putExtra("url", QuickGameSdkImpl.secondPageUrl);
                secondPage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(secondPage);
            }
            if ("float_thrid_page".equals(action)) {
                QuickGameManager.CustomerServiceCallback customerServiceCallback = QuickGameSdkImpl.customerServiceCallback;
                if (customerServiceCallback != null) {
                    customerServiceCallback.onCustomerServiceClicked();
                }
            }
            if ("float_fourth_page".equals(action)) {
                Log.d("QGquickgameservice", "第四页");
            }
            if ("com.rallevia.android.ACTION_DATA_DELIVER".equals(action)) {
                Bundle extras = intent.getExtras();
                // Delivery runs only when the type extra is present; otherwise the intent is
                // ignored.
                if (extras != null && extras.containsKey("data_deliver_type")) {
                    deliverData(extras.getInt("data_deliver_type"));
                }
            }
            if ("com.rallevia.android.ACTION_DESTORY".equals(action)) {
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override // android.app.Service
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * If the response's "result" is true, returns the token parsed from "data". Otherwise it
     * stores the whole response JSON in message.obj for the caller and returns null. Any exception
     * (request, missing key, parse) also returns null but leaves message.obj untouched.
     */
    public AuthToken fetchLoginInfo(String authToken, Message message) {
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("authToken", authToken);
            // The "prereg" flag is sent only for pre-registration installs.
            if (SdkUtils.isPreRegistration(this)) {
                params.put("prereg", "1");
            }
            JSONObject result = ApiEndpoints.autoLogin(RequestBuilder.build(this, params));
            QGLog.d("QGquickgameservice", "response error====" + result.opt("error"));
            if (result.getBoolean("result")) {
                return AuthToken.parse(result.getString("data"));
            }
            message.obj = result;
            return null;
        } catch (Exception e) {
            QGLog.LogException(e);
            return null;
        }
    }

    public void runAsync(Runnable runnable) {
        // A null runnable is skipped rather than handed to the executor.
        if (runnable != null) {
            this.executor.execute(runnable);
        }
    }

    /**
     * Each broadcast helper delivers through LocalBroadcastManager, so only receivers registered
     * in this process see it; they differ only in extras ("data", "result" plus "data", "result",
     * "error_data").
     */
    public void broadcastData(String action, String data) {
        Intent intent = new Intent(action);
        intent.putExtra("data", data);
        LocalBroadcastManager.getInstance(QuickGameSdkImpl.getInstance().getContext()).sendBroadcast(intent);
    }

    public void broadcastResult(String action, boolean result, String data) {
        Intent intent = new Intent(action);
        intent.putExtra("result", result);
        intent.putExtra("data", data);
        LocalBroadcastManager.getInstance(QuickGameSdkImpl.getInstance().getContext()).sendBroadcast(intent);
    }

    public void broadcastFlag(String action, boolean result) {
        Intent intent = new Intent(action);
        intent.putExtra("result", result);
        LocalBroadcastManager.getInstance(QuickGameSdkImpl.getInstance().getContext()).sendBroadcast(intent);
    }

    /**
     * Requires that UserSession already holds login info with user data; otherwise the isNewUser
     * check throws a NullPointerException after the login has been recorded.
     */
    public void handleLogin(int loginType) {
        EventReporter.getInstance().reportLogin();
        AccountStore.attach(this).recordLogin(loginType);
        QuickGameSdkImpl.getInstance().setLoggedIn(true);
        // For new users only, four steps run in this order: registration tracking, the game's
        // register callback (when set), a custom event, then the event reporter.
        if (UserSession.getInstance().getLoginInfo().getUserData().isNewUser()) {
            String uid = UserSession.getInstance().getLoginInfo().getUserData().getUid();
            String userName = UserSession.getInstance().getLoginInfo().getUserData().getUserName();
            Log.d("QGquickgameservice", "新用户:" + uid);
            AdjustTracker.getInstance().trackRegistration(uid, userName);
            if (QuickGameSdkImpl.getInstance().getRegisterCallback() != null) {
                QuickGameSdkImpl.getInstance().getRegisterCallback().succeed(uid, userName);
            }
            QuickGameSdkImpl.getInstance().trackEvent("adj_complete_registration_token", uid, userName);
            EventReporter.getInstance().reportRegistration(uid, userName);
        }
    }

    public void broadcastError(String action, String error) {
        Intent intent = new Intent(action);
        intent.putExtra("error_data", error);
        LocalBroadcastManager.getInstance(QuickGameSdkImpl.getInstance().getContext()).sendBroadcast(intent);
    }

    public void deliverData(final int eventCode) {
        // Runs on the executor instead of the caller's thread, passing an empty string as the
        // third argument.
        runAsync(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                DataDeliverBinder.dataDeliverEvent(QuickGameSdkService.this, eventCode, "");
            }
        });
    }
}
