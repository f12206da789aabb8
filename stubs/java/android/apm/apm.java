/*
 * Stand-in for android.apm.apm, the JNI wrapper of a native audio-processing module (echo
 * cancellation and noise suppression in the WebRTC-APM style) used by the intercom, which no
 * package registry serves. No processing is done: capture passes the microphone samples through.
 */
package android.apm;

public class apm {

    private apm() {
    }

    public static void init() {
    }

    public static void deinit() {
    }

    /** Far-end (loudspeaker) samples the echo canceller should remove from the microphone. */
    public static void playback(byte[] farEnd, int len) {
    }

    /** Processes len bytes of microphone samples into out (here: copies them unchanged). */
    public static void capture(byte[] mic, int len, byte[] out, int delayMs) {
        if (mic == null || out == null) {
            return;
        }
        int n = Math.min(Math.min(len, mic.length), out.length);
        if (n > 0) {
            System.arraycopy(mic, 0, out, 0, n);
        }
    }
}
