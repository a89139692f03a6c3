package com.alterel.xcamera;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The app's start: makes the application context known to the code that reads it, and sets up
 * the image loader before any screen shows.
 */
public class CameraApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, as ProcessUtils and other code read this context and would fail while it is
        // null.
        jp.co.cyberagent.android.gpuimage.AppContext.context = getApplicationContext();
        // The image loader needs this one init before first use; here it takes its default
        // settings.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
