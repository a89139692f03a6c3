// Stand-in for the outside app "shell" helper SDK: keeps the context it is given, and on Back
// finishes the activity, as the platform's Back does.
package com.shell;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the shell helper: the base context is kept, and Back finishes the activity.
 */
public class ShellHelper {

    private static Context context;

    public static void setContext(Context base) {
        context = base;
    }

    public static void onBackPressed(Activity activity) {
        activity.finish();
    }
}
