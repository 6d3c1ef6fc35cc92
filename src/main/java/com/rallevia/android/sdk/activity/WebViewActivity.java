/*
 * start builds the intent with only the "type" extra, adding a new-task flag when the context is
 * not an Activity. onCreate loads inline HTML for "NOTICE"; for any other type it loads the
 * address that pageUrl returns.
 */
package com.rallevia.android.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rallevia.android.sdk.QuickGameSdkImpl;

/**
 * A page of the SDK: the terms ("AGREEMENT"), the privacy policy ("PRIVACY"), the back end's
 * notice ("NOTICE"), or any address given as the "url" extra.
 */
public class WebViewActivity extends Activity {
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_URL = "url";

    public static void start(Context context, String type) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an Activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // A plain WebViewClient keeps link navigation inside this WebView instead of opening a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        String type = getIntent().getStringExtra(EXTRA_TYPE);
        if ("NOTICE".equals(type)) {
            // The notice is an HTML string held in QuickGameSdkImpl, rendered with no base URL
            // rather than fetched from the network.
            webView.loadDataWithBaseURL(null, QuickGameSdkImpl.noticeContent, "text/html", "utf-8", null);
        } else {
            webView.loadUrl(pageUrl(type));
        }
    }

    public final String pageUrl(String type) {
        if ("AGREEMENT".equals(type)) {
            return QuickGameSdkImpl.agreementUrl;
        }
        if ("PRIVACY".equals(type)) {
            return QuickGameSdkImpl.privacyUrl;
        }
        // Any other or missing type uses the "url" extra. start sets only the type, so a url page
        // needs an intent that carries EXTRA_URL.
        return getIntent().getStringExtra(EXTRA_URL);
    }
}
