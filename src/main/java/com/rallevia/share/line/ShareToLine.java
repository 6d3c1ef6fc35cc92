/*
 * Opens a Line share URL whose query is the encoded message, an encoded newline and the encoded
 * link. It launches the URL with SHARE_REQUEST_CODE, so ShareSDK.onActivityResult can later report
 * success or cancel. When the Line app is installed, the intent is bound to its package; otherwise
 * any app that handles the link may open it.
 */
package com.rallevia.share.line;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.rallevia.share.listener.SDKShareListener;
import com.rallevia.share.utils.Constant;
import com.rallevia.share.utils.Utils;

public class ShareToLine {
    public void shareToLine(Activity activity, String url, String title, String msg, SDKShareListener listener) {

        Log.d("UUSDK_Share", "share to Line shareurl:" + url);
        Log.d("UUSDK_Share", "share to Line title:" + title);
        Log.d("UUSDK_Share", "share to Line text:" + msg);
        try {
            if (Utils.isPackageInstalled(activity, "jp.naver.line.android")) {
                Intent intent = new Intent();
                String lineUrl = "https://line.naver.jp/R/msg/text/?" + Uri.encode(msg) + "%0A" + Uri.encode(url);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(lineUrl));
                // Binding the package keeps the share in the Line app instead of offering a
                // chooser or a browser.
                intent.setPackage("jp.naver.line.android");
                activity.startActivityForResult(intent, Constant.SHARE_REQUEST_CODE);
            } else {
                Intent intent = new Intent();
                String lineUrl = "https://line.naver.jp/R/msg/text/?" + Uri.encode(msg) + "%0A" + Uri.encode(url);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(lineUrl));
                activity.startActivityForResult(intent, Constant.SHARE_REQUEST_CODE);
            }
        }catch (Exception e) {
            Log.e("ERROR LINE", e.toString());
            // The listener hears only about launch failures here, such as no activity handling the
            // intent.
            if (listener != null) {
                listener.shareFail("");
            }
        }
    }
}
