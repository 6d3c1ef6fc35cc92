/*
 * Declares the Facebook share entry points for a bitmap image, a local video file path and a web
 * link, each reporting its outcome through the listener it is given.
 */
package com.rallevia.share;

import android.app.Activity;
import android.graphics.Bitmap;

import com.rallevia.share.listener.SDKShareListener;

public interface ShareInterface {
     void fbShareContentImage(Activity activity, Bitmap bitmapImage, String strShareText, SDKShareListener sdkShareListener);
     void fbShareContentVedio(Activity activity, String strVideoFilePath, String strShareText,
                                    SDKShareListener sdkShareListener);
     void fbShareContentURL(Activity activity, String shareText, String shareUrl,
                              SDKShareListener sdkShareListener);

}
