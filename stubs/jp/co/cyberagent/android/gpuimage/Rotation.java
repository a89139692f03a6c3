// Stand-in for the GPUImage fork used by the app: its rotation type under the library name.
package jp.co.cyberagent.android.gpuimage;

/**
 * Picture rotation in steps of 90 degrees.
 */
public enum Rotation {
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270;

    /** Gives the rotation for 0, 90, 180, 270 or 360 degrees; other values throw. */
    public static Rotation fromInt(int degrees) {
        switch (degrees) {
            case 0:
            case 360:
                return NORMAL;
            case 90:
                return ROTATION_90;
            case 180:
                return ROTATION_180;
            case 270:
                return ROTATION_270;
            default:
                throw new IllegalStateException(degrees + " is not 0, 90, 180 or 270 degrees");
        }
    }
}
