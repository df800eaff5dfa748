/*
 * Stand-in for the news app (the host that loads this plug-in): its contract type for a written
 * danmu handed back to the plug-in.
 */
package com.tencent.news.dynamicload.pluginInterface.video;

public interface OnSubmitDanmuListener {
    void onSubmitDanmu(String danmu, boolean resumeVideo);
}
