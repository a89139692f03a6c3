// Stand-in for the GPUImage fork used by the app: its holder of the application context.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;

/**
 * Holds the application context that filters, loaders and screens read; the app's Application
 * class sets it at start.
 */
public class AppContext {

    public static Context context;
}
