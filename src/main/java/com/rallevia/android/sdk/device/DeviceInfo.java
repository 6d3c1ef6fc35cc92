/*
 * Collects device and app identifiers once per process into a lazily created singleton, and
 * refreshes its time and token fields on every getInstance call. The device id is read from the
 * qk_sdk preferences; if absent, SdkUtils.getUniqueId generates it and it is stored, so it
 * persists across launches. Product and channel codes are copied from QuickGameSdkImpl only at
 * construction, so later changes there are not seen.
 */
package com.rallevia.android.sdk.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.rallevia.android.sdk.QuickGameSdkImpl;
import com.rallevia.android.sdk.service.UserSession;

public class DeviceInfo {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built object.
     */
    public static volatile DeviceInfo instance;
    public int sdkVersion;
    public int gameVersion;

    public String deviceShortId;
    public String deviceId;    // 设备id
    public String serialNum;
    public int platform;
    public String productCode;
    public String channelCode;
    public String token;
    public long time;

    /**
     * The context is used only for preferences and SdkUtils lookups and is not stored.
     */
    public DeviceInfo(Context context) {
        SharedPreferences settings = context.getApplicationContext().getSharedPreferences("qk_sdk", Context.MODE_PRIVATE);
        // Fields are concatenated with no separator and depend only on the build, so identical
        // device models yield the same value.
        deviceShortId = Build.BOARD + Build.BRAND + Build.CPU_ABI +
                Build.DEVICE + Build.DISPLAY + Build.ID + Build.MANUFACTURER;
        serialNum = SdkUtils.getSerialNumber();
        // The preference key must stay unchanged, or every install will generate and store a new
        // id.
        this.deviceId = settings.getString("qk_sdk_device_idl", "");

        if (TextUtils.isEmpty(this.deviceId)) {
            this.deviceId = SdkUtils.getUniqueId(context);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("qk_sdk_device_idl", this.deviceId);
            editor.apply();
        }

        this.sdkVersion = SdkUtils.getSdkVersion();
        this.gameVersion = SdkUtils.getVersionCode(context);
        this.platform = 1;
        this.productCode = QuickGameSdkImpl.getInstance().getProductCode();
        this.channelCode = QuickGameSdkImpl.getInstance().getChannelCode();

        Log.d("QGDeviceInfo", "serialNum=" + serialNum);
        Log.d("QGDeviceInfo", "deviceShortId=" + deviceShortId);
    }

    public static DeviceInfo getInstance(Context context) {
        if (instance == null) {
            synchronized (DeviceInfo.class) {
                if (instance == null) {
                    instance = new DeviceInfo(context);
                }
            }
        }

        // Runs outside the lock on every call, so concurrent callers overwrite time and token on
        // the one shared object.
        instance.time = System.currentTimeMillis();
        if (UserSession.getInstance().getLoginInfo() != null)
            instance.token = UserSession.getInstance().getLoginInfo().getAuthToken();

        // no logged-in token: derive one from the current time
        if (TextUtils.isEmpty(instance.token)) {
            // Hashes the decimal millisecond string, for example time 1000 hashes "1000", so the
            // fallback changes with each call.
            instance.token = SdkUtils.md5("" + instance.time);
        }

        return instance;
    }

    public String getDeviceShortId() {
        return deviceShortId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getGameVersion() {
        return gameVersion;
    }

    public int getPlatform() {
        return platform;
    }

    public String getProductCode() {
        return productCode;
    }

    public int getSdkVersion() {
        return sdkVersion;
    }

    public String getSerialNum() {
        return serialNum;
    }

    public long getTime() {
        return time;
    }

    public String getToken() {
        return token;
    }

    /**
     * The output includes the token, so anything that logs it also logs the token.
     */
    @Override
    public String toString() {
        return "QGDeviceInfo{" +
                "sdkVersion=" + sdkVersion +
                ", gameVersion=" + gameVersion +
                ", deviceId='" + deviceId + '\'' +
                ", serialNum=" + serialNum +
                ", deviceShortId=" + deviceShortId +
                ", platform=" + platform +
                ", productCode='" + productCode + '\'' +
                ", channelCode='" + channelCode + '\'' +
                ", token='" + token + '\'' +
                ", time=" + time +
                '}';
    }

    public String getChannelCode() {
        return channelCode;
    }
}
