/*
 * Runs the second email-binding step, where the user types a verification code and a password for
 * an email given through setEmail. Exit, submit and resend are reported through a
 * BindEmailCallback. onActivityCreated looks up the buttons, wires the back key and click
 * listeners, and starts a 60-second lockout on the resend button, then builds the CodePasswordForm
 * that the submit listener reads. The resend listener, exit, back and onDestroy all cancel the one
 * CountDownTimer field.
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

import com.rallevia.android.sdk.R;
import com.rallevia.android.sdk.account.bindemail.presenter.CodePasswordForm;
import com.rallevia.android.sdk.web.BaseFragment;

public class BindEmailFragment extends BaseFragment {
    private boolean afterPay;
    private View rootView = null;
    private FrameLayout exitButton = null;
    private CodePasswordForm presenter = null;
    private TextView submitButton = null;
    private TextView resendButton = null;
    private String email = "";
    /**
     * Every listener calls this without a null check, so setCallback must run before the view can
     * receive key events or clicks.
     */
    private BindEmailCallback callback = null;
    private CountDownTimer timer = null;

    public BindEmailFragment() {
    }

    public BindEmailFragment(boolean afterPay) {
        Bundle args = new Bundle();
        args.putBoolean("afterPay", afterPay);
        setArguments(args);
    }

    public static BindEmailFragment newInstance(boolean afterPay) {
        return new BindEmailFragment(afterPay);
    }

    public void setCallback(BindEmailCallback callback) {
        this.callback = callback;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public interface BindEmailCallback {
        void onExit();

        void onSubmit(String email, String code, String password);

        void onResend(String email);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needs the arguments built by the afterPay constructor or newInstance; the no-argument
        // constructor sets none.
        afterPay = getArguments().getBoolean("afterPay");
        if (afterPay) {
            rootView = inflater.inflate(R.layout.hw_fragment_bindemail_bind_after_pay, container, false);
        } else {
            rootView = inflater.inflate(R.layout.hw_fragment_bindemail_bind, container, false);
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // bindViews must run first because bindListeners dereferences the button fields. The form
        // comes last, since the listeners read it only when clicked.
        this.bindViews();
        this.bindListeners();

        presenter = new CodePasswordForm(getActivity(), rootView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != timer) {
            timer.cancel();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (null != presenter) {
            presenter.clearInputs();
        }
    }

    private void bindListeners() {
        // The root must be focusable in touch mode and hold focus, or its key listener never sees
        // the back key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Acting on ACTION_DOWN only means one back press calls onExit once rather than
                // once per down and up event. Returning true consumes the key.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            callback.onExit();
                            if (null != timer) {
                                timer.cancel();
                            }
                            return true;
                        default:
                            return false;
                    }
                }
                return false;
            }
        });
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onExit();
                if (null != timer) {
                    timer.cancel();
                }
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = presenter.getCode();
                String password = presenter.getPassword();
                // The non-short-circuit & evaluates both emptiness checks. Submit fires only when
                // neither value is empty, so code "4821" with an empty password does nothing.
                if (!"".equals(code) & !"".equals(password)) {
                    callback.onSubmit(email, code, password);
                }
            }
        });
        // The resend button starts locked for 60 seconds as soon as the listeners are bound, and
        // each resend click restarts the full lockout.
        startCountdown(60);
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onResend(email);
                startCountdown(60);
            }
        });
    }

    private void bindViews() {
        exitButton = rootView.findViewById(R.id.fl_exit);
        submitButton = rootView.findViewById(R.id.tv_submit);
        resendButton = rootView.findViewById(R.id.tv_code_resend);
    }

    private void startCountdown(long seconds) {
        // Cancelling first keeps a single timer writing to the button. Otherwise an older timer
        // would keep overwriting the text and re-enable the button early.
        if (null != timer) {
            timer.cancel();
        }
        resendButton.setClickable(false);
        resendButton.setBackgroundResource(R.drawable.hw_button_send_bg_unclickable);
        // Total time is seconds times 1000 ms with a tick every second, so 60 gives 60000 ms.
        timer = new CountDownTimer(seconds * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 59400 ms left shows "59s".
                resendButton.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                // This depends on getActivity() returning the host. onDestroy cancels the timer so
                // this does not run after the fragment is destroyed.
                resendButton.setText(getActivity().getString(R.string.hw_inputBox_resendCode));
                resendButton.setClickable(true);
                resendButton.setBackgroundResource(R.drawable.hw_button_send_bg_selector);
            }
        }.start();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
