/*
 * Shows a transparent, untitled login-success dialog whose text comes from the "info" argument and
 * closes itself about one second after it is shown. Both show overloads post a delayed message to
 * a private Handler. That handler dismisses the dialog through a weak reference, so a pending
 * message never keeps a discarded dialog alive. A listener set through setOnDismissListener is
 * called after the framework's own dismiss handling.
 */
package com.rallevia.android.sdk.account.bindemail;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.rallevia.android.sdk.R;

import java.lang.ref.WeakReference;

/**
 * 登录成功提示的对话框
 */
public class LoginSuccessDialog extends DialogFragment {

    private String info;
    private TextView userNameView;
    private DialogInterface.OnDismissListener dismissListener;
    /**
     * Created with the dialog, so it is bound to the looper of the thread that constructs the
     * dialog, and the delayed dismiss messages run on that thread.
     */
    private final DismissHandler handler = new DismissHandler(this);

    public static LoginSuccessDialog newInstance(Integer flag, String info) {
        LoginSuccessDialog dialog = new LoginSuccessDialog();
        Bundle args = new Bundle();
        // flag is auto-unboxed here, so a null flag throws before the dialog is created.
        args.putInt("type", flag);
        args.putString("info", info);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.QGTransparent);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Stays null when the dialog was built without arguments.
            info = arguments.getString("info");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hw_dialog_prompt_login_success, container);
        userNameView = view.findViewById(R.id.tv_userName);
        userNameView.setText(info);
        return view;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if(dismissListener == null){
            return;
        }
        dismissListener.onDismiss(dialog);
    }

    @Override
    public int show(@NonNull FragmentTransaction transaction, @Nullable String tag) {
        // Scheduled before the transaction is shown, so the dialog dismisses itself roughly 1000
        // ms later whichever show overload is used.
        handler.sendEmptyMessageDelayed(1,1000);
        return super.show(transaction, tag);
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        // Commits allowing state loss, so showing after the host has saved its state does not
        // throw. The delayed dismiss is scheduled the same way as in the other overload.
        transaction.commitAllowingStateLoss();
        handler.sendEmptyMessageDelayed(1,1000);
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener){
        this.dismissListener = listener;
    }

    private static class DismissHandler extends Handler {
        WeakReference<LoginSuccessDialog> dialogRef;


        public DismissHandler(LoginSuccessDialog dialog) {
            dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // The message code is not checked, so any message received dismisses the dialog if it
            // still exists.
            LoginSuccessDialog dialog = dialogRef.get();
            if(dialog != null) {
                // Allowing state loss lets the timed dismiss run even after the host activity has
                // saved its state.
                dialog.dismissAllowingStateLoss();
            }
        }
    }
}
