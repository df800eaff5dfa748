/*
 * Stand-in for the news app (the host that loads this plug-in): its plug-in framework's contract
 * for an activity it runs on the plug-in's behalf.
 */
package com.tencent.news.dynamicload.Lib;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;

public interface IDLProxyActivity {
    boolean onSuperKeyDown(int keyCode, KeyEvent event);

    boolean onSuperKeyUp(int keyCode, KeyEvent event);

    boolean isGesture();

    Object getHostSystemService(String name);

    Context getContext();

    LayoutInflater getHostLayoutInflater();
}
