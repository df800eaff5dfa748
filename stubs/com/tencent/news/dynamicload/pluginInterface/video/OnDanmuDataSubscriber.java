/*
 * Stand-in for the news app (the host that loads this plug-in): its contract type that receives
 * the danmu state, the comments loaded and the ones written.
 */
package com.tencent.news.dynamicload.pluginInterface.video;

import java.util.ArrayList;

public interface OnDanmuDataSubscriber {
    void OnDanmuSubmit(String content);

    void OnDanmuStateChanged(boolean hasDanmu);

    void OnDanmuDataChanged(ArrayList<Comment> comments);
}
