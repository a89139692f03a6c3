// Stand-in for the GPUImage fork used by the app: a filter that takes no settings.
package jp.co.cyberagent.android.gpuimage;

/**
 * Filter without settings, added after the grey lookup table or a tone curve.
 */
public class PostToneFilter extends GPUImageFilter {
}
