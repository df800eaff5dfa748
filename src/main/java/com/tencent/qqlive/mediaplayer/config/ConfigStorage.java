/*
 * Wraps one private SharedPreferences file: the public getters and setters map fixed keys onto
 * getValue and setValue, and both skip a null context.
 */
package com.tencent.qqlive.mediaplayer.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The configs the SDK keeps between runs, in its own preferences: the download proxy's server
 * config and its local p2p override. A missing context or entry reads as null.
 */
public class ConfigStorage {
    private static final String PREFS = "tvk_config";
    private static final String KEY_PROXY_CONFIG = "proxy_config";
    private static final String KEY_OVERRIDE_CONFIG = "p2p_config";

    /**
     * Public, so other keys in the same file can be read as well. A null context and an absent key
     * both give null.
     */
    public static String getValue(Context context, String key) {
        if (context == null) {
            return null;
        }
        return getPrefs(context).getString(key, null);
    }

    private static void setValue(Context context, String key, String value) {
        if (context != null) {
            // apply updates the in-memory preferences at once and writes to disk later, so a read
            // right after a set sees the new value. With a null context the value is silently
            // dropped.
            getPrefs(context).edit().putString(key, value).apply();
        }
    }

    /**
     * The "httpproxy_config" part of the server's config, as setProxyConfig stored it.
     */
    public static String getServerConfig(Context context) {
        return getValue(context, KEY_PROXY_CONFIG);
    }

    public static void setProxyConfig(Context context, String config) {
        setValue(context, KEY_PROXY_CONFIG, config);
    }

    /**
     * The stored p2p flags, {"force_none_p2p":..,"use_new_p2p":..}.
     */
    public static String getOverrideConfig(Context context) {
        return getValue(context, KEY_OVERRIDE_CONFIG);
    }

    public static void setOverrideConfig(Context context, String config) {
        setValue(context, KEY_OVERRIDE_CONFIG, config);
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
