/*
 * Runs the e-mail login page: it checks only that fields are non-empty and hands every action to
 * the host through QuickLoginCallback. That callback must be set before the views are created and
 * started. onActivityCreated wires the views and clicks first and builds the LoginForm presenter
 * afterwards. Provider helpers exist only for the providers that ProductInfo enables, each with
 * its own callback instance that maps failure and cancel to onLoginFailed. onStart fills in a
 * saved e-mail, and onStop releases the presenter.
 */
package com.rallevia.android.sdk.account.bindemail;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallevia.android.sdk.R;
import com.rallevia.android.sdk.account.ProductInfo;
import com.rallevia.android.sdk.account.bindemail.presenter.LoginForm;
import com.rallevia.android.sdk.account.bindemail.presenter.MessageHelper;
import com.rallevia.android.sdk.callback.FacebookLogin;
import com.rallevia.android.sdk.callback.GoogleLogin;
import com.rallevia.android.sdk.callback.ThirdPartyLoginCallback;
import com.rallevia.android.sdk.device.SdkUtils;
import com.rallevia.android.sdk.device.ValidationUtils;
import com.rallevia.android.sdk.web.BaseFragment;

/**
 * The default login page: e-mail and password, register, forgotten password, guest, migration
 * code, and the Facebook and Google buttons the product offers.
 */
public class QuickLoginFragment extends BaseFragment {
    public View rootView = null;
    public LoginForm presenter = null;
    public TextView loginText = null;
    public EditText emailEdit = null;
    public EditText cdkeyEdit = null;
    public QuickLoginCallback listener = null;
    public FacebookLogin facebookLogin = null;
    public GoogleLogin googleLogin = null;

    public static QuickLoginFragment newInstance() {
        return new QuickLoginFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.hw_fragment_quick_login, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        bindClickListeners();
        // The listeners bound above read presenter only when clicked, so it can be created after
        // them.
        presenter = new LoginForm(getActivity(), rootView);
        presenter.hidePassword();
        if (ProductInfo.facebookLogin) {
            facebookLogin = new FacebookLogin();
            // Each provider gets a fresh callback from createThirdPartyCallback, and both forward
            // to the same listener.
            facebookLogin.setCallback(createThirdPartyCallback());
            facebookLogin.init();
        }
        if (ProductInfo.googleLogin) {
            googleLogin = new GoogleLogin();
            googleLogin.init(getActivity(), createThirdPartyCallback());
        }
    }

    public final void initViews() {
        loginText = rootView.findViewById(R.id.tv_login);
        emailEdit = rootView.findViewById(R.id.et_email);
        cdkeyEdit = rootView.findViewById(R.id.et_cdkey);
        ImageView logoImage = rootView.findViewById(R.id.iv_login_logo);
        TextView titleText = rootView.findViewById(R.id.tv_title);
        // The meta-data switch swaps the text title for the logo image; when it is off, the
        // layout's own visibility stays.
        if (SdkUtils.getMetaDataBoolean(getActivity(), "showLoginLogo")) {
            logoImage.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.GONE);
        }
        // Buttons of disabled providers are hidden here, so their click handlers, which call a
        // helper left null, cannot be reached.
        if (!ProductInfo.facebookLogin) {
            rootView.findViewById(R.id.ll_fb_login).setVisibility(View.GONE);
        }
        if (!ProductInfo.googleLogin) {
            rootView.findViewById(R.id.ll_google_login).setVisibility(View.GONE);
        }
    }

    public final void bindClickListeners() {
        loginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = presenter.getEmail();
                // An empty e-mail or password makes the tap do nothing and shows no message,
                // unlike the code button, which shows a toast.
                if ("".equals(email)) {
                    return;
                }
                String password = presenter.getPassword();
                if ("".equals(password)) {
                    return;
                }
                // Login is disabled before the request goes out, so a second tap cannot send it
                // twice; nothing in this class enables it again except setLoginEnabled(true).
                setLoginEnabled(false);
                listener.onEmailLogin(email, password);
            }
        });
        rootView.findViewById(R.id.fl_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBack();
            }
        });
        rootView.findViewById(R.id.tv_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRegister();
            }
        });
        rootView.findViewById(R.id.tv_forgot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onForgotPassword();
            }
        });
        rootView.findViewById(R.id.tv_guest).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onGuestLogin();
            }
        });
        rootView.findViewById(R.id.tv_cdkey).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is trimmed, so "  AB12 " is sent as "AB12", and a code of only spaces
                // counts as empty and shows the empty-code toast.
                String cdkey = cdkeyEdit.getText().toString().trim();
                if ("".equals(cdkey)) {
                    MessageHelper.showToast(getActivity(), getString(R.string.hw_error_cdkey_empty));
                    return;
                }
                listener.onCodeClicked(cdkey);
            }
        });
        rootView.findViewById(R.id.ll_fb_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                facebookLogin.login(getActivity());
            }
        });
        rootView.findViewById(R.id.ll_google_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap is ignored until the shared GoogleLogin.apiClient exists and is connected,
                // so an early tap starts no sign-in.
                if (GoogleLogin.apiClient != null && GoogleLogin.apiClient.isConnected()) {
                    googleLogin.login(getActivity());
                }
            }
        });
    }

    /**
     * A provider's account goes on to the back end's login; a cancelled sign-in leaves the page as
     * it is.
     */
    public final ThirdPartyLoginCallback createThirdPartyCallback() {
        return new ThirdPartyLoginCallback() {
            @Override
            public void onSuccess(String openId, String userName, String accessToken, String appToken, String openType) {
                listener.onLoginSucceeded(openId, accessToken, appToken, openType);
            }

            @Override
            public void onFailed(String msg) {
                listener.onLoginFailed(msg);
            }

            @Override
            public void onCancel() {
                // A cancel is reported as a failure with the message "cancel", so the host handles
                // both through one method.
                listener.onLoginFailed("cancel");
            }
        };
    }

    @Override
    public void onStart() {
        super.onStart();
        String savedEmail = listener.getSavedEmail();
        // The saved e-mail fills the field only when it is a valid address and the user has typed
        // nothing, so returning to the page never overwrites input.
        if (ValidationUtils.isEmail(savedEmail) && emailEdit.getText().length() == 0) {
            emailEdit.setText(savedEmail);
        }
    }

    @Override
    public void onStop() {
        presenter.release();
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (facebookLogin != null) {
            facebookLogin.onActivityResult(requestCode, resultCode, data);
        }
        if (googleLogin != null) {
            googleLogin.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onBackPressed() {
        listener.onBack();
        // Returns true after telling the host, where the quick-mode page returns false for the
        // same call.
        return true;
    }

    public void setListener(QuickLoginCallback listener) {
        this.listener = listener;
    }

    public void setLoginEnabled(boolean enabled) {
        // Guards against a call before initViews has found the button.
        if (loginText != null) {
            loginText.setEnabled(enabled);
        }
    }

    public interface QuickLoginCallback {
        void onGuestLogin();

        void onEmailLogin(String email, String password);

        void onBack();

        void onRegister();

        void onForgotPassword();

        String getSavedEmail();

        void onLoginFailed(String error);

        void onCodeClicked(String cdkey);

        void onLoginSucceeded(String openId, String accessToken, String appToken, String openType);
    }
}
