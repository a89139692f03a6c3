package com.alterel.xcamera.permission;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

public class MeizuUtils {
	/**
	 * Flag 65536 is PackageManager.MATCH_DEFAULT_ONLY.
	 */
	public static boolean canResolveIntent(Context context, Intent intent) {
		boolean ret = false;
		if (intent != null && context.getPackageManager().queryIntentActivities(intent, 65536).size() > 0) {
			ret = true;
		}
		return ret;
	}

	public static Intent getAppSecIntent(Context context) {
		Intent iIntent = new Intent();
		iIntent.setClassName("com.meizu.safe", "com.meizu.safe.security.AppSecActivity");
		iIntent.putExtra("packageName", context.getPackageName());
        // Returns null when the security app screen is not installed, so callers must check.
        return (!canResolveIntent(context, iIntent)) ? null : iIntent;
	}

	// Parses the Flyme version from the build display string, e.g. major 4 and minor 5 give 45.
	public static int getFlymeVersion() {
		int v = -1;
		String str = Build.DISPLAY;
		if (!TextUtils.isEmpty(str) && str.toLowerCase().contains("flyme")) {
			str = str.replace(" ", "");
			try {
				String[] parts = str.toLowerCase().split("\\.");
				if (2 <= parts.length) {
					String majorVersionStr = parts[0];
					// Takes only the last character before the first dot as major and the first
					// character after it as minor, so two-digit majors lose their tens digit.
					majorVersionStr = majorVersionStr.substring(majorVersionStr.length() - 1);
					int majorVersionInt = 10 * Integer.valueOf(majorVersionStr).intValue();
					String minorVersionStr = str.toLowerCase().split("\\.")[1];
					minorVersionStr = minorVersionStr.substring(0, 1);
					v = majorVersionInt + Integer.valueOf(minorVersionStr).intValue();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Returns -1 when the display string lacks "flyme" or cannot be parsed.
		return v;
	}

	public static boolean isFlyme() {
		boolean ret = false;
		int version = getFlymeVersion();
		// Flyme counts only for version 40 or higher, so older Flyme builds report false.
		if (-1 != version && isFlymeAtLeast(version)) {
			ret = true;
		}
		return ret;
	}

	public static boolean isFlymeAtLeast(int version) {
		// A negative argument makes it read the device version itself.
		if (version < 0) {
			version = getFlymeVersion();
		}
		return version >= 40;
	}
}
