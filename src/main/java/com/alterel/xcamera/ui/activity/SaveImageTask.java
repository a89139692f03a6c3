package com.alterel.xcamera.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.alterel.xcamera.util.AppLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a picture as a JPEG file in the background and, when asked, tells the media scanner so
 * the gallery shows it. The callback gets the file's path, or null when it could not be written.
 */
public class SaveImageTask extends AsyncTask<Void, Void, String> {

    /** Told on the main thread when the file is written (path) or failed (null). */
    public interface SaveCallback {
        void onSaved(String path);
    }

    /**
     * JPEG quality on the 0 to 100 scale.
     */
    private static final int QUALITY = 95;

    private final Context context;
    private final Bitmap bitmap;
    private final File file;
    private final SaveCallback callback;
    private final boolean scan;
    /**
     * Only written to the log; the bitmap is expected to be turned already.
     */
    private final int orientation;

    /**
     * @param scan        whether to tell the media scanner about the file
     * @param orientation the device orientation the picture was taken in (it is already turned)
     */
    public SaveImageTask(Context context, Bitmap bitmap, String dir, String name,
                         SaveCallback callback, boolean scan, int orientation) {
        this.context = context;
        this.bitmap = bitmap;
        this.file = new File(dir, name);
        this.callback = callback;
        this.scan = scan;
        this.orientation = orientation;
    }

    @Override
    protected String doInBackground(Void... params) {
        if (bitmap == null) {
            AppLog.warn("no picture to save as " + file);
            return null;
        }
        // Makes missing parent folders so the stream can open. The result is not checked; a folder
        // that cannot be made surfaces as the IOException below.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
        } catch (IOException e) {
            AppLog.warn("picture not saved: " + file + " " + e);
            return null;
        }
        AppLog.info("picture saved: " + file + " (orientation " + orientation + ")");
        // The absolute path is what both the scan and the callback receive.
        return file.getAbsolutePath();
    }

    @Override
    protected void onPostExecute(String path) {
        // Only a file that was written is scanned.
        if (path != null && scan) {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(new File(path))));
        }
        // Called after the scan broadcast, and also when writing failed (null path).
        if (callback != null) {
            callback.onSaved(path);
        }
    }
}
