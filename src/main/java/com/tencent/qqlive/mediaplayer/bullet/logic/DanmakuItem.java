/*
 * A clock shared by an engine and its items, holding a play position in milliseconds.
 */
package com.tencent.qqlive.mediaplayer.bullet.logic;

/**
 * The engine's clock: the play position in ms that the items move by.
 */
public class DanmakuItem {
    /**
     * This is volatile because the engine's looper writes it while other threads, such as
     * addDanmaku's caller, read it.
     */
    public volatile long currentTime;

    public void updateTime(long time) {
        currentTime = time;
    }
}
