/*
 * Detects Flyme builds from Build.DISPLAY and builds an intent for the Meizu app security screen
 * of this package. getFlymeVersion encodes the version as major×10+minor, and isFlyme and
 * isFlymeAtLeast compare that number with 40.
 */
package com.alterel.xcamera.permission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

public class MeizuUtils {
	public static boolean canResolveIntent(Context context, Intent intent) {
		boolean ret = false;
		if (intent != null && context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
			ret = true;
		}
		return ret;
	}

	/**
	 * Passes this app's package name as the packageName extra and returns null when no activity
	 * resolves the intent, so callers must check for null.
	 */
	public static Intent getAppSecIntent(Context context) {
		Intent intent = new Intent();
		intent.setClassName("com.meizu.safe", "com.meizu.safe.security.AppSecActivity");
		intent.putExtra("packageName", context.getPackageName());
        return (!canResolveIntent(context, intent)) ? null : intent;
	}

	// Parses the Flyme version from the build display string, e.g. major 4 and minor 5 give 45.
	public static int getFlymeVersion() {
		int flymeVersion = -1;
		String buildDisplay = Build.DISPLAY;
		// The display string must contain flyme in any case; otherwise -1 is returned.
		if (!TextUtils.isEmpty(buildDisplay) && buildDisplay.toLowerCase().contains("flyme")) {
			buildDisplay = buildDisplay.replace(" ", "");
			try {
				String[] parts = buildDisplay.toLowerCase().split("\\.");
				if (2 <= parts.length) {
					String majorVersionStr = parts[0];
					majorVersionStr = majorVersionStr.substring(majorVersionStr.length() - 1);
					int majorVersionInt = 10 * Integer.valueOf(majorVersionStr).intValue();
					String minorVersionStr = buildDisplay.toLowerCase().split("\\.")[1];
					minorVersionStr = minorVersionStr.substring(0, 1);
					flymeVersion = majorVersionInt + Integer.valueOf(minorVersionStr).intValue();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return flymeVersion;
	}

	public static boolean isFlyme() {
		boolean ret = false;
		int version = getFlymeVersion();
		// True only for a parsed version of 40 or above, meaning Flyme 4.0 onward.
		if (-1 != version && isFlymeAtLeast(version)) {
			ret = true;
		}
		return ret;
	}

	/**
	 * A negative argument is replaced by the device's own version, and the threshold is fixed at
	 * 40. On a 6.1 build, isFlymeAtLeast(-1) therefore returns true.
	 */
	public static boolean isFlymeAtLeast(int version) {
		if (version < 0) {
			version = getFlymeVersion();
		}
		return version >= 40;
	}
}
