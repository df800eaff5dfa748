/*
 * Stand-in for the news app (the host that loads this plug-in): its helper that takes the video
 * SDK's log lines into the host's log; here they are kept in `lines` (one each) and printed
 * through android.util.Log.
 */
package com.tencent.news.dynamicload.bridge;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DLPluginHelper {
    public static final List<String> lines = new ArrayList<String>();

    public static void uploadLog4VideoSDK(String level, String tag, String info) {
        synchronized (lines) {
            lines.add(level + " " + tag + " " + info);
        }
        int priority = Log.VERBOSE;
        if ("d".equals(level)) {
            priority = Log.DEBUG;
        } else if ("i".equals(level)) {
            priority = Log.INFO;
        } else if ("w".equals(level)) {
            priority = Log.WARN;
        } else if ("e".equals(level)) {
            priority = Log.ERROR;
        }
        Log.println(priority, tag, String.valueOf(info));
    }
}
