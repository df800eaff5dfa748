/*
 * Hands out a new ImageCapturer on each call. The context is not used, because the capturers'
 * shared state lives in ImageCapturer's static map.
 */
package com.tencent.qqlive.mediaplayer.capture;

import android.content.Context;

/**
 * Makes the frame capturers that the player and the pause ad use.
 */
public class ImageCapturerFactory {
    public static ImageCapturer create(Context context) {
        return new ImageCapturer();
    }
}
