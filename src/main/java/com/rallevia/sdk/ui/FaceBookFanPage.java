package com.rallevia.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.rallevia.sdk.listener.SDKLikeListener;
import com.rallevia.sdk.utils.FTSDKUtils;

public class FaceBookFanPage {
    public void openFanPage(final Activity activity) {
        FTSDKUtils.logDebug("openFacebookFanPage");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    PackageManager pkManager = activity.getPackageManager();
                    try {
                        // Throws NameNotFoundException when the Facebook app is absent, which
                        // selects the browser branch below.
                        pkManager.getApplicationInfo("com.facebook.katana", 0);
                        likeFanPage(activity, null);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        String fanUrl;
                        if (FTSDKUtils.getMetaData(activity, "FanType").equals("1")) {
                            String facebookFanUrl = FTSDKUtils.getMetaData(activity, "SDKFanUrl");
                            // This branch runs only when the Facebook package is missing, so
                            // buildFanPageUrl hits its own NameNotFoundException and returns the
                            // URL unchanged.
                            fanUrl = buildFanPageUrl(activity, facebookFanUrl);
                        } else {
                            fanUrl = FTSDKUtils.getMetaData(activity, "SDKFanUrl");
                        }
                        Uri uri = Uri.parse(fanUrl);
                        intent.setData(uri);
                        activity.startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri uri = Uri.parse(FTSDKUtils.getMetaData(activity, "SDKFanUrl"));
                    intent.setData(uri);
                    activity.startActivity(intent);
                }
            }
        });
    }

    public void likeFanPage(final Activity activity, final SDKLikeListener likeListener) {
        FTSDKUtils.logDebug("facebookFanPageLike");
        final Intent intent = new Intent();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    intent.setAction("android.intent.action.VIEW");
                    String facebookFanPageId = FTSDKUtils.getMetaData(activity, "SDKLikeUrl");
                    String fanUrl = "fb://page/" + facebookFanPageId;
                    Uri uri = Uri.parse(fanUrl);
                    intent.setData(uri);
                    activity.startActivity(intent);
                    FTSDKUtils.logDebug("facebookFanPageLike fanUrl:" + fanUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // The listener is notified as soon as the task is handed to runOnUiThread. From a
        // background thread it does not wait for the task, and in every case it fires even if
        // starting the activity failed.
        if (likeListener != null) {
            likeListener.onSuccess();
        }
    }

    public String buildFanPageUrl(Context context, String fanUrl) {
        PackageManager pm = context.getPackageManager();

        try {
            PackageInfo packageInfo = null;
            long versionCode = 0;
            // From API 28 the int versionCode field is deprecated in favour of getLongVersionCode.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo = pm.getPackageInfo("com.facebook.katana", 0);
                versionCode = packageInfo.getLongVersionCode();
            } else {
                packageInfo = pm.getPackageInfo("com.facebook.katana", 0);
                versionCode = packageInfo.versionCode;
            }
            if (versionCode >= 3002850) { //newer versions of fb app
                return "fb://facewebmodal/f?href=" + fanUrl;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return fanUrl;
        }
        return fanUrl;
    }
}
