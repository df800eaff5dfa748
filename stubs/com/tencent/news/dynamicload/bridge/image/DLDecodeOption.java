/*
 * Stand-in for the news app (the host that loads this plug-in): how its image loader should
 * decode an image.
 */
package com.tencent.news.dynamicload.bridge.image;

public class DLDecodeOption {
    public int width;
    public int height;
    public boolean centerCrop;
    public boolean isRoundCorner;
    public boolean isRoundInBitmap;
}
