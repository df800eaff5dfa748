/*
 * Lets a player drive a view without knowing its kind. The player registers for surface events,
 * asks for the surface, holder or render object to hand to the decoder, sets the size, ratio mode
 * and zoom, and may push frames itself through drawFrame. The view reports its own size and its
 * parent's, and can be reset or given a bullet manager.
 */
package com.tencent.qqlive.mediaplayer.view;

import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import com.tencent.qqlive.mediaplayer.bullet.api.IBulletManager;

/**
 * The view a player draws into. The views implement it; the players choose the display view in
 * it (1/2/3), listen to its surface and draw into its render object.
 */
public interface IVideoViewBase {

    /**
     * Surface events, for the players.
     */
    interface IVideoViewCallBack {
        void onSurfaceCreated(SurfaceHolder holder);

        void onSurfaceChanged(SurfaceHolder holder);

        void onSurfaceDestory(SurfaceHolder holder);
    }

    /**
     * The single callback the views themselves keep; the same events.
     */
    interface ViewCallback extends IVideoViewCallBack {
    }

    /**
     * ViewCallBackList tells the view's own ViewCallback before these, and a callback may be
     * removed while events are being sent.
     */
    void addViewCallBack(IVideoViewCallBack callback);

    void removeViewCallBack(IVideoViewCallBack callback);

    /**
     * The SurfaceHolder or SurfaceTexture that the player renders to.
     */
    Object getRenderObject();

    void onPaused();

    void onResume();

    void setViewCallBack(ViewCallback callback);

    boolean isSurfaceReady();

    void chooseDisplayView(int viewID) throws Exception;

    void setFixedSize(int width, int height);

    /**
     * In RenderTextureView, these bound the time during which drawFrame actually paints.
     */
    void prepareRender();

    void stopRender();

    SurfaceHolder getSurfaceHolder();

    Surface getSurface();

    /**
     * 0 keeps the aspect ratio, 1 stretches.
     */
    void setXYaxis(int orientation);

    void setScaleParam(int scaleType, int imgWidth, float imgHeight);

    void drawFrame(byte[] imgy, byte[] imgu, byte[] imgv, int width, int height, int uvStride,
            int degree, float speed, boolean forcePause);

    int getViewWidth();

    int getViewHeight();

    void resetView();

    int getViewGroupWidth();

    int getViewGroupHeith();

    void initDanma(IBulletManager bulletManager);

    View getTextureView();
}
