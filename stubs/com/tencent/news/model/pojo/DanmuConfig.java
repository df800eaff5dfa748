/*
 * Stand-in for the news app (the host that loads this plug-in): how danmu are drawn, as the host
 * or the plug-in's controllers set it; -1 means the engine's default.
 */
package com.tencent.news.model.pojo;

import android.graphics.drawable.Drawable;

public class DanmuConfig {
    public int mDefaultTextSize = -1;
    public int mDefaultTextColor = -1;
    public int mStrokeColor = -1;
    public int mDanmuStyle = -1;
    public int mStartAlpha = -1;
    public int mEndAlpha = -1;
    public int mPaddingHorizon = -1;
    public int mPaddingVertical = -1;
    public int mRowSpace = -1;
    public int mColSpace = -1;
    public int mLines = -1;
    public int mMaxWidthChar = -1;
    public int mTextLines = 1;
    public boolean mDisablePraised = false;
    public boolean mElipseEnd = false;
    public boolean mKeepAlive = false;
    public boolean mMeasureByContent = false;
    public boolean mOpenTextShadow = false;
    public boolean mOpenTextStroke = false;
    public String ems;
    public Drawable mBackgrounDrawable;
    public Drawable mSelfBackgrounDrawable;
}
