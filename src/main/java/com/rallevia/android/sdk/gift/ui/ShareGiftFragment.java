/*
 * Shows the share content either in a WebView or in an ImageView, chosen by useWebView.
 * onCreateView keeps the root view, and onActivityCreated makes the chosen view visible and stores
 * it. loadUrl and captureBitmap then act on that same view.
 */
package com.rallevia.android.sdk.gift.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.rallevia.android.sdk.R;
import com.rallevia.android.sdk.web.BaseFragment;

/**
 * <p>
 * Share gift tab in Gift dialog
 */
public class ShareGiftFragment extends BaseFragment {
    public WebView webView;

    public ImageView imageView;

    public View rootView;

    /**
     * Set this before onActivityCreated. showContent reads it once to pick a view, and
     * captureBitmap and loadUrl assume the same choice, because the other view field is never
     * assigned.
     */
    public boolean useWebView = true;

    public ShareGiftFragment() {
    }

    public static ShareGiftFragment newInstance() {
        Bundle args = new Bundle();

        ShareGiftFragment fragment = new ShareGiftFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showContent(rootView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(
                R.layout.hw_fragment_share_gift, container, false);
        return rootView;
    }

    @Override
    public boolean shouldDisplayEmpty() {
        return false;
    }

    public final void showWebView(View rootView) {
        webView = rootView.findViewById(R.id.hw_webview);
        webView.setVisibility(View.VISIBLE);
        WebSettings settings = webView.getSettings();
        // A wide viewport with overview mode scales a page wider than the view down to fit its
        // width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }

    public final void showImage(View rootView) {
        imageView = rootView.findViewById(R.id.hw_share_image);
        imageView.setVisibility(View.VISIBLE);
    }

    public void showContent(View rootView) {
        if( useWebView ){
            showWebView(rootView);
        } else {
            showImage(rootView);
        }
    }

    public Bitmap captureBitmap() {
        if( useWebView ){
            // The drawing cache has to be enabled before getDrawingCache returns a bitmap of the
            // web view's current content.
            webView.setDrawingCacheEnabled(true);
            return webView.getDrawingCache();
        } else {
            // The image view must hold a BitmapDrawable, otherwise this cast fails.
            return ((BitmapDrawable)imageView.getDrawable()).getBitmap();
        }
    }

    public void loadUrl(String url){
        // In image mode the URL is ignored.
        if( useWebView ){
            webView.loadUrl(url);
        }
    }
}
