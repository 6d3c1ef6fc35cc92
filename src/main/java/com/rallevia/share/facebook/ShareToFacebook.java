/*
 * Shares an image, a local video or a link through the Facebook share dialog and relays the
 * outcome to an SDKShareListener. Each share method first checks that the Facebook app package is
 * installed; if it is not, it shows a toast and reports failure. Otherwise it builds the content
 * and creates a fresh CallbackManager and ShareDialog. It then registers a callback that maps
 * success, cancel and error onto the listener, and shows the dialog. The result reaches that
 * callback only when the host forwards onActivityResult, and only the manager from the latest
 * share receives it.
 */
package com.rallevia.share.facebook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;
import com.rallevia.share.listener.SDKShareListener;
import com.rallevia.share.utils.Utils;

import java.io.File;

public class ShareToFacebook {
    /**
     * Replaced by every share that passes the install check, together with callbackManager.
     */
    private ShareDialog shareDialog;
    private CallbackManager callbackManager;

    public void FBShareContentImage(Activity activity, Bitmap bitmapImage, String strShareText,
                                    final SDKShareListener sdkShareListener) {
        // This path calls the listener without a null check, so it must be non-null.
        if (!Utils.isPackageInstalled(activity, "com.facebook.katana"))
        {
            Toast.makeText(activity,
                    Utils.getStringValue(activity, "uu_facebook_install_hint"), Toast.LENGTH_LONG).show();
            sdkShareListener.shareFail("");
            return;
        }

        SharePhoto photo = new SharePhoto.Builder()
                .setBitmap(bitmapImage).build();

        SharePhotoContent content = new SharePhotoContent.Builder()
                .addPhoto(photo)
                .build();


        // Every outcome is reported with an empty message; error details go only to the log.
        final FacebookCallback<Sharer.Result> facebookCallback = new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                sdkShareListener.shareSuccess("");
            }

            @Override
            public void onCancel() {
                sdkShareListener.shareCancel();
            }

            @Override
            public void onError(FacebookException e) {
                Log.d("UUSDK_Share", "onError: " + e);
                e.printStackTrace();
                sdkShareListener.shareFail("");
            }
        };

        // The manager is kept in the field so that onActivityResult can pass the dialog's result
        // to the callback registered here.
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(callbackManager, facebookCallback);


        // The outcome arrives later through facebookCallback, not as a return value.
        shareDialog.show(content);
    }


    public void FBShareContentVedio(Activity activity, String strVideoFilePath, String strShareText,
                                    final SDKShareListener sdkShareListener) {

        if (!Utils.isPackageInstalled(activity, "com.facebook.katana"))
        {
            Toast.makeText(activity,
                    Utils.getStringValue(activity, "uu_facebook_install_hint"), Toast.LENGTH_LONG).show();
            sdkShareListener.shareFail("");
            return;
        }

        // Uri.fromFile builds a file URI from the path as given; the file's existence is not
        // checked here.
        File file = new File(strVideoFilePath);
        Uri uri = Uri.fromFile(file);
        ShareVideo shareVideo = new ShareVideo.Builder()
                .setLocalUrl(uri)
                .build();
        // Unlike the image path, the share text is used here, as the video's description.
        ShareVideoContent shareVideoContent = new ShareVideoContent.Builder()
                .setContentDescription(strShareText)
                .setVideo(shareVideo)
                .build();


        // Same mapping as the image path: success, cancel and error each go straight to the
        // listener, which must be non-null.
        final FacebookCallback<Sharer.Result> facebookCallback = new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                sdkShareListener.shareSuccess("");
            }

            @Override
            public void onCancel() {
                sdkShareListener.shareCancel();
            }

            @Override
            public void onError(FacebookException e) {
                e.printStackTrace();
                Log.d("UUSDK_Share", "onError: " + e.getStackTrace());
                sdkShareListener.shareFail("");
            }
        };

        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(callbackManager, facebookCallback);

        shareDialog.show(shareVideoContent);


    }


    /**
     * This method is use to load and share the web link to facebook
     */

    public void FBShareContentURL(Activity activity, String shareText, String shareUrl,
                                  final SDKShareListener listener) {
        Log.d("UUSDK_Share", "shareContent: " + shareText);
        Log.d("UUSDK_Share", "shareUrl: " + shareUrl);

        // The listener is used here without the null check that the callback below applies, so it
        // must be non-null when Facebook is missing.
        if (!Utils.isPackageInstalled(activity, "com.facebook.katana")) {
            Toast.makeText(activity,
                    Utils.getStringValue(activity, "uu_facebook_install_hint"), Toast.LENGTH_LONG).show();
            listener.shareFail("");
            return;
        }


        // Each branch checks for null, so after the install check a null listener is tolerated.
        final FacebookCallback<Sharer.Result> facebookCallback = new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                if (listener != null) {
                    listener.shareSuccess("");
                }
            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.shareCancel();
                }
            }

            @Override
            public void onError(FacebookException e) {
                if (listener != null) {
                    listener.shareFail("");
                }
            }
        };

        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(callbackManager, facebookCallback);


        // shareText is attached to the link as the quote rather than as a post body.
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(shareUrl))
                .setQuote(shareText)
                .build();


        shareDialog.show(content);

    }

    /**
     * The host must route its onActivityResult here, through ShareSDK, for the dialog's outcome to
     * reach the registered callback.
     */
    public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        // not set when the share stopped early because Facebook is not installed
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

}
