/*
 * Stand-in for the iResearch DAU analytics SDK (cn.com.iresearch.dau): reports that the app was
 * used today. No analytics service is reached; a report of an app's context succeeds.
 */
package cn.com.iresearch.dau;

import android.content.Context;

public class IRDau {
    private static final IRDau sInstance = new IRDau();

    public static IRDau getInstance() {
        return sInstance;
    }

    /**
     * Tells the callback that the report starts, then how it ended: it fails without a context.
     */
    public void reportDAU(Context context, IRDauCallBack callBack) {
        callBack.preReport();
        if (context == null) {
            callBack.reportFail("no context");
        } else {
            callBack.reportSuccess();
        }
    }
}
