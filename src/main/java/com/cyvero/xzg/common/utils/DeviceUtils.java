/*
 * Reads the app's own package info to report its version name and version code, and parses the
 * platform SDK level; each falls back to a default when the lookup fails.
 */
package com.cyvero.xzg.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

public class DeviceUtils {
	private static final String TAG = "DeviceUtils";

	/**
	 * 手机客户端版本
	 * 
	 * @param context
	 * @return
	 */
	public static String getClientVer(Context context) {
		// This value is returned unchanged if the package lookup throws.
		String versionName = "1.0c";
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (Exception exception) {
			Log.e(TAG, "GET VERSION ERROR!");
		}
		return versionName;
	}

	/**
	 * 手机客户端版本号
	 * 
	 * @param context
	 * @return
	 */
	public static int getClientVerCode(Context context) {
		int versionCode = 0;
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			versionCode = packInfo.versionCode;
		} catch (Exception exception) {
		}
		return versionCode;
	}
	
	public static int getSDK() {
		// MAX_VALUE stays as the result when parsing fails, so a check such as getSDK() >= N then
		// passes.
		int sdk = Integer.MAX_VALUE;
		try {
			sdk = Integer.parseInt(Build.VERSION.SDK);
		} catch (Exception e) {
		}
		return sdk;
		
	}

}
