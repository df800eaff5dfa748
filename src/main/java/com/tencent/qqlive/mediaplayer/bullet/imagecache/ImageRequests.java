/*
 * Holds a fetched image together with its URL, which derives the key the cache stores the image
 * under.
 */
package com.tencent.qqlive.mediaplayer.bullet.imagecache;

import android.graphics.Bitmap;

/**
 * Images the loader has fetched.
 */
public class ImageRequests {

    public static class ImageRequest {
        public final Bitmap bitmap;
        private final String url;

        public ImageRequest(String url, Bitmap bitmap) {
            this.url = url;
            this.bitmap = bitmap;
        }

        /**
         * The cache key of its circle drawable: the url and the circle shape (1).
         */
        public String getKey() {
            // For example, url "u" gives the key "u1", and a null url gives "null1" by Java string
            // concatenation.
            return url + "1";
        }
    }
}
