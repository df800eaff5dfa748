/*
 * Checks that createManager sends one daily-use report, named ir_dau, only while the static
 * VideoPluginClient.iruiOpen is set, and that its success shows in the SDK's log. The test
 * collects info and warning messages through TVK_SDKMgr's log listener and reads the report
 * sender's static list of sent reports. tearDown clears the flag and the listener.
 */
package com.tencent.news.videopluginapplication.player.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.tencent.news.dynamicload.pluginInterface.video.VideoPluginClient;
import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;
import com.tencent.qqlive.mediaplayer.report.ReportHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * DAU: a player made while the host has irui open reports the app's daily use; the result
 * reaches the SDK's log and its report.
 */
@RunWith(RobolectricTestRunner.class)
public class DauReportTest {

    @After
    public void tearDown() {
        VideoPluginClient.iruiOpen = false;
        TVK_SDKMgr.setOnLogListener(null);
    }

    @Test
    public void createManagerReportsDauOnlyWithIruiOpen() {
        // Only info and warning messages are kept; the other levels are dropped.
        final List<String> log = new ArrayList<String>();
        TVK_SDKMgr.setOnLogListener(new TVK_SDKMgr.OnLogListener() {
            public int v(String tag, String msg) {
                return 0;
            }

            public int d(String tag, String msg) {
                return 0;
            }

            public int i(String tag, String msg) {
                log.add(msg);
                return 0;
            }

            public int w(String tag, String msg) {
                log.add(msg);
                return 0;
            }

            public int e(String tag, String msg) {
                return 0;
            }
        });
        // The sent list is static and may hold reports from earlier tests, so it is cleared before
        // counting.
        ReportHelper.getSent().clear();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        VideoPluginClient.iruiOpen = false;
        // The managers are neither attached nor released; only their creation matters here, and a
        // null cover is accepted.
        VideoPlayManager.createManager(activity, 4001, null, null, false);
        assertEquals(0, ReportHelper.getSent().size());

        VideoPluginClient.iruiOpen = true;
        VideoPlayManager.createManager(activity, 4001, null, null, false);
        // Exactly one report, with error code 0.
        assertEquals("[ir_dau err_code=0]", ReportHelper.getSent().toString());
        assertTrue(log.contains("[IRuiDauReport.java:0] IRDau report success"));
    }
}
