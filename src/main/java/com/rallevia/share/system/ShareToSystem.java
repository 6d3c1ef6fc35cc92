/*
 * Shares text, an image or a video described by a JSON string, either through the Facebook app or
 * through the Android system chooser. The single method parses the JSON into fields and may hand a
 * text share to ShareToFacebook. Otherwise it builds an ACTION_SEND intent whose MIME type and
 * extras depend on shareType. The chooser reports the chosen target through a pending broadcast to
 * ShareSDK.UUSystemShareReceiver, and a parse or launch failure goes to listener.shareFail with an
 * empty message.
 */
package com.rallevia.share.system;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.rallevia.share.ShareSDK;
import com.rallevia.share.facebook.ShareToFacebook;
import com.rallevia.share.listener.SDKShareListener;
import com.rallevia.share.utils.Constant;
import com.rallevia.share.utils.Utils;

import java.io.File;

import org.json.JSONObject;

/**
 * 系统分享
 */
public class ShareToSystem {

    /**
     * 系统分享
     * @param activity                  上下文
     * @param shareData               分享数据
     * @param listener               结果回调
     */
    public void SDKShareBySystem(final Activity activity, String shareData, SDKShareListener listener){
        // Null or empty data returns at once, without any listener callback.
        if (TextUtils.isEmpty(shareData)){
            return;
        }
        String title ="";
        String content ="";
        String imagePath ="";
        String vedioPath="";
        // Each field stays "" when its key is absent; share data that is not JSON fails the share.
        String shareType ="";   //1是文本、2是图片、3是视频分享
		String shareUrl ="";
        try{
            JSONObject shareObject = new JSONObject(shareData);
            title = shareObject.optString("title");
            content = shareObject.optString("content");
            imagePath = shareObject.optString("imagePath");
            vedioPath = shareObject.optString("videoPath");
            shareType = shareObject.optString("shareType");
            shareUrl = shareObject.optString("shareUrl");
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null){
                listener.shareFail("");
            }
            return;
        }
        Log.d(Constant.TAG, "SDKShareBySystem title: "+title);
        Log.d(Constant.TAG, "SDKShareBySystem content: "+content);
        Log.d(Constant.TAG, "SDKShareBySystem imagePath: "+imagePath);
        Log.d(Constant.TAG, "SDKShareBySystem vedioPath: "+vedioPath);
        Log.d(Constant.TAG, "SDKShareBySystem shareType: "+shareType);
        Log.d(Constant.TAG, "SDKShareBySystem shareUrl: "+shareUrl);
        //如果安装了FB，优先使用FB分享
		boolean shareFirstFacebook = Boolean.valueOf(Utils.getMetaParam(activity, "ShareFirstFacebook"));
		// All three conditions must hold: the Facebook app is installed, the share is text (type
		// "1") and the manifest flag is on, so image and video shares never take this path.
		if(Utils.isPackageInstalled(activity,"com.facebook.katana") && shareType.equalsIgnoreCase("1") && shareFirstFacebook){
            ShareToFacebook shareToFacebook = new ShareToFacebook();
            shareToFacebook.FBShareContentURL(activity, content, shareUrl, listener);
            return;
		}
		//如果是不是分享链接优先使用系统分享
        //系统分享接口，android 5.1以上系统使用
        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP_MR1){
            Toast.makeText(activity, "Your phone system does not support!", Toast.LENGTH_LONG).show();
            return;
        }
        try {
            // A shareType other than "1", "2" or "3" leaves this intent with no type or extras,
            // yet the chooser is still launched.
            Intent intent = new Intent(Intent.ACTION_SEND);
            // 待分享
            if(shareType.equalsIgnoreCase("1")) {
                // 纯文本
                intent.setType("text/plain");
                // Content and URL are joined with no separator; for example, "Play " and "x" give
                // "Play x".
                intent.putExtra(Intent.EXTRA_TEXT, content+shareUrl);
                intent.putExtra(Intent.EXTRA_SUBJECT, title);
            }else if(shareType.equalsIgnoreCase("2")) {
                // 图片
                File image = new File(imagePath);
                // A missing image file leaves the intent with no type and no stream, but the
                // chooser still opens.
                if (image.exists() && image.isFile()) {
                    intent.setType("image/*");
                    // The authority must match a FileProvider declared as packageName +
                    // ".fileprovider". A file outside its configured paths throws, and the catch
                    // below turns that into shareFail.
                    Uri imageUri = FileProvider.getUriForFile(activity,activity.getPackageName()+".fileprovider",image);
                    intent.putExtra(Intent.EXTRA_STREAM,imageUri);
                }
            }else if(shareType.equalsIgnoreCase("3")) {
                // 视频
                File video = new File(vedioPath);
                if (video.exists() && video.isFile()) {
                    intent.setType("video/*");
                    Uri videoUri = FileProvider.getUriForFile(activity,activity.getPackageName()+".fileprovider",video);
                    intent.putExtra(Intent.EXTRA_STREAM,videoUri);
                }
            }
            // 设置系统选择分享结果回调广播接收器
            Intent receiverIntent = new Intent(activity.getApplicationContext(), ShareSDK.UUSystemShareReceiver.class);
            // FLAG_IMMUTABLE is required for pending intents on Android 12 and later, and
            // FLAG_UPDATE_CURRENT reuses the one pending intent kept under this request code.
            PendingIntent backIntent = PendingIntent.getBroadcast(activity.getApplicationContext(), Constant.SHARE_REQUEST_CODE,
                    receiverIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Intent shareIntent = Intent.createChooser(intent, title, backIntent.getIntentSender());
            // The chooser's result returns to this activity's onActivityResult with
            // SHARE_REQUEST_CODE, and this method itself never calls shareSuccess.
            activity.startActivityForResult(shareIntent, Constant.SHARE_REQUEST_CODE);
        } catch (Exception e){
            e.printStackTrace();
            if (listener != null){
                listener.shareFail("");
            }
        }
    }
}
