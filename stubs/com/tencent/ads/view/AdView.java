/*
 * Stand-in for the ad SDK (com.tencent.ads): the view an ad is shown in. The ad service is not
 * rebuilt, so every request is answered "no ad".
 */
package com.tencent.ads.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps each request it is asked (getRequests) and answers it on the main thread through the
 * listener set then: onFailed with ErrorCode.NO_AD. With no ad there is nothing to attach, touch
 * or open a landing page for.
 */
public class AdView {
    private static final String TAG = "AdView";
    private static final List<AdRequest> sRequests = Collections.synchronizedList(new ArrayList<AdRequest>());

    public enum SkipCause {
        FORCE_SKIP, USER_RETURN
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener listener;
    private AdServiceHandler serviceHandler;
    private boolean miniView;
    private ViewGroup container;
    private Bitmap capture;

    public AdView(Context context) {
    }

    /** The requests asked of every ad view, oldest first. */
    public static List<AdRequest> getRequests() {
        return sRequests;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void setAdServieHandler(AdServiceHandler serviceHandler) {
        this.serviceHandler = serviceHandler;
    }

    public void setMiniView(boolean miniView) {
        this.miniView = miniView;
    }

    public void loadAd(AdRequest request) {
        Log.i(TAG, "loadAd " + request + ", mini view: " + miniView);
        sRequests.add(request);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFailed(new ErrorCode(ErrorCode.NO_AD, "no ad"));
                }
            }
        });
    }

    public void attachTo(ViewGroup container) {
        this.container = container;
    }

    public void setPlayerCapture(Bitmap capture) {
        this.capture = capture;
    }

    public void close() {
        container = null;
        capture = null;
    }

    public void informAdSkipped(SkipCause cause) {
        Log.i(TAG, "ad skipped: " + cause);
    }

    public boolean onTouchEvent(View view, MotionEvent event) {
        return false;
    }

    public boolean hasLandingView() {
        return false;
    }

    public void closeLandingView() {
    }
}
