/*
 * Builds a login screen that offers email and password, guest, Google and Facebook sign-in, and
 * passes each user choice to an EmailLoginListener supplied by the host. onCreateView inflates
 * rootView. onActivityCreated then runs initViews, bindClickListeners, builds the LoginForm
 * presenter on rootView and creates the provider login objects, in that order. Which options
 * appear depends on the static ProductInfo flags and two manifest meta-data booleans. Provider
 * results come back through onActivityResult and the provider callbacks, which report to the same
 * listener as the buttons.
 */
package com.rallevia.android.sdk.account.bindemail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.rallevia.android.sdk.R;
import com.rallevia.android.sdk.account.ProductInfo;
import com.rallevia.android.sdk.account.bindemail.presenter.LoginForm;
import com.rallevia.android.sdk.tracking.LoginTracker;
import com.rallevia.android.sdk.callback.FacebookLogin;
import com.rallevia.android.sdk.callback.GoogleLogin;
import com.rallevia.android.sdk.callback.ThirdPartyLoginCallback;
import com.rallevia.android.sdk.device.SdkUtils;
import com.rallevia.android.sdk.device.ValidationUtils;
import com.rallevia.android.sdk.service.UserSession;
import com.rallevia.android.sdk.web.BaseFragment;

public class EmailLoginJapanFragment extends BaseFragment {

    public View rootView = null;
    public FrameLayout exitLayout = null;
    public FrameLayout loginFrame = null;
    public LoginForm presenter = null;
    public TextView forgotText = null;
    public TextView registerText = null;
    public TextView loginText = null;
    public TextView freePlayText = null;
    public TextView titleText = null;
    public ImageView logoImage = null;
    public TextView intervalText = null;
    public LinearLayout googleLayout = null;
    public LinearLayout facebookLayout = null;
    public LinearLayout guestLayout = null;
    public LinearLayout passwordLayout = null;
    public LinearLayout forgotRegisterLayout = null;
    public EditText emailEdit = null;
    /**
     * Set through setListener before the screen is used; click handlers, onBackPressed and the
     * provider callbacks call it without a null check, while onStart does check for null.
     */
    public EmailLoginListener listener = null;
    public FacebookLogin facebookLogin = null;
    public GoogleLogin googleLogin = null;
    public LinearLayout ggLayout = null;
    /**
     * Dismissed and cleared by dismissDialog after each Google activity result; null means there
     * is nothing to dismiss.
     */
    public WaitingDialog dialog;

    public static EmailLoginJapanFragment newInstance() {
        return new EmailLoginJapanFragment();
    }

    /**
     * Finds every view from rootView, then applies visibility rules in order, with later rules
     * overriding earlier ones. For example, with useGooglePromotion true but
     * ProductInfo.googleLogin false, the Google row is first shown and then hidden again by the
     * googleLogin check.
     */
    public final void initViews() {
        loginFrame = this.rootView.findViewById(R.id.frame_login);
        this.logoImage = this.rootView.findViewById(R.id.iv_login_logo);
        this.titleText = this.rootView.findViewById(R.id.tv_title);
        this.exitLayout = this.rootView.findViewById(R.id.fl_exit);
        this.forgotText = this.rootView.findViewById(R.id.tv_forgot);
        this.registerText = this.rootView.findViewById(R.id.tv_register);
        this.loginText = this.rootView.findViewById(R.id.tv_login);
        this.freePlayText = this.rootView.findViewById(R.id.tv_freePlay);
        this.emailEdit = this.rootView.findViewById(R.id.et_email);
        EditText cdKeyEdit = this.rootView.findViewById(R.id.et_cdkey);
        this.intervalText = this.rootView.findViewById(R.id.interval_tv);
        this.googleLayout = this.rootView.findViewById(R.id.ll_google_login);
        this.facebookLayout = this.rootView.findViewById(R.id.ll_fb_login_new);
        this.guestLayout = this.rootView.findViewById(R.id.ll_guest_login_new);
        this.passwordLayout = this.rootView.findViewById(R.id.email_password_layout);
        this.forgotRegisterLayout = this.rootView.findViewById(R.id.ll_forgot_regist);
        this.ggLayout = this.rootView.findViewById(R.id.ll_gg);
        // The promotion meta-data switches between the Google and guest rows and the plain
        // free-play text; the ProductInfo checks below can still hide any of them.
        if (this.isGooglePromotionEnabled()) {
            this.googleLayout.setVisibility(View.VISIBLE);
            this.guestLayout.setVisibility(View.VISIBLE);
            this.freePlayText.setVisibility(View.GONE);
        } else {
            this.googleLayout.setVisibility(View.GONE);
            this.guestLayout.setVisibility(View.GONE);
            this.freePlayText.setVisibility(View.VISIBLE);
        }
        if (!this.isLoginLogoShown()) {
            this.logoImage.setVisibility(View.GONE);
            this.titleText.setVisibility(View.VISIBLE);
        } else {
            this.logoImage.setVisibility(View.VISIBLE);
            this.logoImage.setImageResource(R.drawable.login_logo);
            this.titleText.setVisibility(View.GONE);
        }

        // With email removed, the password fields, login button and forgot/register row are
        // hidden, and the frame gets another background.
        if (ProductInfo.removeEmail) {
            this.passwordLayout.setVisibility(View.GONE);
            this.loginText.setVisibility(View.GONE);
            this.forgotRegisterLayout.setVisibility(View.GONE);
            if (loginFrame != null) {
                loginFrame.setBackgroundResource(R.drawable.bg_automatic_hw);
            }
        }

        if (!ProductInfo.defaultLoginEnabled) {
            Log.d("QGLoginForJaPanEmail", "hide freePlayTV login");
            this.freePlayText.setVisibility(View.GONE);
        }
        if (!ProductInfo.googleLogin) {
            Log.d("QGLoginForJaPanEmail", "hide googleFL login");
            this.googleLayout.setVisibility(View.GONE);
        }


        // The third-party block is shown only when the count is 2 and both Google and Facebook are
        // enabled, or when the count is 1 and Google or Facebook is enabled. A count of 2 with
        // Facebook off hides it. bindClickListeners repeats this condition, so change both
        // together.
        if ((ProductInfo.availableLoginCount == 2 && ProductInfo.googleLogin && ProductInfo.facebookLogin)
                || ((ProductInfo.availableLoginCount == 1)
                && (ProductInfo.googleLogin || ProductInfo.facebookLogin))) {
            this.ggLayout.setVisibility(View.VISIBLE);
            if (!ProductInfo.defaultLoginEnabled) {
                this.guestLayout.setVisibility(View.GONE);
            }
            if (!ProductInfo.facebookLogin) {
                this.facebookLayout.setVisibility(View.GONE);
            }
            // The separator appears only when guest and Facebook both stay visible after the
            // checks above.
            if (this.guestLayout.getVisibility() == View.VISIBLE && this.facebookLayout.getVisibility() == View.VISIBLE) {
                this.intervalText.setVisibility(View.VISIBLE);
            } else {
                this.intervalText.setVisibility(View.GONE);
            }


        } else {
            this.ggLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Returns false when no activity is attached, so the non-promotion layout is chosen.
     */
    public final boolean isGooglePromotionEnabled() {
        FragmentActivity activity = getActivity();
        return activity != null ? SdkUtils.getMetaDataBoolean(activity, "useGooglePromotion") : false;
    }

    /**
     * Same fallback: without an activity, the text title is shown instead of the logo.
     */
    public final boolean isLoginLogoShown() {
        FragmentActivity activity = getActivity();
        return activity != null ? SdkUtils.getMetaDataBoolean(activity, "showLoginLogo") : false;
    }

    /**
     * Must run after initViews, since it dereferences the views found there. rootView is made
     * focusable and given focus so that its key listener receives the hardware back key.
     */
    public final void bindClickListeners() {
        this.rootView.setFocusableInTouchMode(true);
        this.rootView.requestFocus();
        this.rootView.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the back key's key-down is consumed and routed to onBackPressed; key-up and
                // all other keys return false.
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && keyCode == KeyEvent.KEYCODE_BACK) {
                    onBackPressed();
                    return true;
                } else {
                    return false;
                }
            }
        });
        this.forgotText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener.onForgotPassword();
            }
        });
        this.registerText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener.onRegister();
            }
        });
        this.loginText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String pwd = presenter.getPassword();
                String email = presenter.getEmail();
                // Login is sent only when both fields are non-empty. After sending, the button is
                // made unclickable to block repeat submissions until setLoginClickable(true) is
                // called.
                if (!("".equals(pwd) || "".equals(email))) {
                    listener.onEmailLogin(email, pwd);
                    setLoginClickable(false);
                }
            }
        });
        this.freePlayText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener.onGuestLogin();
            }
        });
        this.exitLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Facebook and guest clicks are bound only under the same condition initViews uses to show
        // that block; the Google click below depends only on the googleLogin flag.
        if ((ProductInfo.availableLoginCount == 2 && ProductInfo.googleLogin && ProductInfo.facebookLogin) ||
                (ProductInfo.availableLoginCount == 1)
                        && (ProductInfo.googleLogin || ProductInfo.facebookLogin)) {
            if (ProductInfo.facebookLogin) {
                this.facebookLayout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Log.d("QGLoginForJaPanEmail", "facebookNewTV onClick");
                        startFacebookLogin();
                    }
                });
            }
            if (this.guestLayout != null) {
                this.guestLayout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        listener.onGuestLogin();
                    }
                });
            }
        }
        if (ProductInfo.googleLogin && googleLayout != null) {
            googleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startGoogleLogin();
                }
            });
        }
    }

    /**
     * facebookLogin exists only when ProductInfo.facebookLogin was true in onActivityCreated, and
     * the click that calls this method is bound under the same flag.
     */
    public final void startFacebookLogin() {
        LoginTracker.logLoginUiStart003();
        this.facebookLogin.login(this.getActivity());
    }

    /**
     * Starts Google sign-in only when the static API client exists and is connected; otherwise the
     * click does nothing.
     */
    public final void startGoogleLogin() {
        if (GoogleLogin.apiClient != null && GoogleLogin.apiClient.isConnected()) {
            Log.e("QGLoginForJaPanEmail", "google service is not connected.");
            LoginTracker.logLoginUiStart002();
            this.googleLogin.login(getActivity());
        }
    }

    /**
     * Views are found before listeners are bound and before the presenter is built on rootView.
     * Each provider object is created only when its ProductInfo flag is set, so the field stays
     * null otherwise.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d("QGLoginForJaPanEmail", "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        this.initViews();
        this.bindClickListeners();
        this.presenter = new LoginForm(this.getActivity(), this.rootView);
        if (ProductInfo.facebookLogin) {
            this.facebookLogin = new FacebookLogin();
            // A user cancelling either provider is reported to the listener as a failure with the
            // message "cancel".
            this.facebookLogin.setCallback(new ThirdPartyLoginCallback() {
                // userName is dropped; only the id, tokens and type reach the listener.
                public void onSuccess(String openId, String userName, String accessToken, String appToken, String openType) {
                    listener.onLoginSucceeded(openId, accessToken, appToken, openType);
                }

                public void onFailed(String message) {
                    listener.onLoginFailed(message);
                }

                public void onCancel() {
                    listener.onLoginFailed("cancel");
                }
            });
            this.facebookLogin.init();
        }
        if (ProductInfo.googleLogin) {
            this.googleLogin = new GoogleLogin();
            // The Google callback is passed straight to init and maps results to the listener the
            // same way as the Facebook one does.
            this.googleLogin.init(getActivity(), new ThirdPartyLoginCallback() {
                @Override
                public void onSuccess(String openId, String userName, String accessToken, String appToken, String openType) {
                    listener.onLoginSucceeded(openId, accessToken, appToken, openType);
                }

                @Override
                public void onFailed(String message) {
                    listener.onLoginFailed(message);
                }

                @Override
                public void onCancel() {
                    listener.onLoginFailed("cancel");
                }
            });
        }
    }

    /**
     * Each enabled provider gets every result, whatever the requestCode. The dialog is dismissed
     * after any result once a Google login object exists.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (ProductInfo.googleLogin) {
            if (googleLogin != null) {
                googleLogin.onActivityResult(requestCode, resultCode, data);
                dismissDialog();
            }
        }
        if (ProductInfo.facebookLogin) {
            if (this.facebookLogin != null) {
                this.facebookLogin.onActivityResult(requestCode, resultCode, data);
            }
        }

    }

    public void onAttach(Context context) {
        Log.d("QGLoginForJaPanEmail", "onAttach");
        super.onAttach(context);
    }

    public void onCreate(Bundle savedInstanceState) {
        Log.d("QGLoginForJaPanEmail", "onCreate");
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("QGLoginForJaPanEmail", "onCreateView");
        // Inflated with attachToRoot false because the fragment framework attaches the returned
        // view. rootView is assigned here and read by every later setup step.
        this.rootView = inflater.inflate(R.layout.hw_fragment_email_login_japan, container, false);
        return this.rootView;
    }

    public void onStart() {
        Log.d("QGLoginForJaPanEmail", "onStart");
        super.onStart();
        if (this.listener != null) {
            // Prefills the email field only when the saved value passes the email check; otherwise
            // the field is left as it is.
            if (ValidationUtils.isEmail(this.listener.getSavedEmail())) {
                this.emailEdit.setText(this.listener.getSavedEmail());
            }
        }
    }

    public void onStop() {
        Log.d("QGLoginForJaPanEmail", "onStop");
        // presenter is created in onActivityCreated, so this relies on that step having run before
        // the fragment stops.
        this.presenter.release();
        super.onStop();
    }

    @Override
    public boolean onBackPressed() {
        // Clears the shared session's login info before notifying the listener. Always returns
        // true, so the back press counts as handled.
        UserSession.getInstance().setLoginInfo(null);
        this.listener.onBack();
        return true;
    }

    public void setListener(EmailLoginListener listener) {
        this.listener = listener;
    }

    /**
     * The null check makes calls made before initViews has found the button do nothing.
     */
    public void setLoginClickable(boolean flag) {
        if (this.loginText != null) {
            this.loginText.setClickable(flag);
        }
    }

    /**
     * Dismissing with state loss allowed avoids the exception a plain dismiss throws once the
     * host's state is saved. Clearing the field makes a second call do nothing.
     */
    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismissAllowingStateLoss();
            dialog = null;
        }
    }

    /**
     * The host implements these callbacks. Every user action and provider result on this screen
     * ends in one of them, and getSavedEmail supplies the email prefill read in onStart.
     */
    public interface EmailLoginListener {
        void onGuestLogin();

        void onLoginFailed(String error);

        void onEmailLogin(String email, String password);

        void onLoginSucceeded(String openId, String accessToken, String appToken, String openType);

        void onBack();

        void onRegister();

        void onForgotPassword();

        String getSavedEmail();
    }
}
