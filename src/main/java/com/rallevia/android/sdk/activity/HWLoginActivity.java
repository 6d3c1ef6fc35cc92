/*
 * Runs the SDK's login screens: onCreate binds the account service when a network is connected,
 * and once it connects handleLoginIntent reads the launching intent to show a login page, a
 * saved-account prompt, a silent token or guest login, or the bind page. Results come back as
 * local broadcasts, which LoginReceiver turns into Messages (what = action code, arg1 = 1 result,
 * 2 error, 3 data, obj = text) and sends to mainHandler, whose handleMessage switches pages, shows
 * alerts or calls onLoginSuccess. Pages are cached in fields and wired to callbacks that call
 * accountService directly, so they rely on the service being connected. Login success goes through
 * handleLoginType or checkGuestByisQuest to enterGame, which reports state code 1 to the SDK
 * singleton and finishes; bind mode instead toasts and finishes.
 */
package com.rallevia.android.sdk.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.rallevia.android.sdk.QuickGameSdkImpl;
import com.rallevia.android.sdk.R;
import com.rallevia.android.sdk.account.AccountStore;
import com.rallevia.android.sdk.account.ProductInfo;
import com.rallevia.android.sdk.account.SavedAccounts;
import com.rallevia.android.sdk.account.bindemail.BindEmailFragment;
import com.rallevia.android.sdk.account.bindemail.EmailLoginJapanFragment;
import com.rallevia.android.sdk.account.bindemail.ForgotPasswordFragment;
import com.rallevia.android.sdk.account.bindemail.GameTipsFragment;
import com.rallevia.android.sdk.account.bindemail.LoginFragmentJapan;
import com.rallevia.android.sdk.account.bindemail.LoginSuccessDialog;
import com.rallevia.android.sdk.account.bindemail.QuickLoginFragment;
import com.rallevia.android.sdk.account.bindemail.RegisterFragment;
import com.rallevia.android.sdk.account.bindemail.ResetPasswordFragment;
import com.rallevia.android.sdk.account.bindemail.ResetPasswordSendCodeFragment;
import com.rallevia.android.sdk.account.bindemail.SendCodeFragment;
import com.rallevia.android.sdk.account.bindemail.WaitingDialog;
import com.rallevia.android.sdk.account.bindemail.presenter.MessageHelper;
import com.rallevia.android.sdk.api.ApiEndpoints;
import com.rallevia.android.sdk.api.RequestBuilder;
import com.rallevia.android.sdk.bean.QGUserData;
import com.rallevia.android.sdk.callback.GoogleLoginHelper;
import com.rallevia.android.sdk.config.LoginModeConfig;
import com.rallevia.android.sdk.device.PrefStore;
import com.rallevia.android.sdk.device.ValidationUtils;
import com.rallevia.android.sdk.model.QGUserHolder;
import com.rallevia.android.sdk.service.QuickGameSdkService;
import com.rallevia.android.sdk.service.UserSession;
import com.rallevia.android.sdk.service.binder.AccountBinder;
import com.rallevia.android.sdk.tracking.LoginTracker;
import com.rallevia.android.sdk.web.Announcement;
import com.rallevia.android.sdk.web.BaseFragment;
import com.rallevia.android.sdk.web.DownloadUpdateFragment;
import com.rallevia.android.sdk.web.MessageDialogFragment;
import com.rallevia.android.sdk.web.ResultDialogFragment;
import com.rallevia.android.sdk.web.WebFragment;

import org.json.JSONObject;

public class HWLoginActivity extends FragmentActivity implements Handler.Callback, WaitingDialog.WaitingBackListener{

	/**
	 * Page last passed to switchFragment or setCurrentFragment; the back key, onActivityResult and
	 * many handleMessage error branches act on it, and it is set to null before the activity
	 * finishes.
	 */
	public BaseFragment currentFragment;
	/**
	 * Set in onServiceConnected and cleared on disconnect or in onDestroy; page callbacks call it
	 * without a null check.
	 */
	public AccountBinder accountService;
	public LoginReceiver loginReceiver;
	/**
	 * Built with this activity as its Handler.Callback, so every Message sent here is handled by
	 * handleMessage on the thread that created the activity.
	 */
	public Handler mainHandler = new Handler(this);
	public Handler uiHandler = new Handler();
	/**
	 * Only the dialog from the latest showLoading call is held here; both dismiss methods close it
	 * and set the field back to null.
	 */
	public WaitingDialog loadingDialog;
	/**
	 * Saved-account dialog from showSavedAccountDialog; onStop and the auto-login failure branches
	 * close it, and handleLoginType writes the user name into it when it exists.
	 */
	public MessageDialogFragment tipDialog;
	public FragmentManager fragmentManager;

	/**
	 * Page fields are filled lazily by the obtain methods, which attach their listeners once and
	 * return the same instance on later calls.
	 */
	public QuickLoginFragment quickLoginFragment;
	public RegisterFragment registerFragment;
	public LoginFragmentJapan japanLoginFragment;
	public ForgotPasswordFragment forgotPasswordFragment;
	public ResetPasswordFragment resetPasswordFragment;
	public EmailLoginJapanFragment accountLoginFragment;
	public GameTipsFragment bindGuideFragment;
	public ResetPasswordSendCodeFragment resetCodeFragment;
	/**
	 * True when the SDK's notice node equals 2; enterGame consumes it once and opens the NOTICE
	 * web page before finishing.
	 */
	public boolean showNotice = false;
	// 是否为游客登录
	public boolean isGuestLogin = false;
	// 是否无界面登录
	public boolean noViewMode = false;
	/**
	 * Static labels are overwritten with localized strings in each onCreate, so their values are
	 * shared by all instances.
	 */
	public  static String userLabel = "User";
	public  static String shareLabel = "Share";
	public  static String redeemLabel = "Redeem";
	/**
	 * From the intent's loginType extra; a non-empty value makes a failed login report state 3 and
	 * finish instead of showing an alert.
	 */
	public String loginType = "";

	// 是否从注册页申请的验证码
	public boolean autoRegister = false;
	/**
	 * Set only by the bind action in handleLoginIntent; it makes onLoginSuccess toast and finish
	 * and makes checkGuestBind open the bind page.
	 */
	public boolean isBindMode = false;
	/**
	 * Holds the result of bindService, so onDestroy unbinds only when a bind was actually
	 * requested and accepted.
	 */
	public boolean serviceBound = false;

	/**
	 * Window setup comes first, then the receiver, so it is registered before the service is bound
	 * and before any request goes through it. The download-update route returns before binding,
	 * leaving accountService null. With no connection an alert is shown whose button finishes the
	 * activity, while the announcement check and agreement fetch below still run.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qg_activity_main);
		// The layout can draw under the status bar and, on API 28+, the notch.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		WindowManager.LayoutParams attributes = getWindow().getAttributes();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
		}
		getWindow().setAttributes(attributes);
		// These reads refresh the static labels from the current locale's resources on each
		// creation.
		userLabel = getString(R.string.hw_floating_user);
		shareLabel = getString(R.string.hw_floating_share);
		redeemLabel = getString(R.string.redeem_code);
		getString(R.string.official_recharge);
		Log.d("QGHWLoginActivity", "user_ce nter=" + userLabel);
		Log.d("QGHWLoginActivity", "user_center=" + shareLabel);
		Log.d("QGHWLoginActivity", "user_center=" + redeemLabel);
		showNotice = QuickGameSdkImpl.noticeShowNode == 2;
		registerLoginReceiver();
		fragmentManager = getSupportFragmentManager();

		Intent intent = getIntent();
		// Taken only when the intent action is the download-update one and the stored download URL
		// contains the store host; onKeyDown then swallows back while this page is shown.
		if (intent != null && "com.rallevia.android.sdk.download_update".equals(intent.getAction())
				&& UserSession.getInstance().getUserInfo().getVersionInfo().getDownloadUrl().contains("play.google.com")) {
			switchFragment(DownloadUpdateFragment.newInstance());
			return;
		}

		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no active network, so it is checked
		// before isConnected.
		if (connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected()) {
			// 服务绑定
			Intent serviceIntent = new Intent(this, QuickGameSdkService.class);
			serviceIntent.setAction("com.rallevia.android.sdk.ACCOUNT_SERVICE");
			// BIND_AUTO_CREATE starts the service if needed; page selection waits for
			// onServiceConnected, which calls handleLoginIntent.
			serviceBound = bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.hw_network_dialog_title));
			builder.setMessage(getString(R.string.hw_network_dialog_message));
			builder.setPositiveButton(getString(R.string.hw_network_dialog_ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					currentFragment = null;
					finish();
				}
			});
			builder.show();
		}

		// When server info is set and the stored ShowAnnouncement flag is true, the announcement
		// page is shown and the agreement fetch below is skipped.
		if (ProductInfo.serverInfoFlag == 1) {
			Log.d("QGHWLoginActivity", "serverInfo has set.");
			if (Announcement.readFlag(this, "ShowAnnouncement", false)) {
				Log.d("QGHWLoginActivity", "local server boolean is true");
				switchFragment(Announcement.newInstance());
				return;
			}
		}
		// An empty unit makes fetchAgreements only store the agreement and privacy URLs without
		// opening a page.
		if (TextUtils.isEmpty(QuickGameSdkImpl.agreementUrl)) {
			fetchAgreements("");
		}
	}

	@Override
	public void onDestroy() {
		try {
			// The binding is released whether or not the service connected or has since
			// disconnected; any unbind failure is only logged.
			if (serviceBound) {
				unbindService(serviceConnection);
				accountService = null;
			}
		} catch (Exception e) {
			Log.w("quickgame", "main act stop", e);
		}
		// The receiver is removed after unbinding, so no broadcast is handled for a destroyed
		// activity.
		unregisterLoginReceiver();
		super.onDestroy();
	}

	/**
	 * dismissAllowingStateLoss is used because the instance state may already be saved when onStop
	 * runs, where a plain dismiss would throw.
	 */
	@Override
	public void onStop() {
		if (tipDialog != null && tipDialog.getDialog() != null
				&& tipDialog.getDialog().isShowing()) {
			tipDialog.dismissAllowingStateLoss();
		}
		if (loadingDialog != null && loadingDialog.getDialog() != null
				&& loadingDialog.getDialog().isShowing()) {
			loadingDialog.dismissAllowingStateLoss();
		}
		super.onStop();
	}

	/**
	 * Results go only to currentFragment; if it was cleared or replaced, the page that started the
	 * request never sees the result.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (currentFragment != null) {
			currentFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Back is resolved in order: the download page swallows it, then the page's own onBackPressed
	 * may consume it, then with at most one back-stack entry the activity finishes without sending
	 * a login result. Example: quick login then register gives two entries, so default handling
	 * runs; only quick login gives one, so the activity finishes.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			BaseFragment fragment = currentFragment;
			if (fragment instanceof DownloadUpdateFragment) {
				return true;
			}
			if (fragment != null && fragment.onBackPressed()) {
				return true;
			}
			if (fragmentManager.getBackStackEntryCount() <= 1) {
				currentFragment = null;
				Log.d(HWLoginActivity.class.getName(), "login page finished");
				finish();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Reconnection after a disconnect calls onServiceConnected again, which reruns
	 * handleLoginIntent; the login-action branch only picks a page while currentFragment is still
	 * null.
	 */
	public ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			accountService = (AccountBinder)service;
			onServiceReady(HWLoginActivity.this);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			accountService = null;
		}
	};

	/**
	 * These static accessors forward to instance members; the inner callbacks in this file call
	 * them with HWLoginActivity.this.
	 */
	public static void onServiceReady(HWLoginActivity activity) {
		activity.handleLoginIntent();
	}

	public static RegisterFragment getRegisterFragment(HWLoginActivity activity) {
		return activity.registerFragment;
	}

	public static ResetPasswordFragment getResetPasswordFragment(HWLoginActivity activity) {
		return activity.resetPasswordFragment;
	}

	public static void runGuestCheck(HWLoginActivity activity) {
		activity.checkGuestByisQuest();
	}

	public static QuickLoginFragment getQuickLoginFragment(HWLoginActivity act) {
		return act.quickLoginFragment;
	}

	public static EmailLoginJapanFragment getAccountLoginFragment(HWLoginActivity activity) {
		return activity.accountLoginFragment;
	}

	public static boolean isAutoRegister(HWLoginActivity activity) {
		return activity.autoRegister;
	}

	public static void runGuestBindCheck(HWLoginActivity activity) {
		activity.checkGuestBind();
	}

	/**
	 * The setters return the value they store so callers can use the assignment inline.
	 */
	public static RegisterFragment setRegisterFragment(HWLoginActivity activity, RegisterFragment fragment) {
		activity.registerFragment = fragment;
		return fragment;
	}

	public static ResetPasswordFragment setResetPasswordFragment(HWLoginActivity activity, ResetPasswordFragment fragment) {
		activity.resetPasswordFragment = fragment;
		return fragment;
	}

	public static void parseServiceMessage(HWLoginActivity activity, Message msg, Bundle data) {
		activity.parseServiceMessage(msg, data);
	}

	public static void openWebView(HWLoginActivity activity,String unit) {
		activity.fetchAgreements(unit);
	}

	public static boolean setAutoRegister(HWLoginActivity activity, boolean value) {
		activity.autoRegister = value;
		return value;
	}

	/**
	 * In bind mode the bind change is reported and the activity closes. Otherwise the login type
	 * is read from AccountStore, not from the message, and picks the name for the success dialog:
	 * types 12, 13, 15 and 16 use the stored user name, 14 and 17 the guest label, and any other
	 * type passes null. Example: type 14 gives the guest label and handleLoginType then runs the
	 * guest check. Without login info, state 3 is reported and the activity stays open.
	 */
	public void onLoginSuccess() {
		if (isBindMode) {
			MessageHelper.showToast(this, getString(R.string.sdk_bind_success));
			QuickGameSdkImpl.getInstance().onBindInfoChanged(true);
			finish();
			return;
		}
		Log.d("QGHWLoginActivity", "loginRole");
		if (UserSession.getInstance().getLoginInfo() != null
				&& UserSession.getInstance().getLoginInfo().getUserData() != null) {
			int lastLoginType = AccountStore.attach(this).load().getLoginType();
			QGUserData userData = UserSession.getInstance().getLoginInfo().getUserData();
			String userName = null;
			Log.d("QGHWLoginActivity", "lastLoginType " + lastLoginType);
			switch (lastLoginType) {
				case 12:
				case 13:
				case 15:
				case 16:
					userName = userData.getUserName();
					break;
				case 14:
				case 17:
					userName = getString(R.string.hw_guest);
					break;
				default:
					break;
			}
			handleLoginType(userName, lastLoginType);
		} else {
			QGUserHolder holder = new QGUserHolder();
			holder.setStateCode(3);
			QuickGameSdkImpl.getInstance().onLoginResult(holder);
			Log.e("QGHWLoginActivity", "token is null");
		}
	}

	/**
	 * Called only once the service is connected, so accountService is set here. The noView and
	 * loginType extras and isBindMode are reset on each call. Autologin defaults to true when the
	 * extra is absent. An action other than the three handled here leaves the content area empty.
	 */
	public final void handleLoginIntent() {
		Intent intent = getIntent();
		String action = intent.getAction();
		noViewMode = intent.getBooleanExtra("noView", false);
		loginType = intent.getStringExtra("loginType");
		isBindMode = false;
		if ("com.rallevia.android.sdk.ACTION_LOGIN".equals(action)) {
			isGuestLogin = false;
			if (currentFragment == null) {
				if (intent.getBooleanExtra("autologin", true)) {
					// A saved account with both a non-empty account and token gets the
					// confirmation dialog; otherwise the normal login page is shown.
					SavedAccounts account = accountService.getSavedAccounts();
					if (account != null) {
						String loginAccount = account.getLoginAccount();
						String loginToken = account.getLoginToken();
						if (!TextUtils.isEmpty(loginAccount) && !TextUtils.isEmpty(loginToken)) {
							showSavedAccountDialog(loginAccount, loginToken, account.getLoginType());
							return;
						}
					}
					switchFragment(selectLoginFragment());
				} else {
					switchFragment(selectLoginFragment());
				}
			}
		}
		// This action marks the login as guest, so checkGuestByisQuest later enters the game
		// directly. A saved token logs in without any page; without one a guest account is
		// requested behind the loading dialog.
		if ("com.rallevia.android.sdk.ACTION_AUTO_REGISTER_AND_LOGIN".equals(action)) {
			Log.d("QGHWLoginActivity", "\u6e38\u5ba2\u6a21\u5f0f");
			isGuestLogin = true;
			if (intent.getBooleanExtra("autologin", true)) {
				SavedAccounts account = accountService.getSavedAccounts();
				if (account != null) {
					String loginAccount = account.getLoginAccount();
					String loginToken = account.getLoginToken();
					if (!TextUtils.isEmpty(loginAccount) && !TextUtils.isEmpty(loginToken)) {
						accountService.autoLoginWithoutView(loginToken);
						return;
					}
				}
				Log.d("QGHWLoginActivity", "\u6e38\u5ba2\u767b\u5f55");
				showLoading(getString(R.string.hw_msg_login));
				accountService.loginAsGuest();
			} else {
				switchFragment(selectLoginFragment());
			}
		} else if ("com.rallevia.android.sdk.bind".equals(action)) {
			Log.d("QGHWLoginActivity", "\u6e38\u5ba2\u6a21\u5f0f");
			isBindMode = true;
			switchFragment(createBindFragment());
		}
	}

	/**
	 * 解析service各种message
	 */
	public final void parseServiceMessage(Message msg, Bundle data) {
		if(data == null)
			return;
		Log.d("QGHWLoginActivity","data="+data.toString());
		if(data.containsKey("result"))
			msg.arg1 = 1;
		if(data.containsKey("error_data")){
			msg.arg1 = 2;
			String erData = data.getString("error_data");
			try {
				JSONObject json = new JSONObject(erData);
				if (json.has("message"))
					msg.obj = json.getString("message");
			} catch (Exception e) {
				msg.obj = erData;
			}
			if (msg.obj == null)
				msg.obj = getString(R.string.qg_err_connect_service);
		}
		if(data.containsKey("data")){
			msg.arg1 = 3;
			msg.obj = data.getString("data");
		}
	}

	/**
	 * Registration happens only once per activity; the receiver listens through
	 * LocalBroadcastManager, so only broadcasts sent inside this process reach it. PHONE_VERIFY,
	 * GUEST_REGIST and GUEST_REGIST_PHONE are registered but get no code in LoginReceiver, so they
	 * end in its error branch.
	 */
	public final void registerLoginReceiver() {
		if (loginReceiver == null) {
			loginReceiver = new LoginReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.rallevia.android.sdk.LOGIN");
			filter.addAction("com.rallevia.android.sdk.ACCOUNT_REGIST");
			filter.addAction("com.rallevia.android.sdk.USER_AGREEMENT");
			filter.addAction("com.rallevia.android.sdk.ACTIVE_INFO");
			filter.addAction("com.rallevia.android.sdk.AUTO_LOGIN");
			filter.addAction("com.rallevia.android.sdk.AUTO_LOGIN_WITHOUT_VIEW");
			filter.addAction("com.rallevia.android.sdk.PHONE_VERIFY");
			filter.addAction("com.rallevia.android.sdk.RESET_PASSWORD");
			filter.addAction("com.rallevia.android.sdk.VERIFY_ACTIVE_CODE");
			filter.addAction("com.rallevia.android.sdk.LOGIN_RAND");
			filter.addAction("com.rallevia.android.sdk.GUEST_REGIST");
			filter.addAction("com.rallevia.android.sdk.GUEST_REGIST_PHONE");
			filter.addAction("com.rallevia.android.sdk.PHONE_BIND_FORM_NOTICE");
			filter.addAction("com.rallevia.android.sdk.GUEST_REGIST_EMAIL");
			filter.addAction("com.rallevia.android.sdk.EMAIL_VERIFY");
			filter.addAction("com.rallevia.android.sdk.CHECK_REG_VISITOR");
			// 本地广播注册
			LocalBroadcastManager.getInstance(this).registerReceiver(loginReceiver, filter);
		}
	}

	/**
	 * The field is nulled so a later registerLoginReceiver call can register again.
	 */
	public final void unregisterLoginReceiver() {
		if (loginReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(loginReceiver);
			loginReceiver = null;
		}
	}

	/**
	 * Each action is mapped to a message code for handleMessage; a code of 0 means the action got
	 * no mapping. The message is filled from the broadcast extras and sent to mainHandler, so the
	 * UI work runs after onReceive returns.
	 */
	public class LoginReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(TextUtils.isEmpty(action))
				return;

			// obtainMessage targets mainHandler and starts with what, arg1 and obj at their empty
			// values.
			Message msg = mainHandler.obtainMessage();
			if("com.rallevia.android.sdk.LOGIN".equals(action))
				msg.what = 1;
			if("com.rallevia.android.sdk.ACCOUNT_REGIST".equals(action))
				msg.what = 3;
			if("com.rallevia.android.sdk.USER_AGREEMENT".equals(action))
				msg.what = 6;
			if("com.rallevia.android.sdk.ACTIVE_INFO".equals(action))
				msg.what = 11;
			if ("com.rallevia.android.sdk.AUTO_LOGIN".equals(action))
				msg.what = 5;
			if ("com.rallevia.android.sdk.AUTO_LOGIN_WITHOUT_VIEW".equals(action))
				msg.what = 18;
			if("com.rallevia.android.sdk.EMAIL_VERIFY".equals(action))
				msg.what = 15;
			if ("com.rallevia.android.sdk.RESET_PASSWORD".equals(action))
				msg.what = 4;
			if("com.rallevia.android.sdk.LOGIN_RAND".endsWith(action))
				msg.what = 7;
			if("com.rallevia.android.sdk.VERIFY_ACTIVE_CODE".equals(action))
				msg.what = 17;
			if("com.rallevia.android.sdk.GUEST_REGIST_EMAIL".equals(action))
				msg.what = 16;
			if("com.rallevia.android.sdk.PHONE_BIND_FORM_NOTICE".equals(action))
				msg.what = 12;
			if("com.rallevia.android.sdk.CHECK_REG_VISITOR".endsWith(action)) {
				Log.d("QGHWLoginActivity","REQUEST_CHECK_REG_VISITOR");
				msg.what = 19;
			}

			if(msg.what != 0){
				// 解析数据
				parseServiceMessage(HWLoginActivity.this, msg, intent.getExtras());
				// 发送更新UI
				mainHandler.sendMessage(msg);
			} else {
				// Actions without a code show the generic connect-service error on the current
				// page.
				currentFragment.showError(getString(R.string.qg_err_connect_service));
			}
		}
	}

	/**
	 * Records the shown page without a transaction; the exit callbacks use it after popBackStack,
	 * which does not pass through switchFragment.
	 */
	public void setCurrentFragment(BaseFragment fragment)
	{
		currentFragment = fragment;
	}

	/**
	 * The codes are those set in LoginReceiver and arg1 is set by parseServiceMessage; every
	 * branch returns true, so the message always counts as handled.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// 登录认证
		case 1:
			if (msg.arg1 == 1) {
				Log.e("QGHWLoginActivity", "登录认证成功vkvkvkkvkv");
				// 登录成功，返回游戏，保存登录信息
				onLoginSuccess();
			} else if (msg.arg1 == 2) {

				Log.e("QGHWLoginActivity", "登录认证失败vkvkvkkvkv");
				// 登录失败
				dismissLoadingDelayed();
				String errMsg = (String) msg.obj;
				// 没有提供错误信息就显示网络错误
				if (TextUtils.isEmpty(errMsg))
					errMsg = getString(R.string.qg_err_connect_service);

				// A non-empty loginType extra sends failure back to the game and closes the
				// activity instead of leaving the user on the page.
				if (!TextUtils.isEmpty(loginType ) ){
					// 回调返回给游戏
					QGUserHolder holder = new QGUserHolder();
					holder.setStateCode(3);
					QuickGameSdkImpl.getInstance().onLoginResult(holder);
					finish();
				}else {
					MessageHelper.showAlert(this, errMsg);
				}

			}
			// These run for every login message, whatever its arg1, so the cached login buttons
			// become usable again after success or failure.
			if (quickLoginFragment != null){
				quickLoginFragment.setLoginEnabled(true);
			}
			if (accountLoginFragment != null){
				accountLoginFragment.setLoginClickable(true);
			}
			break;
		// 账号注册
		case 3:
			if (msg.arg1 == 1) {
				onLoginSuccess();
			} else if (msg.arg1 == 2) {
				dismissLoadingDelayed();
				String error = (String) msg.obj;
				if(TextUtils.isEmpty(error))
					error = getString(R.string.qg_err_connect_service);
				// With no page yet, the register page is shown first so the alert has a page
				// beneath it.
				if(currentFragment == null)
					switchFragment(obtainRegisterFragment());
				MessageHelper.showAlert(this, error);
			}
			break;
		// 重置密码
		case 4:
			dismissLoadingDelayed();
			if (msg.arg1 == 1) {
				onLoginSuccess();
			} else if (msg.arg1 == 2) {
				currentFragment.showError((String)msg.obj);
			}
			break;
		// 自动登录
		case 5:
			// On failure the saved-account dialog is closed and the login page shown before the
			// alert. Any exception falls back to the register page when no page exists, then shows
			// the generic error on the current page.
			dismissLoadingDelayed();
			try {
				if (msg.arg1 == 1){
					onLoginSuccess();
				}else if (msg.arg1 == 2){
					if (tipDialog != null && tipDialog.getDialog() != null
							&& tipDialog.getDialog().isShowing()) {
						tipDialog.dismissAllowingStateLoss();
					}
					String error = (String)msg.obj;
					switchFragment(selectLoginFragment());
					MessageHelper.showAlert(HWLoginActivity.this, error);
				}
			} catch (Exception e) {
				e.printStackTrace();
				if(currentFragment == null)
					switchFragment(obtainRegisterFragment());
				currentFragment.showError(getString(R.string.qg_err_connect_service));
			}
			break;
		// 获取用户协议
		case 6:
			dismissLoadingDelayed();
			if (msg.arg1 == 2) {
				String error = (String)msg.obj;
				if(TextUtils.isEmpty(error))
					error = getString(R.string.qg_err_connect_service);
				currentFragment.showError(error);
			} else if (msg.arg1 == 3) {
				String data = (String)msg.obj;
				// Agreement text is loaded only when the current page is a WebFragment; on any
				// other page the data is ignored.
				if (currentFragment instanceof WebFragment){
					((WebFragment)currentFragment).loadData(data);
				}
			}
			break;
		// 手机登录
		case 7:
			dismissLoadingDelayed();
			if (msg.arg1 == 1) {
				onLoginSuccess();
			} else if (msg.arg1 == 2) {
				String error = (String)msg.obj;
				if(TextUtils.isEmpty(error))
					error = getString(R.string.qg_err_connect_service);
				if(currentFragment == null)
					switchFragment(selectLoginFragment());
				MessageHelper.showAlert(this, error);
			}
			break;
		// 激活信息
		case 11:
			dismissLoadingDelayed();
			if (msg.arg1 == 2) {
				String error = (String)msg.obj;
				if(TextUtils.isEmpty(error))
					error = getString(R.string.qg_err_connect_service);
				currentFragment.showError(error);
			} else if (msg.arg1 == 3) {
				String data = (String)msg.obj;
				if (currentFragment instanceof WebFragment){
					((WebFragment)currentFragment).loadData(data);
				}
			}
			break;
		// Entering the game does not depend on arg1 for this code.
		case 12:
			enterGame();
			break;
		// 发送邮箱验证码
		case 15:
			dismissLoadingDelayed();
			try{
				// The obj is expected to be JSON with sms_type, result and email; missing keys
				// throw and end in the catch's generic error. sms_type 2 is the guest
				// email-binding code, 1 the register code and 4 the reset code, matching the
				// values passed to sendEmailVerifyCode.
				JSONObject json = new JSONObject((String)msg.obj);
				int smsType = json.getInt("sms_type");
				boolean result = json.getBoolean("result");
				final String email = json.getString("email");
				// Code 2 is the guest email-binding code. On the BindEmailFragment this is a
				// resend: the email is saved and a confirmation shown. From the send-code page,
				// the confirmation's button opens a new BindEmailFragment filled with that email.
				// Returning here ends the message the same way as a break.
				if (smsType == 2){
					if (currentFragment instanceof BindEmailFragment){
						if(!result){
							String error = json.getString("error");
							currentFragment.showError(error);
						} else {
							//保存用户
							PrefStore phoneStore = new PrefStore(this, "phone_login");
							// The email is stored under phone_account in the phone_login store
							// between beginEdit and commit.
							phoneStore.beginEdit();
							phoneStore.putString("phone_account", email);
							phoneStore.commit();
							ResultDialogFragment.newInstance().show(fragmentManager, getString(R.string.hw_msg_send_code_successful));
						}
					}else if(result){
						// 游客已发送
						dismissLoadingDialog();
						ResultDialogFragment dialogFragment = ResultDialogFragment.newInstance();
						dialogFragment.setListener(new ResultDialogFragment.ResultCallback() {
							@Override
							public void onConfirm() {
								BindEmailFragment bindEmailPage = createEmailRegisterFragment();
								//设置邮箱
								bindEmailPage.setEmail(email);
								switchFragment(bindEmailPage);
							}
						});
						dialogFragment.show(fragmentManager, getString(R.string.hw_msg_send_code_successful));
					}else {
						String error = json.getString("error");
						if(TextUtils.isEmpty(error)){
							error  = "error";
						}
						currentFragment.showError(error);
					}
					return true;
				}
				// Codes 1 and 4 share this path. When the register or reset page is already shown
				// the request was a resend, so only the confirmation appears; from other pages the
				// confirmation leads on to one of those two pages. Any other sms_type falls
				// through to the break, leaving only the loading dismissal.
				if (smsType == 1 || smsType == 4){
					if(currentFragment instanceof ResetPasswordFragment || currentFragment instanceof RegisterFragment){
						if(!result){
							String error = json.getString("error");
							currentFragment.showError(error);
						} else {
							//保存用户
							PrefStore phoneStore = new PrefStore(this, "phone_login");
							phoneStore.beginEdit();
							phoneStore.putString("phone_account", email);
							phoneStore.commit();
							ResultDialogFragment.newInstance().show(fragmentManager, getString(R.string.hw_msg_send_code_successful));
						}
					}else if(result){
						dismissLoadingDialog();
						ResultDialogFragment dialogFragment = ResultDialogFragment.newInstance();
						dialogFragment.setListener(new ResultDialogFragment.ResultCallback() {
							@Override
							public void onConfirm() {
								// autoRegister is set by RegisterFragment.onSendCode and cleared
								// by the reset page's code request; it picks whether the confirmed
								// code leads to registration or to password reset.
								if (isAutoRegister(HWLoginActivity.this)){
									//注册
									setRegisterFragment(HWLoginActivity.this, (RegisterFragment) obtainRegisterFragment());
									//设置邮箱
									getRegisterFragment(HWLoginActivity.this).setEmail(email);
									switchFragment(getRegisterFragment(HWLoginActivity.this));
								}else {
									// 重置密码
									setResetPasswordFragment(HWLoginActivity.this, (ResetPasswordFragment) obtainResetPasswordFragment());
									//设置邮箱
									getResetPasswordFragment(HWLoginActivity.this).setEmail(email);
									switchFragment(getResetPasswordFragment(HWLoginActivity.this));
								}
							}
						});
						dialogFragment.show(fragmentManager, getString(R.string.hw_msg_send_code_successful));
					}else {
						String error = json.getString("error");
						if(TextUtils.isEmpty(error)){
							error  = "error";
						}
						currentFragment.showError(error);
					}
					return true;
				}
			}catch (Exception e) {
				e.printStackTrace();
				currentFragment.showError(getString(R.string.qg_err_connect_service));
			}
			break;
		// 游客注册邮箱
		case 16:
			// Success goes through onLoginSuccess, which in bind mode toasts, reports the bind
			// change and finishes.
			if (msg.arg1 == 1) {
				onLoginSuccess();
			} else if (msg.arg1 == 2) {
				dismissLoadingDelayed();
				String error = (String) msg.obj;
				if(TextUtils.isEmpty(error))
					error = getString(R.string.qg_err_connect_service);
				if(currentFragment == null)
					switchFragment(createEmailCodeFragment());
				MessageHelper.showAlert(this, error);
			}
			break;
		// 无界面自动登录
		case 18:
			// In no-view mode a failed token login falls back to a guest login; otherwise the
			// saved-account dialog closes, the login page opens and the error is shown.
			try {
				if (msg.arg1 == 1){
					onLoginSuccess();
				}else if (msg.arg1 == 2){
					//回到登录界面或游客登录
					if(noViewMode){
						showLoading(getString(R.string.hw_msg_login));
						accountService.loginAsGuest();
					}else {
						if (tipDialog != null && tipDialog.getDialog() != null
								&& tipDialog.getDialog().isShowing()) {
							tipDialog.dismissAllowingStateLoss();
						}
						String error = (String)msg.obj;
						switchFragment(selectLoginFragment());
						MessageHelper.showAlert(HWLoginActivity.this, error);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				if(currentFragment == null)
					switchFragment(obtainRegisterFragment());
				currentFragment.showError(getString(R.string.qg_err_connect_service));
			}
			break;
		// Only data replies (arg1 3) are read. When isReged is 1 the user must confirm in a dialog
		// whose CdKeyOk button logs in with the code and whose CdKeyCancel button does nothing;
		// any other value logs in directly. A reply without isReged does nothing.
		case 19:
			Log.d("QGHWLoginActivity", "MSG_CHECK_REG_VISITOR");
			if (msg.arg1 == 3){
				try {
					JSONObject jsonObject = new JSONObject((String)msg.obj);
					Log.d("QGHWLoginActivity", "MSG_CHECK_REG_VISITOR data=="+jsonObject.toString());
					if (jsonObject.has("isReged")) {
						int isReged = jsonObject.getInt("isReged");
						final String cdcode = jsonObject.getString("cdkey");
						Log.d("QGHWLoginActivity", "MSG_CHECK_REG_VISITOR cdkey=="+cdcode);
						if (1 == isReged) {
							AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialog);
							builder.setMessage("使用迁移码会覆盖游客账号信息,确定继续吗？");
							builder.setPositiveButton(R.string.hw_login_CdKeyCancel,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											return;
										}
									});
							builder.setNeutralButton(R.string.hw_login_CdKeyOk,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialogInterface, int i) {
											accountService.loginByCdkey(cdcode);
										}
									});
							final AlertDialog dialog = builder.create();
							// Touches outside the dialog do not close it, so the user has to pick
							// a button.
							dialog.setCanceledOnTouchOutside(false);
							dialog.show();
						}else {
							accountService.loginByCdkey(cdcode);
						}
					}
				}catch (Exception e){
					e.printStackTrace();
				}
			}
			break;
		}
		return true;
	}

	/**
	 * 处理登录结果
	 */
	public final void handleLoginType(String userName, int loginStatus) {
		dismissLoadingDelayed();
		switch (loginStatus) {
			case 14: // 游客
				checkGuestByisQuest();
				return;
			case 11:
			case 15:
			case 16:
			case 17:
				break;
			default:
				QGUserData userData  = UserSession.getInstance().getLoginInfo().getUserData();
				if (userData.getIsTrash() == 1){
					Log.d("QGHWLoginActivity","账号是注销状态,不显示登录成功提示框");
					enterGame();
					return;
				}
				dismissLoadingDialog();
				LoginSuccessDialog dialog = LoginSuccessDialog.newInstance(Integer.valueOf(loginStatus), userName);
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialogInterface) {
						enterGame();
					}
				});
				dialog.show(fragmentManager, userName);
				return;
		}
		String currentName = UserSession.getInstance().getLoginInfo().getUserData().getUserName();
		if (tipDialog != null) {
			tipDialog.setMessage(currentName);
		} else {
			checkGuestByisQuest();
		}
	}

	/**
	 * 检测游客登录和emailVerify还没有绑定的账号调转到不同页面
	 */
	public final void  checkGuestByisQuest(){

		Log.d("QGHWLoginActivity", "checkGuestByisQuest");
		// Login info is read without a null check, so this expects a completed login; a null user
		// data does nothing.
		QGUserData userData  = UserSession.getInstance().getLoginInfo().getUserData();
		if (userData != null ){
			if (isGuestLogin) {
				enterGame();
				return;
			}
			ProductInfo info = UserSession.getInstance().getUserInfo();
			Log.d("QGHWLoginActivity", "isGuest:"+userData.isGuest()+" a:isGuestShowBind()"+(info != null && info.getProductConfig().isGuestShowBind()));
			// Only a guest account whose product config asks for binding is offered the bind
			// guide; guest-action logins and all other accounts enter the game immediately.
			if (userData.isGuest() && info != null && info.getProductConfig().isGuestShowBind()){
				// The page switch runs 200 ms later on the main handler; the guide page is shown
				// only when isGuestTipsShown allows it, otherwise the game is entered.
				mainHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (tipDialog != null && tipDialog.getDialog() != null
								&& tipDialog.getDialog().isShowing()) {
							tipDialog.dismissAllowingStateLoss();
						}

						GameTipsFragment frag = obtainBindGuideFragment();
						if (frag.isGuestTipsShown(HWLoginActivity.this)){
							Log.d("QGHWLoginActivity", "checkGuestByisQuest go to binding fragment");
							switchFragment(frag);
						}else {
							enterGame();
						}
					}
				}, 200L);
			}else {
				enterGame();
			}
		}
	}

	/**
	 * Sign-in is requested only when play-games login is enabled and the account is bound to it.
	 * The result is reported before finish, and the notice page is started before finish so it
	 * opens after this activity.
	 */
	public void enterGame() {
		Log.d("QGHWLoginActivity", "enterGame");
		Log.d("QGHWLoginActivity", "bind Play " + QuickGameSdkImpl.getInstance().getUserInfo().isBindPlay());
		if (ProductInfo.playGamesLogin && QuickGameSdkImpl.getInstance().getUserInfo().isBindPlay()) {
			GoogleLoginHelper.getInstance(this).signIn();
		}
		QGUserHolder holder = new QGUserHolder();
		holder.setStateCode(1);
		QuickGameSdkImpl.getInstance().onLoginResult(holder);
		currentFragment = null;
		if (showNotice) {
			showNotice = false;
			WebViewActivity.start(this, "NOTICE");
		}
		finish();
	}

	/**
	 * currentFragment changes before the commit, so handlers see the new page at once even though
	 * commitAllowingStateLoss applies asynchronously. Each switch adds a back-stack entry that
	 * onKeyDown counts. A commit exception is only logged and currentFragment keeps the new page.
	 */
	public void switchFragment(BaseFragment fragment) {
		Log.d("QGHWLoginActivity", fragment.getClass().getName());
		currentFragment = fragment;
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.qg_main_content, fragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		transaction.addToBackStack(null);
		try {
			transaction.commitAllowingStateLoss();
		} catch (Exception e) {
			Log.e("switchfragment", "commit fragment but destoryed");
		}
	}

	/**
	 * The message is passed as the dialog's fragment tag; a second call replaces the field, so
	 * only the newest dialog can be dismissed through it.
	 */
	public void showLoading(String message) {
			(loadingDialog = WaitingDialog.newInstance()).show(fragmentManager, message);
		}

	/**
	 * Dismissal waits one second and then closes whatever dialog the field holds at that moment.
	 * Example: a failure at t=0 followed by showLoading at t=0.5 closes the new dialog at t=1.
	 */
	public void dismissLoadingDelayed() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (loadingDialog != null) {
					loadingDialog.dismissAllowingStateLoss();
					loadingDialog = null;
				}
			}
		}, 1000L);

	}


	/**
	 * Closes the loading dialog at once, used before showing a result dialog in its place.
	 */
	public void dismissLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismissAllowingStateLoss();
			loadingDialog = null;
		}
	}


	/**
	 * 用户绑定邮箱的fragment
	 */
	public BaseFragment createBindFragment() {

		GameTipsFragment bindPage = GameTipsFragment.newInstance(true);
		bindPage.setListener(new GameTipsFragment.GameTipsListener() {
			@Override
			public void onContinue() {
				currentFragment = null;

				finish();
			}

			@Override
			public void onRegister() {
				switchFragment(createEmailCodeFragment());

			}
		});
		bindPage.hideIgnoreCheck();
		return bindPage;
	}

	/**
	 * A new page is built on each call; resend requests a code of type 2, so the reply arrives
	 * while this page is current and handleMessage shows only the confirmation.
	 */
	public BindEmailFragment createEmailRegisterFragment() {
		BindEmailFragment bindEmailPage = BindEmailFragment.newInstance(isBindMode);
		bindEmailPage.setCallback(new BindEmailFragment.BindEmailCallback() {
			@Override
			public void onSubmit(String email, String code, String password) {
				showLoading(getString(R.string.qg_msg_committing));
				accountService.bindGuestEmailChecked(email, code, password);
			}
			@Override
			public void onExit() {
				runGuestBindCheck(HWLoginActivity.this);
			}

			@Override
			public void onResend(String email) {
				showLoading(getString(R.string.hw_msg_email_code));
				accountService.sendEmailVerifyCode(email, String.valueOf(2));
			}
		});
		return bindEmailPage;
	}

	// 游客需要绑定时进入绑定页面
	public final void checkGuestBind() {
		ProductInfo info = UserSession.getInstance().getUserInfo();
		Log.d("QGHWLoginActivity", "isGuestShowBind()" + (info != null && info.getProductConfig().isGuestShowBind()));
		if (info != null && info.getProductConfig().isGuestShowBind()) {
			switchFragment(isBindMode ? createBindFragment() : obtainBindGuideFragment());
		}
	}

	/**
	 * Submitting requests a type 2 code; the confirmation dialog in handleMessage then opens
	 * createEmailRegisterFragment with that email.
	 */
	public SendCodeFragment createEmailCodeFragment() {
		SendCodeFragment sendCodePage = SendCodeFragment.newInstance(isBindMode);
		sendCodePage.setCallback(new SendCodeFragment.SendCodeCallback() {
			@Override
			public void onSubmit(String email) {
				showLoading(getString(R.string.hw_msg_email_code));
				// 申请邮箱验证码
				accountService.sendEmailVerifyCode(email, String.valueOf(2));
			}

			@Override
			public void onExit() {
				runGuestBindCheck(HWLoginActivity.this);
			}
		});
		return sendCodePage;
	}

	/**
	 * The page's onShow requests the cached user agreement behind a loading dialog, which closes a
	 * second after onPageLoaded.
	 */
	public WebFragment.CloseListener createLoadingCallback() {
		return new SwitchCallback();
	}

	public class SwitchCallback implements WebFragment.CloseListener {
		@Override
		public void onShow() {
			// 请求用户协议
			showLoading(getString(R.string.qg_msg_loading));
			accountService.sendCachedUserAgreement();
		}

		@Override
		public void onPageLoaded() {
			dismissLoadingDelayed();
		}
	}

	/**
	 * Same flow as SwitchCallback except onShow calls getUserAgreement instead of the cached
	 * request.
	 */
	public WebFragment.LoadListener createCodeCallback() {
		return new CodeCallback();
	}

	public class CodeCallback implements WebFragment.LoadListener {

		@Override
		public void onShow() {
			// 请求用户协议
			showLoading(getString(R.string.qg_msg_loading));
			accountService.getUserAgreement();
		}

		@Override
		public void onPageLoaded() {
			dismissLoadingDelayed();
		}

	}

	public MessageDialogFragment.SmsCodeListener createSmsCallback() {
		return new SmsCallback();
	}

	/**
	 * onLogin asks the service to log in with the saved token; onCancel falls back to the login
	 * page. onVerified posts the guest check to mainHandler, so it runs after the current work on
	 * the main thread finishes.
	 */
	public class SmsCallback implements MessageDialogFragment.SmsCodeListener {
		@Override
		public void onLogin(String token) {
			accountService.autoLogin(token);
		}

		@Override
		public void onCancel() {
			switchFragment(selectLoginFragment());
		}

		@Override
		public void onVerified() {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					runGuestCheck(HWLoginActivity.this);

				}
			});
		}
	}

	/**
	 * The dialog receives the account, token and login type and is shown with an empty tag through
	 * a new transaction.
	 */
	public final void showSavedAccountDialog(String loginAccount, String loginToken, int loginType) {
		tipDialog = MessageDialogFragment.newInstance(loginAccount, loginToken, loginType);
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		tipDialog.show(transaction, "");
	}

	/**
	 * Intentionally empty, so back on the waiting dialog changes nothing in this activity.
	 */
	@Override
	public void onWaitingBack() {
	}

	/**
	 * Cached quick-login page. onBack in Japan mode returns to the Japan page; otherwise it
	 * reports state 3, then pops one page or finishes when at most one entry is left. Guest, email
	 * and third-party logins show the loading dialog before calling the service.
	 */
	public QuickLoginFragment obtainQuickLoginFragment() {
		if (quickLoginFragment == null) {
			quickLoginFragment = QuickLoginFragment.newInstance();
			quickLoginFragment.setListener(new QuickLoginFragment.QuickLoginCallback() {
				@Override
				public void onGuestLogin()
				{
                    LoginTracker.logLoginUiStart001();
					showLoading(getString(R.string.hw_msg_login));
					accountService.loginAsGuest();
				}

				@Override
				public void onEmailLogin(String email, String password) {
					LoginTracker.logLoginUiStart004();
					showLoading(getString(R.string.hw_msg_login));

					accountService.loginWithAccount(email, password);
				}

				@Override
				public void onBack() {
					if (LoginModeConfig.getInstance().japanMode) {
						switchFragment(obtainJapanLoginFragment());
					}else {
						QGUserHolder holder = new QGUserHolder();
						holder.setStateCode(3);
						QuickGameSdkImpl.getInstance().onLoginResult(holder);
						if (fragmentManager.getBackStackEntryCount() > 1) {
							fragmentManager.popBackStack();
						} else {
							finish();
						}
					}

				}

				@Override
				public void onRegister() {
					switchFragment(obtainRegisterFragment());
				}

				@Override
				public void onForgotPassword() {
					switchFragment(obtainResetCodeFragment());
				}

				@Override
				public String getSavedEmail() {
					String lastEmail = AccountStore.attach(getQuickLoginFragment(HWLoginActivity.this).getActivity()).load().getFirstAccount();
					// A null or empty first account is returned as an empty string so the page
					// always gets a non-null value.
					if (lastEmail == null ||"".equals(lastEmail)) {
						return "";
					}
					return lastEmail;
				}

				@Override
				public void onLoginFailed(String error) {
				}

				@Override
				public void onCodeClicked(String cdkey) {
					Log.d("QGHWLoginActivity", "onCDKeyClicked");
					accountService.checkRegVisitor(cdkey);
				}


				@Override
				public void onLoginSucceeded(String openId, String accessToken, String appToken,
											 String openType) {
					showLoading(getString(R.string.hw_msg_login));
					accountService.loginWithThirdParty(openType, openId, accessToken, appToken);
				}
			});
		}

		return quickLoginFragment;
	}

	/**
	 * Submit clears autoRegister so the confirmed code opens the reset page, and requests a type 4
	 * code. Exit pops this page and records the login page for the current mode as current.
	 */
	public BaseFragment obtainResetCodeFragment() {
		if (resetCodeFragment == null) {
			resetCodeFragment = ResetPasswordSendCodeFragment.newInstance();
			resetCodeFragment.setListener(new ResetPasswordSendCodeFragment.SendCodeListener() {
				@Override
				public void onSubmit(String email) {
					setAutoRegister(HWLoginActivity.this, false);
					showLoading(getString(R.string.hw_msg_email_code));
					accountService.sendEmailVerifyCode(email, String.valueOf(4));
				}

				@Override
				public void onExit() {
					fragmentManager.popBackStack();
					if (LoginModeConfig.getInstance().japanMode) {
						setCurrentFragment(obtainAccountLoginFragment());
					} else {
						setCurrentFragment(selectLoginFragment());
					}
				}
			});
		}
		return resetCodeFragment;
	}

	/**
	 * Resend requests another type 4 code; exit opens the login page with a new transaction
	 * instead of popping.
	 */
	public BaseFragment obtainResetPasswordFragment() {
		if (resetPasswordFragment == null) {
			resetPasswordFragment = ResetPasswordFragment.newInstance();
			resetPasswordFragment.setListener(new ResetPasswordFragment.ResetPasswordListener() {
				@Override
				public void onSubmit(String email, String verifyCode, String password) {
					showLoading(getString(R.string.hw_msg_committing));
					accountService.resetPassword(email, verifyCode, password);
				}

				@Override
				public void onResend(String email) {
					showLoading(getString(R.string.hw_msg_email_code));
					accountService.sendEmailVerifyCode(email, String.valueOf(4));
				}

				@Override
				public void onExit() {
					switchFragment(selectLoginFragment());
				}
			});
		}
		return resetPasswordFragment;
	}

	/**
	 * The register page is wired once with both its form listener and its terms callbacks.
	 */
	public BaseFragment obtainRegisterFragment(){
		if (registerFragment == null) {
			registerFragment = RegisterFragment.newInstance();
			registerFragment.setListener(new RegisterFragment.RegisterListener() {


				@Override
				public void onExit() {
					fragmentManager.popBackStack();
					if (LoginModeConfig.getInstance().japanMode) {
						setCurrentFragment(obtainAccountLoginFragment());
					} else {
						setCurrentFragment(selectLoginFragment());
					}
				}

				@Override
				public void onRegister(String account, String password, String verifyCode) {
					LoginTracker.logLoginUiStart004();
					showLoading(getString(R.string.hw_msg_auto_reg));
					accountService.registerAccount(account, password, verifyCode);
				}

				@Override
				public void onSendCode(String account) {
					// This flag makes the confirmed code open the register form instead of reset
					// password; the reset page's code request sets it back to false.
					setAutoRegister(HWLoginActivity.this, true);
					showLoading(getString(R.string.hw_msg_email_code));
					accountService.sendEmailVerifyCode(account, String.valueOf(1));
				}
			});
			registerFragment.setCallback(new LoginFragmentJapan.ClauseListener() {
				@Override
				public void onTermsClicked() {
					// A null URL fetches the links first and opens the page after the fetch; any
					// non-null value, even empty, opens the web activity directly.
					if( QuickGameSdkImpl.agreementUrl == null){
						openWebView(HWLoginActivity.this, "AGREEMENT");
					}else {
						WebViewActivity.start(HWLoginActivity.this, "AGREEMENT");
					}
				}

				@Override
				public void onPrivacyClicked() {
					if (QuickGameSdkImpl.privacyUrl == null){
						openWebView(HWLoginActivity.this, "PRIVACY");
					}else {
						WebViewActivity.start(HWLoginActivity.this, "PRIVACY");
					}
				}
			});
		}
		return registerFragment;
	}

	/**
	 * Used as the login page in quick mode. onBack reports state 3 but leaves the activity open,
	 * and onExit starts a guest login behind the loading dialog.
	 */
	public ForgotPasswordFragment obtainForgotPasswordFragment() {
		if (forgotPasswordFragment == null) {
			forgotPasswordFragment = ForgotPasswordFragment.newInstance();
			forgotPasswordFragment.setListener(new ForgotPasswordFragment.ForgotPasswordCallback() {
				@Override
				public void onBack() {
					QGUserHolder holder = new QGUserHolder();
					holder.setStateCode(3);
					QuickGameSdkImpl.getInstance().onLoginResult(holder);
				}

				@Override
				public void onLoginSucceeded(String openId, String accessToken, String appToken, String openType) {
					showLoading(getString(R.string.hw_msg_login));
					accountService.loginWithThirdParty(openType, openId, accessToken, appToken);
				}

				@Override
				public void onNotice(String email) {

				}

				@Override
				public void onExit() {
					showLoading(getString(R.string.hw_msg_login));
					accountService.loginAsGuest();
				}
			});
		}
		return forgotPasswordFragment;
	}

	/**
	 * Japan-mode email page; back returns to the Japan login page and login failures appear only
	 * as a toast.
	 */
	public EmailLoginJapanFragment obtainAccountLoginFragment() {
		if (accountLoginFragment == null) {
			accountLoginFragment = EmailLoginJapanFragment.newInstance();
			accountLoginFragment.setListener(new EmailLoginJapanFragment.EmailLoginListener() {

				@Override
				public void onRegister() {
					switchFragment(obtainRegisterFragment());
				}

				@Override
				public void onLoginFailed(String error) {
					ValidationUtils.showToast(error);
				}

				@Override
				public void onBack() {
					switchFragment(obtainJapanLoginFragment());
				}

				@Override
				public void onForgotPassword() {
					switchFragment(obtainResetCodeFragment());
				}

				@Override
				public String getSavedEmail() {
					String lastEmail = AccountStore.attach(getAccountLoginFragment(HWLoginActivity.this).getActivity()).load().getFirstAccount();
					if (lastEmail == null ||"".equals(lastEmail)) {
						return "";
					}
					return lastEmail;
				}

				@Override
				public void onEmailLogin(String account, String password) {
					LoginTracker.logLoginUiStart004();
					showLoading(getString(R.string.hw_msg_login));
					accountService.loginWithAccount(account, password);
				}

				@Override
				public void onLoginSucceeded(String openId, String accessToken, String appToken,
											 String openType) {
					showLoading(getString(R.string.hw_msg_login));
					accountService.loginWithThirdParty(openType, openId, accessToken, appToken);

				}

				@Override
				public void onGuestLogin() {
                    LoginTracker.logLoginUiStart001();

					showLoading(getString(R.string.hw_msg_login));
					accountService.loginAsGuest();
				}
			});
		}
		return accountLoginFragment;
	}

	/**
	 * Continue enters the game. Register, when email is removed, the account center handles
	 * binding, or Japan mode is on, reports state 1, opens the account center and finishes;
	 * otherwise it opens the email-code page. hideIgnoreCheck is applied on every call while the
	 * account center binds.
	 */
	public GameTipsFragment obtainBindGuideFragment() {
		if (bindGuideFragment == null) {
			bindGuideFragment = GameTipsFragment.newInstance(false);
			bindGuideFragment.setListener(new GameTipsFragment.GameTipsListener() {

				@Override
				public void onContinue() {
					// 进入游戏
					enterGame();
				}

				@Override
				public void onRegister() {
					if(ProductInfo.removeEmail || QuickGameSdkImpl.getInstance().isAccountCenterBind() || LoginModeConfig.getInstance().japanMode) {
						QGUserHolder holder = new QGUserHolder();
						holder.setStateCode(1);
						QuickGameSdkImpl.getInstance().onLoginResult(holder);
						Intent intent = new Intent(HWLoginActivity.this,HWAccountCenterActivity.class);
						startActivity(intent);
						QuickGameSdkImpl.getInstance().onAccountCenterOpened(HWLoginActivity.this);
						finish();
					}else {
						switchFragment(createEmailCodeFragment());
					}
				}
			});
		}
		if(QuickGameSdkImpl.getInstance().isAccountCenterBind()){
			bindGuideFragment.hideIgnoreCheck();
		}
		return bindGuideFragment;
	}

	/**
	 * The login callback is attached once, but the clause listener is replaced on every call.
	 */
	public LoginFragmentJapan obtainJapanLoginFragment() {
		if (japanLoginFragment == null) {
			japanLoginFragment = LoginFragmentJapan.newInstance();
			japanLoginFragment.setLoginCallback(new LoginFragmentJapan.LoginCallback() {
				@Override
				public void onEmailLogin() {
					switchFragment(obtainQuickLoginFragment());
				}

				@Override
				public void onLoginSuccess(String openId, String accessToken, String appToken, String openType) {
					showLoading(getString(R.string.hw_msg_login));
					accountService.loginWithThirdParty(openType, openId, accessToken, appToken);
				}

				@Override
				public void onLoginFailed(String error) {

				}

				@Override
				public void onExit() {
					QGUserHolder holder = new QGUserHolder();
					holder.setStateCode(3);
					QuickGameSdkImpl.getInstance().onLoginResult(holder);
				}

				@Override
				public void onGuestLogin() {
					LoginTracker.logLoginUiStart001();

					showLoading(getString(R.string.hw_msg_login));
					accountService.loginAsGuest();
				}

			});
		}

		japanLoginFragment.setClauseListener(new LoginFragmentJapan.ClauseListener() {
			@Override
			public void onTermsClicked() {
				if( QuickGameSdkImpl.agreementUrl == null){
					openWebView(HWLoginActivity.this, "AGREEMENT");
				}else {
					WebViewActivity.start(HWLoginActivity.this, "AGREEMENT");

				}
			}

			@Override
			public void onPrivacyClicked() {
				if (QuickGameSdkImpl.privacyUrl == null){
					openWebView(HWLoginActivity.this, "PRIVACY");
				}else {
					WebViewActivity.start(HWLoginActivity.this, "PRIVACY");
				}

			}
		});
		return japanLoginFragment;
	}

	/**
	 * quickMode wins over japanMode; example: both true gives the forgot-password page, neither
	 * gives the quick-login page.
	 */
	public BaseFragment selectLoginFragment() {
			//日本海外一次登陆需求
		if (LoginModeConfig.getInstance().quickMode) {
			return obtainForgotPasswordFragment();
		}  else  if (LoginModeConfig.getInstance().japanMode) {
			return obtainJapanLoginFragment();

		}
			return obtainQuickLoginFragment();

	}

	/**
	 * The request runs on a new thread. When result is true both URLs are stored in the SDK's
	 * static fields and, if unit is non-empty, that page is opened. Any exception, including a
	 * missing key, is swallowed, leaving the URLs unchanged and opening nothing.
	 */
	public final void fetchAgreements(final String unit) {

		new Thread() {
			@Override
			public void run() {
				try {
					JSONObject json = ApiEndpoints.getAgreement(RequestBuilder.build(HWLoginActivity.this, null));
					Log.d("QGHWLoginActivity","agreement="+json.toString());
					if (json.getBoolean("result")){
						JSONObject data = json.getJSONObject("data");
						QuickGameSdkImpl.agreementUrl = data.getString("agreement");
						QuickGameSdkImpl.privacyUrl = data.getString("privacy");
						if (!TextUtils.isEmpty(unit)) {
							WebViewActivity.start(HWLoginActivity.this, unit);
						}
					}else {
						Log.d("QGHWLoginActivity","user agreement link error.");
					}
				} catch (Exception e) {
				}
			}
		}.start();
	}



	public Handler getUiHandler() {
		return uiHandler;
	}
}
