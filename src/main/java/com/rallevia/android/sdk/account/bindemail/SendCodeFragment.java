/*
 * Runs the first email-binding step, where the user enters an email. A non-empty address goes to
 * SendCodeCallback.onSubmit, and the exit button or back key calls onExit. The layout comes from
 * the afterPay argument. Views and listeners are wired in onActivityCreated before the EmailForm
 * that reads the address is built. onStart empties that field whenever the form exists, so it is
 * blank each time the screen starts again.
 */
package com.rallevia.android.sdk.account.bindemail;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rallevia.android.sdk.R;
import com.rallevia.android.sdk.account.bindemail.presenter.EmailForm;
import com.rallevia.android.sdk.web.BaseFragment;

public class SendCodeFragment extends BaseFragment {
    private boolean afterPay;
    private View rootView = null;
    private FrameLayout exitButton = null;
    private EmailForm presenter = null;
    private TextView submitButton = null;
    /**
     * Listeners call this without a null check, so setCallback must come before any click or key
     * event.
     */
    private SendCodeCallback callback = null;

    public SendCodeFragment() {
    }

    public SendCodeFragment(boolean afterPay) {
        Bundle args = new Bundle();
        args.putBoolean("afterPay", afterPay);
        setArguments(args);
    }

    public static SendCodeFragment newInstance(boolean afterPay) {
        return new SendCodeFragment(afterPay);
    }

    public interface SendCodeCallback {
        void onExit();

        void onSubmit(String email);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requires arguments from the afterPay constructor or newInstance.
        afterPay = getArguments().getBoolean("afterPay");
        if (afterPay) {
            rootView = inflater.inflate(R.layout.hw_fragment_bindemail_sendcode_after_pay, container, false);
        } else {
            rootView = inflater.inflate(R.layout.hw_fragment_bindemail_sendcode, container, false);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // bindViews must run first because bindListeners uses exitButton and submitButton.
        this.bindViews();
        this.bindListeners();

        presenter = new EmailForm(getActivity(), rootView);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (null != presenter) {
            presenter.clearEmail();
        }
    }

    private void bindViews() {
        exitButton = rootView.findViewById(R.id.fl_exit);
        submitButton = rootView.findViewById(R.id.tv_submit);
    }

    private void bindListeners() {
        // The root must be focusable and focused for its key listener to receive the back key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Only the down event counts, so one back press calls onExit once.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            callback.onExit();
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
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = presenter.getEmail();
                // An empty address stops here with no feedback. Any other text EmailForm returns,
                // even spaces, is passed on.
                if ("".equals(email)) {
                    return;
                }
                callback.onSubmit(email);
            }
        });
    }

    public void setCallback(SendCodeCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
