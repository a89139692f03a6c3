/*
 * Entry screen that shows a promotional splash page at most once and otherwise forwards straight
 * to ActivityCamera3. Whether the page is shown depends on AppConfig flags, and showing it records
 * that it was shown. Cancel, back and enter each start ActivityCamera3 and finish. Enter also sets
 * EXTRA_AUTO_SELECT_STICK. Each path reports a ClickStatistics event.
 */
package com.alterel.xcamera.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alterel.ezzjxmastercamera.R;
import com.alterel.xcamera.config.AppConfig;
import com.alterel.xcamera.report.event.ClickStatistics;
import com.shell.ShellHelper;

public class SplashActivity extends BaseActivity implements View.OnClickListener {
    private ImageView cancelButton;
    private ImageView enterButton;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Despite its name, this check is true only in the case described at isFirstLaunch. In
        // every other case the splash layout is never loaded and the activity closes right away.
        if (isFirstLaunch()) {
            setContentView(R.layout.splash_activity_layout);
            initViews();
            bindListeners();
            new ClickStatistics().report((byte) 1, (byte) 1);
            return;
        }
        launchIntent(new Intent(this, ActivityCamera3.class));
        finish();
    }

    private void launchIntent(Intent intent) {
        startActivity(intent);
    }

    private void initViews() {
        this.cancelButton = findViewById(R.id.loading_page_cancel_btn);
        this.enterButton = findViewById(R.id.loading_page_enter_btn);
        ImageView splashImage = findViewById(R.id.splash_girl_iv);
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        int screenWidth = size.x;
        ViewGroup.LayoutParams params = splashImage.getLayoutParams();
        // The image takes the full screen width with wrap_content height, and is capped at
        // five screen widths high so a tall image cannot grow without bound.
        params.width = screenWidth;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        splashImage.setLayoutParams(params);
        splashImage.setMaxWidth(screenWidth);
        // Example: a screen 1080 pixels wide allows an image at most 5400 pixels high.
        splashImage.setMaxHeight(screenWidth * 5);
    }

    private void bindListeners() {
        this.enterButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
    }

    /**
     * Behaves the same as the cancel button, with the same statistics codes (2, 1).
     */
    public void onBackPressed() {
        new ClickStatistics().report((byte) 2, (byte) 1);
        launchIntent(new Intent(this, ActivityCamera3.class));
        finish();
    }

    /**
     * True only when this is not the first app open, the mapping layout has not been shown, the
     * page has not been shown before, and the loading-page camera flag is set. The shown flag is
     * saved before returning, so the page appears at most once, even if the user leaves without
     * choosing.
     */
    private boolean isFirstLaunch() {
        boolean isFirstLaunch = false;
        if (!(AppConfig.isFirstOpenApp() || AppConfig.isMappingLayoutShow() || AppConfig.hasShowMainLoadingPage() || !AppConfig.isCameraOpenForLoadingPage())) {
            AppConfig.setHasShowMainLoadingPage(true);
            isFirstLaunch = true;
        }
        return isFirstLaunch;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loading_page_cancel_btn:
                new ClickStatistics().report((byte) 2, (byte) 1);
                launchIntent(new Intent(this, ActivityCamera3.class));
                finish();
                return;
            // Only this path sets the extra. Cancel and back open the camera without it.
            case R.id.loading_page_enter_btn:
                new ClickStatistics().report((byte) 3, (byte) 1);
                Intent intent = new Intent(this, ActivityCamera3.class);
                Bundle data = new Bundle();
                data.putBoolean("EXTRA_AUTO_SELECT_STICK", true);
                intent.putExtras(data);
                launchIntent(intent);
                finish();
                return;
            default:
                return;
        }
    }

    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // Passes the base context to ShellHelper as soon as it is attached, before onCreate runs.
        ShellHelper.setContext(newBase);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
