/*
 * Shows a questionnaire web page inside a WebView and reports the outcome to the SDK's question
 * listener. onCreate inflates the layout, finds views by tag and calls loadWebView. loadWebView
 * builds the URL from a configured base plus every intent extra, wires the progress bar and file
 * chooser, and exposes a JavaScript bridge. The page reports completion through that bridge, while
 * the back button and the back key report a cancel. File picks go out through openImageChooser
 * under request code 10000 and come back through onActivityResult to the WebView's pending
 * callback.
 */
package com.rallevia.sdk.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.rallevia.sdk.implement.SDKImplement;
import com.rallevia.sdk.listener.SDKQuestionListener;
import com.uu.community.utils.ForumUtils;

import java.util.Set;

public class QuestionnaireActivity extends Activity implements View.OnClickListener {

    public WebView webView = null;
    public String logTag = "sdk_webview";
    public ProgressBar progressBar = null;

    public ValueCallback<Uri> uploadMessage;
    /**
     * Holds the WebView's file-chooser callback from onShowFileChooser until onActivityResult
     * answers it, then goes back to null.
     */
    public ValueCallback<Uri[]> uploadMessageArray;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = null;
        // The layout is looked up by name at runtime through ForumUtils, and child views are then
        // found by tag rather than by id.
        view = LayoutInflater.from(this).inflate(ForumUtils.getResLayoutId(this, "uu_sdk_questionnarie"), null);

        setContentView(view);

        progressBar = view.findViewWithTag("webprogress_bar");
        view.findViewWithTag("h5_question_back_game").setOnClickListener(this);
        webView = view.findViewWithTag("h5_question_webview");

        loadWebView();
    }

    @Override
    public void onClick(View view) {
        // Finishes first, then tells the listener the questionnaire was cancelled; nothing is
        // reported if no listener is registered.
        if (view.getTag().equals("h5_question_back_game")) {
            this.finish();

            if (SDKImplement.getInstance().questionListener != null) {
                SDKImplement.getInstance().questionListener.onCancel();
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reports a cancel on back but does not consume the key, so super keeps the default back
        // handling that closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (SDKImplement.getInstance().questionListener != null) {
                SDKImplement.getInstance().questionListener.onCancel();
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    public final void loadWebView() {
        // Extras are appended straight after the configured base with no separator added, each as
        // key=value& with the value in String.valueOf form. For example, base ".../q?" with extras
        // uid=7 and lv=3 gives ".../q?uid=7&lv=3" once the trailing & is dropped; key order
        // follows the Bundle's keySet.
        String webUrl = ForumUtils.getPropertiesParameter(this, "SDK_QuestionURL");
        Bundle bundle = getIntent().getExtras();
        Set<String> keys = bundle.keySet();

        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(webUrl);

        for (String key : keys) {
            stringBuffer.append(key);
            stringBuffer.append("=");
            stringBuffer.append(bundle.get(key));
            stringBuffer.append("&");
        }

        // Removes the trailing & left by the loop.
        stringBuffer.deleteCharAt(stringBuffer.length() - 1);

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
                return super.onJsBeforeUnload(view, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the page is loaded and the bar hides; any lower value shows it again, so
                // a new navigation brings the bar back.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Keeps the callback for onActivityResult and returns true, so the WebView waits
                // for that answer instead of treating the request as declined.
                uploadMessageArray = filePathCallback;
                openImageChooser();
                return true;
            }
        });

        // Page script reaches the bridge as window.questionInterface. The listener is captured
        // now, so a listener set in SDKImplement after loading is not seen by this page.
        webView.addJavascriptInterface(new QuestionInterface(SDKImplement.getInstance().questionListener), "questionInterface");

        WebSettings webSettings = webView.getSettings();
        //是否允许执行Js
        webSettings.setJavaScriptEnabled(true);
        //JS可以打开新的窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //不使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //设置是否支持缩放
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        //显示webview缩放的控件
        webSettings.setDisplayZoomControls(true);
        //图片加载
        webSettings.setLoadsImagesAutomatically(true);
        //网页字体大小
        webSettings.setDefaultFontSize(12);
        webSettings.setAllowFileAccess(true);

        Log.d(logTag, "loadWebView: " + stringBuffer.toString());

        webView.loadUrl(stringBuffer.toString());
    }

    public class QuestionInterface {
        public SDKQuestionListener listener;

        public QuestionInterface(SDKQuestionListener listener) {
            this.listener = listener;
        }

        @JavascriptInterface
        public void onSuccess() {
            if (listener != null) listener.onSuccess("");

            Log.d(logTag, "QuestionInterface onSuccess: ");
            QuestionnaireActivity.this.finish();
        }

        @JavascriptInterface
        public void onFail() {
            Log.d(logTag, "QuestionInterface onFail: ");
            if (listener != null) listener.onFail("");
        }
    }

    public final void openImageChooser() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{
                "image/png", "image/jpeg", "video/mp4", "video/x-msvideo", "video/x-ms-wmv"
        });
        startActivityForResult(Intent.createChooser(intent, "Image Chooser"), 10000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 10000) {
            return;
        }

        Uri result = null;

        // Results that arrive with no pending callback are dropped.
        if (null == uploadMessage && null == uploadMessageArray) {
            return;
        }

        if (data != null && resultCode == Activity.RESULT_OK) {
            result = data.getData();
        }


        // The array callback wins when both callbacks are set; each callback is nulled after use
        // because the WebView takes one answer per request.
        if (uploadMessageArray != null) {
            handleFileResult(requestCode, resultCode, data);
        } else if (uploadMessage != null) {
            uploadMessage.onReceiveValue(result);
            uploadMessage = null;
        }

    }

    /**
     * On cancel or a null intent the callback gets null, which the WebView treats as no file
     * chosen. Multiple picks arrive in ClipData and fill the array in order, but a non-null data
     * string then replaces it with one Uri. For example, two clip items plus a data string yield a
     * one-element array.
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

}
