package com.alterel.xcamera.media;

import org.robolectric.shadows.ShadowMediaCodec;

/**
 * The H.264 encoder the tests give Robolectric's MediaCodec: each frame it is handed becomes one
 * sample of one byte, the frame's first byte (its first luma value), which the muxer writes out.
 */
public class MediaTestCodec {

    public static void install() {
        // 2 MiB (1 << 21) input buffers take a whole test frame; 16-byte output buffers hold the
        // one-byte samples.
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(1 << 21, 16,
                (in, out) -> {
                    // An empty input buffer writes no sample.
                    if (in.hasRemaining()) {
                        // Absolute read: takes the first byte without moving the buffer's
                        // position.
                        out.put(in.get(in.position()));
                    }
                }));
    }
}
