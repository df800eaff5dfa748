package com.tencent.qqlive.mediaplayer.config;

import android.content.Context;

/**
 * What the host handed to the SDK at init: the application context, the app key and the uin.
 */
public class AppContext {
    private static Context mContext = null;
    private static String mAppId = "";
    private static String mUserId = "";

    public static void init(Context context, String appId, String userId) {
        mContext = context;
        mAppId = appId;
        mUserId = userId;
    }

    public static Context getContext() {
        return mContext;
    }

    public static String getAppId() {
        return mAppId;
    }

    public static String getUserId() {
        return mUserId;
    }
}
