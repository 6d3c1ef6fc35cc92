/*
 * Dialog that offers a remembered account. Its login button hides the buttons, shows a progress
 * message and passes the saved token to the listener the host supplies on attach, while its switch
 * button closes the dialog and calls onCancel. When the host later calls setMessage with the
 * user's name, the dialog shows a welcome, waits one second, then closes and calls onVerified on
 * the main thread. Account, token and type travel in the fragment arguments so they survive
 * recreation.
 */
package com.rallevia.android.sdk.web;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.rallevia.android.sdk.R;
import com.rallevia.android.sdk.activity.HWLoginActivity;

/**
 * The saved-account dialog: logs in again with the saved account's token, or switches to the
 * login page. Once the login succeeds it greets the account and tells the host it is verified.
 */
public class MessageDialogFragment extends DialogFragment {
    public SmsCodeListener listener;
    public TextView messageText;
    public View buttons;
    public String account;
    public String token;
    public int type;

    /**
     * The account goes under "title" and the token under "message"; onCreate reads them back under
     * the same keys.
     */
    public static MessageDialogFragment newInstance(String account, String token, int type) {
        MessageDialogFragment fragment = new MessageDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", account);
        args.putString("message", token);
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Taken from the host on every attach rather than from the arguments, so a recreated
        // dialog gets the new activity's callback.
        listener = ((HWLoginActivity) activity).createSmsCallback();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.QGTransparent);
        // Back and outside taps do not close it; only the switch button or setMessage's delayed
        // step do.
        setCancelable(false);
        account = getArguments().getString("title");
        token = getArguments().getString("message");
        type = getArguments().getInt("type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hw_dialog_saved_account, container, false);
        TextView accountText = view.findViewById(R.id.tv_account);
        // Types 14 and 17 show the account inside the hw_saved_guest string; every other type
        // shows the account as is.
        accountText.setText(type == 14 || type == 17 ? getString(R.string.hw_saved_guest, account) : account);
        messageText = view.findViewById(R.id.tv_message);
        buttons = view.findViewById(R.id.ll_buttons);
        view.findViewById(R.id.tv_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the buttons gone, a second tap cannot send the token again while the login
                // runs.
                buttons.setVisibility(View.GONE);
                messageText.setText(R.string.hw_msg_login);
                listener.onLogin(token);
            }
        });
        view.findViewById(R.id.tv_switch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Allowing state loss keeps the dismissal from throwing if the host has already
                // saved its state.
                dismissAllowingStateLoss();
                listener.onCancel();
            }
        });
        return view;
    }

    /**
     * The account is logged in: greets it by name, then closes and tells the host after a second.
     */
    public void setMessage(String userName) {
        messageText.setText(getString(R.string.hw_msg_welcome_back, userName));
        // The main looper runs dismiss and onVerified 1000 ms later on the UI thread, whatever
        // thread called setMessage.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissAllowingStateLoss();
                listener.onVerified();
            }
        }, 1000L);
    }

    public interface SmsCodeListener {
        /** Log in with the saved token. */
        void onLogin(String token);

        /** Switch to the login page. */
        void onCancel();

        /**
         * Called once the welcome has shown for a second and the dialog is gone.
         */
        void onVerified();
    }
}
