/*
 * Forwards update log lines to Logger: an ERROR line at level 10, any other at level 40.
 */
package com.tencent.qqlive.mediaplayer.sdkupdate;

import com.tencent.qqlive.mediaplayer.utils.Logger;

/**
 * Log lines about the SDK's own installation.
 */
public class UpdateUtils {
    public enum LogType {
        INFORMATION, ERROR
    }

    public static void log(LogType type, String file, String tag, String msg) {
        Logger.log(file, 0, type == LogType.ERROR ? 10 : 40, tag, msg);
    }
}
