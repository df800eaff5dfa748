/*
 * A process-wide avatar downloader. Each URL is fetched at most once, on a new daemon thread, and
 * the decoded bitmap is kept in memory. The two sets are only touched under the instance lock. A
 * later call for the same URL returns the bitmap once it has arrived, and clear empties both sets
 * so the URLs can be fetched again.
 */
package com.tencent.qqlive.mediaplayer.bullet.imagecache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.qqlive.mediaplayer.utils.Logger;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Loads the avatars of comments: a plain GET of their URL, once per URL, off the calling thread.
 */
public class ImageLoader {
    private static final String FILENAME = "ImageLoader";
    private static final ImageLoader sInstance = new ImageLoader();
    /**
     * The decoded bitmaps, keyed by URL.
     */
    private final Map<String, Bitmap> mBitmaps = new HashMap<String, Bitmap>();
    /**
     * The URLs whose download has started. A failed URL stays here, so it is not retried until
     * clear.
     */
    private final Set<String> mRequested = new HashSet<String>();

    public static ImageLoader getInstance() {
        return sInstance;
    }

    /**
     * The bitmap of url when it is loaded; otherwise starts loading it (once) and returns null,
     * and the cache gets the image when it arrives.
     */
    public Bitmap loadBitmap(final String url, int flags, final BulletImageCache cache) {
        // The lookup and the add happen under one lock, so two concurrent calls for one URL start
        // only one download.
        synchronized (this) {
            Bitmap bitmap = mBitmaps.get(url);
            // A cached bitmap is returned directly; a URL already requested but not yet loaded
            // returns null without starting a second thread.
            if (bitmap != null || !mRequested.add(url)) {
                return bitmap;
            }
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    // Connecting and reading each give up after 5 seconds.
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    InputStream in = conn.getInputStream();
                    bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    conn.disconnect();
                } catch (Exception e) {
                    // On any failure the bitmap stays null, so nothing is cached and the cache is
                    // not called.
                    Logger.log(FILENAME, 0, 20, "MediaPlayerMgr", "load " + url + " failed: " + e);
                }
                if (bitmap == null) {
                    return;
                }
                // The map is written under the same lock that loadBitmap reads it with.
                synchronized (ImageLoader.this) {
                    mBitmaps.put(url, bitmap);
                }
                // Only the cache passed by the first caller for a URL is told; later callers get
                // the bitmap only when they call again.
                if (cache != null) {
                    cache.cacheImage(new ImageRequests.ImageRequest(url, bitmap));
                }
            }
        }, FILENAME);
        // As a daemon, the download thread does not keep the process alive.
        thread.setDaemon(true);
        thread.start();
        return null;
    }

    /**
     * A download still running when clear is called will store its bitmap after the clear.
     */
    public synchronized void clear() {
        mBitmaps.clear();
        mRequested.clear();
    }
}
