/*
 * Looks up one meta-data entry of this application from the manifest and returns it as a string.
 */
package com.solrirel;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Reads the application's meta-data from the manifest.
 */
public class Utils {
	public static String getMetaValue(Context context, String key) {
		try {
			// Bundle.getString returns null for a value stored as another type, such as a number.
			// A lookup failure also returns null.
			return context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString(key);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
