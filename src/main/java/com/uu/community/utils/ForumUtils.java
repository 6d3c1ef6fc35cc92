/*
 * Collects the lookups the community code depends on: string settings from the asset file
 * overseasdk read as Java properties, values from the app's manifest meta-data, cached community
 * info in a private SharedPreferences file, resource ids by name, and a dp-to-pixel conversion.
 * saveCommunityInfo and getCommunityInfo use the same file and key, so what one writes is what the
 * other returns.
 */
package com.uu.community.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.InputStream;
import java.util.Properties;

public class ForumUtils {
    public static final String TAG = "uu_forum";
    /**
     * getIdentifier returns 0 when no resource of that name and type exists in the app package.
     */
    public static int getResLayoutId(Context context, String resStr) {
        return context.getResources().getIdentifier(resStr, "layout", context.getPackageName());
    }

    public static int getResMipmapId(Context context, String resStr) {
        return context.getResources().getIdentifier(resStr, "mipmap", context.getPackageName());
    }

    /**
     * Returns null when the asset cannot be read or the key is absent, because the exception is
     * swallowed and the value stays null.
     */
    public static String getPropertiesParameter(Context context, String key){
        String value = null;

        try (InputStream inputStream = context.getAssets().open("overseasdk")) {
            Properties prop = new Properties();
            prop.load(inputStream);
            value = prop.getProperty(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;

    }

    /**
     * Any meta-data type is turned into text with toString, so an integer entry comes back as its
     * digits; a missing key or a failed lookup gives an empty string.
     */
    public static String getMetaParam(Context ctx, String key) {
        String paramValue = "";

        try {
            ApplicationInfo appInfo = ctx.getApplicationContext()
                    .getPackageManager()
                    .getApplicationInfo(ctx.getPackageName(),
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


    public static  void saveCommunityInfo(Context context,String communityInfo){
        try{
            SharedPreferences sp = context.getSharedPreferences("UUCOMMUNITY_INFO", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("UUCommunityInfo", communityInfo);
            // commit writes synchronously on the calling thread.
            editor.commit();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static String getCommunityInfo(Context context){
        String communityInfo = "";
        try{
            SharedPreferences sp = context.getSharedPreferences("UUCOMMUNITY_INFO", Context.MODE_PRIVATE);
            communityInfo = sp.getString("UUCommunityInfo", "");
        }catch (Exception e){
            e.printStackTrace();
        }
        return communityInfo;
    }

    public static int dp2px(Context context,float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28 px.
        return (int) (dpValue * scale + 0.5f);
    }
}
