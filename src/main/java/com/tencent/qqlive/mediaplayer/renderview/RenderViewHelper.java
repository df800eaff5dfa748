/*
 * Keeps one view's video size, stretch mode and zoom, which the owning view sets, and turns the
 * parent's measure specs into a size; the static drawFrame paints a frame for RenderTextureView.
 */
package com.tencent.qqlive.mediaplayer.renderview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

/**
 * What the render views share: the size a view takes for its video, and drawing a decoded frame.
 * xyAxis 0 keeps the video's aspect ratio inside the space the parent offers, 1 stretches the
 * video over all of it; the scale from setScaleParam then zooms the result.
 */
public class RenderViewHelper {
    int videoWidth = 0;
    int videoHeight = 0;
    int xyAxis = 0;
    float scale = 1.0f;

    /**
     * Returns {width, height} for the parent's measure specs.
     */
    int[] measure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.getDefaultSize(videoWidth, widthMeasureSpec);
        int height = View.getDefaultSize(videoHeight, heightMeasureSpec);
        // Any xyAxis other than 1 fits the ratio, and only once both video sides are known.
        // Example: 1920x1080 into an exact 1000x1000 gives 1920*1000 > 1000*1080, so height
        // becomes 1000*1080/1920 = 562; the long math keeps the products from overflowing int.
        if (xyAxis != 1 && videoWidth > 0 && videoHeight > 0) {
            if ((long) videoWidth * height > (long) width * videoHeight) {
                height = (int) ((long) width * videoHeight / videoWidth);
            } else {
                width = (int) ((long) height * videoWidth / videoHeight);
            }
        }
        // A scale of 1.5 turns 1000x562 into 1500x843, and a scale of 0 or less leaves the fitted
        // size as it is.
        if (scale > 0) {
            width = (int) (width * scale);
            height = (int) (height * scale);
        }
        return new int[] {width, height};
    }

    /**
     * Draws the luma plane of a YUV frame, turned by degree, over the whole canvas.
     */
    public static void drawFrame(Canvas canvas, byte[] imgy, int width, int height, int degree) {
        if (canvas == null || imgy == null || width <= 0 || height <= 0 || imgy.length < width * height) {
            return;
        }
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            // Each unsigned luma byte is copied into red, green and blue at full alpha, so 0x80
            // becomes the grey 0xFF808080.
            int y = imgy[i] & 0xFF;
            pixels[i] = 0xFF000000 | (y << 16) | (y << 8) | y;
        }
        Bitmap frame = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        // Clears to black and rotates about the centre, so the stretched bitmap is drawn turned;
        // the bitmap is made for each frame and recycled at once.
        canvas.drawColor(0xFF000000);
        canvas.rotate(degree, canvas.getWidth() / 2f, canvas.getHeight() / 2f);
        canvas.drawBitmap(frame, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
        frame.recycle();
    }
}
