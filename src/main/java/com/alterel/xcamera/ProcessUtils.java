package com.alterel.xcamera;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

/**
 * Tells whether the code runs in the app's main process, the one named after the package.
 */
public class ProcessUtils {

    public static boolean isMainProcess() {
        Context context = jp.co.cyberagent.android.gpuimage.AppContext.context;
        // Needs the context set in CameraApplication.onCreate. If this process is not listed, the
        // name is null and the answer is false.
        return context.getPackageName().equals(getProcessName(context));
    }

    /**
     * The name of this process as the activity manager lists it, or null when it is not listed.
     */
    private static String getProcessName(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int pid = Process.myPid();
        // The first listed entry with this process's pid gives the name.
        for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
            if (info.pid == pid) {
                return info.processName;
            }
        }
        return null;
    }
}
