// Stand-in for the GPUImage fork used by the app: a filter with one strength setting.
package jp.co.cyberagent.android.gpuimage;

/**
 * Filter with one strength value: keeps the value it is given.
 */
public class StrengthFilter extends GPUImageFilter {

    private float value;

    /** Sets the strength. */
    public void setStrength(float strength) {
        value = strength;
    }
}
