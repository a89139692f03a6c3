// Stand-in for the GPUImage fork used by the app: its tone-curve filter.
package jp.co.cyberagent.android.gpuimage;

import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Tone-curve filter: reads the control points of a curves (.acv) file and keeps them, one array
 * of x, y pairs (0 to 1) per curve: composite, then red, green and blue.
 */
public class GPUImageToneCurveFilter extends GPUImageFilter {

    private List<float[]> curves = new ArrayList<>();

    /**
     * Reads a curves file: big-endian shorts giving a version, a curve count, then per curve a
     * point count and (output, input) pairs from 0 to 255. Closes the stream.
     */
    public void setFromCurveFileInputStream(InputStream input) {
        if (input == null) {
            return;
        }
        try (DataInputStream in = new DataInputStream(input)) {
            in.readShort();
            int count = in.readShort();
            List<float[]> read = new ArrayList<>();
            for (int c = 0; c < count; c++) {
                int points = in.readShort();
                float[] pairs = new float[points * 2];
                for (int p = 0; p < points; p++) {
                    pairs[p * 2 + 1] = in.readShort() / 255f;
                    pairs[p * 2] = in.readShort() / 255f;
                }
                read.add(pairs);
            }
            // This only keeps the points. GPUImage also builds the curves from them and updates
            // its lookup texture.
            curves = read;
        } catch (IOException e) {
            Log.w("ToneCurve", "cannot read curves", e);
        }
    }
}
