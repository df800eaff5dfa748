// Stand-in for the SDK's report sender (a remote statistics service): each report goes to the
// SDK's log and is kept in memory.
package com.tencent.qqlive.mediaplayer.report;

import com.tencent.qqlive.mediaplayer.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReportHelper {
    private static final List<String> sSent = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Sends an event with its key-value pairs, e.g. report("ir_dau", "err_code", "0").
     */
    public static void report(String event, String... keyValues) {
        StringBuilder text = new StringBuilder(event);
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            text.append(' ').append(keyValues[i]).append('=').append(keyValues[i + 1]);
        }
        Logger.log("ReportHelper.java", 0, 40, "MediaPlayerMgr", "report: " + text);
        sSent.add(text.toString());
    }

    /** What was sent, oldest first, each as "event key=value ...". */
    public static List<String> getSent() {
        return sSent;
    }
}
