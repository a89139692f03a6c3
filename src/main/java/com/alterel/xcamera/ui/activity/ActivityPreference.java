/*
 * Shows the camera settings screen: two switches backed by AppConfig flags, a cache-size row that
 * clears the cache, the app version, and a row that opens a score app when one is available.
 * bindSettingViews fills the views once in onCreate, and onResume looks up the score app again
 * each time the screen returns, keeping the helper that openScoreApp later uses. Clearing runs
 * CacheCleaner on a worker thread while a spinning icon replaces the size text. The result is
 * posted back to the UI thread, and back presses are ignored until the icon is hidden again. Each
 * toggle writes AppConfig, reports a numbered action and redraws its switch from the stored value.
 */
package com.alterel.xcamera.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alterel.ezzjxmastercamera.R;
import com.alterel.xcamera.config.AppConfig;
import com.alterel.xcamera.stats.report.SettingsActionReporter;
import com.alterel.xcamera.storage.cache.CacheCleaner;
import com.alterel.xcamera.util.AnalyticsTracker;
import com.alterel.xcamera.util.GuideOverlayHelper;
import com.alterel.xcamera.ui.model.AppInfo;
import com.alterel.xcamera.ui.widget.switcher.Switcher;

public class ActivityPreference extends BaseActivity implements  View   .OnClickListener {

    private static final String TAG = ActivityPreference.class.getSimpleName() ;

    private Switcher watermarkSwitcher ;
    private Switcher autoSaveSwitcher ;
    private RelativeLayout topbarLayout ;

    private LinearLayout scoreLayout ;
    private TextView scoreText ;
    private TextView cacheSizeText ;
    private TextView versionText ;
    private ImageView cleanLoadingIcon ;

    /**
     * Also serves as the loading flag: it is non-null from showCleanLoading until
     * hideCleanLoading, so a second show call while it is set changes nothing.
     */
    private RotateAnimation loadingAnimation ;

    /**
     * Rebuilt in each onResume, so openScoreApp uses the helper from the latest resume.
     */
    private GuideOverlayHelper scoreAppHelper ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preference_setting);
        bindSettingViews();
    }

    /**
     * Binds the views and fills them from AppConfig and the cache size. It must run after
     * setContentView, or every findViewById returns null.
     */
    private void bindSettingViews(){
        topbarLayout = findViewById(R.id.act_setting_topbar);

        watermarkSwitcher = findViewById(R.id.act_setting_watermark_switcher);
        autoSaveSwitcher = findViewById(R.id.act_setting_auto_save_switcher);

        int[] colorThumb = new int[]{Color.parseColor("#C3C3C3"), getResources().getColor(R.color.text_green)} ;
        int[] colorTrack = new int[]{Color.parseColor("#E0E0E0"), Color.parseColor("#A5EAC9")} ;

        autoSaveSwitcher.setThumbColor(colorThumb);
        watermarkSwitcher.setThumbColor(colorThumb);
        autoSaveSwitcher.setTrackColor(colorTrack);
        watermarkSwitcher.setTrackColor(colorTrack);

        // The switches start from the stored AppConfig values, so each create shows settings that
        // were changed elsewhere.
        watermarkSwitcher.setChecked(AppConfig.isTakePhotoWithWaterMark());
        autoSaveSwitcher.setChecked(AppConfig.isAutoSave());


        cacheSizeText = findViewById(R.id.act_setting_cache_size_tv)  ;
        cacheSizeText.setText(getCacheSizeText());

        cleanLoadingIcon = findViewById(R.id.act_setting_clean_loading_icon) ;

        versionText = findViewById(R.id.act_setting_version_tv)  ;
        versionText.setText(getVersionName());

        scoreLayout = findViewById(R.id.act_setting_score) ;
        scoreText = findViewById(R.id.act_setting_score_tv) ;



    }

    /**
     * Reads versionName from this package's PackageInfo. Any exception during the lookup is
     * printed and "Unknown" is returned instead.
     */
    private String getVersionName() {
        String versionName ;
        PackageManager packageManager = getPackageManager() ;
        PackageInfo packageInfo = null ;
        try {
            packageInfo = packageManager.getPackageInfo(getPackageName() , 0) ;
            versionName = packageInfo.versionName ;
        } catch (Exception e) {
            e.printStackTrace();
            versionName = "Unknown" ;
        }
        return versionName ;
    }

    /**
     * Formats the tracker's cache size with a " M" suffix. Exactly 0 gives "0 M", other values
     * below 0.1 give "0.1 M", and larger values are cut, not rounded, to two decimals. For 12.3456
     * the string "12.3456" is cut at index 2 + 3 = 5, giving "12.34 M". For 5.0 the end index is
     * min(4, 3) = 3, which keeps "5.0 M".
     */
    private String getCacheSizeText(){
        float fileSize = AnalyticsTracker.getCacheSize() ;
        String resultString ;
        if (fileSize == 0) {
            resultString = "0 M" ;
        } else if (fileSize < 0.1) {
            resultString = "0.1 M" ;
        } else {
            String cacheSizeString = String.valueOf(fileSize) ;
            if (cacheSizeString.contains(".")) {
                // keep at most two decimal places
                int index = Math.min(cacheSizeString.indexOf(".") + 3, cacheSizeString.length()) ;
                resultString = cacheSizeString.substring(0, index) + " M";
            } else {
                resultString = cacheSizeString + " M";
            }
        }
        return resultString ;
    }

    /**
     * When getScoreApp returns null the score row is disabled and greyed out, which keeps taps
     * from reaching openScoreApp, since that method reads the returned app's package name.
     */
    @Override
    protected void onResume() {
        super.onResume();
        scoreAppHelper = new GuideOverlayHelper() ;
        AppInfo appInfo = scoreAppHelper.getScoreApp() ;
        if (appInfo == null) {
            scoreLayout.setEnabled(false) ;
            scoreLayout.setFocusable(false);
            scoreText.setTextColor(getResources().getColor(R.color.permission_positive_unenable)) ;
        } else {
            scoreLayout.setEnabled(true) ;
            scoreLayout.setFocusable(true);
            scoreText.setTextColor(Color.parseColor("#555555")) ;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * While the loading icon is visible, from the start of a clean until one second after
     * hideCleanLoading, back presses are swallowed so the screen cannot close during a clean.
     */
    @Override
    public void onBackPressed() {
        if (cleanLoadingIcon.getVisibility() != View.VISIBLE) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // A row and its switcher map to the same toggle, so tapping either one flips the setting
        // once.
        switch (v.getId()) {
            case R.id.act_setting_close:
                finish();
                break;
            case R.id.act_setting_watermark:
            case R.id.act_setting_watermark_switcher:
                toggleWatermark();
                break;
            case R.id.act_setting_auto_save:
            case R.id.act_setting_auto_save_switcher:
                toggleAutoSave();
                break;
            case R.id.act_setting_score:
                openScoreApp();
                break;
            case R.id.act_setting_cleancache:
                // Cleaning starts only when the tracker reports a non-zero size. A zero size does
                // nothing and leaves "0 M" shown.
                if (AnalyticsTracker.getCacheSize() != 0) {
                    showCleanLoading();
                    cleanCache();
                }
                break;
        }
    }

    /**
     * Reports action 6, then points the score intent at the score app's package. If that package
     * is installed, the intent starts at once. Otherwise the package's launch intent starts first,
     * and the score intent follows one second later through a Handler on the calling thread. Only
     * ActivityNotFoundException is caught and logged. The new-task flag lets the start work from
     * AppContext.context, which need not be an Activity.
     */
    private void openScoreApp(){
        try {
            new SettingsActionReporter().report(6);
            AppInfo appInfo = scoreAppHelper.getScoreApp();
            final Intent intent = scoreAppHelper.getScoreIntent();
            intent.setPackage(appInfo.getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            boolean scoreAppInstalled = scoreAppHelper.isAppInstalled(appInfo.getPackageName());
            if (scoreAppInstalled == true) {
                jp.co.cyberagent.android.gpuimage.AppContext.context.startActivity(intent);
            } else {
                Intent storeLaunchIntent = jp.co.cyberagent.android.gpuimage.AppContext.context.getPackageManager().getLaunchIntentForPackage(appInfo.getPackageName());
                jp.co.cyberagent.android.gpuimage.AppContext.context.startActivity(storeLaunchIntent);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        jp.co.cyberagent.android.gpuimage.AppContext.context.startActivity(intent);
                    }
                },1000) ;
            }
        } catch (ActivityNotFoundException anfe) {
            Log.e("zexuan" , anfe.toString()) ;
        }
    }

    /**
     * Hides the size text and shows the green loading icon spinning about its centre at constant
     * speed.
     */
    private void showCleanLoading(){
        if (loadingAnimation == null) {
            loadingAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            LinearInterpolator linearInterpolator = new LinearInterpolator();
            loadingAnimation.setInterpolator(linearInterpolator);
            loadingAnimation.setDuration(1500);//设置动画持续周期
            // The rotation repeats until hideCleanLoading cancels it.
            loadingAnimation.setRepeatCount(Animation.INFINITE);//设置重复次数
            loadingAnimation.setFillAfter(false);//动画执行完后是否停留在执行完的状态
            cacheSizeText.setVisibility(View.GONE);
            cleanLoadingIcon.setVisibility(View.VISIBLE);
            cleanLoadingIcon.setImageResource(R.drawable.ic_loading_green);
            cleanLoadingIcon.setAnimation(loadingAnimation);
        }
    }

    /**
     * Stops the spinner and shows the success icon for 1000 ms. It then hides the icon and
     * restores the size text with a freshly read size. Clearing loadingAnimation lets the next
     * clean build a new animation.
     */
    private void hideCleanLoading(){
        if (loadingAnimation != null) {
            loadingAnimation.cancel();
            loadingAnimation = null ;
        }
        if (cleanLoadingIcon.getVisibility() == View.VISIBLE && cleanLoadingIcon.getAnimation() != null) {
            cleanLoadingIcon.clearAnimation();
        }
        cleanLoadingIcon.setImageResource(R.drawable.editpage_save_succ);

        // new Handler binds to the calling thread's Looper. Both callers run this method on the UI
        // thread, so the delayed view updates run there too.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                cleanLoadingIcon.setVisibility(View.GONE);
                cacheSizeText.setVisibility(View.VISIBLE);
                cacheSizeText.setText(getCacheSizeText());
            }
        }, 1000) ;
    }

    /**
     * Wall-clock start of the current clean. It is written on the UI thread and read back there
     * after the worker finishes.
     */
    private long cleanStartTime = 0 ;

    private void cleanCache(){
        cleanStartTime = System.currentTimeMillis() ;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Gives the worker thread a Looper so that code on it can create a Handler without
                // an exception.
                Looper.prepare();
                CacheCleaner.clean() ;
                ActivityPreference.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A clean that finishes in under 100 ms gets a further 100 ms delay, so
                        // the spinner is seen briefly. A 30 ms clean hides at about 130 ms, while
                        // a 500 ms clean hides at once.
                        if (System.currentTimeMillis() - cleanStartTime < 100) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    hideCleanLoading();
                                }
                            }, 100) ;
                        } else {
                            hideCleanLoading();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Flips the stored auto-save flag, reporting 5 when turning it off and 4 when turning it on.
     * The switch is then set from the stored value, not from its own state.
     */
    private void toggleAutoSave(){
        if (AppConfig.isAutoSave()) {
            AppConfig.setAutoSave(false);
            new SettingsActionReporter().report(5);
        }else {
            AppConfig.setAutoSave(true);
            new SettingsActionReporter().report(4);
        }
        autoSaveSwitcher.setChecked(AppConfig.isAutoSave());
    }

    /**
     * Same pattern for the watermark flag, reporting 3 for off and 2 for on.
     */
    private void toggleWatermark(){
        if (AppConfig.isTakePhotoWithWaterMark()) {
            AppConfig.setTakePhotoWithWaterMark(false);
            new SettingsActionReporter().report(3);
        } else {
            AppConfig.setTakePhotoWithWaterMark(true);
            new SettingsActionReporter().report(2);
        }
        watermarkSwitcher.setChecked(AppConfig.isTakePhotoWithWaterMark());
    }
}
