/*
 * Shows the logged-in user's account and lets them bind or unbind e-mail and third-party accounts,
 * change the password, read the migration code, log out or delete the account. Requests go through
 * the binder received in onServiceConnected. Answers return as local broadcasts to
 * AccountReceiver, which either redraws the page through showAccount or shows an alert.
 * showAccount always rebuilds the page from UserSession, so any change must reach the session
 * before it appears. The provider fields are created once in createProviders; both the provider
 * rows and the forwarding in onActivityResult depend on whether they exist.
 */
package com.rallevia.android.sdk.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.rallevia.android.sdk.QuickGameManager;
import com.rallevia.android.sdk.QuickGameSdkImpl;
import com.rallevia.android.sdk.R;
import com.rallevia.android.sdk.account.AccountStore;
import com.rallevia.android.sdk.account.AuthToken;
import com.rallevia.android.sdk.account.ProductInfo;
import com.rallevia.android.sdk.account.bindemail.presenter.LogoutDialog;
import com.rallevia.android.sdk.account.bindemail.presenter.MessageHelper;
import com.rallevia.android.sdk.bean.QGUserBindInfo;
import com.rallevia.android.sdk.callback.FacebookLogin;
import com.rallevia.android.sdk.callback.GoogleLogin;
import com.rallevia.android.sdk.callback.LineLogin;
import com.rallevia.android.sdk.callback.ThirdPartyLoginCallback;
import com.rallevia.android.sdk.callback.VkLogin;
import com.rallevia.android.sdk.device.ValidationUtils;
import com.rallevia.android.sdk.service.QuickGameSdkService;
import com.rallevia.android.sdk.service.TrashAccountManager;
import com.rallevia.android.sdk.service.UserSession;
import com.rallevia.android.sdk.service.binder.UserCenterBinder;
import com.rallevia.android.sdk.thirdlogin.TwitterManager;
import com.rallevia.android.sdk.utils.log.QGLog;
import com.rallevia.android.sdk.view.CircleImageView;

import org.json.JSONObject;

/**
 * The account centre: the logged-in user, the bound e-mail and third-party accounts (bind and
 * unbind), the password, the migration code, logout and account deletion. It works through the
 * service's UserCenterBinder, whose answers come back as local broadcasts.
 */
public class HWAccountCenterActivity extends Activity {
    /**
     * Set in onServiceConnected and cleared on disconnect and in onDestroy. The click handlers
     * call it directly, so requests only go out once the connection has been made.
     */
    public UserCenterBinder userCenterService;
    /**
     * Holds the return value of bindService. onDestroy calls unbindService only when this is true.
     */
    public boolean serviceBound;
    public AccountReceiver receiver;
    public TextView userNameText;
    public TextView uidText;
    public TextView emailText;
    public TextView bindEmailText;
    public TextView cdkeyText;
    public EditText oldPasswordEdit;
    public EditText newPasswordEdit;
    public LinearLayout bindList;
    /**
     * Each provider is non-null only when its ProductInfo flag was on in createProviders. A null
     * provider gets no row in showAccount and no results forwarded in onActivityResult.
     */
    public FacebookLogin facebookLogin;
    public GoogleLogin googleLogin;
    public LineLogin lineLogin;
    public TwitterManager twitterManager;
    public VkLogin vkLogin;

    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Requesting user info right after connecting produces a GET_USERINFO broadcast, and
            // AccountReceiver answers it by redrawing the page.
            userCenterService = (UserCenterBinder) service;
            userCenterService.getUserInfo();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            userCenterService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hw_activity_account_center);
        CircleImageView avatar = findViewById(R.id.iv_avatar);
        avatar.setImageResource(R.drawable.hw_avatar_default);
        userNameText = findViewById(R.id.tv_user_name);
        uidText = findViewById(R.id.tv_uid);
        emailText = findViewById(R.id.tv_email);
        bindEmailText = findViewById(R.id.tv_bind_email);
        cdkeyText = findViewById(R.id.tv_cdkey);
        oldPasswordEdit = findViewById(R.id.et_old_password);
        newPasswordEdit = findViewById(R.id.et_new_password);
        bindList = findViewById(R.id.ll_bind_list);
        // bindClickListeners needs the view fields assigned above. createProviders must run before
        // showAccount, because showAccount adds rows only for providers that already exist.
        bindClickListeners();
        createProviders();

        receiver = new AccountReceiver();
        // GET_USERINFO_ERROR has no branch of its own in AccountReceiver. It falls through to the
        // last else, which shows the "error_data" extra.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.rallevia.android.sdk.GET_USERINFO");
        filter.addAction("com.rallevia.android.sdk.GET_USERINFO_ERROR");
        filter.addAction("com.rallevia.android.sdk.THIRD_LOGIN_BIND");
        filter.addAction("com.rallevia.android.sdk.THIRD_LOGIN_UNBIND");
        filter.addAction("com.rallevia.android.sdk.MODIYF_PASSWORD");
        filter.addAction("com.rallevia.android.sdk.GET_CDKEY_SUCCESS");
        filter.addAction("com.rallevia.android.sdk.GET_CDKEY_FAIL");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);

        Intent serviceIntent = new Intent(this, QuickGameSdkService.class);
        serviceIntent.setAction("com.rallevia.android.sdk.USER_CENTER_SERVICE");
        // showAccount then paints the page at once from the cached session, without waiting for
        // the service. If there is no session, it finishes the activity.
        serviceBound = bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        showAccount();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // back from the e-mail binding page
        showAccount();
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered before unbinding, so answers that arrive while the activity
        // is torn down no longer reach its views.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        if (serviceBound) {
            unbindService(serviceConnection);
            userCenterService = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back goes through close, just like the exit button, so the game's bind callback hears
        // that the user centre was left.
        close();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // No request code is checked here; every existing provider receives every result.
        if (facebookLogin != null) {
            facebookLogin.onActivityResult(requestCode, resultCode, data);
        }
        if (googleLogin != null) {
            googleLogin.onActivityResult(requestCode, resultCode, data);
        }
        if (lineLogin != null) {
            lineLogin.onActivityResult(requestCode, resultCode, data);
        }
        if (twitterManager != null) {
            twitterManager.onActivityResult(requestCode, resultCode, data);
        }
        if (vkLogin != null) {
            vkLogin.onActivityResult(requestCode, resultCode, data);
        }
    }

    public final void bindClickListeners() {
        findViewById(R.id.fl_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        bindEmailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The implicit intent is limited to this app by setPackage and carries a
                // "loginType" of "13". When the user comes back, onRestart redraws the page.
                Intent intent = new Intent("com.rallevia.android.sdk.bind");
                intent.setPackage(getPackageName());
                intent.putExtra("loginType", "13");
                startActivity(intent);
            }
        });
        findViewById(R.id.tv_change_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oldPassword = oldPasswordEdit.getText().toString();
                String newPassword = newPasswordEdit.getText().toString();
                // If either field fails ValidationUtils.isPasswordValid, only a toast appears and
                // no request is sent. The answer to a valid request comes back as MODIYF_PASSWORD.
                if (!ValidationUtils.isPasswordValid(oldPassword) || !ValidationUtils.isPasswordValid(newPassword)) {
                    MessageHelper.showToast(HWAccountCenterActivity.this, getString(R.string.hw_error_password_invalid));
                    return;
                }
                userCenterService.changePassword(oldPassword, newPassword);
            }
        });
        findViewById(R.id.tv_show_cdkey).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The migration code arrives through GET_CDKEY_SUCCESS or GET_CDKEY_FAIL and is
                // written into cdkeyText.
                userCenterService.getCdkey();
            }
        });
        findViewById(R.id.tv_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new LogoutDialog(HWAccountCenterActivity.this, false, new LogoutDialog.LogoutListener() {
                    @Override
                    public void onConfirm() {
                        // Only onConfirm acts. The activity logs out and then finishes; closing or
                        // cancelling the dialog just writes to the log.
                        QuickGameManager.getInstance().logout(HWAccountCenterActivity.this);
                        finish();
                    }

                    @Override
                    public void onClose() {
                        QGLog.d("QGAccountCenter", "logout closed");
                    }

                    @Override
                    public void onCancel() {
                        QGLog.d("QGAccountCenter", "logout cancelled");
                    }
                }).show();
            }
        });
        findViewById(R.id.tv_delete_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion is handed to TrashAccountManager, and this page finishes immediately
                // without waiting for the outcome.
                TrashAccountManager.getInstance().destroyAccount(HWAccountCenterActivity.this);
                finish();
            }
        });
    }

    /**
     * The sign-ins of the third-party accounts the product offers; a signed-in account is bound to
     * the user.
     */
    public final void createProviders() {
        // All providers share this one callback. A successful sign-in becomes a thirdLoginBind
        // request, answered with THIRD_LOGIN_BIND. Note that openType moves from last place in
        // onSuccess to third place in the call.
        ThirdPartyLoginCallback bindCallback = new ThirdPartyLoginCallback() {
            @Override
            public void onSuccess(String openId, String userName, String accessToken, String appToken, String openType) {
                userCenterService.thirdLoginBind(openId, userName, openType, accessToken, appToken);
            }

            @Override
            public void onFailed(String msg) {
                MessageHelper.showToast(HWAccountCenterActivity.this, msg);
            }
        };
        if (ProductInfo.facebookLogin) {
            facebookLogin = new FacebookLogin();
            facebookLogin.setCallback(bindCallback);
            // This provider takes its callback through setCallback and an init without a context.
            // The other providers receive the activity and the callback in init.
            facebookLogin.init();
        }
        if (ProductInfo.googleLogin) {
            googleLogin = new GoogleLogin();
            googleLogin.init(this, bindCallback);
        }
        if (ProductInfo.lineLogin) {
            lineLogin = new LineLogin();
            lineLogin.init(this, bindCallback);
        }
        if (ProductInfo.twitterLogin) {
            twitterManager = new TwitterManager();
            twitterManager.init(this, bindCallback);
        }
        if (ProductInfo.vkLogin) {
            vkLogin = new VkLogin();
            vkLogin.init(this, bindCallback);
        }
    }

    /**
     * Fills the page from the session: the user, the e-mail and one row for each third-party
     * account the product offers.
     */
    public final void showAccount() {
        AuthToken loginInfo = UserSession.getInstance().getLoginInfo();
        // Without a session or user data the page closes instead of showing an empty account. This
        // check runs on every redraw, including redraws triggered by broadcasts.
        if (loginInfo == null || loginInfo.getUserData() == null) {
            finish();
            return;
        }
        // When no bind info is stored, a new QGUserBindInfo is used so that the calls below always
        // have an object to read.
        QGUserBindInfo bindInfo = loginInfo.getBindInfo() == null ? new QGUserBindInfo() : loginInfo.getBindInfo();
        boolean guest = loginInfo.getUserData().isGuest();
        userNameText.setText(guest ? getString(R.string.hw_guest) : loginInfo.getUserData().getUserName());
        uidText.setText(getString(R.string.hw_accountCenter_uid, loginInfo.getUserData().getUid()));
        emailText.setText(bindInfo.isBindEmail() ? bindInfo.getEmailAccountName() : getString(R.string.hw_accountCenter_not_bound));
        // The bind-e-mail button is hidden once an e-mail is bound or when ProductInfo.removeEmail
        // is set. The password section, on the other hand, appears only when an e-mail is bound.
        bindEmailText.setVisibility(bindInfo.isBindEmail() || ProductInfo.removeEmail ? View.GONE : View.VISIBLE);
        findViewById(R.id.ll_change_password).setVisibility(bindInfo.isBindEmail() ? View.VISIBLE : View.GONE);
        // showAccount runs from onCreate, onRestart, GET_USERINFO and every bind change. Clearing
        // first keeps the rows from piling up.
        bindList.removeAllViews();
        if (facebookLogin != null) {
            // Each provider passes its own open-type string ("6", "8", "11", "10", "14").
            // addBindRow uses that string both in the unbind request and in the button tag.
            addBindRow("6", getString(R.string.hw_accountCenter_facebook), bindInfo.getFbAccountName(), new Runnable() {
                @Override
                public void run() {
                    facebookLogin.login(HWAccountCenterActivity.this);
                }
            });
        }
        if (googleLogin != null) {
            addBindRow("8", getString(R.string.hw_accountCenter_google), bindInfo.getGoogleAccountName(), new Runnable() {
                @Override
                public void run() {
                    googleLogin.login(HWAccountCenterActivity.this);
                }
            });
        }
        if (lineLogin != null) {
            addBindRow("11", getString(R.string.hw_accountCenter_line), bindInfo.getLineAccountName(), new Runnable() {
                @Override
                public void run() {
                    lineLogin.login(HWAccountCenterActivity.this);
                }
            });
        }
        if (twitterManager != null) {
            addBindRow("10", getString(R.string.hw_accountCenter_twitter), bindInfo.getTwitterAccountName(), new Runnable() {
                @Override
                public void run() {
                    twitterManager.login(HWAccountCenterActivity.this);
                }
            });
        }
        if (vkLogin != null) {
            addBindRow("14", getString(R.string.hw_accountCenter_vk), bindInfo.getVkAccountName(), new Runnable() {
                @Override
                public void run() {
                    vkLogin.login(HWAccountCenterActivity.this);
                }
            });
        }
    }

    /**
     * One provider's row: its bound account and a button that binds (signing in) or unbinds it.
     * The button is tagged "bind_" + the open type.
     */
    public final void addBindRow(final String openType, String providerName, final String accountName, final Runnable signIn) {
        View row = getLayoutInflater().inflate(R.layout.hw_item_bind_account, bindList, false);
        TextView nameText = row.findViewById(R.id.tv_bind_name);
        TextView button = row.findViewById(R.id.tv_bind_button);
        // A null or empty account name means the provider is unbound. For example, an accountName
        // of "" gives a label of just providerName and a bind button that runs signIn.
        final boolean bound = !TextUtils.isEmpty(accountName);
        nameText.setText(bound ? providerName + ": " + accountName : providerName);
        button.setText(bound ? R.string.hw_accountCenter_unbind : R.string.hw_accountCenter_bind);
        button.setTag("bind_" + openType);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bound flag is captured when the row is built. This holds because showAccount
                // rebuilds every row after each bind or unbind.
                if (bound) {
                    // The request sends the shown account name together with the open type. Its
                    // answer arrives as THIRD_LOGIN_UNBIND.
                    userCenterService.unBindThirdLogin(accountName, openType);
                } else {
                    signIn.run();
                }
            }
        });
        bindList.addView(row);
    }

    /**
     * Tells the game that the account's bindings changed.
     */
    public final void onBindChanged(boolean isBind) {
        // The page is redrawn from the session first; the game is then told whether the change was
        // a bind (true) or an unbind (false).
        showAccount();
        QuickGameSdkImpl.getInstance().onBindInfoChanged(isBind);
    }

    public final void close() {
        // The callback may be null when the game registered none. The activity finishes either
        // way.
        QuickGameManager.QGUserBindCallback callback = QuickGameSdkImpl.getInstance().getUserBindCallback();
        if (callback != null) {
            callback.onexitUserCenter();
        }
        finish();
    }

    /**
     * The error text of a binder's failure: its "message", or the connection error when it has
     * none.
     */
    public final String errorMessage(String data) {
        // Parses data as JSON and returns its non-empty "message". For example, {"message":"x"}
        // gives "x". A reply such as {"code":1} has no message, so optString returns "" and the
        // connection error text is used. Text that is not JSON, such as "timeout", makes the parse
        // throw, and the catch returns that text unchanged.
        try {
            String message = new JSONObject(data).optString("message");
            if (!TextUtils.isEmpty(message)) {
                return message;
            }
        } catch (Exception e) {
            return data;
        }
        return getString(R.string.qg_err_connect_service);
    }

    public class AccountReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Falls back to false when the extra is missing, so such a broadcast takes the failure
            // branch.
            boolean result = intent.getBooleanExtra("result", false);
            String data = intent.getStringExtra("data");
            String error = intent.getStringExtra("error_data");
            // GET_USERINFO ignores result and simply redraws from the session.
            if ("com.rallevia.android.sdk.GET_USERINFO".equals(action)) {
                showAccount();
            } else if ("com.rallevia.android.sdk.THIRD_LOGIN_BIND".equals(action)) {
                if (result) {
                    onBindChanged(true);
                } else {
                    MessageHelper.showAlert(HWAccountCenterActivity.this, errorMessage(data));
                }
            } else if ("com.rallevia.android.sdk.THIRD_LOGIN_UNBIND".equals(action)) {
                if (result) {
                    try {
                        // On a successful unbind, the reply's "bindInfo" object replaces the
                        // session's bind info before the redraw. If the key is missing or the JSON
                        // is malformed, a connection error alert is shown and the page stays as it
                        // was.
                        QGUserBindInfo bindInfo = QGUserBindInfo.generateFromJson(new JSONObject(data).getJSONObject("bindInfo"));
                        UserSession.getInstance().getLoginInfo().setBindInfo(bindInfo);
                        onBindChanged(false);
                    } catch (Exception e) {
                        MessageHelper.showAlert(HWAccountCenterActivity.this, getString(R.string.qg_err_connect_service));
                    }
                } else {
                    MessageHelper.showAlert(HWAccountCenterActivity.this, errorMessage(data));
                }
            } else if ("com.rallevia.android.sdk.MODIYF_PASSWORD".equals(action)) {
                if (result) {
                    // the new password ended the other logins: keep the token it came with
                    UserSession.getInstance().getLoginInfo().setAuthToken(data);
                    // The stored account is loaded, given the same token and saved, so the account
                    // kept on the device matches the session.
                    AccountStore.attach(HWAccountCenterActivity.this).load().setLoginToken(data);
                    AccountStore.attach(HWAccountCenterActivity.this).save();
                    // The fields are cleared only on success, so a failed attempt keeps what the
                    // user typed.
                    oldPasswordEdit.setText("");
                    newPasswordEdit.setText("");
                    MessageHelper.showToast(HWAccountCenterActivity.this, getString(R.string.hw_accountCenter_password_changed));
                } else {
                    // A failed password change shows the "error_data" extra, unlike bind failures,
                    // which read "data" through errorMessage.
                    MessageHelper.showAlert(HWAccountCenterActivity.this, error);
                }
            } else if ("com.rallevia.android.sdk.GET_CDKEY_SUCCESS".equals(action)) {
                try {
                    // A reply without a "cdkey" key throws, and the catch shows the connection
                    // error instead.
                    cdkeyText.setText(new JSONObject(data).getString("cdkey"));
                } catch (Exception e) {
                    MessageHelper.showAlert(HWAccountCenterActivity.this, getString(R.string.qg_err_connect_service));
                }
            } else if ("com.rallevia.android.sdk.GET_CDKEY_FAIL".equals(action)) {
                // When "data" is null, the "error_data" extra is shown; otherwise errorMessage
                // extracts the text from "data".
                MessageHelper.showAlert(HWAccountCenterActivity.this, data == null ? error : errorMessage(data));
            } else {
                // Of the registered actions, only GET_USERINFO_ERROR reaches this branch.
                MessageHelper.showAlert(HWAccountCenterActivity.this, error);
            }
        }
    }
}
