// Stand-in for the GPUImage fork used by the app: its static asset loader.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads shader text, streams and bitmaps from the app's assets, through the given context or,
 * when that is null, the app context held in AppContext. A missing asset is logged
 * and gives null.
 */
public class AssetLoader {

    private static final String TAG = "AssetLoader";

    /** Reads an asset as UTF-8 text, e.g. a shader. */
    public static String loadText(Context context, String path) {
        try (InputStream in = open(context, path)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.w(TAG, "cannot read " + path, e);
            return null;
        }
    }

    /** Opens an asset; the caller closes the stream. */
    public static InputStream openStream(Context context, String path) {
        try {
            return open(context, path);
        } catch (IOException e) {
            Log.w(TAG, "cannot open " + path, e);
            return null;
        }
    }

    /** Decodes an asset into a bitmap. */
    public static Bitmap loadBitmap(Context context, String path) {
        try (InputStream in = open(context, path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Log.w(TAG, "cannot decode " + path, e);
            return null;
        }
    }

    private static InputStream open(Context context, String path) throws IOException {
        Context source = context != null ? context : AppContext.context;
        return source.getAssets().open(path);
    }
}
