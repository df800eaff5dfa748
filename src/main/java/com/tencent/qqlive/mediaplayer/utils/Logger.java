/*
 * Filters each line by a shared level, then hands it to one sink: the host's listener when one is
 * set, logcat otherwise. Both static fields are volatile, so a listener or level set on one thread
 * reaches every logging thread.
 */
package com.tencent.qqlive.mediaplayer.utils;

import android.util.Log;

import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;

/**
 * The SDK's log. Levels: 10 error, 20 warn, 30 and 40 info, 50 debug. Lines above the current
 * level are dropped; the host's log listener, when set, gets the rest instead of logcat.
 */
public class Logger {
    private static volatile TVK_SDKMgr.OnLogListener sLogListener = null;
    private static volatile int sLevel = 40;

    public static void setOnLogListener(TVK_SDKMgr.OnLogListener listener) {
        sLogListener = listener;
    }

    public static void setDebugEnable(boolean enable) {
        sLevel = enable ? 50 : 40;
    }

    public static void log(String file, int line, int level, String tag, String msg) {
        // With the default level of 40, debug lines at 50 are dropped until setDebugEnable(true)
        // is called.
        if (level > sLevel) {
            return;
        }
        String text = "[" + file + ":" + line + "] " + msg;
        // The listener is read once into a local, so one cleared by another thread between the
        // check and the call cannot become null mid-line.
        TVK_SDKMgr.OnLogListener listener = sLogListener;
        if (listener != null) {
            if (level <= 10) {
                listener.e(tag, text);
            } else if (level <= 20) {
                listener.w(tag, text);
            } else if (level <= 40) {
                listener.i(tag, text);
            } else {
                listener.d(tag, text);
            }
        } else {
            Log.println(level <= 10 ? Log.ERROR : level <= 20 ? Log.WARN
                    : level <= 40 ? Log.INFO : Log.DEBUG, tag, text);
        }
    }

    public static void log(String tag, String msg) {
        log(tag, 0, 40, tag, msg);
    }

    public static void logException(String tag, Throwable e) {
        log(tag, 0, 10, tag, Log.getStackTraceString(e));
    }
}
