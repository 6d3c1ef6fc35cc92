package com.uu.sdk.service.ui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.uu.community.utils.ForumUtils;

/**
 * The web customer-service page: the address in the "overseasdk" settings with the player's ids
 * from the extras as its query.
 */
public class UUService extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView rather than passing them
        // to a browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(pageUrl());
    }

    /**
     * The settings' page address (ending in "?") followed by key=value pairs of the extras.
     */
    public final String pageUrl() {
        // The setting must end in "?" because pairs are appended straight after it. Each pair ends
        // with "&", so the result reads like base?uid=7&sid=2&.
        StringBuilder url = new StringBuilder(ForumUtils.getPropertiesParameter(this, pageKey()));
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                // Extras must be strings, since getString gives null for other types. Bundle key
                // order is not fixed.
                url.append(key).append('=').append(queryValue(extras.getString(key))).append('&');
            }
        }
        return url.toString();
    }

    protected String pageKey() {
        return "SDK_Service_URL";
    }

    /**
     * ServiceIml.SDKWebService puts the names in URL-encoded and the ids as they are.
     */
    protected String queryValue(String extra) {
        return extra;
    }
}
