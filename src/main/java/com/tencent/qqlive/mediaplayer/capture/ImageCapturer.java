/*
 * Captures a still frame from whatever URL plays in a view. setDataSource keeps a static, weakly
 * keyed map from video view to URL. captureImage walks up from the target through its parents to
 * find a URL. A new thread then opens that URL with MediaMetadataRetriever, grabs and optionally
 * scales the frame, and posts the result through ThreadUtils to the callback. setDataSource must
 * have been called for the view or an ancestor before a capture, or captureImage returns at once.
 */
package com.tencent.qqlive.mediaplayer.capture;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.view.View;

import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.utils.ThreadUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Takes a frame of the video playing in a video view: the player tells which URL plays in which
 * view (setDataSource), a capture reads the frame at a time from that URL off the main thread and
 * reports it, scaled to the asked size, on the main thread.
 */
public class ImageCapturer {
    private static final String TAG = "MediaPlayerMgr";
    private static final String FILE = "ImageCapturer.java";
    /** captureImage's answer when the view plays nothing. */
    private static final int ERR_NO_SOURCE = -1;
    /** onCaptureFailed's code when the video has no frame there. */
    private static final int ERR_NO_FRAME = 1;
    /** onCaptureFailed's code when the video could not be read. */
    private static final int ERR_READ = 2;

    /**
     * With weak keys, a view that nothing else references drops out of the map without a
     * setDataSource(view, null) call. Every read and write locks the map itself, because the
     * player and captures may run on different threads.
     */
    private static final Map<View, String> sSources = new WeakHashMap<View, String>();

    public interface CPauseAdCaptureCallback {
        void onCaptureSucceed(int requestId, long time, int width, int height, Bitmap bitmap, int errCode);

        void onCaptureFailed(int requestId, int errCode);
    }

    /**
     * The URL that plays in a video view; null when it plays nothing any more.
     */
    public static void setDataSource(View videoView, String url) {
        synchronized (sSources) {
            if (url == null) {
                sSources.remove(videoView);
            } else {
                sSources.put(videoView, url);
            }
        }
    }

    /**
     * The URL playing in the target or in the video view that holds it.
     */
    private static String findSource(View target) {
        synchronized (sSources) {
            Object view = target;
            // Climbs while the parent is still a View, and the root's non-View parent or null ends
            // the loop. A target outside any registered view therefore yields null. The nearest
            // registered ancestor wins, so a registered target beats its registered container.
            while (view instanceof View) {
                String url = sSources.get(view);
                if (url != null) {
                    return url;
                }
                view = ((View) view).getParent();
            }
        }
        return null;
    }

    /**
     * Captures the frame at timeMs of what plays in target, scaled to width x height (its own size
     * when either is 0 or less). With a searchRange above 0 the nearest key frame will do.
     * Returns requestId, or ERR_NO_SOURCE when nothing plays there (no callback then).
     */
    public int captureImage(final CPauseAdCaptureCallback callback, View target, String vid,
            final int requestId, final long timeMs, final int width, final int height, final int searchRange) {
        final String url = findSource(target);
        // A null callback is treated like a missing source: no thread is started and ERR_NO_SOURCE
        // comes back, since there would be nobody to report to.
        if (url == null || callback == null) {
            Logger.log(FILE, 0, 20, TAG, "captureImage, nothing plays in the view, vid: " + vid);
            return ERR_NO_SOURCE;
        }
        new Thread("ImageCapturer") {
            @Override
            public void run() {
                Bitmap frame = null;
                // err starts as ERR_NO_FRAME, so a read that succeeds but returns a null frame
                // reports 1. Only an exception switches it to ERR_READ.
                int err = ERR_NO_FRAME;
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(url, new HashMap<String, String>());
                    // OPTION_CLOSEST decodes the frame nearest the exact time. OPTION_CLOSEST_SYNC
                    // settles for the nearest sync frame, which needs no decoding up to the time.
                    int option = searchRange > 0 ? MediaMetadataRetriever.OPTION_CLOSEST_SYNC
                            : MediaMetadataRetriever.OPTION_CLOSEST;
                    // getFrameAtTime takes microseconds, hence the factor 1000: a timeMs of 2500
                    // asks for 2,500,000 microseconds.
                    frame = retriever.getFrameAtTime(timeMs * 1000, option);
                    if (frame != null && width > 0 && height > 0) {
                        // Scales only when both sizes are positive. For example, width 320 with
                        // height 0 keeps the decoded size.
                        frame = Bitmap.createScaledBitmap(frame, width, height, true);
                    }
                } catch (Exception e) {
                    Logger.log(FILE, 0, 10, TAG, "captureImage, " + e.toString());
                    err = ERR_READ;
                } finally {
                    try {
                        // release runs after a failure too. Its own exception is only logged, so
                        // the callback below still fires.
                        retriever.release();
                    } catch (Exception e) {
                        Logger.logException(TAG, e);
                    }
                }
                // Copied into finals because the posted Runnable can capture only effectively
                // final locals.
                final Bitmap bitmap = frame;
                final int errCode = err;
                ThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            // The reported width and height are the bitmap's actual ones after any
                            // scaling, and the error code is always 0 on this path.
                            callback.onCaptureSucceed(requestId, timeMs, bitmap.getWidth(), bitmap.getHeight(), bitmap, 0);
                        } else {
                            callback.onCaptureFailed(requestId, errCode);
                        }
                    }
                });
            }
        }.start();
        // The requestId comes straight back so the caller can match it against the callback's
        // requestId; the capture thread may still be running at this point.
        return requestId;
    }
}
