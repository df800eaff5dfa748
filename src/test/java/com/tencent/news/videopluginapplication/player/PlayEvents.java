/*
 * Keeps each callback as a string in call order, so a test can compare the whole list in one
 * assertion, for example [start, pause, complete]; onAdExitFullScreenClick and onWrittingDanmu add
 * nothing.
 */
package com.tencent.news.videopluginapplication.player;

import android.graphics.Bitmap;

import com.tencent.news.dynamicload.pluginInterface.video.IVideoLogicalController;
import com.tencent.news.dynamicload.pluginInterface.video.OnPlayListener;

import java.util.ArrayList;

/**
 * The host's OnPlayListener in the tests: it writes down what the player tells it, one line each
 * ("start", "pause", "stop what code message", "complete", "captured WxH" or "capture failed",
 * "status viewState").
 */
public class PlayEvents extends ArrayList<String> implements OnPlayListener {

    public void onVideoStart() {
        add("start");
    }

    public void onVideoPause() {
        add("pause");
    }

    public void onVideoStop(int what, int code, String message) {
        add("stop " + what + " " + code + " " + message);
    }

    public void onVideoComplete(boolean hasRecommend) {
        // hasRecommend is not recorded, so both kinds of completion read the same.
        add("complete");
    }

    public void onCaptureScreen(Bitmap bitmap) {
        // Width and height come from the bitmap itself, so a 640x360 capture reads "captured
        // 640x360".
        add(bitmap == null ? "capture failed" : "captured " + bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    public boolean onAdExitFullScreenClick(IVideoLogicalController controller) {
        return false;
    }

    public void onStatusChanged(int viewState) {
        add("status " + viewState);
    }

    public void onWrittingDanmu() {
    }
}
