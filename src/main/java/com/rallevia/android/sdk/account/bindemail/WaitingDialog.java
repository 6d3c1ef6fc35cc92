/*
 * Shows a transparent, untitled waiting dialog that the user cannot cancel, with an optional title
 * line. The text passed as the tag to show is stored before the transaction is committed and is
 * read when the view is built. The back key is forwarded to the host activity when that activity
 * implements WaitingBackListener.
 */
package com.rallevia.android.sdk.account.bindemail;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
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

/**
 * 显示等待界面的对话框
 */
public class WaitingDialog extends DialogFragment {

    /**
     * An empty value means the title line is hidden.
     */
    private String message = "";

    public WaitingDialog() {
        Log.d("quickGame","waitingDialog create");
    }

    public static WaitingDialog newInstance() {
        return new WaitingDialog();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.DialogTransparentStyle);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hw_dialog_prompt_waiting, container);
        TextView titleView = view.findViewById(R.id.tv_title);
        // TextUtils.isEmpty covers both null and empty, so calling show with a null message also
        // hides the title.
        if(TextUtils.isEmpty(message)){
            titleView.setVisibility(View.GONE);
        }else{
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(message);
        }
        // Back presses and outside taps no longer close the dialog, but the key listener below
        // still sees the back key.
        setCancelable(false);
        // The key listener is attached only when a dialog already exists at this point.
        if(getDialog() != null) {
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Only ACTION_UP of the back key is reported, so each back press reaches the
                    // host once. Returning false still lets the default handling run.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        if (getActivity() instanceof WaitingBackListener) {
                            Log.d("QGWaitingDialog", "onBack");
                            ((WaitingBackListener) getActivity()).onWaitingBack();
                        }
                    }
                    return false;
                }
            });
        }
        return view;
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String message) {
        // The second parameter is used as the title text, not as a tag; the fragment is always
        // added under the tag "waiting".
        this.message = message;
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, "waiting");
        // Committing with state loss allowed means showing after the host has saved its state does
        // not throw.
        transaction.commitAllowingStateLoss();
    }

    public interface WaitingBackListener{
        void onWaitingBack();
    }
}
