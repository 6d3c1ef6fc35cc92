/*
 * Routes share requests to a per-network helper: Facebook, Line, Twitter or the system share
 * sheet. Facebook outcomes come from the helper's own callback manager, which only fires if the
 * host forwards onActivityResult here. The Line, Twitter and system paths instead clear the static
 * shareSuccess flag and remember the listener. On a result with SHARE_REQUEST_CODE they report
 * success if UUSystemShareReceiver set the flag in the meantime, and cancel otherwise.
 */
package com.rallevia.share;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.rallevia.share.facebook.ShareToFacebook;
import com.rallevia.share.line.ShareToLine;
import com.rallevia.share.listener.SDKShareListener;
import com.rallevia.share.system.ShareToSystem;
import com.rallevia.share.twitter.ShareToTwitter;
import com.rallevia.share.utils.Constant;

public class ShareSDK implements ShareInterface{
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static ShareSDK mInstance;
    /**
     * The most recent Facebook helper; onActivityResult forwards results to it, and each Facebook
     * share call replaces it.
     */
    ShareToFacebook uuFaceBookShare;

    /**
     * Set only by the Line, Twitter and system paths, so a SHARE_REQUEST_CODE result is reported
     * to whichever of those ran last.
     */
    public SDKShareListener mSdkShareListener  = null;
    String TAG = "UUSDK_Share";
    /**
     * Static so the broadcast receiver, which has no ShareSDK reference, can record success.
     */
    public static boolean shareSuccess = false;

    public static ShareSDK getInstance()
    {
        if (mInstance == null)
            mInstance = new ShareSDK();
        return mInstance;
    }

    @Override
    public void fbShareContentImage(Activity activity, Bitmap bitmapImage, String strShareText,
                                    SDKShareListener sdkShareListener)
    {
        // A fresh helper per call means only the latest dialog's callback can receive the result.
        uuFaceBookShare = new ShareToFacebook();
        uuFaceBookShare.FBShareContentImage(activity, bitmapImage, strShareText, sdkShareListener);
    }



    @Override
    public void fbShareContentVedio(Activity activity, String strVideoFilePath, String strShareText,
                                    SDKShareListener sdkShareListener)
    {
        uuFaceBookShare = new ShareToFacebook();
        uuFaceBookShare.FBShareContentVedio(activity, strVideoFilePath, strShareText, sdkShareListener);
    }

    public void shareToLine(Activity activity, String url, String title, String msg, SDKShareListener listener) {
        Log.d(TAG, "share to Line shareurl:" + url);
        Log.d(TAG, "share to Line title:" + title);
        Log.d(TAG, "share to Line text:" + msg);

        // Cleared before launching so that a success from an earlier share is not reported for
        // this one.
        shareSuccess = false;
        mSdkShareListener = listener;
        ShareToLine uuShareToLine = new ShareToLine();
        uuShareToLine.shareToLine(activity, url, title, msg, listener);
    }

    public void shareToTwitter(Activity activity, String url, String title, String msg, SDKShareListener listener) {
        Log.d(TAG, "share to twitter shareurl:" + url);
        Log.d(TAG, "share to twitter title:" + title);
        Log.d(TAG, "share to twitter text:" + msg);

        shareSuccess = false;
        mSdkShareListener = listener;
        ShareToTwitter uuShareToTwitter = new ShareToTwitter();
        uuShareToTwitter.shareToTwitter(activity, url, title, msg, listener);
    }

    public void SDKShareBySystem(Activity activity, String msg, SDKShareListener listener){
        shareSuccess = false;
        mSdkShareListener = listener;
        ShareToSystem uuShareToSystem = new ShareToSystem();
        uuShareToSystem.SDKShareBySystem(activity, msg, listener);
    }

    /**
     * This method is use to load and share the web link to facebook
     */
    @Override
    public void fbShareContentURL(Activity activity, String shareText, String shareUrl,
                                     SDKShareListener sdkShareListener) {
        Log.d(TAG, "shareContent: " + shareText);
        Log.d(TAG, "shareUrl: " + shareUrl);

        uuFaceBookShare = new ShareToFacebook();
        uuFaceBookShare.FBShareContentURL(activity, shareText, shareUrl, sdkShareListener);
    }

    public void onActivityResult(int requestCode, int resultCode, android.content.Intent data)
    {
        // Forwarded for every result, whatever its request code.
        if(uuFaceBookShare != null) {
            uuFaceBookShare.onActivityResult(requestCode, resultCode, data);
        }

        // The result code is not consulted; the flag alone decides between success and cancel.
        if(requestCode == Constant.SHARE_REQUEST_CODE && mSdkShareListener != null)
        {
            if(shareSuccess)
            {
                mSdkShareListener.shareSuccess("");
            } else
            {
                mSdkShareListener.shareCancel();
            }
        }
    }

    /**
     * Static nested class, so it can be created without a ShareSDK instance; any broadcast it
     * receives counts as a successful share.
     */
    public static class UUSystemShareReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("UUSDK_Share", "onReceive: shresuccess");
            shareSuccess = true;
        }
    }
}
