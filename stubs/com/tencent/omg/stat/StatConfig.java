/*
 * Stand-in for the analytics SDK's settings (com.tencent.omg.stat): the id it gives this install.
 */
package com.tencent.omg.stat;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class StatConfig {
    private static final String PREFS = "omg_stat";

    /**
     * This install's id: made the first time it is asked for, then kept in the app's preferences.
     */
    public static synchronized String getMid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String mid = prefs.getString("mid", "");
        if (mid.length() == 0) {
            mid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("mid", mid).apply();
        }
        return mid;
    }
}
