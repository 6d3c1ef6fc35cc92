package com.daldarex.global.gp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
 * results, and forwards its lifecycle to the SDK. It tells the game of the battery and of the
 * screen's cut-out, and lets the back key close the game's newest view that asked for it.
 * SendMessage stands in for the game engine's message bus: it logs each message and keeps the
 * last one of each event.
 */
public class MainActivity extends Activity {
    public static final String TAG = "GameMain";
    /**
     * Static concurrent maps: any thread can write, and the latest value per key outlives the
     * activity.
     */
    public static final Map<Integer, JSONObject> lastResults = new ConcurrentHashMap<>();
    public static final Map<String, Object> lastMessages = new ConcurrentHashMap<>();

    private EroupeGoogleSDK sdk;
    private BatteryReceiver batteryReceiver;

    public static void SendMessage(String event, Object data) {
        Log.i(TAG, "SendMessage " + event + " " + data);
        // A later message with the same event replaces the earlier one; a null event or data
        // throws, as ConcurrentHashMap takes no nulls.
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
            // The lookup is for the app's own package; the checked exception is rethrown unchecked
            // so callers need not handle it.
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application class must be EroupeGoogleSDK, or this cast throws ClassCastException.
        sdk = (EroupeGoogleSDK) getApplication();
        // Set before init, so it is in place for anything init reports.
        sdk.setResultCallback(new SDKResult() {
            @Override
            public void onResult(int code, JSONObject data) {
                Log.i(TAG, "onResult " + code + " " + data);
                lastResults.put(code, data);
            }
        });
        sdk.init(getApplication(), this, this);
        sdk.onCreate(savedInstanceState);
        batteryReceiver = new BatteryReceiver();
        // ACTION_BATTERY_CHANGED is sticky, so registering also delivers the current battery state
        // at once.
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The cut-out is measured from the window's insets, which exist once it is attached.
        ScreenAdaptation.StartScreenAdapation(this, this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each lifecycle method calls super first, then passes the same call on to the SDK.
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
        // Pairs with the registration in onCreate; a second unregister of the same receiver would
        // throw.
        unregisterReceiver(batteryReceiver);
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
        // The SDK gets the back key first; true means it used it.
        if (sdk.onBackPressed()) {
            return;
        }
        // The back key closes the game's newest open view that asked for it, by its close event.
        CloseGameViewManager closeViews = CloseGameViewManager.getInstance();
        if (closeViews.IsNeedCloseUI()) {
            CloseGameViewInfo info = closeViews.GetCloseViewInfo();
            // The view's ID goes as the data of its own close event, and the activity stays open.
            SendMessage(info.closeEventName, info.UIViewID);
            return;
        }
        // Only when neither the SDK nor a game view takes the key does the default handling finish
        // the activity.
        super.onBackPressed();
    }
}
