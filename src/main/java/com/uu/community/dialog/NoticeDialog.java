/*
 * Shows a dimmed dialog with a title and a WebView page, all from its constructor. The constructor
 * stores the title and URL, lets BaseDialog build the dialog from the notice layout, and sets the
 * window flags and size. It then shows the dialog, and only after that looks up the views and
 * wires the close button.
 */
package com.uu.community.dialog;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.uu.community.R;

public class NoticeDialog extends BaseDialog implements View.OnClickListener {

    private WebView mWebView;
    private ImageView mClose;
    private TextView mTitle;

    private String title;
    private String url;

    public NoticeDialog(Activity activity, String title, String url) {
        this.title = title;
        this.url = url;
        initDialog(activity, null, R.layout.dialog_notice_layout, 0, true);

        // The dim flag and size changes are made on lp and take effect only when written back with
        // setAttributes below.
        WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
        lp.flags = lp.flags | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        setNoticeDialogSize(lp);
        this.setCanceledOnTouchOutside(false);

        mDialog.getWindow().setAttributes(lp);

        mDialog.show();

        // View lookups and the page load run after show, and initView must come before
        // initListener, which uses mClose.
        initView();
        initListener();
    }

    private void initView() {

        mWebView = mDialog.findViewById(R.id.webView);
        mClose = mDialog.findViewById(R.id.close);
        mTitle = mDialog.findViewById(R.id.title);
        mTitle.setText(title);

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true); //支持js
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); //支持自动打开新窗口
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setSupportZoom(true); //支持缩放
        webSettings.setUseWideViewPort(true); //设置为使用webview推荐的窗口
        webSettings.setDisplayZoomControls(true); //显示webview缩放按钮
        webSettings.setLoadsImagesAutomatically(true); //支持自动加载图片
        webSettings.setDefaultFontSize(12);
        webSettings.setAllowFileAccess(true);

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl(url);
    }

    private void initListener() {
        mClose.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; only the close view dismisses the dialog here.
        super.onClick(v);
        if(v.getId() == R.id.close) {
            dismiss();
        }
    }
}
