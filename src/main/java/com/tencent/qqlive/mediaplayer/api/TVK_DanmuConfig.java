/*
 * Plain holder of danmu look settings. The host fills only the fields it wants, and every -1
 * number stays at the engine's default. Booleans start false and drawables start null.
 */
package com.tencent.qqlive.mediaplayer.api;

import android.graphics.drawable.Drawable;

/**
 * How the danmu (bullet comments) look. -1 leaves a value at the engine's default.
 */
public class TVK_DanmuConfig {
    public float mDefaultTextSize = -1;
    public int mDefaultTextColor = -1;
    public int mStrokeColor = -1;
    public int mDanmuStyle = -1;
    public int mStartAlpha = -1;
    public int mEndAlpha = -1;
    public int mApplyAlpha = -1;
    public int mPaddingHorizon = -1;
    public int mPaddingVertical = -1;
    public int mRowSpace = -1;
    public int mColSpace = -1;
    public int mLines = -1;
    public int mMaxWidthChar = -1;
    /**
     * Unlike the numbers above, this starts at one line rather than -1.
     */
    public int mTextLines = 1;
    public boolean mDisablePraised = false;
    public boolean mElipseEnd = false;
    public boolean mKeepAlive = false;
    public boolean mMeasureByContent = false;
    public boolean mOpenTextShadow = false;
    public boolean mOpenTextStroke = false;
    public String ems;
    public Drawable mSelfBackgrounDrawable;
    public Drawable mBackgrounDrawable;
}
