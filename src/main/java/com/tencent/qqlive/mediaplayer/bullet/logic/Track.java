/*
 * An immutable duration in milliseconds that BulletFactory gives each new item.
 */
package com.tencent.qqlive.mediaplayer.bullet.logic;

/**
 * How long an item stays on screen, in ms.
 */
public class Track {
    /**
     * BulletFactory sets this to the settings' duration times 1000, 6000 by default.
     */
    public final long duration;

    public Track(long duration) {
        this.duration = duration;
    }
}
