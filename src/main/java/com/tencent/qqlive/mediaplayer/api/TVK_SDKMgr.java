/*
 * Static front door of the SDK. initSdk stores the application context, app key and uin in
 * AppContext, and isInstalled and the DAU report read that context back. Ad switching and logging
 * are process-wide static settings that need no init. The player factory comes from
 * MediaPlayerFactory's single instance.
 */
package com.tencent.qqlive.mediaplayer.api;

import android.content.Context;

import com.tencent.qqlive.mediaplayer.config.AppContext;
import com.tencent.qqlive.mediaplayer.logic.IRDauReporter;
import com.tencent.qqlive.mediaplayer.logic.MediaPlayerFactory;
import com.tencent.qqlive.mediaplayer.utils.Logger;

/**
 * Entry of the video SDK: the host initialises it once, then asks it for the player factory.
 */
public class TVK_SDKMgr {
    /**
     * Process-wide and on by default; only setAdOn changes it.
     */
    private static boolean sAdOn = true;

    /**
     * The host's log sink; the SDK's log lines go to it once set.
     */
    public interface OnLogListener {
        int v(String tag, String msg);

        int d(String tag, String msg);

        int i(String tag, String msg);

        int w(String tag, String msg);

        int e(String tag, String msg);
    }

    /**
     * Keeps the application context, the app key and the user's uin for the rest of the SDK.
     */
    public static void initSdk(Context context, String appKey, String uin) {
        // Only the application context is kept, so an Activity passed in is not what the SDK holds
        // on to.
        AppContext.init(context.getApplicationContext(), appKey, uin);
    }

    /**
     * Whether the SDK is ready in this process, that is initSdk has run.
     */
    public static boolean isInstalled(Context context) {
        // True once AppContext holds a context, which initSdk provides.
        return AppContext.getContext() != null;
    }

    /**
     * Makes the video views and media players; never null.
     */
    public static TVK_IProxyFactory getProxyFactory() {
        return MediaPlayerFactory.getInstance();
    }

    public static void setOnLogListener(OnLogListener listener) {
        Logger.setOnLogListener(listener);
    }

    public static void setDebugEnable(boolean enable) {
        Logger.setDebugEnable(enable);
    }

    public static void setAdOn(boolean isAdOn) {
        sAdOn = isAdOn;
    }

    public static boolean isAdOn() {
        return sAdOn;
    }

    /**
     * Turned on, the app's daily use is reported to the analytics service (IRDauReporter).
     */
    public static void setIs_use_airui(boolean useAirui) {
        if (useAirui) {
            // Only true sends a report; false does nothing and undoes nothing. The report reads
            // the context from AppContext, so call this after initSdk.
            IRDauReporter.reportDau(AppContext.getContext());
        }
    }
}
