/*
 * Provides two entry points that build a JSON parameter string and pass it to
 * ShareSDK.SDKShareBySystem. SystemShare sends fixed text and a link with shareType "1", and
 * SystemSharePic sends a file path with shareType "2". The listeners only log results. Any
 * exception while building the JSON or calling the SDK is caught and printed.
 */
package com.daldarex.global.gp;

import android.app.Activity;
import android.util.Log;

import com.rallevia.share.ShareSDK;
import com.rallevia.share.listener.SDKShareListener;

import org.json.JSONObject;

public class ShareFunc {
    public static final String TAG = "sdkshare";

    /**
     * 系统分享
     * 把字符串分享到其他地方
     *
     * @param activity 上下文
     */
    public static void SystemShare(Activity activity) {
        try {
            JSONObject shareParamter = new JSONObject();
            // 分享的方式
            shareParamter.put("shareType", "1");
            // 分享的文字内容
            shareParamter.put("content", "大家一起来玩游戏");
            // 分享的文字里面要附带的地址
            shareParamter.put("shareUrl", "https://play.google.com/store/apps/details?id=com.example.sharegame");

            Log.d(TAG, "shareParamter: " + shareParamter);
            // Parameters reach the SDK as a serialized string, not as the JSONObject. A cancel is
            // ignored here without logging, unlike SystemSharePic.
            ShareSDK.getInstance().SDKShareBySystem(activity, shareParamter.toString(), new SDKShareListener() {
                @Override
                public void shareSuccess(String s) {
                    Log.d(TAG, "shareSuccess: ");
                }

                @Override
                public void shareCancel() {

                }

                @Override
                public void shareFail(String s) {
                    Log.d(TAG, "shareFail: ");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 图片分享
     * 分享一张图片
     *
     * @param activity 上下文
     */
    public static void SystemSharePic(Activity activity) {
        try {
            JSONObject shareParamter = new JSONObject();

            // The path points to sharedemo.jpeg in the app's private files directory. This method
            // neither creates nor checks the file.
            String filePath = activity.getFilesDir().getPath() + "/sharedemo.jpeg";
            // 分享的方式
            shareParamter.put("shareType", "2");
            // 图片分享, 传图片的存储到手机上的地址
            shareParamter.put("imagePath", filePath);

            Log.d(TAG, "shareParamter: " + shareParamter);
            ShareSDK.getInstance().SDKShareBySystem(activity, shareParamter.toString(), new SDKShareListener() {
                @Override
                public void shareSuccess(String s) {
                    Log.d(TAG, "shareSuccess: ");
                }

                @Override
                public void shareCancel() {
                    Log.d(TAG, "shareCancel: ");
                }

                @Override
                public void shareFail(String s) {
                    Log.d(TAG, "shareFail: ");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
