/*
 * Posts work to one Handler, bound to the main looper when the class loads, so callers on any
 * thread reach the main thread, and posted work runs in order.
 */
package com.tencent.qqlive.mediaplayer.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread.
 */
public class ThreadUtils {
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public static void post(Runnable r) {
        sMainHandler.post(r);
    }

    public static void postDelayed(Runnable r, long delayMillis) {
        sMainHandler.postDelayed(r, delayMillis);
    }

    /**
     * Runs at once when called on the main thread, otherwise posts.
     */
    public static void runOnMainThread(Runnable r) {
        // On the main thread the work finishes before this method returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            sMainHandler.post(r);
        }
    }
}
