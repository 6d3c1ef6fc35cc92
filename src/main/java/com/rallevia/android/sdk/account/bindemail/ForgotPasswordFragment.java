/*
 * Shows the quick-mode login page and hands each outcome to the host through
 * ForgotPasswordCallback. The callback must be set before the activity is created, because every
 * button calls it without a check. onActivityCreated builds the Facebook and Google helpers only
 * for the providers that ProductInfo enables and hides the buttons of the others. Both helpers
 * share one ThirdPartyLoginCallback, which forwards a provider sign-in to onLoginSucceeded.
 * Activity results go on to whichever helpers exist, so a provider's sign-in screen can report
 * back here.
 */
package com.rallevia.android.sdk.account.bindemail;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rallevia.android.sdk.R;
import com.rallevia.android.sdk.account.ProductInfo;
import com.rallevia.android.sdk.callback.FacebookLogin;
import com.rallevia.android.sdk.callback.GoogleLogin;
import com.rallevia.android.sdk.callback.ThirdPartyLoginCallback;
import com.rallevia.android.sdk.web.BaseFragment;

/**
 * The one-tap login page (quick mode): play at once as a guest, or with the Facebook or Google
 * account the product offers.
 */
public class ForgotPasswordFragment extends BaseFragment {
    public View rootView = null;
    public ForgotPasswordCallback listener = null;
    public FacebookLogin facebookLogin = null;
    public GoogleLogin googleLogin = null;

    public static ForgotPasswordFragment newInstance() {
        return new ForgotPasswordFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.hw_fragment_quick_mode, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only onSuccess is overridden here, and the user name from the provider is not passed on
        // to the host.
        ThirdPartyLoginCallback callback = new ThirdPartyLoginCallback() {
            @Override
            public void onSuccess(String openId, String userName, String accessToken, String appToken, String openType) {
                listener.onLoginSucceeded(openId, accessToken, appToken, openType);
            }
        };
        if (ProductInfo.facebookLogin) {
            facebookLogin = new FacebookLogin();
            facebookLogin.setCallback(callback);
            facebookLogin.init();
        } else {
            // facebookLogin stays null in this branch; the click handler set below depends on this
            // button being gone.
            rootView.findViewById(R.id.ll_fb_login).setVisibility(View.GONE);
        }
        if (ProductInfo.googleLogin) {
            googleLogin = new GoogleLogin();
            googleLogin.init(getActivity(), callback);
        } else {
            rootView.findViewById(R.id.ll_google_login).setVisibility(View.GONE);
        }
        rootView.findViewById(R.id.tv_guest).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guest button calls onExit, so the host decides how a guest session begins.
                listener.onExit();
            }
        });
        rootView.findViewById(R.id.fl_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button tells the host and also finishes the hosting activity itself,
                // whereas back only tells the host.
                listener.onBack();
                getActivity().finish();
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
                googleLogin.login(getActivity());
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each helper is null when its provider is off, so only enabled providers receive the
        // result.
        if (facebookLogin != null) {
            facebookLogin.onActivityResult(requestCode, resultCode, data);
        }
        if (googleLogin != null) {
            googleLogin.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Back tells the host the login was left; the host then closes.
     */
    @Override
    public boolean onBackPressed() {
        listener.onBack();
        // Returns false, while the e-mail login page returns true after the same onBack call.
        return false;
    }

    public void setListener(ForgotPasswordCallback listener) {
        this.listener = listener;
    }

    public interface ForgotPasswordCallback {
        void onBack();

        void onLoginSucceeded(String openId, String accessToken, String appToken, String openType);

        void onNotice(String email);

        /** The guest button. */
        void onExit();
    }
}
