package com.alterel.xcamera.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Vertex-data helpers for GL drawing: direct float buffers and sprite-sheet texture coordinates.
 */
public class BufferUtils {

    /** Copies the values into a direct, native-order buffer positioned at 0. */
    public static FloatBuffer toFloatBuffer(float[] values) {
        // Direct and in native order so GL can read it where it lies; 4 bytes a float.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * Float.BYTES)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Rewound to 0 so GL reads from the first value.
        buffer.put(values).position(0);
        return buffer;
    }

    /**
     * Texture coordinates of each frame of a sprite sheet with the given rows and columns, frames
     * in row order, 8 floats a frame: top-left, bottom-left, top-right, bottom-right, the order
     * of a particle's triangle-strip quad.
     */
    public static float[] createTexCoords(int rows, int columns) {
        float[] coords = new float[rows * columns * 8];
        int i = 0;
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                float left = column / (float) columns;
                float right = (column + 1) / (float) columns;
                // With 2 rows and 4 columns, frame 5 (row 1, column 1) spans u 0.25 to 0.5 and v
                // 0.5 to 1.
                float top = row / (float) rows;
                float bottom = (row + 1) / (float) rows;
                // This order must match the quad's vertex order; swapping pairs flips or twists
                // the frame.
                float[] frame = {left, top, left, bottom, right, top, right, bottom};
                System.arraycopy(frame, 0, coords, i, 8);
                i += 8;
            }
        }
        return coords;
    }
}
