/*
 * Collects device, locale, network, package and manifest facts, and builds MD5 hashes from them.
 * getUniqueId joins build fields with getAdId, getAndroidId and getSerialNumber and hashes the
 * result into uppercase hex. signData sorts request parameters, appends a fixed suffix and hashes
 * through md5 into lowercase hex. The ANDROID_ID and advertising ID are cached in static fields
 * after the first non-empty lookup, so later calls skip the system query. getAdId throws on the
 * main thread unless the ID is already cached or the Play services class is absent, so getUniqueId
 * should run on a worker thread.
 */
package com.rallevia.android.sdk.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.LocaleList;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.rallevia.android.sdk.utils.log.QGLog;

import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.TreeMap;

public class SdkUtils {
    // cached ANDROID_ID
    public static String androidId = "";
    public static String logTag = "QGSdkUtils";

  public static int getSdkVersion() {
    return 228;
  }

    public static String getChannel(Context context) {
      return "";
  }

  /**
   * Returns width and height in pixels and density in dpi, in that order, read from the default
   * display's metrics.
   */
  public static int[] getScreenSize(Context context) {
      WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
      Display display = wm.getDefaultDisplay();
      DisplayMetrics displayMetrics = new DisplayMetrics();
      display.getMetrics(displayMetrics);

      return new int[] { displayMetrics.widthPixels, displayMetrics.heightPixels ,displayMetrics.densityDpi};

  }

  public static String getCountryCode(Context context) {
    Locale locale;
    // On API 24 and later the first entry of the user's locale list is used, otherwise the JVM
    // default locale; the returned region code may be empty when the locale has no country.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      locale = LocaleList.getDefault().get(0);
    } else {
      locale = Locale.getDefault();
    }
      return locale.getCountry();
  }

  /**
   * Returns an empty string if the telephony service lookup or call throws; otherwise whatever
   * getSimCountryIso returns is passed through.
   */
  public static String getSimCountryIso(Context context) {
    String country;
    try {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        country = tm.getSimCountryIso();
    } catch (Exception ex) {
        country = "";
        ex.printStackTrace();
    }
    return country;
  }

    public static String getUniqueId(Context context) {
          MessageDigest messageDigest = null;
          try {
              messageDigest = MessageDigest.getInstance("MD5");
          } catch (NoSuchAlgorithmException e) {
              e.printStackTrace();
              return null;
          }

          // Build fields are shared by every device of the same model and build, so the per-device
          // IDs are appended below.
          String deviceShortId = Build.BOARD +
                  Build.BRAND +
                  Build.CPU_ABI +
                  Build.DEVICE +
                  Build.DISPLAY +
                  Build.ID +
                  Build.MANUFACTURER;
          //adid 仅是gms
          String adid = getAdId(context);
          String androidid = getAndroidId(context);
          String serialnum = getSerialNumber();
          String shortid = deviceShortId;
          // Missing IDs become the literal text null, so each part still contributes text; with no
          // ad ID and no serial the input is deviceShortId + "null" + androidId + "null".
          if (TextUtils.isEmpty(adid))
              adid = "null";
          if (TextUtils.isEmpty(androidid))
              androidid = "null";
          if (TextUtils.isEmpty(serialnum))
              serialnum = "null";
          shortid += adid;
          shortid += androidid;
          shortid += serialnum;
          Log.d(logTag, "deviceShortId:" + deviceShortId);
          Log.d(logTag, "androidId:" + androidid);
          Log.d(logTag, "ADID:" + adid);
          Log.d(logTag, "serialnum:" + serialnum);

          byte[] data = null;
          data = shortid.getBytes();

          int len = shortid.length();
          messageDigest.update(data, 0, len);
          String md5 = "";
          byte[] md5s = messageDigest.digest();
          // Each digest byte is masked to 0..255 and written as two hex digits, padding values up
          // to 0xF with a leading zero; byte 0x0A becomes 0a, later uppercased to 0A, for a
          // 32-character ID.
          for (int i = 0; i < md5s.length; i++) {
              int md5Intemp = md5s[i] & 0xFF;
              if (md5Intemp <= 0xF) {
                  md5 = md5 + "0";
              }
              md5 = md5 + Integer.toHexString(md5Intemp);
          }
          md5 = md5.toUpperCase(Locale.ENGLISH);

          Log.d(logTag, "uniqueId:" + md5);
          return md5;
      }

	/**
	 * Returns the manifest versionName, or "0" when the package info is null or the app's own
	 * package cannot be found.
	 */
	public static String getVersionName(Context context){
		PackageManager packageManager = context.getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			if(packageInfo == null)
				return "0";
			else
				return packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "0";
		}
	}
	/**
	 * Returns versionCode, or -1 for a null package info and 0 when the package is not found.
	 */
	public static int getVersionCode(Context context){
		PackageManager packageManager = context.getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			if(packageInfo == null)
				return -1;
			else
				return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}

    /**
     * True only when an active network exists and reports itself connected.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return (activeNetwork != null && activeNetwork.isConnected());
    }

    /**
     * Result codes: 0 for no active network or an unlisted operator, 1 for the GPRS subtype, 2 to
     * 4 for the SIM operator codes checked below.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context. CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        if (activeNetwork == null){
            return 0;
        }
        if (activeNetwork.getSubtype() == TelephonyManager.NETWORK_TYPE_GPRS)
        {
            return 1;
        }
        else
        {
            //运营商的代码
            try
            {
                // Any exception from the telephony lookup is swallowed and falls through to return
                // 0.
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String providerCode = tm.getSimOperator();
                if ("46002".equals(providerCode) || "46000".equals(providerCode))//移动运营商编码
                {
                    return 2;
                }
                else if ("46001".equals(providerCode))  //联通运营商编码
                {
                    return 3;
                }
                else if ("46003".equals(providerCode)) //电信运营商编码
                {
                    return 4;
                }
            }
            catch (Exception ex)
            {

            }
        }
        return 0;
    }

    /**
     * Reads Settings.Secure.ANDROID_ID once and caches it; returns an empty string if the read
     * throws, and retries on later calls while the cache is empty.
     */
    public static String getAndroidId(Context context) {
        try{
            if(TextUtils.isEmpty(androidId)) {
                androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            return androidId;
        }catch (Exception e){
            return  "";
        }

    }
//Get ADID

      public static String adId = "";

      /**
       * Returns the cached ad ID if set, and returns empty when the Play services identifier class
       * is not on the classpath; the reflective check comes first so a missing library never
       * reaches the direct AdvertisingIdClient calls.
       */
      public static String getAdId(Context context) {
          if (!TextUtils.isEmpty(adId)){
              return adId;
          }
          try {
              Class<?> clazz = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
              Log.d(logTag, "className " + clazz.getSimpleName());
          } catch (ClassNotFoundException e) {
              Log.d(logTag, "not found AdvertisingIdClient class");
              return "";
          }
          // The identifier client must not be called on the UI thread, so a thread named main gets
          // a RuntimeException instead of a result.
          if (Thread.currentThread().getName().equalsIgnoreCase("main")) {
              throw new RuntimeException("cannot get adid in UIthread");
          }
          try {
              // getAdvertisingIdInfo is called twice, once for the limit flag, which is only
              // logged, and once for the ID itself.
              boolean limit = AdvertisingIdClient.getAdvertisingIdInfo(context).isLimitAdTrackingEnabled();
              Log.d(logTag, "getADID Limit " + limit);
              adId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();

          } catch (Exception e) {
              // A failure leaves the cache empty, so the lookup is retried on the next call.
              adId = "";
          }
          if (TextUtils.isEmpty(adId)) {
              adId = "";
          }
          Log.d(logTag, "getADID " + adId);
          return adId;
      }

      /**
       * Reads the flag from its own preRegistration preferences file; false when it was never
       * written.
       */
      public static boolean isPreRegistration(Context context) {
            SharedPreferences pref = context.getSharedPreferences(
                    "preRegistration", Context.MODE_PRIVATE);
            boolean isPreRegistration = pref.getBoolean("preRegistration", false);
            Log.d(logTag,"login finish isPreRegistration: "+isPreRegistration);
        return isPreRegistration;

    }

  /**
   * Builds key=value& pairs in ascending key order through the TreeMap, appends the fixed suffix
   * and returns the md5 hex; {b=2, a=1} becomes a=1&b=2& plus the suffix. Null or empty maps
   * return null, and a null value is written as the text null.
   */
  public static String signData(HashMap<String,Object> params){

    if(params==null) return null;
    if(params.size()==0) return null;

    TreeMap<String, Object> sortedParams = new TreeMap<>();
    sortedParams.putAll(params);

    StringBuffer sb = new StringBuffer();

      for (String key : sortedParams.keySet()) {
          sb.append(key);
          sb.append("=");
          sb.append(sortedParams.get(key));
          sb.append("&");
      }

      // The logged text holds the sorted pairs before the suffix is added.
      QGLog.d("QGSdkUtils", "signData before MD5 is:" + sb.toString());
      sb.append("YOUR_SIGN_SALT");

      return md5(sb.toString());
  }

    /**
     * Hashes the UTF-8 bytes of text and returns 32 lowercase hex characters, padding single-digit
     * bytes with a leading 0.
     */
    public static String md5(String text) {
        byte[] digest = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();
            md.update(text.getBytes("UTF-8"));
            digest = md.digest();
        } catch (Exception e) {
            e.printStackTrace();
        }

        StringBuffer hexString = new StringBuffer();

        for (int i = 0; i < digest.length; i++) {
            if (Integer.toHexString(0xFF & digest[i]).length() == 1){
                hexString.append("0").append(Integer.toHexString(0xFF & digest[i]));
            }else{
                hexString.append(Integer.toHexString(0xFF & digest[i]));
            }
        }
        return hexString.toString();
    }

  // reads ro.serialno via the hidden SystemProperties class
  public static String getSerialNumber() {
    // Returns "unknown" when the property is unset, and an empty string if the reflective call
    // fails.
    String serialno = "";
    try {
      if (TextUtils.isEmpty(serialno)) {
        Class<?> c = Class.forName("android.os.SystemProperties");
        Method get = c.getMethod("get", String.class, String.class);
        serialno = (String) (get.invoke(c, "ro.serialno", "unknown"));
      }
    } catch (Exception _e) {
    }
    return serialno;
  }

  //获取meta 标签的值
    public static int getMetaDataInt(Context context, String key) {
      // Returns 0 when the key is absent or the package lookup fails, so a stored 0 and a missing
      // key look the same; Bundle.getInt also yields 0 for a non-int value.
      try {
          Log.d("QGSdkUtils","getMetaData");
          ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
          if (!(applicationInfo.metaData != null && applicationInfo.metaData.containsKey(key))) {
              return 0;
          }
          int metaData = applicationInfo.metaData.getInt(key);
          QGLog.d("QGSdkUtils","metaData is:"+metaData);
          return metaData;
      } catch (PackageManager.NameNotFoundException e) {

          QGLog.LogException(e);
      }
      return 0;

  }

    /**
     * Returns "unknown" when the key is absent or the lookup fails; a value stored as another type
     * makes getString return null.
     */
    public static String getMetaDataString(Context context, String key) {
        try {
            Log.d("QGSdkUtils","getMetaData");
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (!(applicationInfo.metaData != null && applicationInfo.metaData.containsKey(key))) {
                return "unknown";
            }
            String metaData = applicationInfo.metaData.getString(key);
            QGLog.d("QGSdkUtils","metaData is:"+metaData);
            return metaData;
        } catch (PackageManager.NameNotFoundException e) {
            QGLog.LogException(e);
        }
        return "unknown";

    }

    /**
     * Returns false when the key is missing, the lookup fails or the value is not a boolean.
     */
    public static boolean getMetaDataBoolean(Context context, String key) {
        try {
            Log.d("QGSdkUtils","getMetaData "+key);
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (!(applicationInfo.metaData != null && applicationInfo.metaData.containsKey(key))) {
                return false;
            }
            boolean metaData = applicationInfo.metaData.getBoolean(key);
            QGLog.d("QGSdkUtils","metaData is:"+metaData);
            return metaData;
        } catch (PackageManager.NameNotFoundException e) {

            QGLog.LogException(e);
        }
        return false;
    }

    /**
     * Returns the language code alone, except codes starting with zh get the region appended: zh
     * with CN gives zh-CN, and an empty region gives zh-.
     */
    public static String getLanguage() {
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }
        String language = locale.getLanguage();
        if (language.startsWith("zh")){
            return language + "-" + locale.getCountry();
        }
        return language;
    }
}
