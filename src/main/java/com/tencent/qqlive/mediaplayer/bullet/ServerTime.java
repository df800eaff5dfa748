/*
 * Keeps the gap between the comment server's clock and this device's clock. CommentModel's answers
 * call update, and any caller can read the server's current time.
 */
package com.tencent.qqlive.mediaplayer.bullet;

/**
 * The comment server's clock, learned from its answers.
 */
public class ServerTime {
    private static volatile long sOffset;
    private static volatile boolean sKnown;

    static void update(long serverTimeMs) {
        // A missing or zero server time leaves the last known offset untouched.
        if (serverTimeMs > 0) {
            // Example: an answer saying 1,000,500 at local 1,000,000 stores 500, so at local
            // 1,002,000 getServerTime returns 1,002,500.
            sOffset = serverTimeMs - System.currentTimeMillis();
            sKnown = true;
        }
    }

    /**
     * The server's time in ms, 0 until an answer has told it.
     */
    public static long getServerTime() {
        return sKnown ? System.currentTimeMillis() + sOffset : 0;
    }
}
