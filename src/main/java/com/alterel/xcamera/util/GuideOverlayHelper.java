package com.alterel.xcamera.util;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alterel.ezzjxmastercamera.R;
import com.alterel.xcamera.config.AppConfig;
import com.alterel.xcamera.ui.model.AppInfo;

import java.util.List;

/**
 * Guides that lead the user elsewhere; here, to the store page where the app can be rated. The
 * editors lay the guide over their screen once, after the user has saved or shared.
 */
public class GuideOverlayHelper {

    private View overlay;

    /** True when a picture was saved or shared and the rating guide has not been shown yet. */
    public boolean shouldShow() {
        // The store query runs last, only when both flags allow the guide.
        return AppConfig.hasSaveShare() && !AppConfig.hasLeadToScore() && getScoreApp() != null;
    }

    public boolean isShowing() {
        // Attached means showing. A reference kept after the parent dropped the view counts as
        // hidden.
        return overlay != null && overlay.getParent() != null;
    }

    /** Lays the guide over the parent: one button opens the store page, the other closes it. */
    public void show(final ViewGroup parent) {
        // A second show would add another overlay and lose the reference to the first.
        if (isShowing()) {
            return;
        }
        overlay = LayoutInflater.from(parent.getContext()).inflate(R.layout.guide_score_overlay, parent, false);
        overlay.findViewById(R.id.guide_score_rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides before leaving, so the overlay is gone when the user comes back.
                hide(parent);
                Intent store = getScoreIntent();
                // The flag lets startActivity work from any context, not only an activity.
                store.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                v.getContext().startActivity(store);
            }
        });
        overlay.findViewById(R.id.guide_score_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide(parent);
            }
        });
        parent.addView(overlay);
    }

    public void hide(ViewGroup parent) {
        if (overlay != null) {
            // Clearing the reference makes isShowing false and lets show lay a new overlay.
            parent.removeView(overlay);
            overlay = null;
        }
    }

    /** The store page of this app. */
    public Intent getScoreIntent() {
        return new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + jp.co.cyberagent.android.gpuimage.AppContext.context.getPackageName()));
    }

    /** The first app that opens the store page, or null when no store app is there. */
    public AppInfo getScoreApp() {
        List<ResolveInfo> stores = jp.co.cyberagent.android.gpuimage.AppContext.context.getPackageManager()
                .queryIntentActivities(getScoreIntent(), 0);
        // Only the first matching activity counts. Its package name stands for the store app.
        return stores.isEmpty() ? null : new AppInfo(stores.get(0).activityInfo.packageName);
    }

    public boolean isAppInstalled(String packageName) {
        try {
            jp.co.cyberagent.android.gpuimage.AppContext.context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
