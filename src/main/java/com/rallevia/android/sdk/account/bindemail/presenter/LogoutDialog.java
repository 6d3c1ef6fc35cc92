/*
 * Builds a non-cancelable confirmation dialog from the shared base layout in one of two wordings,
 * chosen by the close flag. Each of its three buttons reports to the LogoutListener and then
 * dismisses the dialog, so the caller learns how the dialog ended. The constructor binds and
 * styles the views, sets them as the dialog's content and then attaches the click handlers; show()
 * must be called to display it.
 */
package com.rallevia.android.sdk.account.bindemail.presenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallevia.android.sdk.R;

public class LogoutDialog {
    public Dialog dialog = null;
    public FrameLayout exitButton = null;
    public TextView titleView = null;
    public TextView messageView = null;
    public TextView leftButton = null;
    public TextView rightButton = null;
    /**
     * Must be non-null before any button is clicked, since every handler calls it directly.
     */
    public LogoutListener listener = null;

    /**
     * onCancel comes from the left button, onConfirm from the right one and onClose from the exit
     * button.
     */
    public interface LogoutListener {
        void onConfirm();

        void onClose();

        void onCancel();
    }

    /**
     * The context must be an Activity, because it is cast to one; any other context throws
     * ClassCastException.
     */
    public LogoutDialog(Context context, boolean close, LogoutListener listener) {
        dialog = new Dialog(context, R.style.hw_activityDialog);
        // With cancelable false, Back and outside taps do not close the dialog, so one of the
        // three listener callbacks is always the way it ends.
        dialog.setCancelable(false);

        this.listener = listener;

        Activity activity = (Activity) context;
        View view = LayoutInflater.from(context).inflate(R.layout.hw_base_dialog, null, false);
        bindViews(view, close);
        dialog.setContentView(view);
        bindClickListeners();
    }

    /**
     * Must run before bindClickListeners(), which reads the button fields set here.
     */
    public final void bindViews(View view, boolean close) {
        RelativeLayout baseLayout = view.findViewById(R.id.dialog_base_layout);
        exitButton = view.findViewById(R.id.fl_exit);
        titleView = view.findViewById(R.id.dialog_txt_title);
        messageView = view.findViewById(R.id.dialog_txt_message);
        leftButton = view.findViewById(R.id.dialog_left_btn);
        rightButton = view.findViewById(R.id.dialog_right_btn);

        // Both colour branches below depend on these base colours for the title and message.
        titleView.setTextColor(view.getResources().getColor(R.color.hw_dialog_title_textColor));
        messageView.setTextColor(view.getResources().getColor(R.color.hw_dialog_content_textColor));

        // In both wordings the left button cancels (onCancel) and the right one confirms
        // (onConfirm); with close set the right button is coloured, otherwise the left one.
        if (close) {
            titleView.setText(R.string.hw_accountCenter_warm);
            messageView.setText(R.string.hw_accountCenter_msg_logout);
            leftButton.setText(R.string.hw_accountCenter_warm_cancel);
            leftButton.setTextColor(view.getResources().getColor(R.color.hw_dialog_content_textColor_b));
            rightButton.setText(R.string.hw_accountCenter_warm_sure);
            rightButton.setBackgroundResource(R.drawable.hw_button_coloured_bg_selector);
            rightButton.setTextColor(view.getResources().getColor(R.color.hw_dialog_content_textColor_a));
        } else {
            titleView.setText(R.string.hw_logout_title);
            messageView.setText(R.string.hw_logout_content);
            rightButton.setText(R.string.hw_logout_ok);
            rightButton.setTextColor(view.getResources().getColor(R.color.hw_dialog_content_textColor_b));
            leftButton.setText(R.string.hw_logout_cancel);
            leftButton.setBackgroundResource(R.drawable.hw_button_coloured_bg_selector);
            leftButton.setTextColor(view.getResources().getColor(R.color.hw_dialog_content_textColor_a));
        }
    }

    public void show() {
        this.dialog.show();
    }

    /**
     * The listener runs before dismiss(), so a callback still sees the dialog showing.
     */
    public void bindClickListeners() {
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onCancel();
                dialog.dismiss();
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onConfirm();
                dialog.dismiss();
            }
        });

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClose();
                dialog.dismiss();
            }
        });
    }
}
