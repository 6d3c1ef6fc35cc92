/*
 * Static helpers that read a string resource by name, check whether a package is installed, and
 * read an AndroidManifest meta-data value as text.
 */
package com.rallevia.share.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

public class Utils {
	/**
	 * 获取配置的字符串类型
	 * @param context               上下文
	 * @param key              配置参数key
	 * @return                  配置参数值
	 */
	public static String getStringValue(Context context, String key) {
		Resources resources = context.getResources();
		String packageName = context.getPackageName();

		// getIdentifier returns 0 for an unknown name, and getString(0) then throws
		// Resources.NotFoundException to the caller.
		int resourceId = resources.getIdentifier(key, "string", packageName);
		return resources.getString(resourceId);
	}

	/**
	 * 判断app是否安装
	 * @param context
	 * @param packageName
	 * @return
	 */
	public static boolean isPackageInstalled(Context context, String packageName){
		try {
			// Only NameNotFoundException counts as not installed; any other exception propagates
			// to the caller.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	/**
	 * 返回AndroidManifest中meta-data值
	 * @param context
	 * @param key
	 * @return
	 */
	public static String getMetaParam(Context context, String key) {
		String value = "";
		try{
			ApplicationInfo appInfo = context.getApplicationContext()
					.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (appInfo.metaData != null) {
				Object object = appInfo.metaData.get(key);
				if (object != null) {
					// Non-string meta-data is converted with toString, so a boolean true becomes
					// "true", while a missing key or any exception leaves "".
					value = object.toString();
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
}
