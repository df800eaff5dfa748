// Stands in for the SDK's OpenGL renderer, which draws the native decoder's YUV frames; here the
// luma plane is drawn on the surface's canvas.
package com.tencent.qqlive.mediaplayer.opengl;

import android.content.Context;
import android.graphics.Canvas;
import android.view.Surface;

import com.tencent.qqlive.mediaplayer.renderview.RenderViewHelper;
import com.tencent.qqlive.mediaplayer.renderview.VideoSurfaceView;

public class GLRenderView extends VideoSurfaceView {
    private boolean mPaused = false;
    private boolean mRendering = false;

    public GLRenderView(Context context, boolean errorRetry, boolean enableAutoReconnect) {
        super(context, errorRetry, enableAutoReconnect);
    }

    public void onPause() {
        mPaused = true;
    }

    public void onResume() {
        mPaused = false;
    }

    public void prepareRender() {
        mRendering = true;
    }

    public void stopRender() {
        mRendering = false;
    }

    public void drawFrame(byte[] imgy, byte[] imgu, byte[] imgv, int width, int height, int uvStride,
            int degree, float speed, boolean forcePause) {
        Surface surface = getHolder().getSurface();
        if (mPaused || !mRendering || surface == null || !surface.isValid()) {
            return;
        }
        Canvas canvas = getHolder().lockCanvas();
        if (canvas != null) {
            RenderViewHelper.drawFrame(canvas, imgy, width, height, degree);
            getHolder().unlockCanvasAndPost(canvas);
        }
    }
}
