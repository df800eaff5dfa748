/*
 * A process-wide singleton that turns fixed dp sizes into pixels with the system display density,
 * and gives the engine its colours, flags, row count and timing. The only mutable state is the
 * style, which changes getLines. Every size is computed on each call from the density captured
 * when the singleton was built.
 */
package com.tencent.qqlive.mediaplayer.bullet.data;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * The engine's look and timing, in pixels of this display. The style picks how many rows the
 * view is tall: fewer on a trial watch.
 */
public class BulletSettings {
    /**
     * These are instance constants, not static ones; getLines compares the style against
     * trialStyle, and fullStyle is the default.
     */
    public final int trialStyle = 0;
    public final int fullStyle = 1;

    private static BulletSettings sInstance;
    /**
     * This is read once when the singleton is created, so a density change afterwards is not seen
     * by any size getter.
     */
    private final float density = Resources.getSystem().getDisplayMetrics().density;
    private int style = fullStyle;

    /**
     * The singleton is created lazily under the class lock, so concurrent first calls share one
     * instance.
     */
    public static synchronized BulletSettings getInstance() {
        if (sInstance == null) {
            sInstance = new BulletSettings();
        }
        return sInstance;
    }

    /**
     * This rounds to the nearest pixel; for example, at density 1.5, 1 dp gives 1.5 + 0.5 = 2.0,
     * which truncates to 2 pixels.
     */
    private int dp(float value) {
        return (int) (value * density + 0.5f);
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public int getLines() {
        // Any style other than trialStyle gives three rows; setStyle(5), for example, still yields
        // 3.
        return style == trialStyle ? 2 : 3;
    }

    /** The colour of the most praised comments. */
    public int getDefaultColor() {
        return 0xFFFFC107;
    }

    public float getTextSize() {
        return dp(16);
    }

    public float getScaleRatio() {
        // The scale ratio is the text size in pixels, so both follow the display density together.
        return getTextSize();
    }

    public int getTopPadding() {
        return dp(4);
    }

    public int getBottomPadding() {
        return dp(4);
    }

    public boolean isClickEnabled() {
        return true;
    }

    public int getOutlineWidth() {
        return dp(1);
    }

    public boolean isShadowEnabled() {
        return true;
    }

    public boolean isStrokeEnabled() {
        return false;
    }

    public boolean isBorderEnabled() {
        return false;
    }

    /** Space above and below the text of a row. */
    public int getPadding() {
        // Padding follows getRowSpace, so changing the row space changes this too.
        return getRowSpace();
    }

    /** Space between two rows. */
    public int getMargin() {
        return dp(2);
    }

    /** An item's opacity, 0-255. */
    public int getAlpha() {
        return 255;
    }

    /** The width of an item's border. */
    public int getBorderWidth() {
        return dp(1);
    }

    /** Vertical padding of an item. */
    public int getRowSpace() {
        return dp(2);
    }

    /** Horizontal padding of an item. */
    public int getColSpace() {
        return dp(6);
    }

    /** The text colour. */
    public int getTextColor() {
        return 0xFFFFFFFF;
    }

    /** How far a slide item travels besides its own width: the display's width. */
    public int getTravelDistance() {
        // This uses the whole display's width from the system metrics, not the width of the view
        // the items are drawn in.
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        return dm.widthPixels;
    }

    /** Seconds an item stays on screen. */
    public int getDuration() {
        // BulletFactory and CommentFilter multiply this by 1000 to get milliseconds, so 6 becomes
        // 6000 ms.
        return 6;
    }
}
