/*
 * Fans one surface event out to every registered callback, with the view's own callback first; the
 * event is a small code that dispatch turns into a method call.
 */
package com.tencent.qqlive.mediaplayer.view;

import android.view.SurfaceHolder;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The players' surface callbacks on a video view, told of the displayed child's surface.
 */
class ViewCallBackList extends CopyOnWriteArrayList<IVideoViewBase.IVideoViewCallBack> {
    static final int CREATED = 0;
    static final int CHANGED = 1;
    static final int DESTROYED = 2;

    /**
     * Tells the view's own callback, if set, and then every added one.
     */
    void dispatch(IVideoViewBase.ViewCallback own, SurfaceHolder holder, int event) {
        if (own != null) {
            dispatch(own, holder, event);
        }
        // Iteration walks a snapshot of the CopyOnWriteArrayList, so a callback that adds or
        // removes callbacks during dispatch raises no ConcurrentModificationException and affects
        // only later events.
        for (IVideoViewBase.IVideoViewCallBack callback : this) {
            dispatch(callback, holder, event);
        }
    }

    private static void dispatch(IVideoViewBase.IVideoViewCallBack callback, SurfaceHolder holder, int event) {
        if (event == CREATED) {
            callback.onSurfaceCreated(holder);
        } else if (event == CHANGED) {
            callback.onSurfaceChanged(holder);
        } else {
            // Any code other than CREATED or CHANGED is treated as destroyed.
            callback.onSurfaceDestory(holder);
        }
    }
}
