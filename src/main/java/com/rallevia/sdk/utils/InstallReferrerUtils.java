/*
 * Reads the install referrer from the Play install referrer service and saves it as the media
 * source, then closes the connection. It returns at once when a media source is already stored, so
 * once a non-empty referrer is saved later calls do nothing. startConnection returns immediately
 * and the listener gets the setup result later, reading ReferrerDetails only on OK. Only the full
 * referrer string is saved; the utm values are only logged, and the flag and timestamps are
 * unused.
 */
package com.rallevia.sdk.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

public class InstallReferrerUtils {

    public static void fetchInstallReferrer(final Context context) {
        String mediaSource = FTSDKUtils.getMediaSource(context);
        Log.d("InstallReferrerUtils", "getReferrerDetails FTSDKUtils.getMediaSource(context): " + mediaSource);
        // A stored media source means the referrer was already captured, so no connection is
        // opened.
        if (!TextUtils.isEmpty(mediaSource)) return;

        InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(context).build();
        Log.d("InstallReferrerUtils", "begin call:" + referrerClient.isReady());
        InstallReferrerStateListener installReferrerStateListener = new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        try {
                            // Read inside the OK branch because the details are only available
                            // while connected, before endConnection runs.
                            ReferrerDetails response = referrerClient.getInstallReferrer();

                            String referrerUrl = response.getInstallReferrer();
                            boolean instantExperienceLaunched = response.getGooglePlayInstantParam();
                            long referrerClickTime = response.getReferrerClickTimestampSeconds();
                            long appInstallTime = response.getInstallBeginTimestampSeconds();
                            String utmSource = FTSDKUtils.getQueryParam(referrerUrl, "utm_source");
                            String utmMedium = FTSDKUtils.getQueryParam(referrerUrl, "utm_medium");
                            Log.d("InstallReferrerUtils", "onInstallReferrerSetupFinished referrerUrl: " + referrerUrl);
                            Log.d("InstallReferrerUtils", "utmSource: " + utmSource);
                            Log.d("InstallReferrerUtils", "utmMedium: " + utmMedium);
                            // An empty referrer is not saved, so the next call queries the service
                            // again.
                            if (!TextUtils.isEmpty(referrerUrl)) {
                                FTSDKUtils.saveMediaSource(context, referrerUrl);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        // API not available on the current Play Store app.
                        Log.d("InstallReferrerUtils", "FEATURE_NOT_SUPPORTED");
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        // Connection couldn't be established.
                        Log.d("InstallReferrerUtils", "SERVICE_UNAVAILABLE");
                        break;
                }

                Log.d("InstallReferrerUtils", "endConnection");
                // Runs after every response code, including ones the switch does not list, so each
                // setup result closes the client.
                referrerClient.endConnection();
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                Log.d("InstallReferrerUtils", "onInstallReferrerServiceDisconnected");
            }
        };
        Log.d("InstallReferrerUtils", "startConnection");
        referrerClient.startConnection(installReferrerStateListener);
    }
}
