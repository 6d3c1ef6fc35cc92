/*
 * Runs the e-mail sign-up screen: it reads an e-mail, a password and an optional verification code
 * through form helpers bound to the inflated view, and passes them to a RegisterListener that the
 * host must set before any click or back press. The view is inflated in onCreateView.
 * onActivityCreated then reads the verification flag, wires the views and listeners, and creates
 * the form helpers, and onStart, which clears the inputs once, depends on that order. The
 * agreement checkbox state is shared with QuickGameSdkImpl, and the clause text becomes two
 * clickable spans that report to the callback set through setCallback.
 */
package com.rallevia.android.sdk.account.bindemail;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.rallevia.android.sdk.QuickGameSdkImpl;
import com.rallevia.android.sdk.R;
import com.rallevia.android.sdk.account.bindemail.presenter.EmailForm;
import com.rallevia.android.sdk.account.bindemail.presenter.LoginForm;
import com.rallevia.android.sdk.config.LoginModeConfig;
import com.rallevia.android.sdk.device.SdkUtils;
import com.rallevia.android.sdk.service.QuickGameSdkService;
import com.rallevia.android.sdk.web.BaseFragment;

public class RegisterFragment extends BaseFragment {
    private View rootView = null;
    private FrameLayout exitView = null;
    private LoginForm presenter = null;
    private CheckBox agreeCheckBox = null;
    private TextView signUpView = null;
    private LinearLayout codeLayout = null;
    private RegisterListener listener = null;
    private TextView resendView = null;
    private EmailForm emailPresenter = null;
    private Activity activity = null;
    private CountDownTimer countDownTimer = null;
    /**
     * True when the app's meta-data "isNeedVerify" is set; it shows the code row and makes sign-up
     * pass a code.
     */
    private boolean needVerify;
    /**
     * Makes sure the inputs are cleared on the first onStart only, so returning to this screen
     * keeps what the user typed.
     */
    private boolean firstStart = true;

    private TextView clauseContentView;
    /**
     * The clause spans capture this value when initClauseText runs, so it has to be set before
     * onActivityCreated to reach them.
     */
    private LoginFragmentJapan.ClauseListener callback = null;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        // Read before initViews, which uses it to decide whether the code row is visible.
        needVerify = SdkUtils.getMetaDataBoolean(activity, "isNeedVerify");
        initViews();
        initListeners();
        // Both helpers wrap the same root view; the email helper is used only by the resend-code
        // action.
        emailPresenter = new EmailForm(activity, rootView);
        presenter = new LoginForm(activity, rootView);
        presenter.hidePassword();
        if (LoginModeConfig.getInstance().hideAgreement){
            agreeCheckBox.setChecked(true);
        }
        // The stored agreement state is applied last, keeping the hideAgreement pre-check above,
        // so the listener is attached only after it is set.
        agreeCheckBox.setChecked(LoginModeConfig.getInstance().hideAgreement || QuickGameSdkImpl.getInstance().isAgreeChecked());
        // Attached after the initial state is set, so only the user's later changes are stored in
        // QuickGameSdkImpl.
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                QuickGameSdkImpl.getInstance().setAgreeChecked(isChecked);
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.hw_fragment_register, container, false);
        return rootView;
    }

    public static void setService(QuickGameSdkService service) {

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops further ticks from updating the resend button once the fragment is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (firstStart) {
            presenter.clearInputs();
            firstStart = false;
        }
    }

    /**
     * Builds two clickable spans on the agreement text, the first with ClauseSpan id 1 and the
     * second with id 2. If the text contains 《, the brackets are kept and each span runs from an
     * opening 《 through its matching 》. Otherwise the links are delimited by four @ markers.
     */
    private void initClauseText() {
        String text = getString(R.string.sdk_agreement_content2);
        SpannableStringBuilder spannableStringBuilder;
        if(text.contains("《")) {
            int termStart = text.indexOf("《");
            // For "Read 《A》 and 《B》", termStart is 5 and termEnd is 8, which covers 《A》 including
            // both brackets.
            int termEnd = text.indexOf("》") + 1;
            int privacyStart = text.indexOf("《", termStart + 1);
            int privacyEnd = text.indexOf("》", termEnd) + 1;
            spannableStringBuilder = new SpannableStringBuilder(text);
            if (termStart != -1) {
                spannableStringBuilder.setSpan(new LoginFragmentJapan.ClauseSpan(1, callback), termStart, termEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                spannableStringBuilder.setSpan(new LoginFragmentJapan.ClauseSpan(2, callback), privacyStart, privacyEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        } else {
            // links are marked with '@' pairs that are removed from the shown text
            int termStart = text.indexOf("@");
            int termEnd = text.indexOf("@", termStart + 1);
            int privacyStart = text.indexOf("@", termEnd + 1);
            int privacyEnd = text.indexOf("@", privacyStart + 1);
            // Removing the markers shifts later characters left, so the span bounds below subtract
            // the number of @ signs that come before each one. Example: "See @T@ and @P@" has
            // markers at 4, 6, 12 and 14 and gives the plain text "See T and P". The first span is
            // then 4 to 5 ("T") and the second is 10 to 11 ("P"), with the end capped at the text
            // length.
            String plainText = text.replace("@", "");
            spannableStringBuilder = new SpannableStringBuilder(plainText);
            if (termStart != -1) {
                spannableStringBuilder.setSpan(new LoginFragmentJapan.ClauseSpan(1, callback), termStart, termEnd - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                spannableStringBuilder.setSpan(new LoginFragmentJapan.ClauseSpan(2, callback), privacyStart - 2, Math.min(privacyEnd - 3, plainText.length()), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        // LinkMovementMethod is what delivers taps to the spans, and the transparent highlight
        // hides the tap background.
        clauseContentView.setMovementMethod(LinkMovementMethod.getInstance());
        if(getContext() != null) {
            clauseContentView.setHighlightColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
        }
        clauseContentView.setText(spannableStringBuilder);
    }

    private void initViews() {
        exitView = rootView.findViewById(R.id.fl_exit);
        agreeCheckBox = rootView.findViewById(R.id.cb_agree);
        signUpView = rootView.findViewById(R.id.tv_signUp);
        clauseContentView = rootView.findViewById(R.id.tv_clause_content);
        resendView = rootView.findViewById(R.id.tv_code_resend);
        codeLayout = rootView.findViewById(R.id.ll_code);
        if (needVerify) {
            codeLayout.setVisibility(View.VISIBLE);
        }
        // When the agreement is hidden it counts as accepted, so the agreement check in the
        // sign-up click handler passes.
        if (LoginModeConfig.getInstance().hideAgreement){
            agreeCheckBox.setChecked(true);
            agreeCheckBox.setVisibility(View.GONE);
            rootView.findViewById(R.id.ll_agreement).setVisibility(View.GONE);
        }
        initClauseText();
    }

    private void initListeners() {
        // The root view has to hold focus for its key listener to receive the back key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back is consumed on key down and reported as an exit; the matching key up is
                // then ignored.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    listener.onExit();
                    return true;
                } else {
                    return false;
                }
            }
        });
        exitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onExit();
            }
        });
        signUpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sign-up goes ahead only when the agreement is accepted; otherwise a toast is
                // shown and nothing is sent.
                if (agreeCheckBox.isChecked()) {
                    String account = presenter.getEmail();
                    String password = presenter.getPassword();
                    // Stays null when verification is off, so onRegister then receives a null
                    // code.
                    String code = null;
                    if (needVerify) {
                        code = presenter.getCode();
                    }
                    boolean flag = "".equals(password);
                    // Both operands are booleans that are already computed, so & gives the same
                    // result as && here. Registration is sent only when the e-mail and the
                    // password are both non-empty, and empty input does nothing.
                    if (!("".equals(account)) & !flag) {
                        listener.onRegister(account, password, code);
                    }
                } else {
                    presenter.showToast(getString(R.string.sdk_agreement_content3));
                }
            }
        });
        resendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = emailPresenter.getEmail();
                // An empty e-mail is only logged: no request is sent and the timer does not start.
                if ("".equals(account)) {
                    Log.d("QGRegisterFragment", "email is empty");
                } else {
                    listener.onSendCode(account);
                    // Locks the resend button for 60 seconds after each request.
                    startCountdownTimer(60);
                }
            }
        });
    }

    public void setListener(RegisterListener listener) {
        this.listener = listener;
    }

    public void setCallback(LoginFragmentJapan.ClauseListener item) {
        this.callback = item;
    }

    public static RegisterFragment newInstance() {
        return new RegisterFragment();
    }

    public void setEmail(String email) {

    }

    /**
     * Disables the resend button at once and shows the remaining seconds. time is in seconds, so
     * 60 gives a 60 000 ms timer that ticks every 1000 ms, and a tick with 59 400 ms left shows
     * "59s" by integer division. onFinish restores the label, the clickability and the background.
     */
    private void startCountdownTimer(long time) {
        resendView.setClickable(false);
        resendView.setBackgroundResource(R.drawable.hw_button_send_bg_unclickable);
        countDownTimer = new CountDownTimer(time * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                resendView.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                resendView.setText(getString(R.string.hw_inputBox_resendCode));
                resendView.setClickable(true);
                resendView.setBackgroundResource(R.drawable.hw_button_send_bg_selector);
            }
        };
        countDownTimer.start();
    }

    public interface RegisterListener {
        void onExit();

        void onSendCode(String account);

        void onRegister(String account, String password, String code);
    }
}
