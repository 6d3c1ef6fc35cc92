/*
 * Opens a payment web page in a WebView, reports the result to the SDK's pay listener and records
 * completed purchases for analytics. onCreate inflates the layout, finds views by tag and calls
 * loadWebPage. loadWebPage picks the page URL, keeps productId, amount and gameCustomInfo from the
 * intent extras, appends all extras as an encoded query and installs a JavaScript bridge. The page
 * ends the flow through that bridge, while the back button and the back key report a cancel. A
 * successful payment triggers trackPurchase after the listener is notified.
 */
package com.rallevia.sdk.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.rallevia.sdk.implement.SDKImplement;
import com.rallevia.sdk.listener.SDKPayListener;
import com.rallevia.sdk.utils.FTSDKUtils;
import com.uu.community.utils.ForumUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class WebPActivity extends Activity implements View.OnClickListener {

    public WebView webView = null;
    public String logTag = "sdk_webview";
    public ProgressBar progressBar = null;

    public ValueCallback<Uri> uploadMessage;
    public ValueCallback<Uri[]> uploadMessageArray;

    /**
     * Copied from the intent extras in loadWebPage and read later by the bridge when it builds the
     * success result and tracks the purchase; each is null if its extra is absent.
     */
    public String productId;
    public String amount;
    public String gameCustomInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = null;
        view = LayoutInflater.from(this).inflate(ForumUtils.getResLayoutId(this, "sdk_webp"), null);

        setContentView(view);

        progressBar = view.findViewWithTag("webprogress_bar");
        view.findViewWithTag("webp_back_game").setOnClickListener(this);
        webView = view.findViewWithTag("webp_webview");

        loadWebPage();
    }

    @Override
    public void onClick(View view) {
        // Closes the page, then reports payCancel if a pay listener is registered.
        if (view.getTag().equals("webp_back_game")) {
            WebPActivity.this.finish();

            if (SDKImplement.getInstance().payListener != null) {
                SDKImplement.getInstance().payListener.payCancel();
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reports payCancel without consuming the key, so super's default back handling still
        // closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (SDKImplement.getInstance().payListener != null) {
                SDKImplement.getInstance().payListener.payCancel();
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    public final void loadWebPage() {
        String webUrl = ForumUtils.getPropertiesParameter(this, "SDK_Web_P");
        // A non-empty URL from FTSDKUtils for this key overrides the configured SDK_Web_P value;
        // the lookup runs twice, once to test and once to assign.
        if (!TextUtils.isEmpty(FTSDKUtils.getGameUuUrl(getApplicationContext(), "1000100002")))
            webUrl = FTSDKUtils.getGameUuUrl(getApplicationContext(), "1000100002");
        Bundle bundle = getIntent().getExtras();

        productId = bundle.getString("productId");
        amount = bundle.getString("amount");
        gameCustomInfo = bundle.getString("gameCustomInfo");

        Set<String> keys = bundle.keySet();

        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(webUrl);
        // The "?" is added here, so with no extras the final deleteCharAt removes it and the bare
        // URL loads. With productId=p1 and amount=9.99 the URL ends "?productId=p1&amount=9.99",
        // in keySet order.
        stringBuffer.append("?");

        for (String key : keys) {
            stringBuffer.append(key);
            stringBuffer.append("=");
            // Uri.encode escapes each value so spaces, & or = inside it cannot split the query;
            // keys are appended unchanged.
            stringBuffer.append(Uri.encode(String.valueOf(bundle.get(key))));
            stringBuffer.append("&");
        }

        stringBuffer.deleteCharAt(stringBuffer.length() - 1);

        // Setting any WebViewClient keeps link navigation inside this WebView; these overrides
        // only defer to the default behaviour.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
                return super.shouldOverrideUrlLoading(webView, webResourceRequest);
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
            }
        });

        // The page calls the bridge as window.questionInterface, the same name the questionnaire
        // page uses; the pay listener is captured at load time.
        webView.addJavascriptInterface(new WebInterface(SDKImplement.getInstance().payListener), "questionInterface");

        WebSettings webSettings = webView.getSettings();
        //是否允许执行Js
        webSettings.setJavaScriptEnabled(true);
        //JS可以打开新的窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //不使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //设置是否支持缩放
        webSettings.setSupportZoom(true);
        webSettings.setDomStorageEnabled(true);// 开启DOM本地存储
        webSettings.setUseWideViewPort(true);
        //显示webview缩放的控件
        webSettings.setDisplayZoomControls(true);
        //图片加载
        webSettings.setLoadsImagesAutomatically(true);
        //网页字体大小
        webSettings.setDefaultFontSize(12);
        webSettings.setAllowFileAccess(true);

        Log.d(logTag, "loadWebViews: " + stringBuffer.toString());

        webView.loadUrl(stringBuffer.toString());
    }

    /**
     * Both bridge methods close the activity. onSuccess sends a result built with code 1,
     * productId and gameCustomInfo before tracking, and onFail sends code -1 with an empty product
     * and info.
     */
    public class WebInterface {
        public SDKPayListener listener;

        public WebInterface(SDKPayListener listener) {
            this.listener = listener;
        }

        @JavascriptInterface
        public void onSuccess() {
            if (listener != null) listener.paySuccess(FTSDKUtils.buildPayResultJson(1, "success", productId, gameCustomInfo));

            // Tracking runs after the listener call and swallows its own exceptions, so the page
            // still closes if it fails.
            trackPurchase(productId, amount);

            Log.d(logTag, "WebInterface onSuccess: ");
            WebPActivity.this.finish();
        }

        @JavascriptInterface
        public void onFail() {
            Log.d(logTag, "WebInterface onFail: ");
            if (listener != null) listener.payFail(FTSDKUtils.buildPayResultJson(-1, "fail", "", ""));

            WebPActivity.this.finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 10000) {
            return;
        }

        Uri result = null;

        // Only results for request code 10000 with a pending callback are passed on; the array
        // callback takes priority and each callback is cleared after one answer.
        if (null == uploadMessage && null == uploadMessageArray) {
            return;
        }

        if (data != null && resultCode == Activity.RESULT_OK) {
            result = data.getData();
        }


        if (uploadMessageArray != null) {
            handleFileResult(requestCode, resultCode, data);
        } else if (uploadMessage != null) {
            uploadMessage.onReceiveValue(result);
            uploadMessage = null;
        }

    }

    /**
     * Cancel or a null intent yields null. ClipData items fill the array in order, but a non-null
     * data string replaces it with a single Uri.
     */
    public final void handleFileResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != 10000 || uploadMessageArray == null) return;
        Uri[] result = null;
        if (resultCode == RESULT_OK && intent != null) {
            String dataString = intent.getDataString();
            ClipData clipData = intent.getClipData();
            if (clipData != null) {
                result = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    result[i] = item.getUri();

                }
            }
            if (dataString != null)
                result = new Uri[]{Uri.parse(dataString)};
        }
        uploadMessageArray.onReceiveValue(result);
        uploadMessageArray = null;
    }

    /**
     * Logs an AppsFlyer purchase event with the price string as revenue in USD, then passes a
     * derived amount to FTSDKUtils.recordPurchase.
     */
    public final void trackPurchase(String contentId, String price) {
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put(AFInAppEventParameterName.CONTENT_ID, contentId);
            params.put(AFInAppEventParameterName.CURRENCY, "USD");
            params.put(AFInAppEventParameterName.REVENUE, price);
            AppsFlyerLib.getInstance().logEvent(getApplicationContext(), AFInAppEventType.PURCHASE, params);

            JSONObject payMoneyJson = new JSONObject();
            // The price is parsed as a double and divided by 35.0, so "70" gives 2.0 and the JSON
            // {"amount":2.0}. A null or non-numeric price throws here, after the AppsFlyer event
            // is already logged, so only recordPurchase is skipped.
            payMoneyJson.put("amount", Double.valueOf(price) / 35.0);
            FTSDKUtils.recordPurchase(WebPActivity.this, payMoneyJson.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
