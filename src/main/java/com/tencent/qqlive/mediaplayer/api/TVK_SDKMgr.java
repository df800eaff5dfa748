package com.tencent.qqlive.mediaplayer.api;

import android.content.Context;

import com.tencent.qqlive.mediaplayer.config.AppContext;

/**
 * Entry of the video SDK: the host initialises it once, then asks it for the player factory.
 */
public class TVK_SDKMgr {

    /**
     * Keeps the application context, the app key and the user's uin for the rest of the SDK.
     */
    public static void initSdk(Context context, String appKey, String uin) {
        AppContext.init(context.getApplicationContext(), appKey, uin);
    }
}
