/*
 * Stand-in for the news app (the host that loads this plug-in): its tips toast. It keeps the last
 * text it was asked to show and prints it.
 */
package com.tencent.news.dynamicload.bridge;

import android.util.Log;

public class DLTipsToast {
    public static String lastTips;

    public static void showTextTips(String text) {
        lastTips = text;
        Log.i("DLTipsToast", String.valueOf(text));
    }
}
