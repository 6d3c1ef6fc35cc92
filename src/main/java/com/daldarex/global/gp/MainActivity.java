package com.daldarex.global.gp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * The game's activity. It hands the SDK the game's application and activity, takes the SDK's
 * results, and forwards its lifecycle to the SDK. SendMessage stands in for the game engine's
 * message bus: it logs each message and keeps the last one of each event.
 */
public class MainActivity extends Activity {
    public static final String TAG = "GameMain";
    public static final Map<Integer, JSONObject> lastResults = new ConcurrentHashMap<>();
    public static final Map<String, Object> lastMessages = new ConcurrentHashMap<>();

    private EroupeGoogleSDK sdk;

    public static void SendMessage(String event, Object data) {
        Log.i(TAG, "SendMessage " + event + " " + data);
        lastMessages.put(event, data);
    }

    public static int getPackageCode(Context context) {
        return packageInfo(context).versionCode;
    }

    public static String getVersionName_static(Context context) {
        return packageInfo(context).versionName;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sdk = (EroupeGoogleSDK) getApplication();
        sdk.setResultCallback(new SDKResult() {
            @Override
            public void onResult(int code, JSONObject data) {
                Log.i(TAG, "onResult " + code + " " + data);
                lastResults.put(code, data);
            }
        });
        sdk.init(getApplication(), this, this);
        sdk.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        sdk.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        sdk.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        sdk.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        sdk.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        sdk.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sdk.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        sdk.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        sdk.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        sdk.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        sdk.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        sdk.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        if (!sdk.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
