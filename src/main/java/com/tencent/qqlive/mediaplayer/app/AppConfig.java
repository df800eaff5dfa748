/*
 * Exposes the app key stored by initSdk through AppContext.
 */
package com.tencent.qqlive.mediaplayer.app;

import com.tencent.qqlive.mediaplayer.config.AppContext;

/**
 * The host app as the SDK knows it.
 */
public class AppConfig {

    /**
     * The app key the host passed to TVK_SDKMgr.initSdk.
     */
    public static String getAppId() {
        return AppContext.getAppId();
    }
}
