/*
 * Stand-in for the news app (the host that loads this plug-in): its analytics bridge. It keeps
 * each custom event the plug-in tracks, one line each.
 */
package com.tencent.news.dynamicload.bridge;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class DLBoss {
    public static final List<String> events = new ArrayList<String>();

    public static void trackCustomEvent(Context context, String eventId, Properties properties) {
        String line = eventId + " " + properties;
        synchronized (events) {
            events.add(line);
        }
        Log.i("DLBoss", line);
    }
}
