/*
 * Stand-in for the news app (the host that loads this plug-in): its contract type that the player
 * tells how playback goes.
 */
package com.tencent.news.dynamicload.pluginInterface.video;

import android.graphics.Bitmap;

public interface OnPlayListener {
    void onVideoStart();

    void onVideoPause();

    void onVideoStop(int what, int errCode, String errMsg);

    void onVideoComplete(boolean hasRecommend);

    void onCaptureScreen(Bitmap bitmap);

    boolean onAdExitFullScreenClick(IVideoLogicalController controller);

    void onStatusChanged(int viewState);

    void onWrittingDanmu();
}
