/*
 * Stand-in for the news app (the host that loads this plug-in): its contract type, told when the
 * player's controller shows or hides.
 */
package com.tencent.news.dynamicload.pluginInterface.video;

public interface OnControllerVisibleChangedListener {
    void onChanged(boolean visible);
}
