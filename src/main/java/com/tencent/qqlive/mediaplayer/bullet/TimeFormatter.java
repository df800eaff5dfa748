/*
 * Static helpers for the danmu engine. init stores an application context that backs the display
 * metrics when no context is given. Drawables are loaded from assets and scaled. dp is converted
 * to pixels and seconds are formatted. isImageEnabled depends only on the SDK's AppContext, not on
 * init.
 */
package com.tencent.qqlive.mediaplayer.bullet;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.tencent.qqlive.mediaplayer.config.AppContext;

import java.io.InputStream;
import java.util.Locale;

/**
 * Display helpers of the danmu engine: sizes, times and asset images.
 */
public class TimeFormatter {
    /**
     * Null until init runs; getDisplayMetrics then falls back to the system resources.
     */
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        // Tries the given context first, then the one from init, then Resources.getSystem(). The
        // system fallback has no app configuration behind it.
        Context c = context != null ? context : sContext;
        return c != null ? c.getResources().getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
    }

    /**
     * The image of an asset scaled by scale, or null when the asset can't be read.
     */
    public static Drawable loadDrawable(String asset, Context context, float scale) {
        try {
            // Any failure, including a null context or a missing asset, lands in the catch and
            // returns null.
            InputStream in = context.getAssets().open(asset);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            if (bitmap == null) {
                return null;
            }
            // Each side is floored and kept at least 1 px. A 5×3 image at scale 0.1 becomes 1×1,
            // and a 100×40 image at 1.5 becomes 150×60.
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                    Math.max(1, (int) (bitmap.getHeight() * scale)), true);
            return new BitmapDrawable(context.getResources(), bitmap);
        } catch (Exception e) {
            return null;
        }
    }

    public static int dpToPx(Context context, int dp) {
        // The 0.5 rounds positive results half up. Example: 3 dp at density 1.5 gives 4.5 + 0.5 =
        // 5 px; 10 dp at density 2.0 gives 20 px.
        return (int) (dp * getDisplayMetrics(context).density + 0.5f);
    }

    /**
     * Avatars are drawn when the SDK has a context to make their drawables with.
     */
    public static boolean isImageEnabled() {
        return AppContext.getContext() != null;
    }

    /**
     * "mm:ss" of a time in seconds.
     */
    public static String format(long sec) {
        // Minutes are not wrapped into hours. Example: 125 gives "02:05" and 3725 gives "62:05".
        return String.format(Locale.US, "%02d:%02d", sec / 60, sec % 60);
    }
}
