package com.alterel.xcamera.util;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.alterel.xcamera.ui.model.AppInfo;

import java.util.List;

/**
 * Guides that lead the user elsewhere; here, to the store page where the app can be rated.
 */
public class GuideOverlayHelper {

    /** The store page of this app. */
    public Intent getScoreIntent() {
        return new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + jp.co.cyberagent.a.a.a.a.getPackageName()));
    }

    /** The first app that opens the store page, or null when no store app is there. */
    public AppInfo getScoreApp() {
        List<ResolveInfo> stores = jp.co.cyberagent.a.a.a.a.getPackageManager()
                .queryIntentActivities(getScoreIntent(), 0);
        return stores.isEmpty() ? null : new AppInfo(stores.get(0).activityInfo.packageName);
    }

    public boolean isAppInstalled(String packageName) {
        try {
            jp.co.cyberagent.a.a.a.a.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
