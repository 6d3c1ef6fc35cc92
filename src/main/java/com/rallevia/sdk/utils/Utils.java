/*
 * Builds device identifiers: the Android ID, a serial number read through reflection, the
 * advertising ID cached in a static field, and an uppercase hex MD5 digest of several build fields
 * plus those three values. getDeviceUniqueId calls the other three getters. It therefore inherits
 * getAdvertisingId's rule: when the Play services ads class is present and no id is cached, a call
 * on a thread named main throws.
 */
package com.rallevia.sdk.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class Utils {
    /**
     * Cache for getAdvertisingId, shared by every caller in the process; it only keeps a value
     * once a non-empty id has been fetched.
     */
    public static String adId = "";

    /*
     * function getAndroidId get the Android_ID
     *
     * @param context
     */
    public static String getAndroidId(Context context) {
        String androidId = "";
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        } catch (Exception exception) {
            // fall back to an empty id
            androidId = "";
        }
        return androidId;
    }

    /*
     * function getDeviceUniqueId get the FTDeviceUniqueID
     *
     * @param context
     */
    public static String getDeviceUniqueId(Context context) {

        MessageDigest messagedigest = null;
        String digitalSignature = null;

        try {
            messagedigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // Returns null instead of a digest when MD5 is unavailable, so callers must handle
            // null.
            return null;
        }

        // Any change to these inputs or to their order changes the resulting id on every device.
        StringBuilder sb = new StringBuilder();
        sb.append(Build.BOARD);
        sb.append(Build.BRAND);
        sb.append(Build.CPU_ABI);
        sb.append(Build.DEVICE);
        sb.append(Build.DISPLAY);
        sb.append(Build.ID);
        sb.append(Build.MANUFACTURER);

        String advertisingId = getAdvertisingId(context);
        String androidId = getAndroidId(context);
        String sn = getSerialNumber();
        // An empty value is written as the literal text null, so a missing id still adds a fixed
        // marker to the digest input.
        sb.append(TextUtils.isEmpty(advertisingId) ? "null" : advertisingId);
        sb.append(TextUtils.isEmpty(androidId) ? "null" : androidId);

        sb.append(TextUtils.isEmpty(sn) ? "null" : sn);

        FTSDKUtils.logDebug("getDeviceUniqueId:" + sb.toString());


        messagedigest.update(sb.toString().getBytes(), 0, sb.toString().length());
        byte[] digest = messagedigest.digest();

        StringBuilder stringBuilder = new StringBuilder("");

        for (int i = 0; i < digest.length; i++) {
            // Masking turns a signed byte into 0..255, and values up to 15 get a leading zero so
            // every byte gives two characters: byte 0x0A becomes 10 and then "0a", and byte -1
            // becomes 255 and then "ff".
            int temp = digest[i] & 0xFF;
            if (temp <= 0XF) {
                stringBuilder.append("0");
            }
            stringBuilder.append(Integer.toHexString(temp));
        }

        digitalSignature = stringBuilder.toString();

        // Locale.ENGLISH keeps the uppercase mapping independent of the device locale; the 16-byte
        // MD5 digest yields 32 characters.
        digitalSignature = digitalSignature.toUpperCase(Locale.ENGLISH);

        return digitalSignature;
    }


    // Reads ro.serialno through the hidden SystemProperties class
    public static String getSerialNumber() {
        // Stays empty if any reflective step throws; otherwise it holds the property value, or
        // unknown, the default passed in for an unset property.
        String serial = "";
        try {
            if (TextUtils.isEmpty("")) {
                    Class<?> clazz = Class.forName("android.os.SystemProperties");
                    Method method = clazz.getMethod("get", String.class, String.class);
                    // get is a static method, so the receiver passed to invoke is ignored.
                    serial = (String) method.invoke(clazz, "ro.serialno", "unknown");
            }
        } catch (Exception exception){}

        return serial;
    }


    /*
     * function Get advertising id, must not be called on the main thread
     *
     * @param context
     */
    public static String getAdvertisingId(Context context) {
        // A cached non-empty id skips the lookup and the thread check below.
        if (!TextUtils.isEmpty(adId))
            return adId;

        try {
            // Probes for the Play services ads class so that, without that library, the method
            // returns empty instead of failing at the call below.
            Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
        } catch (ClassNotFoundException ex) {
            return "";
        }

        // Only the thread name is checked, ignoring case, so any thread called main triggers the
        // exception.
        if (Thread.currentThread().getName().equalsIgnoreCase("main"))
            throw new RuntimeException("cannot get androidId in UIthread");
        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            adInfo.isLimitAdTrackingEnabled();
            adId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();

        }catch (Exception exception)
        {
            // Failures are not cached as values, so the next call tries the lookup again.
            adId = "";
        }


        // getId may yield null; this normalizes it to empty, so callers never receive null from
        // this method.
        if (TextUtils.isEmpty(adId))
            adId = "";

        return adId;
    }

}
