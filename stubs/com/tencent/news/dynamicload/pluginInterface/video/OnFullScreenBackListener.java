/*
 * Stand-in for the news app (the host that loads this plug-in): its contract type, told when the
 * back button of the full-screen player is clicked.
 */
package com.tencent.news.dynamicload.pluginInterface.video;

import android.view.View;

public interface OnFullScreenBackListener {
    void onBackClick(View view);
}
