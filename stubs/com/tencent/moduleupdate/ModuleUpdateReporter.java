// Stand-in for the module updater's analytics reporting (a remote statistics service): the reports
// go to the SDK's log.
package com.tencent.moduleupdate;

import android.content.Context;

import com.tencent.qqlive.mediaplayer.utils.Logger;

/**
 * Reports what the module updater did: load failures and the module versions loaded.
 */
public class ModuleUpdateReporter {
    private static ModuleUpdateReporter mInstance = null;
    private int randomMtaReport = 0;

    public static synchronized ModuleUpdateReporter getInstance() {
        if (mInstance == null) {
            mInstance = new ModuleUpdateReporter();
        }
        return mInstance;
    }

    public void init(Context context) {
    }

    public void setRandomMtaReport(int random) {
        randomMtaReport = random;
    }

    public void report(int code, int type, int step, int result, String version, String extra, String module, int time) {
        Logger.log("ModuleUpdateReporter.java", 0, 40, "ModuleUpdate", "report code:" + code + ", module:" + module
                + ", version:" + version + ", type:" + type + ", step:" + step + ", result:" + result
                + ", random:" + randomMtaReport);
    }
}
