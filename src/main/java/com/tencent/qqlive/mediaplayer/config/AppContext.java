/*
 * Holds process-wide static app and user state: init and setUserInfo write it, and the rest of the
 * SDK reads it through the getters. init must run first, or getContext returns null and getGuid
 * returns an empty string without caching anything.
 */
package com.tencent.qqlive.mediaplayer.config;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * What the host handed to the SDK: the application context, the app key, and the user (uin,
 * login cookie, open-API access token).
 */
public class AppContext {
    private static Context mContext = null;
    private static String mAppId = "";
    private static String mUserId = "";
    private static String mUserToken = "";
    private static String mAccessToken = "";
    private static String mGuid = null;

    /**
     * Overwrites all three fields unconditionally, so a null userId here is stored as null, unlike
     * in setUserInfo.
     */
    public static void init(Context context, String appId, String userId) {
        mContext = context;
        mAppId = appId;
        mUserId = userId;
    }

    /**
     * The user of the video being opened; an empty uin keeps the one from init.
     */
    public static void setUserInfo(String userId, String userToken, String accessToken) {
        if (userId != null && userId.length() > 0) {
            mUserId = userId;
        }
        // Null tokens become empty strings, so these getters never return null. Unlike the uin, an
        // empty token does replace the old one.
        mUserToken = userToken == null ? "" : userToken;
        mAccessToken = accessToken == null ? "" : accessToken;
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

    public static String getUserToken() {
        return mUserToken;
    }

    public static String getAccessToken() {
        return mAccessToken;
    }

    /**
     * This install's id, made once and kept in the SDK's preferences.
     */
    public static synchronized String getGuid() {
        // Without a context nothing is cached, so a call made after init can still load or create
        // the id.
        if (mGuid == null) {
            if (mContext == null) {
                return "";
            }
            // The id is read once from preferences per process; after that the cached field
            // answers.
            SharedPreferences sp = mContext.getSharedPreferences("tvk_sdk", Context.MODE_PRIVATE);
            mGuid = sp.getString("guid", null);
            if (mGuid == null) {
                // A random UUID without dashes, 32 hex characters. apply writes to disk
                // asynchronously, but the field already holds the value for later calls.
                mGuid = UUID.randomUUID().toString().replace("-", "");
                sp.edit().putString("guid", mGuid).apply();
            }
        }
        return mGuid;
    }
}
