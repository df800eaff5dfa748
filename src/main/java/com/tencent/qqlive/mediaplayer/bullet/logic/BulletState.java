/*
 * Integer constants for an item's phase, from measured and ready to displaying.
 */
package com.tencent.qqlive.mediaplayer.bullet.logic;

/**
 * Phases of an item: measured and ready to place, then displaying.
 */
public class BulletState {
    public static final int READY = 1;
    public static final int DISPLAYING = 2;
}
