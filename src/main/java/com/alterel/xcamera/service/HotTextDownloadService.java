package com.alterel.xcamera.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.alterel.xcamera.ui.emotion.EmotionHotTextLoader;
import com.alterel.xcamera.util.BackgroundTask;

/**
 * Started by the hot-text panel: refreshes the cached hot texts from the server when a refresh is
 * due, off the main thread, then stops.
 */
public class HotTextDownloadService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        BackgroundTask.execute(new Runnable() {
            @Override
            public void run() {
                EmotionHotTextLoader.refreshIfDue();
                // Stopping by this startId ends the service only if no later start came in
                // meanwhile, so each run stops only its own start.
                stopSelf(startId);
            }
        });
        // Not sticky: if the process is killed, the system does not restart this refresh.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service; binding is not supported.
        return null;
    }
}
