package com.uu.community.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * A dialog built from a layout, sized to the screen. Subclasses handle their own clicks after
 * calling onClick here.
 */
public class BaseDialog implements View.OnClickListener {
    protected Dialog mDialog;
    protected Activity mActivity;

    /**
     * Uses the given view, or inflates the layout when the view is null; a style of 0 takes the
     * default dialog theme.
     */
    protected void initDialog(Activity activity, View view, int layoutId, int style, boolean cancelable) {
        mActivity = activity;
        mDialog = style == 0 ? new Dialog(activity) : new Dialog(activity, style);
        // requestWindowFeature must come before setContentView, or Android throws.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(view != null ? view : LayoutInflater.from(activity).inflate(layoutId, null));
        mDialog.setCancelable(cancelable);
    }

    /**
     * Nine tenths of the screen's width and four fifths of its height.
     */
    protected void setNoticeDialogSize(WindowManager.LayoutParams lp) {
        DisplayMetrics metrics = mActivity.getResources().getDisplayMetrics();
        // Integer pixels, truncated: a 1080×2340 screen gives 972×1872. This only fills lp; the
        // caller applies it to the window.
        lp.width = metrics.widthPixels * 9 / 10;
        lp.height = metrics.heightPixels * 4 / 5;
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        mDialog.setCanceledOnTouchOutside(cancel);
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        // Closes the dialog when its activity is finishing, so it is not left on a closing window.
        // Otherwise it does nothing here.
        if (mActivity.isFinishing()) {
            dismiss();
        }
    }
}
