/*
 * Runs the first password-reset step: it reads an e-mail through an EmailForm bound to the
 * inflated view and passes it to a SendCodeListener, which the host must set before any click or
 * back press arrives. The e-mail field is cleared on every start, and both the exit button and the
 * back key report onExit.
 */
package com.rallevia.android.sdk.account.bindemail;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.rallevia.android.sdk.R;
import com.rallevia.android.sdk.account.bindemail.presenter.EmailForm;
import com.rallevia.android.sdk.web.BaseFragment;

public class ResetPasswordSendCodeFragment extends BaseFragment {
    private View rootView = null;
    private FrameLayout exitView = null;
    private EmailForm presenter = null;
    private TextView submitView = null;
    private SendCodeListener listener = null;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        initListeners();
        // Created after the listeners are wired. The listeners use it only when clicked, and
        // onStart, which runs later, needs it to exist.
        presenter = new EmailForm(getActivity(), rootView);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.hw_fragment_resetpassword_sendcode, container, false);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to this step always shows an empty field.
        presenter.clearEmail();
    }

    private void initViews() {
        exitView = rootView.findViewById(R.id.fl_exit);
        submitView = rootView.findViewById(R.id.tv_submit);
    }

    private void initListeners() {
        // Holding focus on the root view is what lets its key listener see the back key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key down of back is reported and consumed; other keys go on to normal
                // handling.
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
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = presenter.getEmail();
                // An empty e-mail ends the click without calling the listener.
                if ("".equals(email)) {
                    return;
                } else {
                    listener.onSubmit(email);
                }
            }
        });
    }

    public static ResetPasswordSendCodeFragment newInstance() {
        return new ResetPasswordSendCodeFragment();
    }

    public void setListener(SendCodeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    public interface SendCodeListener {
        void onExit();

        void onSubmit(String email);
    }
}
