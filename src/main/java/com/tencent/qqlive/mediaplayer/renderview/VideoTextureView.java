/*
 * Keeps the video's size, stretch mode and zoom in a RenderViewHelper, which computes the size on
 * each measure pass; RenderTextureView builds on this view.
 */
package com.tencent.qqlive.mediaplayer.renderview;

import android.content.Context;
import android.view.TextureView;

/**
 * A TextureView that sizes itself to the video it shows (see RenderViewHelper).
 */
public class VideoTextureView extends TextureView {
    private final RenderViewHelper mHelper = new RenderViewHelper();

    public VideoTextureView(Context context) {
        super(context);
    }

    /**
     * Nothing here asks for a new layout, so the size changes only at the next measure.
     */
    public void setVideoSize(int width, int height) {
        mHelper.videoWidth = width;
        mHelper.videoHeight = height;
    }

    public void setXYaxis(int xyAxis) {
        mHelper.xyAxis = xyAxis;
    }

    /**
     * The focus point (x, y) of a zoom and its scale; a scale of 0 or less keeps the size.
     */
    public void setScaleParam(int x, int y, float scale) {
        mHelper.scale = scale;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Delegates to the helper; a scale of 1.0 leaves the fitted size unchanged.
        int[] size = mHelper.measure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(size[0], size[1]);
    }
}
