/*
 * Hosts a WebView inside HWLoginActivity and shows either a URL or a raw HTML string passed to
 * loadData. On attach it takes two listeners from the activity and, depending on the integer "tag"
 * argument, tells one of them to show. Every finished page, and the detach itself, tells both
 * listeners that loading is done. onCreateView must run before loadData, since initView is what
 * sets the webView field. Each onResume registers the fragment with the activity as its current
 * one.
 */
package com.rallevia.android.sdk.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rallevia.android.sdk.R;
import com.rallevia.android.sdk.activity.HWLoginActivity;

public class WebFragment extends BaseFragment implements View.OnKeyListener {

    public String logTag = "QGWebFragment";
    public WebView webView;
    public LoadListener pageListener;
    public CloseListener closeListener;
    public int tag;

    public interface LoadListener {

        public void onShow();

        public void onPageLoaded();
    }

    public interface CloseListener {

        public void onShow();

        public void onPageLoaded();
    }

    public void initView(View parent) {
        Log.d(logTag, "initView");
        this.webView = parent.findViewById(R.id.qg_webview);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Both listeners hear this on every page that finishes, so a listener may be told
                // several times.
                if (pageListener != null) {
                    pageListener.onPageLoaded();
                }

                if (closeListener != null) {
                    closeListener.onPageLoaded();
                }
            }

            @Override
            public void onReceivedSslError(WebView view,
                                           final SslErrorHandler handler, SslError error) {

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                int errorCode = error.getPrimaryError();
                String errorMsg = "";
                switch (errorCode) {

                    case SslError.SSL_NOTYETVALID:
                        errorMsg += "The certificate is not yet valid.";
                        break;
                    case SslError.SSL_EXPIRED:
                        errorMsg += "The certificate has expired.";
                        break;

                    case SslError.SSL_IDMISMATCH:
                        errorMsg += "The certificate Hostname mismatch.";
                        break;
                    case SslError.SSL_UNTRUSTED:
                        errorMsg += "The certificate authority is not trusted.";
                        break;
                    default:
                        errorMsg += "SSL Certificate error.";
                        break;
                }
                errorMsg += " The page is not loaded.";
                builder.setTitle("SSL Certificate Error");
                builder.setMessage(errorMsg);
                // Either button cancels the handler, so the page never loads after a certificate
                // error; the two buttons differ only in label.
                builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });

                final AlertDialog dialog = builder.create();
                dialog.show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setOnKeyListener(this);
    }

    public void loadData(String content) {
        Log.d(logTag, "loadData content:" + content);

        // Any string starting with "http", including https addresses, is loaded as a URL. Anything
        // else, such as "<p>Hi</p>", is rendered as HTML with an empty base URL.
        if (content.startsWith("http")) {
            webView.loadUrl(content);
        } else {
            webView.loadDataWithBaseURL("", content, "text/html", "utf-8", "");
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be HWLoginActivity, or this cast throws ClassCastException. Arguments must
        // also be set, and a missing "tag" reads as 0.
        HWLoginActivity loginActivity = (HWLoginActivity) activity;
        pageListener = loginActivity.createCodeCallback();
        closeListener = loginActivity.createLoadingCallback();
        this.tag = getArguments().getInt("tag");
        // the "tag" argument selects which listener is told to show
        if (tag == 11) {
            pageListener.onShow();
        } else if (tag == 12) {
            closeListener.onShow();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(logTag, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(logTag, "onCreateView");
        View layout = inflater.inflate(R.layout.qg_fg_web, null);
        initView(layout);
        return layout;
    }

    @Override
    public void onDetach() {
        // Both listeners get onPageLoaded before being cleared, so a listener whose page never
        // finished still hears it. One whose page did finish hears it a second time.
        if (this.pageListener != null) {
            this.pageListener.onPageLoaded();
        }

        if (this.closeListener != null) {
            closeListener.onPageLoaded();
        }
        // With these nulled, later WebView callbacks skip the listeners.
        this.pageListener = null;
        this.closeListener = null;
        super.onDetach();
    }

    @Override
    public boolean onKey(View view, int i, KeyEvent keyEvent) {
        // Only the key code is checked, not the action, so this runs for both the down and the up
        // event of a key.
        if (i == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) { // 表示按返回键
                webView.goBack(); // 后退
                return true;
            }
        }
        // With no history, or for any other key, returning false lets the event go on to other
        // handlers.
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tells the activity on every resume that this fragment is the current one, which again
        // requires the host to be HWLoginActivity.
        Log.d(logTag, "onResume");
        ((HWLoginActivity) getActivity()).setCurrentFragment(this);
    }
}
