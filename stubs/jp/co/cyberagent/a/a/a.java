// Stand-in for the GPUImage fork used by the app: its holder of the application context.
package jp.co.cyberagent.a.a;

import android.content.Context;

/**
 * Holds the application context that filters, loaders and screens read; the app's Application
 * class sets it at start.
 */
public class a {

    public static Context a;
}
