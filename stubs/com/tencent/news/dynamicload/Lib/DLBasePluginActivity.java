/*
 * Stand-in for the news app (the host that loads this plug-in): its plug-in framework's base
 * activity. Here the plug-in's activity runs as a plain Activity.
 */
package com.tencent.news.dynamicload.Lib;

import android.app.Activity;

public class DLBasePluginActivity extends Activity {

    /** The host's screen transition for a plug-in activity; this stand-in plays none. */
    public void overridePendingTransition(int type) {
        overridePendingTransition(0, 0);
    }
}
