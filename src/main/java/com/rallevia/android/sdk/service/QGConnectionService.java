/*
 * Runs a background Service that hosts a WebView with no visible window, loads pages on request
 * and lets page scripts call back into it. onCreate builds the WebView through initWebView before
 * onStartCommand can handle "connect_start" (load the URL in the "connect_url" extra) or
 * "connect_end" (blank the view and stop the service). The WebView client keeps every navigation
 * inside the same view. On any certificate error it shows a dialog on the SDK's current activity
 * and cancels the load. JavaScript is enabled and the service itself is exposed to pages as
 * "external", so scripts can call onSuccess, onFail and pushMsg, which only log.
 */
package com.rallevia.android.sdk.service;

import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rallevia.android.sdk.QuickGameSdkImpl;

public class QGConnectionService extends Service {
    /**
     * Created in onCreate; onStartCommand uses it without a null check, relying on the platform
     * calling onCreate before any start command.
     */
    public WebView webView;

    @Override // android.app.Service
    public void onCreate() {
        super.onCreate();
        initWebView();
    }

    @Override // android.app.Service
    public void onDestroy() {
        WebView webView = this.webView;
        if (webView != null) {
            webView.loadUrl("");
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override // android.app.Service
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if ("connect_start".equals(action)) {
                Bundle extras = intent.getExtras();
                // The URL is loaded only when the extra is present; a connect_start without it
                // leaves the current page untouched.
                if (extras != null && extras.containsKey("connect_url")) {
                    String url = extras.getString("connect_url");
                    this.webView.loadUrl(url);
                }
            }
            // Checked separately from connect_start, but an intent carries one action, so at most
            // one branch runs per call.
            if ("connect_end".equals(action)) {
                this.webView.loadUrl("");
                // stopSelf leads to onDestroy, which releases the WebView.
                stopSelf();
            }
        }
        // The return value comes from the base class, so restart behaviour is the platform
        // default.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override // android.app.Service
    public IBinder onBind(Intent intent) {
        // Binding is not offered; callers drive this service only through start intents.
        return null;
    }

    public final void initWebView() {
        this.webView = new WebView(this);
        this.webView.setWebViewClient(new WebViewClient() {
            @Override // android.webkit.WebViewClient
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
            }

            @Override // android.webkit.WebViewClient
            public void onReceivedSslError(WebView webView, final SslErrorHandler sslErrorHandler, SslError sslError) {
                try {
                    // A Service has no window of its own, so the dialog is attached to the SDK's
                    // activity; if building or showing it fails, the catch below still cancels the
                    // load.
                    AlertDialog.Builder builder = new AlertDialog.Builder(QuickGameSdkImpl.getInstance().getActivity());
                    String message;
                    switch (sslError.getPrimaryError()) {
                        case SslError.SSL_NOTYETVALID:
                            message = "The certificate is not yet valid.";
                            break;
                        case SslError.SSL_EXPIRED:
                            message = "The certificate has expired.";
                            break;
                        case SslError.SSL_IDMISMATCH:
                            message = "The certificate Hostname mismatch.";
                            break;
                        case SslError.SSL_UNTRUSTED:
                            message = "The certificate authority is not trusted.";
                            break;
                        default:
                            message = "SSL Certificate error.";
                            break;
                    }
                    // For example, SSL_EXPIRED gives "The certificate has expired. The page is not
                    // loaded."
                    message = message + " The page is not loaded.";
                    builder.setTitle("SSL Certificate Error");
                    builder.setMessage(message);
                    // a page whose certificate failed is not loaded, whichever button the user taps
                    builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                        @Override // android.content.DialogInterface.OnClickListener
                        public void onClick(DialogInterface dialogInterface, int which) {
                            sslErrorHandler.cancel();
                        }
                    });
                    builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                        @Override // android.content.DialogInterface.OnClickListener
                        public void onClick(DialogInterface dialogInterface, int which) {
                            sslErrorHandler.cancel();
                        }
                    });
                    builder.create().show();
                } catch (Exception e) {
                    // The load is refused even when no dialog can be shown.
                    sslErrorHandler.cancel();
                }
            }

            @Override // android.webkit.WebViewClient
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Returning true means the host handled the navigation, so each link is reloaded
                // into this same view instead of leaving it; a null URL is simply dropped.
                if (url != null) {
                    QGConnectionService.this.webView.loadUrl(url);
                }
                return true;
            }
        });
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.setFocusable(true);
        // Only the methods below marked @JavascriptInterface are callable from page scripts
        // through the "external" object.
        this.webView.addJavascriptInterface(this, "external");
    }

    @JavascriptInterface
    public void onSuccess() {
        Log.e("QGConnectionService", "onSuccess");
    }

    @JavascriptInterface
    public void onFail() {
        Log.e("QGConnectionService", "onFail");
    }

    /**
     * Logs a fixed marker line, then the raw text the page sent.
     */
    @JavascriptInterface
    public void pushMsg(String message) {
        Log.e("QGConnectionService", "pushMsg");
        Log.e("QGConnectionService", message);
    }
}
