package crypto.hash;

import android.content.Context;

import com.rallevia.android.sdk.device.SdkUtils;
import com.rallevia.sdk.utils.FTSDKUtils;
import com.uu.fcm.SDKUtils;

/**
 * The SDK's settings and device values, as the reporters ask for them. Each one hands on to the
 * helper that already does the work.
 */
public class AppConfig {

    /**
     * A manifest meta-data value, "" when absent.
     */
    public static String getMetaData(Context context, String key) {
        // Returns "" when the key is absent.
        return FTSDKUtils.getMetaData(context, key);
    }

    public static String getConfigValue(Context context, String key) {
        return getMetaData(context, key);
    }

    /**
     * The asset "overseasdk" first, then the manifest meta-data.
     */
    public static String getConfig(Context context, String key) {
        String value = FTSDKUtils.getOverseaProperty(context, key);
        // An overseasdk value wins even when empty; only null falls back to the meta-data.
        return value != null ? value : getMetaData(context, key);
    }

    public static String getBaseUrl(Context context, String key) {
        return getConfig(context, key);
    }

    public static String getAppKey(Context context) {
        return getConfig(context, "AppKey");
    }

    public static String getDeviceId(Context context) {
        return FTSDKUtils.getInstallationId(context);
    }

    public static String getAppVersion(Context context) {
        return FTSDKUtils.getAppVersionName(context);
    }

    public static String getIp() {
        return SDKUtils.getLocalIpAddress();
    }

    public static String getLocalIp() {
        // Same value as getIp.
        return getIp();
    }

    /**
     * "width*height" in pixels, or the given default when the screen cannot be read.
     */
    public static String getResolution(Context context, String defaultValue) {
        try {
            int[] size = SdkUtils.getScreenSize(context);
            // Expects {width, height}. Any exception, a short array included, gives defaultValue.
            // For example, {1080, 2340} gives "1080*2340".
            return size[0] + "*" + size[1];
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static String getScreenSize(Context context, String defaultValue) {
        // Same value as getResolution.
        return getResolution(context, defaultValue);
    }
}
