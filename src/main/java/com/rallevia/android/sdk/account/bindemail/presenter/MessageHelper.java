package com.rallevia.android.sdk.account.bindemail.presenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.rallevia.android.sdk.R;

/**
 * Static helpers that show messages to the user in a given activity: a plain short toast, a
 * centred toast with a custom layout, and an alert dialog with one button. They keep no state.
 */
public class MessageHelper {

    public static void showToast(Activity activity, String content) {
        Toast.makeText(activity, content, Toast.LENGTH_SHORT).show();
    }

    //显示自定义的toast
    public static void showCustomToast(Activity activity, String content) {
        // The toast_layout view looked up in the activity is passed as the inflation root, and the
        // content text goes into that view's tv_content.
        View v = View.inflate(activity, R.layout.qg_toast, (ViewGroup) activity.findViewById(R.id.toast_layout));

        TextView textView = v.findViewById(R.id.tv_content);
        textView.setText(content);

        Toast toast = new Toast(activity);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(v);

        toast.show();

    }

    // 弹出非阻塞式提示
    public static void showAlert(Activity activity, String content) {
        // Null or empty content returns early, so no empty dialog appears.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.hw_network_dialog_title);
        builder.setMessage(content);
        // A null listener means the button only dismisses the dialog.
        builder.setPositiveButton(R.string.hw_network_dialog_ok, null);
        AlertDialog alert = builder.create();
        alert.show();
    }

}
