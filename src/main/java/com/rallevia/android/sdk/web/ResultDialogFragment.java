/*
 * One-button dialog whose message is the tag it was added under: show adds it under the given
 * text, and onCreateView puts getTag() into the content view. The confirm button dismisses the
 * dialog, then calls the listener if setListener gave one.
 */
package com.rallevia.android.sdk.web;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.rallevia.android.sdk.R;

/**
 * A short result ("the code was sent") with an OK button; the text is the tag it is shown under.
 */
public class ResultDialogFragment extends DialogFragment {
    /**
     * A plain field, not saved with the fragment, so a recreated dialog has no listener and
     * confirm then only dismisses.
     */
    public ResultCallback listener;

    public static ResultDialogFragment newInstance() {
        return new ResultDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar, and the QGTransparent style for the window.
        setStyle(STYLE_NO_TITLE, R.style.QGTransparent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hw_dialog_result, container, false);
        TextView contentText = view.findViewById(R.id.tv_content);
        contentText.setText(getTag());
        view.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        return view;
    }

    @Override
    public void show(FragmentManager manager, String text) {
        // Committing with state loss allowed lets show run after the host saved its state, where a
        // plain commit would throw; the text becomes the tag.
        manager.beginTransaction().add(this, text).commitAllowingStateLoss();
    }

    public void setListener(ResultCallback listener) {
        this.listener = listener;
    }

    public interface ResultCallback {
        void onConfirm();
    }
}
