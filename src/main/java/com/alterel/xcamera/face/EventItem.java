package com.alterel.xcamera.face;

/**
 * One face found in a camera frame: its landmark points as x, y pairs in frame pixels.
 */
public class EventItem {
    private final float[] points;

    public EventItem(float[] points) {
        this.points = points;
    }

    /**
     * The first count points, turned upright by the frame's orientation (0, 90, 180 or 270
     * degrees clockwise) in a frame of the given size; with normalize, divided by the upright
     * frame size so they run from 0 to 1.
     */
    public float[] getPoints(int count, int orientation, int width, int height, boolean normalize) {
        // Brings any angle into 0 to 359 first: -90 becomes 270, so turn 3; 450 becomes 90, so
        // turn 1.
        int turn = ((orientation % 360) + 360) % 360 / 90;
        boolean sideways = turn % 2 == 1;
        float uprightWidth = sideways ? height : width;
        float uprightHeight = sideways ? width : height;
        // Asking for more points than are stored returns only the stored ones.
        float[] result = new float[Math.min(count * 2, points.length)];
        for (int i = 0; i + 1 < result.length; i += 2) {
            float x = points[i];
            float y = points[i + 1];
            switch (turn) {
                case 1:
                    // For example, at 90 degrees in a 640x480 frame, (100, 50) becomes (430, 100)
                    // in the upright 480x640 frame.
                    result[i] = height - y;
                    result[i + 1] = x;
                    break;
                case 2:
                    result[i] = width - x;
                    result[i + 1] = height - y;
                    break;
                case 3:
                    result[i] = y;
                    result[i + 1] = width - x;
                    break;
                default:
                    result[i] = x;
                    result[i + 1] = y;
                    break;
            }
            if (normalize) {
                // Divides by the upright size, so in the example above the point becomes (0.896,
                // 0.156).
                result[i] /= uprightWidth;
                result[i + 1] /= uprightHeight;
            }
        }
        return result;
    }
}
