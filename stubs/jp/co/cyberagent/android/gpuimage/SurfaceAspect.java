// Stand-in for the GPUImage fork used by the app: the static setting taken on surface change.
package jp.co.cyberagent.android.gpuimage;

/**
 * Keeps the surface aspect ratio and scale the app hands over when its preview surface changes.
 */
public class SurfaceAspect {

    private static float aspect = 1.0f;
    private static float scale = 1.0f;

    public static void setAspectAndScale(float aspectRatio, float scaleValue) {
        aspect = aspectRatio;
        scale = scaleValue;
    }
}
