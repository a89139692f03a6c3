// Stand-in for the outside support library's file helpers.
package com.cmcm.support.base;

import java.io.File;

/**
 * Stand-in for the support library's file helpers.
 */
public class KFileUtil {

    /** True when the path names an existing file; a null or empty path is not one. */
    public static boolean isFileExist(String path) {
        return path != null && !path.isEmpty() && new File(path).isFile();
    }
}
