/*
 * Shows a sign-in screen with guest, email and up to five third-party buttons, and reports every
 * outcome to a host-supplied LoginCallback. onCreateView inflates rootView first;
 * onActivityCreated then calls initViews, which looks up the views and hides disabled options,
 * then setupClickListeners, then creates one login manager for each provider whose ProductInfo
 * flag is on. Each click is refused with a toast until the agreement box is ticked. Provider
 * results come back through onActivityResult, which forwards them to the managers, whose adapters
 * pass success or failure on to loginCallback. The agreement text gets two clickable spans that
 * call the ClauseListener.
 */
package com.rallevia.android.sdk.account.bindemail;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.rallevia.android.sdk.QuickGameSdkImpl;
import com.rallevia.android.sdk.R;
import com.rallevia.android.sdk.account.ProductInfo;
import com.rallevia.android.sdk.account.bindemail.presenter.MessageHelper;
import com.rallevia.android.sdk.callback.FacebookLogin;
import com.rallevia.android.sdk.callback.GoogleLogin;
import com.rallevia.android.sdk.callback.LineLogin;
import com.rallevia.android.sdk.callback.ThirdPartyLoginCallback;
import com.rallevia.android.sdk.callback.VkLogin;
import com.rallevia.android.sdk.device.SdkUtils;
import com.rallevia.android.sdk.service.UserSession;
import com.rallevia.android.sdk.thirdlogin.TwitterManager;
import com.rallevia.android.sdk.web.BaseFragment;

public class LoginFragmentJapan extends BaseFragment {

    /**
     * Log tag shared by every Log call in this class, including the anonymous listeners.
     */
    private static final String TAG = "QGLoginFragmentJapan";
    // 根布局view
    public View rootView = null;
    // 游客登录
    public LinearLayout guestLayout = null;
    // line登录
    public LinearLayout lineLayout = null;
    // FB登录
    public LinearLayout facebookLayout = null;
    // google登录
    public LinearLayout googleLayout = null;
    // 邮箱登录
    public LinearLayout emailLayout = null;
    // 推特登录
    public LinearLayout twitterLayout = null;
    //vk登录
    public LinearLayout vkLayout=null;
    // 标题TextView
    public TextView titleText = null;
    // 同意协议checkbox
    public CheckBox agreeCheckBox;
    // logo
    public ImageView logoImage = null;
    //用户协议隐私协议
    public TextView clauseText = null;
    // 用户协议隐私协议的回调
    public interface ClauseListener{
        void onTermsClicked();//用户协议
        void onPrivacyClicked();//隐私协议
    }

    /**
     * Clickable part of the agreement text; one instance covers the terms range and a second
     * covers the privacy range.
     */
    public static class ClauseSpan extends ClickableSpan {
        /**
         * 1 selects the terms callback; any other value, including the 2 used by initViews,
         * selects the privacy callback.
         */
        public int clauseIndex;
        /**
         * Held from construction onward, so the spans keep whichever listener the fragment had
         * when initViews ran; a listener set later does not reach spans already built.
         */
        public ClauseListener listener;

        public ClauseSpan(int index, ClauseListener listener) {
            this.clauseIndex = index;
            this.listener = listener;
        }

        @Override
        public void onClick(View widget) {
            // A null listener makes the click do nothing, but the text still draws as a link.
            if(1 == clauseIndex){
                if(listener != null){
                    listener.onTermsClicked();
                }
            }else {
                if(listener != null){
                    listener.onPrivacyClicked();
                }
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Super applies the default link style first, so only the colour below is overridden
            // and the underline stays.
            super.updateDrawState(ds);
            // 设置文字的颜色
            ds.setColor(ContextCompat.getColor(QuickGameSdkImpl.getInstance().getContext(), R.color.qg_agreement_service_and_policy_color));
        }
    }

    // 用户协议、隐私协议的点击事件
    public ClauseListener clauseListener = null;

    /**
     * Read when each event fires, not when a listener is created, so it must be set before back is
     * pressed and before any button or provider result arrives. onBackPressed and the click
     * handlers call it with no null check.
     */
    public LoginCallback loginCallback = null;
    //FB登录
    public FacebookLogin facebookManager = null;
    /**
     * Each manager below stays null unless its ProductInfo flag is on; initViews hides that
     * provider's button in exactly the same case, so its click handler cannot reach a null
     * manager.
     */
    public GoogleLogin googleManager = null;
    public LineLogin lineManager = null;
    public TwitterManager twitterManager = null;
    public VkLogin vkManager =null;

    @Override
    public boolean onBackPressed() {

        // Clears any stored login info before the exit notice, so the host sees no half-finished
        // session when onExit runs.
        UserSession.getInstance().setLoginInfo(null);
        loginCallback.onExit();
        // Closes the whole host activity, not just this fragment; false is returned after the
        // activity has already been told to finish.
        getActivity().finish();

        return false;
    }

    /**
     * 登录回调接口
     */
    public interface LoginCallback {
        /**
         * 游客登录
         */
        void onGuestLogin();

        /**
         * 邮箱登录
         */
        void onEmailLogin();

        /**
         * 登陆成功
         *
         * @param openId      第三方Uid
         * @param accessToken 第三方token
         * @param appToken    应用token
         * @param openType    渠道
         */
        void onLoginSuccess(String openId, String accessToken, String appToken, String openType);

        /**
         * 登陆失败
         *
         * @param msg 错误信息
         */
        void onLoginFailed(String msg);

        //退出登录
        void onExit();
    }

    /**
     * 获取实例引用
     */
    public static LoginFragmentJapan newInstance() {
        return new LoginFragmentJapan();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d(TAG, "onActivityCreated");
        // Must follow onCreateView, because initViews and setupClickListeners both read rootView,
        // and the listeners need the views that initViews looks up.
        super.onActivityCreated(savedInstanceState);
        // 设置控件
        initViews();
        // 设置点击事件
        setupClickListeners();
        //FB login
        if (ProductInfo.facebookLogin) {
            facebookManager = new FacebookLogin();
            // Facebook's manager takes its callback through setCallback and then init(), while the
            // other providers receive the activity and callback together in init.
            facebookManager.setCallback(new ThirdPartyLoginCallback() {
                @Override
                public void onSuccess(String openId, String userName, String accessToken, String appToken, String openType) {
                    // The user name is dropped; the id, tokens and open type are passed on.
                    loginCallback.onLoginSuccess(openId, accessToken, appToken, openType);
                }

                @Override
                public void onFailed(String msg) {
                    loginCallback.onLoginFailed(msg);
                }

                @Override
                public void onCancel() {
                    // A cancel is reported as a failure with the literal message "cancel"; the
                    // Google, Line, Twitter and VK adapters below do the same, so the host tells
                    // cancel apart only by that text.
                    loginCallback.onLoginFailed("cancel");
                }
            });
            facebookManager.init();
        }
        //Google login
        if (ProductInfo.googleLogin) {
            googleManager = new GoogleLogin();
            googleManager.init(getActivity(), new ThirdPartyLoginCallback() {
                @Override
                public void onSuccess(String openId, String userName, String accessToken, String appToken, String openType) {
                    // As with Facebook, the user name is dropped and only the id, both tokens and
                    // the open type are passed on.
                    loginCallback.onLoginSuccess(openId, accessToken, appToken, openType);
                }

                @Override
                public void onFailed(String msg) {
                    loginCallback.onLoginFailed(msg);
                }

                @Override
                public void onCancel() {
                    loginCallback.onLoginFailed("cancel");
                }
            });

        }

        //line login
        if (ProductInfo.lineLogin) {
            lineManager = new LineLogin();
            lineManager.init(getActivity(), new ThirdPartyLoginCallback() {
                @Override
                public void onSuccess(String openId, String userName, String accessToken, String appToken, String openType) {
                    loginCallback.onLoginSuccess(openId, accessToken, appToken, openType);
                }

                @Override
                public void onFailed(String msg) {
                    loginCallback.onLoginFailed(msg);
                }

                @Override
                public void onCancel() {
                    loginCallback.onLoginFailed("cancel");
                }
            });

        }

        //twitter login
        if(ProductInfo.twitterLogin){
            twitterManager = new TwitterManager();
            twitterManager.init(getActivity(), new ThirdPartyLoginCallback() {
                @Override
                public void onSuccess(String openId, String userName, String accessToken, String appToken, String openType) {
                    loginCallback.onLoginSuccess(openId, accessToken, appToken, openType);
                }

                @Override
                public void onFailed(String msg) {
                    loginCallback.onLoginFailed(msg);
                }

                @Override
                public void onCancel() {
                    loginCallback.onLoginFailed("cancel");
                }
            });
        }
        //vk login
        if(ProductInfo.vkLogin){
            vkManager = new VkLogin();
            vkManager.init(getActivity(), new ThirdPartyLoginCallback() {
                @Override
                public void onSuccess(String openId, String userName, String accessToken, String appToken, String openType) {
                    loginCallback.onLoginSuccess(openId, accessToken, appToken, openType);
                }

                @Override
                public void onFailed(String msg) {
                    loginCallback.onLoginFailed(msg);
                }

                @Override
                public void onCancel() {
                    loginCallback.onLoginFailed("cancel");
                }
            });


        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The same request code and result go to every manager that exists; none is chosen by
        // request code here, so each manager is left to ignore results that are not its own.
        super.onActivityResult(requestCode, resultCode, data);
        if (ProductInfo.googleLogin) {
            if (googleManager != null) {
                googleManager.onActivityResult(requestCode, resultCode, data);
            }
        }
        if (ProductInfo.facebookLogin) {
            if (facebookManager != null) {
                facebookManager.onActivityResult(requestCode, resultCode, data);
            }
        }
        if (ProductInfo.lineLogin) {
            if (lineManager != null) {
                lineManager.onActivityResult(requestCode, resultCode, data);
            }
        }
        if(ProductInfo.twitterLogin){
            if(twitterManager != null){
                twitterManager.onActivityResult(requestCode, resultCode, data);
            }
        }

        if(ProductInfo.vkLogin){
            if(vkManager != null){
                vkManager.onActivityResult(requestCode,resultCode,data);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.hw_fragment_japan_login, container,
                false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop");
        super.onStop();
    }

    /**
     * 设置回调实例引用
     *
     * @param callback 回调实例引用
     */
    public void setLoginCallback(LoginCallback callback) {
        // The callback must be set before the fragment is shown; every login outcome and the exit
        // path go through it.
        loginCallback = callback;
    }

    //return false if ok
    public final boolean warnIfAgreementUnchecked(){
        // A missing checkbox counts as not agreed, so the toast is shown and true is returned; a
        // true result means the caller must stop.
        if(agreeCheckBox == null || !agreeCheckBox.isChecked()){
            MessageHelper.showCustomToast(getActivity(), getString(R.string.sdk_agreement_content3));
            return true;
        }

        return false;
    }

    /**
     * 初始化所有控件
     */
    public final void initViews() {
        // 按钮选择器
        guestLayout = rootView.findViewById(R.id.ll_guest);
        lineLayout = rootView.findViewById(R.id.ll_line);
        facebookLayout=rootView.findViewById(R.id.ll_facebook);
        googleLayout=rootView.findViewById(R.id.ll_google);
        emailLayout=rootView.findViewById(R.id.ll_email);
        twitterLayout=rootView.findViewById(R.id.ll_twitter);
        vkLayout=rootView.findViewById(R.id.ll_vk);
        logoImage = rootView.findViewById(R.id.iv_login_logo);
        titleText = rootView.findViewById(R.id.tv_title);
        clauseText = rootView.findViewById(R.id.tv_clause_content);
        agreeCheckBox = rootView.findViewById(R.id.cb_agree);

        // Each provider button is hidden when its flag is off; email works the other way round and
        // is hidden when removeEmail is true.
        if(!ProductInfo.facebookLogin){
            Log.d(TAG, "hide fb login");
            facebookLayout.setVisibility(View.GONE);
        }

        if(!ProductInfo.googleLogin){
            Log.d(TAG, "hide google login");
            googleLayout.setVisibility(View.GONE);
        }

        if(!ProductInfo.lineLogin){
            Log.d(TAG, "hide line login");
            lineLayout.setVisibility(View.GONE);
        }

        if(ProductInfo.removeEmail){
            Log.d(TAG, "hide email login");
            emailLayout.setVisibility(View.GONE);
        }

        if(!ProductInfo.twitterLogin){
            Log.d(TAG, "hide twitter login");
            twitterLayout.setVisibility(View.GONE);
        }

        if(!ProductInfo.vkLogin){
            Log.d(TAG,"hide vk login");
            vkLayout.setVisibility(View.GONE);
        }


        // Logo and title are never shown together; when the activity is detached, shouldShowLogo
        // returns false and the title is shown.
        if (!shouldShowLogo()) {
            logoImage.setVisibility(View.GONE);
            titleText.setVisibility(View.VISIBLE);
        } else {
            logoImage.setVisibility(View.VISIBLE);
            logoImage.setImageResource(R.drawable.login_logo);
            titleText.setVisibility(View.GONE);
        }

        String content = getString(R.string.sdk_agreement_content2);
        SpannableStringBuilder style = new SpannableStringBuilder(content);
        //string包含《，动态标记隐私协议和用户协议
        if (content.contains("《") ) {
            //标题内容包含用户协议和隐私协议，使用《》标记
            final int termStart = content.indexOf("《");
            // The first 》 plus one gives an exclusive end that keeps the closing bracket inside
            // the terms span; the privacy search starts past it, so it finds the second 》.
            final int termEnd = content.indexOf("》") + 1;
            final int privacyStart = content.indexOf("《", termStart + 1);//第二个位置
            final int privacyEnd = content.indexOf("》", termEnd);
            // When this branch is reached the text contains 《, so the check is always true here,
            // and both 《》 pairs are taken to be present.
            if (termStart != -1) {//含有《》标记着隐私协议和用户协议

                style.setSpan(new ClauseSpan(1, clauseListener), termStart, termEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                style.setSpan(new ClauseSpan(2, clauseListener), privacyStart, privacyEnd + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }else {
            //只允许使用《》和@标记用户协议和隐私协议
            final int termStart = content.indexOf("@");
            final int termEnd = content.indexOf("@", termStart + 1);
            final int privacyStart = content.indexOf("@", termEnd + 1);//第二个位置
            final int privacyEnd = content.indexOf("@", privacyStart + 1);
            //clear
            content = content.replace("@", "");
            style = new SpannableStringBuilder(content);
            // Without any @ the text is shown plain, with no clickable spans.
            if (termStart != -1) {//含有@标记着隐私协议和用户协议

                style.setSpan(new ClauseSpan(1, clauseListener), termStart, termEnd - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                style.setSpan(new ClauseSpan(2, clauseListener), privacyStart - 2, Math.min(privacyEnd - 3, content.length()), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            }
        }

        // LinkMovementMethod is what sends taps to ClauseSpan.onClick; without it the spans would
        // be drawn as links but never respond.
        clauseText.setMovementMethod(LinkMovementMethod.getInstance());
        // 点击之后背景消失
        if(getContext() != null){
            clauseText.setHighlightColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
        }

        clauseText.setText(style);

        // The tick state is read from, and written back to, the SDK instance, so the choice is
        // restored when the views are built again.
        agreeCheckBox.setChecked(QuickGameSdkImpl.getInstance().isAgreeChecked());
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                QuickGameSdkImpl.getInstance().setAgreeChecked(isChecked);

            }
        });
    }

    /**
     * 设置点击事件、文字变化事件监听
     */
    public final void setupClickListeners() {

        // back键监听
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down event is handled, so one press runs onBackPressed once and not
                // again on key-up; returning true consumes the event.
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && keyCode == KeyEvent.KEYCODE_BACK) {
                    LoginFragmentJapan.this.onBackPressed();
                    return true;
                } else {
                    return false;
                }
            }
        });

        // line登录点击事件
        lineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "lineTV");
                if (warnIfAgreementUnchecked()) {
                    return;
                }
                lineManager.login(getActivity());
            }
        });

        // google登录点击事件
        googleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "googleTV");
                if (warnIfAgreementUnchecked()) {
                    return;
                }
                googleManager.login(getActivity());
            }
        });

        // fb登录点击事件
        facebookLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "facebookTV");
                if (warnIfAgreementUnchecked()) {
                    return;
                }
                facebookManager.login(getActivity());
            }
        });

        // 邮箱登录按钮点击事件
        emailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Log.d(TAG, "email");
                if (warnIfAgreementUnchecked()) {
                    return;
                }
                loginCallback.onEmailLogin();
            }
        });

        // 游客登录按钮点击事件
        guestLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "guest");
                if (warnIfAgreementUnchecked()) {
                    return;
                }
                loginCallback.onGuestLogin();
            }
        });


        twitterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "twitter");
                if (warnIfAgreementUnchecked()) {
                    return;
                }
                twitterManager.login(getActivity());
            }
        });

        vkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG,"vk login");
                if (warnIfAgreementUnchecked()) {
                    return;
                }
                vkManager.login(getActivity());
            }
        });


    }

    // 是否显示logo
    public final boolean shouldShowLogo() {
        // Reads the "showLoginLogo" meta-data flag as a boolean through SdkUtils; a detached
        // fragment has no activity, so false is returned.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            return SdkUtils.getMetaDataBoolean(activity, "showLoginLogo");
        }
        return false;
    }

    // 设置用户协议、隐私协议的回调
    public void setClauseListener(ClauseListener listener){
        // Must be called before onActivityCreated, because initViews passes the current listener
        // into each ClauseSpan.
        clauseListener = listener;
    }
}
