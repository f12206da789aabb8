/*
 * Stand-in for com.h264.H264Decoder, the JNI wrapper of a native H.264 decoder/encoder (an
 * ffmpeg/x264-style library) used by the intercom video, which no package registry serves. No
 * video is decoded or encoded: handles are counters, decode leaves the output buffer as it is
 * (black) and reports no bytes written.
 */
package com.h264;

public class H264Decoder {

    private static long nextHandle = 1;

    private H264Decoder() {
    }

    /** Opens a decoder for frames of width x height; returns its handle. */
    public static synchronized long init(int codec, int width, int height) {
        return nextHandle++;
    }

    /** Decodes one H.264 frame into RGB565 pixels in out; returns the bytes written (none). */
    public static int decode(long handle, byte[] in, int len, byte[] out) {
        return 0;
    }

    public static void deinit(long handle) {
    }

    /** Opens an encoder; returns its handle. */
    public static synchronized long CompressBegin(int width, int height, int bitrate,
            int framerate, int format) {
        return nextHandle++;
    }

    public static void CompressEnd(long handle) {
    }
}
