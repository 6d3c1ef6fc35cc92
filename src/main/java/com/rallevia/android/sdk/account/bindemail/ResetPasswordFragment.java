/*
 * Runs the second password-reset step: the user enters the code sent to the e-mail given through
 * setEmail, plus a new password, and the fragment passes them to a ResetPasswordListener that must
 * be set before the screen is used. A 60-second countdown locks the resend button as soon as the
 * listeners are wired, and again after each resend. onStop cancels the countdown and re-enables
 * the button, and both exit paths cancel it as well.
 */
package com.rallevia.android.sdk.account.bindemail;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.rallevia.android.sdk.R;
import com.rallevia.android.sdk.account.bindemail.presenter.CodePasswordForm;
import com.rallevia.android.sdk.web.BaseFragment;

public class ResetPasswordFragment extends BaseFragment {
    private View rootView = null;
    private FrameLayout exitView = null;
    private CodePasswordForm presenter = null;
    private TextView submitView = null;
    private TextView resendView = null;
    /**
     * Defaults to empty; whatever setEmail stored is what onSubmit and onResend receive.
     */
    private String email = "";
    private ResetPasswordListener listener = null;
    private CountDownTimer countDownTimer = null;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        initListeners();
        // Created after the listeners are wired, which works because the listeners read it only
        // when clicked.
        presenter = new CodePasswordForm(getActivity(), rootView);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.hw_fragment_resetpassword_reset, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onStop() {
        // Resets the button to its ready state, so when the screen comes back the user can resend
        // at once instead of seeing a stopped count.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            resendView.setText(getString(R.string.hw_inputBox_resendCode));
            resendView.setClickable(true);
            resendView.setBackgroundResource(R.drawable.hw_button_send_bg_selector);
        }
        super.onStop();
    }

    private void initViews() {
        exitView = rootView.findViewById(R.id.fl_exit);
        submitView = rootView.findViewById(R.id.tv_submit);
        resendView = rootView.findViewById(R.id.tv_code_resend);
    }

    private void initListeners() {
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    // The exit is reported first, then the countdown is stopped so that no later
                    // tick updates this screen.
                    listener.onExit();
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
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
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
            }
        });
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = presenter.getCode();
                String password = presenter.getPassword();
                boolean codeEmpty = "".equals(code);
                boolean passwordEmpty = "".equals(password);
                // Both code and password must be non-empty.
                if (!codeEmpty) {
                    if (!passwordEmpty) {
                        // The e-mail passed on is the one set through setEmail, not one read from
                        // an input field.
                        listener.onSubmit(email, code, password);
                    }
                }
            }
        });
        // Starts the first lock as the listeners are set up, so resend is unavailable for the
        // first 60 seconds this screen is shown.
        startCountdownTimer(60);
        resendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onResend(email);
                // Each resend stores a new timer in countDownTimer, so the later cancel calls
                // reach only the newest timer.
                startCountdownTimer(60);
            }
        });
    }

    public static ResetPasswordFragment newInstance() {
        return new ResetPasswordFragment();
    }

    public void setListener(ResetPasswordListener listener) {
        this.listener = listener;
    }

    /**
     * Here the button is made unclickable inside each tick rather than up front. time is in
     * seconds, so 60 gives 60 000 ms in 1000 ms steps, shown as whole seconds such as "59s".
     */
    private void startCountdownTimer(long time) {
        resendView.setBackgroundResource(R.drawable.hw_button_send_bg_unclickable);
        countDownTimer = new CountDownTimer(time * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                resendView.setClickable(false);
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

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    public interface ResetPasswordListener {
        void onExit();

        void onResend(String account);

        void onSubmit(String account, String code, String password);
    }
}
