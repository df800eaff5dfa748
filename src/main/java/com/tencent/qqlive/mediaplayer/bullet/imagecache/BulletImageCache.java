/*
 * The receiver for loaded avatars. ImageLoader calls cacheImage from its worker thread once a
 * download decodes, so implementations must accept calls off the main thread.
 */
package com.tencent.qqlive.mediaplayer.bullet.imagecache;

import com.tencent.qqlive.mediaplayer.bullet.imagecache.ImageRequests.ImageRequest;

/**
 * Where the image loader hands the images it has loaded.
 */
public interface BulletImageCache {
    void cacheImage(ImageRequest request);

    void removeImage(ImageRequest request);

    void releaseImage(ImageRequest request);
}
