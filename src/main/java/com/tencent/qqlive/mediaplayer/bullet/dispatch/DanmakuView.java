/*
 * The contract for the view that hosts a danmaku engine: it takes local items, the parser and the
 * config, passes play control and touches through, and draws frames. DanmakuEngine casts its
 * DanmakuView to android.view.View to read its size, and calls drawDanmakus once per frame after
 * laying the items out.
 */
package com.tencent.qqlive.mediaplayer.bullet.dispatch;

import android.view.MotionEvent;

import com.tencent.qqlive.mediaplayer.api.TVK_DanmuConfig;
import com.tencent.qqlive.mediaplayer.bullet.data.BaseBulletData;
import com.tencent.qqlive.mediaplayer.bullet.item.BulletItem;
import com.tencent.qqlive.mediaplayer.bullet.logic.DanmakuClickListener;
import com.tencent.qqlive.mediaplayer.bullet.logic.DanmakuEngine;

/**
 * The view the comments are drawn in, and the engine behind it.
 */
public interface DanmakuView {
    void addDanmaku(BulletItem item);

    void setDamnuConfig(TVK_DanmuConfig config);

    int getVisible();

    void setVisible(int visibility);

    void pause();

    void resume();

    /**
     * The position is a play time, the same kind of value the engine's clock holds.
     */
    void seekTo(long position);

    void setCallback(DanmakuEngine.DanmakuListener callback);

    void setOnDanmakuClickListener(DanmakuClickListener listener);

    void setParser(BaseBulletData parser);

    void setProgress(Long progressTime);

    /**
     * This reports whether the view's drawing surface can be drawn on.
     */
    boolean isSurfaceReady();

    void drawFrame(boolean force);

    boolean isShown();

    void release();

    void releaseEngine();

    /** Draws one frame; see BulletTextureView for what it returns. */
    long drawDanmakus();

    void start();

    void refresh();

    /**
     * The boolean result reports whether the touch was handled.
     */
    boolean handleTouch(MotionEvent event);
}
