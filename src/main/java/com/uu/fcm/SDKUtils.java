/*
 * Gathers stateless SDK helpers: resource ids and values looked up by name, manifest meta-data,
 * settings from three asset files read as Java properties, the first local IPv4 address, a
 * package's launcher activity and a per-install device id. The asset and meta-data readers swallow
 * exceptions and fall back to null or an empty string, while getStringValue and getDeviceID let
 * failures escape. The device id is the only persistent state: it lives in a file under the app's
 * private files directory and is created on the first request.
 */
package com.uu.fcm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class SDKUtils {
    private static final String INSTALLATION = "INSTALLATION";

    public static int getResLayoutId(Context context, String resStr) {
        return context.getResources().getIdentifier(resStr, "layout", context.getPackageName());
    }

    /**
     * A null context gives null, while a failure reading the label gives an empty string, so
     * callers can see two different empty results.
     */
    public static String getAppName(Context context) {
        if (context == null) {
            return null;
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            return String.valueOf(packageManager.getApplicationLabel(context.getApplicationInfo()));
        } catch (Throwable e) {
            e.printStackTrace();
            return "";
        }
    }


    public static String getMetaParam(Context context, String key) {
        String paramValue = "";

        try {
            ApplicationInfo appInfo = context.getApplicationContext()
                    .getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            if ((appInfo.metaData != null)) {
                Object value = appInfo.metaData.get(key);
                if (value != null) {
                    paramValue = value.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return paramValue;
    }


    public static int getResStyleId(Context context, String resStr) {
        return context.getResources().getIdentifier(resStr, "style", context.getPackageName());
    }

    public static int getDrawableId(Context context, String resStr) {
        return context.getResources().getIdentifier(resStr, "drawable", context.getPackageName());
    }

    public static int getMipMapId(Context context, String resStr) {
        return context.getResources().getIdentifier(resStr, "mipmap", context.getPackageName());
    }

    /**
     * This lookup catches nothing: an unknown name yields id 0, and getString then throws
     * Resources.NotFoundException.
     */
    public static String getStringValue(Context context, String resName) {
        Resources resources = context.getResources();
        return resources.getString(resources.getIdentifier(resName, "string", context.getPackageName()));
    }

    public static String stringFilter(String text) throws PatternSyntaxException {
        String regEx = "[^a-zA-Z0-9@_.-]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(text);
        return m.replaceAll("").trim();
    }

    /**
     * A missing dimen gives 0; getDimensionPixelSize converts the scaled value to whole pixels.
     */
    public static int getDimenValue(Context context, final String resName) {
        try {
            Resources resources = context.getResources();
            return resources.getDimensionPixelSize(resources.getIdentifier(resName, "dimen", context.getPackageName()));
        }catch (Resources.NotFoundException notFound){
            notFound.printStackTrace();
            return 0;
        }

    }

    /**
     * The three config readers differ only in the asset file they open; each returns null when
     * that file is unreadable or lacks the key.
     */
    public static String getPropertiesProductInfo(Context context, String key){
        String value = null;

        try (InputStream inputStream = context.getAssets().open("product_idlist.cfg")) {
            Properties prop = new Properties();
            prop.load(inputStream);
            value = prop.getProperty(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;

    }


    public static String getPropertiesParameter(Context context, String key){
        String value = null;

        try (InputStream inputStream = context.getAssets().open("sdk_config.cfg")) {
            Properties prop = new Properties();
            prop.load(inputStream);
            value = prop.getProperty(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;

    }

    public static String getShareConfig(Context context, String key){
        String value = null;

        try (InputStream inputStream = context.getAssets().open("share_config.cfg")) {
            Properties prop = new Properties();
            prop.load(inputStream);
            value = prop.getProperty(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }


    public static String getPhoneIp(Activity activity){
        return getLocalIpAddress();
    }

    private static String intToIp(int address) {
        return (address & 0xFF) + "." +
                ((address >> 8) & 0xFF) + "." +
                ((address >> 16) & 0xFF) + "." +
                (address >> 24 & 0xFF);
    }

    /**
     * Walks interfaces and their addresses in the order the platform reports them and returns the
     * first IPv4 address that is not loopback, so with several networks up the choice depends on
     * that order. IPv6 addresses are skipped, and no match or a SocketException gives an empty
     * string.
     */
    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()  && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e("here", ex.toString());
        }
        return "";
    }

    /**
     * Takes the first activity that answers MAIN with LAUNCHER inside the given package and
     * returns its class name; an empty match list makes next() throw NoSuchElementException.
     */
    public static String getLauncherActivityNameByPackageName(Context context, String pkgName) {
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(pkgName);
        ResolveInfo info =  context.getPackageManager().queryIntentActivities(intent, 0).iterator().next();
        return info != null ? info.activityInfo.name : null;
    }


    public static void SDKLog(String msg) {
        Log.d("sdk_platform", msg);
    }
    /**
     * 获取DeviceId
     */
    public synchronized static String getDeviceID(Context context){
        // The method is synchronized, so concurrent first calls cannot both create the file. The
        // first call writes a random UUID, and later calls read it back, so the id stays the same
        // until the app's files are removed. I/O errors are rethrown as RuntimeException.
        File installation = new File(context.getFilesDir(), INSTALLATION);
        try {
            if (!installation.exists()) {
                writeInstallationFile(context, installation);
            }

            return readInstallationFile(installation);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    /**
     * Writes a newly generated random UUID as text, creating or replacing the file.
     */
    private static void writeInstallationFile(Context context, File installation) throws IOException {
        FileOutputStream out = new FileOutputStream(installation);
        String androidID = UUID.randomUUID().toString();

        SDKLog("writeInstallationFile androidID is:" + androidID);
        if (androidID == null) {
            androidID = UUID.randomUUID().toString();
        } else if ("9774d56d682e549c".equals(androidID)) {
            androidID = UUID.randomUUID().toString();
        }
        out.write(androidID.getBytes());
        out.close();
    }

    /**
     * Reads the whole file into a buffer sized to its length and decodes it with the platform
     * default charset, returning the text written by writeInstallationFile.
     */
    private static String readInstallationFile(File installation) throws IOException {
        RandomAccessFile file = new RandomAccessFile(installation, "r");
        byte[] bytes = new byte[(int) file.length()];
        file.readFully(bytes);
        file.close();
        return new String(bytes);
    }
}
