package com.alterel.xcamera.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads the app's bundled assets and copies asset folders to storage.
 */
public class AssetUtils {

    /** Returns the asset's text as UTF-8, or null when it can't be read. */
    public static String readText(Context context, String path) {
        try (InputStream in = context.getAssets().open(path)) {
            // The stream is closed by the try block whatever readText does.
            return FileUtils.readText(in);
        } catch (IOException e) {
            AppLog.warn("asset " + path + " unreadable: " + e);
            return null;
        }
    }

    /**
     * Copies the asset folder (or file) at path, with all it holds, into the folder dest; a file
     * that can't be copied is logged and skipped.
     */
    public static void copyAssets(Context context, String path, String dest) {
        try {
            String[] names = context.getAssets().list(path);
            // A path that lists nothing is taken as a file. An empty folder lands here too; its
            // open then fails and is only logged.
            if (names == null || names.length == 0) {
                // A file is written under its own name inside dest: path "a/b.png" with dest "/x"
                // gives "/x/b.png".
                File target = new File(dest, new File(path).getName());
                // dest may not exist yet, so its folders are made first.
                target.getParentFile().mkdirs();
                try (InputStream in = context.getAssets().open(path);
                     OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    // Copies until read gives -1 at the end of the asset.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
                return;
            }
            for (String name : names) {
                String child = path + "/" + name;
                String[] grandChildren = context.getAssets().list(child);
                boolean folder = grandChildren != null && grandChildren.length > 0;
                // Subfolders get a folder of their name under dest, while files go straight into
                // dest, where the call adds their name. So the tree under path is rebuilt inside
                // dest.
                copyAssets(context, child, folder ? new File(dest, name).getPath() : dest);
            }
        } catch (IOException e) {
            // A failure ends only this call. A parent's loop goes on with the remaining names.
            AppLog.warn("asset " + path + " not copied: " + e);
        }
    }
}
