// Stand-in for the GPUImage fork used by the app: its rotation type.
package jp.co.cyberagent.android.gpuimage;

/**
 * Picture rotation in steps of 90 degrees, as the renderer and filters take it.
 */
public enum Rotation {
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270;

    /** Gives the rotation for a multiple of 90 degrees (any sign or turn count); others throw. */
    public static Rotation fromInt(int degrees) {
        // GPUImage accepts only 0, 90, 180, 270 and 360 and throws for others. This stub wraps any
        // multiple of 90.
        int normalized = ((degrees % 360) + 360) % 360;
        if (normalized % 90 != 0) {
            throw new IllegalStateException(degrees + " is not a multiple of 90 degrees");
        }
        return values()[normalized / 90];
    }
}
