/*
 * Keeps a lazily created shared instance whose initialiser turns on Firebase Messaging
 * auto-initialisation, letting the library generate its registration token.
 */
package com.uu.fcm;

import com.google.firebase.messaging.FirebaseMessaging;

public class UUSDKFcm {
    private static UUSDKFcm mInstance;

    public UUSDKFcm(){}

    public static UUSDKFcm getInstance(){
        if(mInstance == null){
            mInstance  = new UUSDKFcm();
        }
        return mInstance;
    }

    public void FcmInit(){
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
    }

}
