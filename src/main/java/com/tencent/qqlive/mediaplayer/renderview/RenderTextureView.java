/*
 * Paints decoded frames in software onto its own SurfaceTexture, but only while a render window is
 * open: prepareRender opens it, stopRender closes it, and frames that arrive outside it are
 * dropped.
 */
package com.tencent.qqlive.mediaplayer.renderview;

import android.content.Context;
import android.graphics.Canvas;

/**
 * The texture view that decoded frames are drawn into, between prepareRender and stopRender.
 */
public class RenderTextureView extends VideoTextureView {
    private boolean mRendering = false;

    public RenderTextureView(Context context) {
        super(context);
    }

    public void prepareRender() {
        mRendering = true;
    }

    public void stopRender() {
        mRendering = false;
    }

    public void drawFrame(byte[] imgy, byte[] imgu, byte[] imgv, int width, int height,
            int uvStride, int degree, float speed, boolean forcePause) {
        if (!mRendering || !isAvailable()) {
            return;
        }
        // lockCanvas can return null when the surface is gone, and that frame is then skipped
        // rather than drawn.
        Canvas canvas = lockCanvas();
        if (canvas != null) {
            RenderViewHelper.drawFrame(canvas, imgy, width, height, degree);
            unlockCanvasAndPost(canvas);
        }
    }
}
