package com.rallevia.share.twitter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.rallevia.share.listener.SDKShareListener;
import com.rallevia.share.utils.Constant;

public class ShareToTwitter {
    public void shareToTwitter(Activity activity, String url, String title, String msg, SDKShareListener listener) {
        Log.d("UUSDK_Share", "share to Twitter shareurl:" + url);
        try {
            // The tweet page takes the text and the link as query parameters; request code 1001
            // is what ShareSDK.onActivityResult checks before notifying the listener.
            Uri tweet = Uri.parse("https://twitter.com/intent/tweet").buildUpon()
                    .appendQueryParameter("text", msg)
                    .appendQueryParameter("url", url)
                    .build();
            activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, tweet), Constant.SHARE_REQUEST_CODE);
        } catch (Exception e) {
            // Any failure to start the page, such as there being no app to open it, reports
            // shareFail with an empty message. listener may be null.
            Log.e("ERROR TWITTER", e.toString());
            if (listener != null) {
                listener.shareFail("");
            }
        }
    }
}
