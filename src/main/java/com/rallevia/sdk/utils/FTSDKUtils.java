/*
 * Static helpers that keep small pieces of SDK state in private SharedPreferences files and in one
 * file in the app's files directory, and that build JSON result strings for callers. Several
 * methods share each file: jjsdk_info holds display and consent flags, jjipinfo holds a cached
 * IP/region JSON plus single values, jj_sdk_collect holds retention dates, purchase counters and
 * the stored advertising id, jjsdkdata holds the media source, and uu_sdk_products holds
 * product-id mappings and per-product order lists. Retention and purchase tracking read their
 * stored state, compare it with today's date or the new payment, and send one-time events through
 * SDKImplement or three analytics trackers. Many methods print exceptions and fall back to an
 * empty string or null, while getInstallationId rethrows them unchecked.
 */
package com.rallevia.sdk.utils;

import analytics.AppsFlyerTracker;
import analytics.FacebookEvents;
import analytics.FirebaseEvents;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.rallevia.android.sdk.QuickGameManager;
import com.rallevia.sdk.implement.SDKImplement;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class FTSDKUtils {
    /**
     * Gates logDebug only; the direct Log.d calls elsewhere in this class log whatever its value.
     * It is public and mutable, so any caller can switch debug output at runtime.
     */
    public static boolean debugLogEnabled = true;

    /**
     * Returns the JSON stored under ipinfo in jjipinfo. When nothing is stored yet, it builds a
     * placeholder whose only real field is the lower-cased locale country (for example "us" on an
     * en_US device), commits it, and returns it, so the placeholder stays until saveIpInfo
     * overwrites it.
     */
    public static String getIpInfo(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("jjipinfo", Context.MODE_PRIVATE);
        String ipInfoStr = preferences.getString("ipinfo", "");
        if (TextUtils.isEmpty(ipInfoStr)) {
            JSONObject ipInfo = null;
            try {
                String country = Locale.getDefault().getCountry().toLowerCase();
                ipInfo = new JSONObject();
                ipInfo.put("result", "1");
                ipInfo.put("country", country);
                ipInfo.put("city", "");
                ipInfo.put("timezone", "");
                ipInfo.put("ip", "");
                ipInfo.put("region", "");
                ipInfo.put("area", "1");
                final SharedPreferences.Editor editor = preferences.edit();
                editor.putString("ipinfo", ipInfo.toString());
                editor.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // ipInfo is assigned before the puts, so a failure part-way returns the partly filled
            // object; the empty string results only if the locale lookup itself fails.
            if (ipInfo != null) {
                return ipInfo.toString();
            } else {
                return "";
            }

        } else {
            return ipInfoStr;
        }
    }

    /**
     * Loads the overseasdk asset as a Java properties file on every call. Returns null when the
     * key is absent or the asset cannot be opened or parsed, so callers must handle null.
     */
    public static String getOverseaProperty(Context context, String key) {
        String value = null;
        try {
            Properties properties = new Properties();
            properties.load(context.getAssets().open("overseasdk"));
            value = properties.getProperty(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Looks up a string resource of the host app by name at runtime; getIdentifier returns 0 when
     * no such resource exists.
     */
    public static int getStringResourceId(Context context, String resName) {
        return context.getResources().getIdentifier(resName, "string", context.getPackageName());
    }

    /**
     * Returns the manifest versionName, or "unknown" when the package lookup fails. Unlike
     * getVersionNameSafe it catches only NameNotFoundException, and it can return null when the
     * manifest sets no versionName.
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = "unknown";
        }
        return versionName;
    }

    /**
     * Same lookup as getAppVersionName, but any exception gives an empty string.
     */
    public static String getVersionNameSafe(Context context) {
        try {
            String pkName = context.getPackageName();
            return context.getPackageManager().getPackageInfo(pkName, 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Reads the isAllow flag written by saveShowAndAllowFlags; it is false until that method has
     * stored true.
     */
    public static boolean isAllowed(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("jjsdk_info", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("isAllow", false);
    }

    /**
     * Reads the isShow flag written by saveShowAndAllowFlags; it is false until set.
     */
    public static boolean isShown(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("jjsdk_info", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("isShow", false);
    }

    /**
     * The first call ever stores today as first_stay. Each later call compares today with
     * first_stay plus 1, 2, 6, 13 and 29 days, which are the 2nd, 3rd, 7th, 14th and 30th calendar
     * days when the first day counts as day 1. A milestone sends SDKImplement.customEvent and
     * stores its date only when today is exactly that day and the milestone is not stored yet. A
     * day on which this is not called is never recorded later, and repeat calls on the same day
     * send nothing more.
     */
    public static void recordRetention(Context context) {
        SimpleDateFormat format = new SimpleDateFormat(
                "yyyy-MM-dd");
        // Dates are compared as yyyy-MM-dd strings in the default time zone, so only the calendar
        // day matters, not the time.
        String date = format.format(new Date(System.currentTimeMillis()));
        SharedPreferences collectSp = context.getSharedPreferences(
                "jj_sdk_collect", Context.MODE_PRIVATE);
        String firstDay = collectSp.getString("first_stay", "");
        String secondDay = collectSp.getString("2d_retention", "");
        String thirdDay = collectSp.getString("3d_retention", "");
        String seventhDay = collectSp.getString("7d_retention", "");
        String fourteenthDay = collectSp.getString("14d_retention", "");
        String thirtiethDay = collectSp.getString("30d_retention", "");
        // On the install day only first_stay is written, so no milestone can fire then.
        if (TextUtils.isEmpty(firstDay)) {
            SharedPreferences.Editor collectSpEditor = collectSp.edit();
            collectSpEditor.putString("first_stay", date);
            collectSpEditor.commit();
            Log.d("ft_platform", "firstDay: " + date);
        } else {
            try {
                // Each target is first_stay parsed back to midnight plus whole days in
                // milliseconds; the 7-day target, for example, adds 6 * 86,400,000 = 518,400,000
                // ms.
                String secondRetention = format.format(new Date(format.parse(
                        firstDay).getTime() + 24 * 60 * 60 * 1000));
                String thirdRetention = format.format(new Date(format.parse(
                        firstDay).getTime() + 2 * 24 * 60 * 60 * 1000));
                String seventhRetention = format.format(new Date(format.parse(
                        firstDay).getTime() + 6 * 24 * 60 * 60 * 1000));
                String fourteenthRetention = format.format(new Date(format.parse(
                        firstDay).getTime() + 13 * 24 * 60 * 60 * 1000));
                // 29L forces long arithmetic: 29 * 86,400,000 = 2,505,600,000 exceeds
                // Integer.MAX_VALUE (2,147,483,647), while the 13-day offset of 1,123,200,000
                // still fits in an int.
                String thirtiethRetention = format.format(new Date(format.parse(
                        firstDay).getTime() + 29L * 24 * 60 * 60 * 1000));
                Log.d("ft_platform", "2d_retention: " + secondRetention + ";3d_retention:" + thirdRetention + ";7d_retention:" + seventhRetention);

                // Both checks are needed: the empty stored value stops a second event on the same
                // day, and the date match limits the event to that one day.
                if (TextUtils.isEmpty(secondDay)
                        && secondRetention.equals(date)) {
                    SharedPreferences.Editor secondEditor = collectSp.edit();
                    secondEditor.putString("2d_retention", date);
                    secondEditor.commit();
                    SDKImplement.getInstance().customEvent(context,
                            "2d_retention", "");
                    Log.d("ft_platform", "secondDay: " + date);
                }

                if (TextUtils.isEmpty(thirdDay)
                        && thirdRetention.equals(date)) {
                    SharedPreferences.Editor editor = collectSp.edit();
                    editor.putString("3d_retention", date);
                    editor.commit();
                    SDKImplement.getInstance().customEvent(context,
                            "3d_retention", "");
                    Log.d("ft_platform", "3d_retention: " + date);
                }

                if (TextUtils.isEmpty(seventhDay)
                        && seventhRetention.equals(date)) {
                    SharedPreferences.Editor editor = collectSp.edit();
                    editor.putString("7d_retention", date);
                    editor.commit();
                    SDKImplement.getInstance().customEvent(context,
                            "7d_retention", "");
                    Log.d("ft_platform", "7d_retention: " + date);
                }

                if (TextUtils.isEmpty(fourteenthDay)
                        && fourteenthRetention.equals(date)) {
                    SharedPreferences.Editor editor = collectSp.edit();
                    editor.putString("14d_retention", date);
                    editor.commit();
                    SDKImplement.getInstance().customEvent(context,
                            "14d_retention", "");
                    Log.d("ft_platform", "14d_retention: " + date);
                }

                if (TextUtils.isEmpty(thirtiethDay)
                        && thirtiethRetention.equals(date)) {
                    SharedPreferences.Editor editor = collectSp.edit();
                    editor.putString("30d_retention", date);
                    editor.commit();
                    SDKImplement.getInstance().customEvent(context,
                            "30d_retention", "");
                    Log.d("ft_platform", "30d_retention: " + date);
                }
            } catch (Exception e) {
                // A first_stay that no longer parses, or a failure inside customEvent, ends the
                // checks for this call, so later milestones are not evaluated.
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds {"resultCode":code,"message":msg} with resultCode as a JSON number. A null message
     * leaves the message key out, and an empty string is returned if building fails.
     */
    public static String buildResultJson(int resultCode, String resultMessage) {
        JSONObject root = null;
        String rootString = "";
        try {
            root = new JSONObject();
            root.put("resultCode", resultCode);
            root.put("message", resultMessage);
            rootString = root.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootString;
    }

    /**
     * Produces the same JSON as buildResultJson; the two return identical strings for the same
     * arguments.
     */
    public static String buildMessageJson(int resultCode, String resultMessage) {
        JSONObject root = null;
        String rootString = "";
        try {
            root = new JSONObject();
            root.put("resultCode", resultCode);
            root.put("message", resultMessage);
            rootString = root.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootString;
    }


    /**
     * Reads a meta-data entry from the app manifest and returns it via toString, so numeric or
     * boolean entries come back as text (123 becomes "123"). Returns an empty string when the key,
     * the whole metaData bundle, or the package lookup is missing.
     */
    public static String getMetaData(Context context, String metaKey) {
        try {
            ApplicationInfo appInfo = context.getApplicationContext()
                    .getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            if (metaData != null) {
                if (metaData.get(metaKey) != null) {
                    return metaData.get(metaKey).toString();
                } else {
                    return "";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns what collectAdvertisingId stored under AdvertisingId in jj_sdk_collect; until that
     * background thread has committed, the result is an empty string.
     */
    public static String getAdvertisingId(Context context) {
        String advertisingId = "";
        try {
            SharedPreferences advertisingIdSP = context.getSharedPreferences(
                    "jj_sdk_collect", Context.MODE_PRIVATE);
            advertisingId = advertisingIdSP.getString("AdvertisingId", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return advertisingId;
    }

    public static boolean isAgreed(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("jjsdk_info", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("isAgree", false);
    }

    /**
     * Returns the value saved by saveMediaSource, or an empty string; InstallReferrerUtils treats
     * an empty result as the signal to query the install referrer.
     */
    public static String getMediaSource(Context context) {
        try {
            SharedPreferences sp = context.getSharedPreferences("jjsdkdata", Activity.MODE_PRIVATE);
            return sp.getString("mediaSource", "");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Reads the URL stored under key in gameuu_url, giving an empty string when absent.
     */
    public static String getGameUuUrl(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("gameuu_url", Context.MODE_PRIVATE);
        String url = sharedPreferences.getString(key, "");
        return TextUtils.isEmpty(url) ? "" : url;
    }

    /**
     * Overwrites the cached ipinfo JSON that getIpInfo returns, including any placeholder it
     * created.
     */
    public static void saveIpInfo(Context context, String ipInfo) {
        try {
            SharedPreferences.Editor sp = context.getSharedPreferences("jjipinfo", Activity.MODE_PRIVATE).edit();
            sp.putString("ipinfo", ipInfo);
            sp.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Once a non-empty value is stored here, InstallReferrerUtils stops fetching the referrer.
     */
    public static void saveMediaSource(Context context, String mediaSource) {
        try {
            SharedPreferences.Editor sp = context.getSharedPreferences("jjsdkdata", Activity.MODE_PRIVATE).edit();
            sp.putString("mediaSource", mediaSource);
            sp.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a per-install id kept in the INSTALLATION file, creating the file on first use, so
     * the id stays the same across launches until app data is cleared. The method is synchronized
     * on the class, so two threads calling it cannot both find the file missing and write
     * different ids. I/O errors are rethrown as RuntimeException, not returned as an empty id.
     */
    public synchronized static String getInstallationId(Context context) {
        String id = "";
        File installation = new File(context.getFilesDir(), "INSTALLATION");
        try {
            if (!installation.exists()) {
                writeInstallationId(context, installation);
            }
            id = readFileText(installation);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return id;
    }

    /**
     * json格式
     * {
     * "resultCode":"", "message":"",
     * <p>
     * "productId":"channelProductId",
     * <p>
     * "customInfo":""
     * }
     */
    public static String buildPayResultJson(int resultCode, String resultMessage,
                                            String channelProductId, String customInfo) {
        JSONObject root = null;
        String rootString = "";
        try {
            root = new JSONObject();
            // resultCode goes in as a JSON number, not the string the description above shows; a
            // null productId or customInfo leaves that key out.
            root.put("resultCode", resultCode);
            root.put("message", resultMessage);
            root.put("productId", channelProductId);
            root.put("customInfo", customInfo);
            rootString = root.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootString;
    }

    /**
     * Exactly zh_TW gives zh-TW; any other locale string starting with zh, such as zh_HK or zh_CN,
     * gives zh-CN; everything else gives the bare language, e.g. en_US gives en. The context
     * argument is not used.
     */
    public static String getLanguageCode(Context context) {
        String language = null;
        String currentLocal = Locale.getDefault().toString();

        if (currentLocal.equals("zh_TW")) {
            language = "zh-TW";
        } else if (currentLocal.startsWith("zh") && !currentLocal.equals("zh_TW")) {
            language = "zh-CN";
        } else {
            language = Locale.getDefault().getLanguage();
        }

        return language;
    }


    /**
     * Stores the game product id under the store product id (productId) in uu_sdk_products;
     * getGameProductId reads it back and saveOrderHistory depends on it. A later call for the same
     * productId overwrites the earlier mapping.
     */
    public static void saveProductMapping(Context activity, String gameProduct, String productId) {
        FTSDKUtils.logDebug("setProductKey gameProductId:" + gameProduct + ";realProductId;" + productId);
        SharedPreferences sp = activity.getSharedPreferences("uu_sdk_products", Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(productId, gameProduct);
        edit.commit();
    }

    /**
     * "" + msg makes a null message print as "null" instead of failing.
     */
    public static void logDebug(String msg) {
        if (debugLogEnabled)
            Log.d("ft_platform", "" + msg);
    }

    /**
     * Writes the device's ANDROID_ID as the installation id, or a random UUID when ANDROID_ID is
     * null or equals the fixed string compared below. The stream is opened, truncating any
     * existing file, before the id is read, and the bytes use the default charset that
     * readFileText also decodes with.
     */
    public static void writeInstallationId(Context context, File installation)
            throws IOException {
        FileOutputStream out = new FileOutputStream(installation);
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (androidId == null) {
            androidId = UUID.randomUUID().toString();
        } else {
            if ("9774d56d682e549c".equals(androidId)) {
                androidId = UUID.randomUUID().toString();
            }
        }
        out.write(androidId.getBytes());
        out.close();
    }

    /**
     * Reads the whole file into one array sized from its length and decodes it with the default
     * charset.
     */
    public static String readFileText(File file) throws IOException {
        RandomAccessFile f = new RandomAccessFile(file, "r");
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        return new String(bytes);
    }

    /**
     * Returns the game product id that saveProductMapping stored for a store product id, or an
     * empty string when no mapping exists.
     */
    public static String getGameProductId(Context activity, String productId) {
        FTSDKUtils.logDebug("getGameProductId realProductId:" + productId);
        SharedPreferences sp = activity.getSharedPreferences("uu_sdk_products", Activity.MODE_PRIVATE);
        return sp.getString(productId, "");
    }

    /**
     * Reads any single key from jjipinfo, the file that also holds the ipinfo JSON;
     * saveIpInfoValue writes these keys.
     */
    public static String getIpInfoValue(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("jjipinfo", Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, "");
    }

    /**
     * json格式
     * {
     * "resultCode":"0", "uid":"", "token":"", "channelId":"", "gameId":"",
     * "loginType":"", "ext":"", "appVersion":"", "countryCode":"", "deviceId":"",
     * "language":"", "isPreRegister":""
     * }
     */
    public static String buildLoginResultJson(Activity activity, int resultCode, String uid,
                                              String token, int channelId, String gameId,
                                              String loginType, boolean isPreRegister, String ext) {
        JSONObject root = null;
        String rootString = "";
        try {
            root = new JSONObject();
            root.put("resultCode", resultCode);
            root.put("uid", uid);
            root.put("token", token);
            root.put("channelId", channelId);
            root.put("gameId", gameId);
            root.put("loginType", loginType);
            root.put("ext", ext);
            // These four values are computed at call time from the package, the default locale and
            // QuickGameManager rather than passed in; isPreRegister is stored as a JSON boolean
            // and channelId as a number.
            root.put("appVersion", getAppVersionName(activity));
            root.put("countryCode", getCountryCode(activity));
            root.put("deviceId", QuickGameManager.getInstance().getDeviceId(activity));
            root.put("language", getLanguageCode(activity));
            root.put("isPreRegister", isPreRegister);
            rootString = root.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootString;
    }

    /**
     * Returns the locale country as the Locale holds it, usually upper case such as "US", unlike
     * the lower-cased value getIpInfo caches; the context is unused.
     */
    public static String getCountryCode(Context context) {
        String countryCode = "";
        try {
            countryCode = Locale.getDefault().getCountry();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return countryCode;

    }

    /**
     * Each call starts a new thread that stores the result of Utils.getDeviceUniqueId under
     * AdvertisingId in jj_sdk_collect. The call returns at once, so getAdvertisingId can still see
     * an empty value right afterwards; a failure leaves any earlier value in place.
     */
    public static void collectAdvertisingId(Application application) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String advertisingId = Utils.getDeviceUniqueId(application);
                    SharedPreferences advertisingIdSP = application.getSharedPreferences(
                            "jj_sdk_collect", Context.MODE_PRIVATE);
                    SharedPreferences.Editor advertisingIdSPEditor = advertisingIdSP.edit();
                    advertisingIdSPEditor.putString("AdvertisingId", advertisingId);
                    advertisingIdSPEditor.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();

    }


    /**
     * Writes one key into jjipinfo; using the key ipinfo here replaces the JSON that getIpInfo
     * returns.
     */
    public static void saveIpInfoValue(Context context, String key, String value) {
        try {
            SharedPreferences.Editor sp = context.getSharedPreferences("jjipinfo", Activity.MODE_PRIVATE).edit();
            sp.putString(key, value);
            sp.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates purchase statistics in jj_sdk_collect and sends one-time events to the three
     * trackers: firstPurchase on the first recorded payment, Multiple_purchases when the count
     * reaches exactly 7, and one spend-bracket event chosen by the running total. Each bracket
     * fires at most once and is judged on the cumulative amount, so a higher bracket can still
     * fire later as the total grows. jsonData must be a JSON object with a numeric amount field,
     * and all its fields are forwarded as event parameters.
     */
    public static void recordPurchase(Context context, String jsonData) {
        try {
            SharedPreferences collectSp = context.getSharedPreferences("jj_sdk_collect", Context.MODE_PRIVATE);
            boolean result = collectSp.getBoolean("firstPurchase", false);
            int paytimes = collectSp.getInt("payTimes", 0);
            float amountStaty = collectSp.getFloat("payAmount", 0f);
            boolean payamount = collectSp.getBoolean("pay_$200", false);
            boolean pay30Amount = collectSp.getBoolean("pay_$30_$200", false);
            boolean payAmountSmall = collectSp.getBoolean("pay_less_than_$30", false);

            Log.d("ft_platform", "onPaySuccess result: " + result);
            Log.d("ft_platform", "jsonData: " + jsonData);
            Log.d("ft_platform", "payTimes: " + paytimes);
            Log.d("ft_platform", "amountStaty: " + amountStaty);
            Log.d("ft_platform", "payamount: " + payamount);
            SharedPreferences.Editor collectSpEditor = collectSp.edit();

            Map<String, Object> eventParams = new HashMap<>();
            Bundle eventParamsBundle = new Bundle();

            // An empty payload returns before anything is written, so counters and flags stay
            // unchanged.
            if (TextUtils.isEmpty(jsonData)) return;
            JSONObject jsonObject = new JSONObject(jsonData);
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                // getString turns every value into text, so numbers in jsonData reach the trackers
                // as strings.
                String next = iterator.next().toString();
                String keyValue = jsonObject.getString(next);
                eventParams.put(next, keyValue);
                eventParamsBundle.putString(next, keyValue);
            }

            // These edits are only queued; they are stored by apply at the end, so an exception
            // first, such as a missing or non-numeric amount, stores nothing from this call, and
            // events already sent are not undone.
            if (!result) {
                collectSpEditor.putBoolean("firstPurchase", true);
                AppsFlyerTracker.INSTANCE.trackEvent(context, "firstPurchase", eventParams);
                FirebaseEvents.INSTANCE.logEvent(context, "firstPurchase", eventParamsBundle);
                FacebookEvents.INSTANCE.logEvent(context, "firstPurchase", eventParamsBundle);
            }
            paytimes++;
            collectSpEditor.putInt("payTimes", paytimes);
            // Example: a stored total of 25.0 plus amount "10" gives 35.0.
            amountStaty = amountStaty + Float.valueOf(jsonObject.getString("amount"));
            collectSpEditor.putFloat("payAmount", amountStaty);
            // == means this fires only on the seventh recorded payment, since payTimes keeps
            // growing past 7.
            if (paytimes == 7) {
                Log.d("ft_platform", "paytimes 7");
                AppsFlyerTracker.INSTANCE.trackEvent(context, "Multiple_purchases", eventParams);
                FirebaseEvents.INSTANCE.logEvent(context, "Multiple_purchases", eventParamsBundle);
                FacebookEvents.INSTANCE.logEvent(context, "Multiple_purchases", eventParamsBundle);
            }
            // Only the first matching branch runs per payment. With a 35.0 total and pay_$30_$200
            // still false, pay_30_200usd fires, and its amount parameter is replaced by the
            // cumulative 35.0, not this payment's amount.
            if (amountStaty >= 200 && payamount == false) {
                Log.d("ft_platform", "payamount" + amountStaty);
                collectSpEditor.putBoolean("pay_$200", true);
                eventParams.put("amount", amountStaty);
                eventParamsBundle.putString("amount", "" + amountStaty);
                AppsFlyerTracker.INSTANCE.trackEvent(context, "pay_more_than200usd", eventParams);
                FirebaseEvents.INSTANCE.logEvent(context, "pay_more_than200usd", eventParamsBundle);
                FacebookEvents.INSTANCE.logEvent(context, "pay_more_than200usd", eventParamsBundle);
            } else if (amountStaty >= 30 && amountStaty < 200
                    && pay30Amount == false) {
                Log.d("ft_platform", "payamount" + amountStaty);
                collectSpEditor.putBoolean("pay_$30_$200", true);
                eventParams.put("amount", amountStaty);
                eventParamsBundle.putString("amount", "" + amountStaty);
                AppsFlyerTracker.INSTANCE.trackEvent(context, "pay_30_200usd", eventParams);
                FirebaseEvents.INSTANCE.logEvent(context, "pay_30_200usd", eventParamsBundle);
                FacebookEvents.INSTANCE.logEvent(context, "pay_30_200usd", eventParamsBundle);
            } else if (amountStaty < 30 && payAmountSmall == false) {

                Log.d("ft_platform", "payamount" + amountStaty);

                collectSpEditor.putBoolean("pay_less_than_$30", true);
                eventParams.put("amount", amountStaty);
                eventParamsBundle.putString("amount", "" + amountStaty);
                AppsFlyerTracker.INSTANCE.trackEvent(context, "pay_less_than_30usd", eventParams);
                FirebaseEvents.INSTANCE.logEvent(context, "pay_less_than_30usd", eventParamsBundle);
                FacebookEvents.INSTANCE.logEvent(context, "pay_less_than_30usd", eventParamsBundle);
            }
            // apply stores asynchronously but updates the in-memory values at once, so the next
            // call reads the new counts.
            collectSpEditor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends an entry with customInfo and the game product id mapped from realProductId to the
     * JSON array stored under productId + "orders". An entry whose customInfo already appears is
     * skipped, so repeating an order leaves the list unchanged; with no mapping the entry gets an
     * empty productId.
     */
    public static void saveOrderHistory(Context activity, String productId, String realProductId, String customInfo) {
        FTSDKUtils.logDebug("saveHistoryProduct:" + productId + ";" + realProductId + ";" + customInfo);
        SharedPreferences sp = activity.getSharedPreferences("uu_sdk_products", Activity.MODE_PRIVATE);
        // Order lists share uu_sdk_products with the id mappings; the suffix separates them, so
        // product p1 keeps its list under p1orders.
        String orders = sp.getString(productId + "orders", "");
        FTSDKUtils.logDebug("before save:" + orders);

        String gameProductId = FTSDKUtils.getGameProductId(activity, realProductId);
        SharedPreferences.Editor edit = sp.edit();

        try {
            JSONArray orderArray = null;
            boolean ordersIsExist = false;
            // A stored list that is not valid JSON, or an entry without customInfo, throws and is
            // caught below, so nothing new is saved.
            if (!TextUtils.isEmpty(orders)) {
                orderArray = new JSONArray(orders);
                FTSDKUtils.logDebug("saveHistoryProduct clear and commit:" + gameProductId);
                for (int i = 0; i < orderArray.length(); i++) {
                    JSONObject jsonObject = orderArray.getJSONObject(i);
                    String customInfoIn = jsonObject.getString("customInfo");
                    if (customInfo.equals(customInfoIn)) {
                        ordersIsExist = true;
                        break;
                    }
                }
            } else {
                orderArray = new JSONArray();
            }

            if (!ordersIsExist) {
                JSONObject productItems = new JSONObject();
                productItems.put("customInfo", customInfo);
                productItems.put("productId", gameProductId);
                orderArray.put(productItems);
                // The whole array is rewritten under the same key, so the stored list only grows.
                edit.putString(productId + "orders", orderArray.toString());
                FTSDKUtils.logDebug("after save:" + orderArray.toString());
                edit.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Both flags are stored together in one commit.
     */
    public static void saveShowAndAllowFlags(Context context, boolean isShow, boolean isAllow) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("jjsdk_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("isShow", isShow);
        editor.putBoolean("isAllow", isAllow);
        editor.commit();
    }

    public static void saveAgreeFlag(Context context, boolean isAgree) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("jjsdk_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("isAgree", isAgree);
        editor.commit();
    }

    /**
     * Splits the query on & and = and returns the value of the first pair whose name equals param;
     * "utm_source=abc&utm_medium=cpc" with utm_medium gives "cpc". Pairs that do not split into
     * exactly two parts, such as "a=" or "a=b=c", are skipped, values are not URL-decoded, and no
     * match gives an empty string. A null query throws NullPointerException.
     */
    public static String getQueryParam(String query, String param) {
        String[] params = query.split("&");
        for (String p : params) {
            String[] keyValue = p.split("=");
            if (keyValue.length == 2 && keyValue[0].equals(param)) {
                return keyValue[1] != null ? keyValue[1] : "";
            }
        }
        return "";
    }

}
