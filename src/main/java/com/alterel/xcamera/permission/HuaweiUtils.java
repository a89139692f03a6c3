/*
 * Detects EMUI releases from the ro.build.version.emui system property and builds an intent for a
 * Huawei system manager screen. The property is read once when the class loads, with UNKNOWN as
 * the fallback. Every version check tests that cached string against a marker using
 * StringUtil.contains.
 */
package com.alterel.xcamera.permission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.alterel.xcamera.util.SystemPropertyUtils;
import com.cmcm.support.base.StringUtil;

public class HuaweiUtils {
	private static final String emuiVersion = SystemPropertyUtils.get("ro.build.version.emui", "UNKNOWN");

	/**
	 * Tries the main system manager activity first. If it cannot be resolved, EMUI 3.0, 3.1, 4.0,
	 * 4.1 and 5.0 switch to the permission manager activity. If the current target still fails to
	 * resolve, the notification manager activity is set and returned without a further check.
	 */
	public static Intent getPermissionIntent(Context context) {
		Intent intent = new Intent();
		intent.setClassName("com.huawei.systemmanager", "com.huawei.systemmanager.SystemManagerMainActivity");
		if (!canResolveIntent(context, intent)) {
			if ((isEmui30()) || (isEmui31()) || (isEmui40Or50())) {
				intent.setClassName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");
			}
			if (!canResolveIntent(context, intent)) {
				intent.setClassName("com.huawei.systemmanager", "com.huawei.notificationmanager.ui.NotificationManagmentActivity");
			}
		}
		return intent;
	}

	public static boolean isEmui() {
		return StringUtil.contains(emuiVersion, "EmotionUI_");
	}

	public static boolean isEmui20() {
		return StringUtil.contains(emuiVersion, "EmotionUI_2.0");
	}

	public static boolean isEmui30() {
		return StringUtil.contains(emuiVersion, "EmotionUI_3.0");
	}

	public static boolean isEmui31() {
		return StringUtil.contains(emuiVersion, "EmotionUI_3.1");
	}

	public static boolean isEmui40Or41() {
		return (StringUtil.contains(emuiVersion, "EmotionUI_4.0")) || (StringUtil.contains(emuiVersion, "EmotionUI_4.1"));
	}

	public static boolean isEmui40Or50() {
		return (isEmui40Or41()) || (isEmui50());
	}

	public static boolean isEmui50() {
		return StringUtil.contains(emuiVersion, "EmotionUI_5.0");
	}

	/**
	 * True when at least one activity matches the intent under MATCH_DEFAULT_ONLY.
	 */
	private static boolean canResolveIntent(Context context, Intent intent) {
		boolean ret = false;
		if (intent != null && context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
			ret = true;
		}
		return ret;
	}
}
