/*
 * A process-wide singleton whose clear resets state shared by every engine: the static screen
 * layout and the image loader's bitmaps and requested URLs.
 */
package com.tencent.qqlive.mediaplayer.bullet.logic;

import com.tencent.qqlive.mediaplayer.bullet.dispatch.BulletScheduler;
import com.tencent.qqlive.mediaplayer.bullet.imagecache.ImageLoader;

/**
 * What the engines share: the screen layout and the avatars loaded.
 */
public class DanmakuManager {
    /**
     * The instance is created eagerly when the class loads.
     */
    private static final DanmakuManager sInstance = new DanmakuManager();

    public static DanmakuManager getInstance() {
        return sInstance;
    }

    public void clear() {
        BulletScheduler.State.reset();
        ImageLoader.getInstance().clear();
    }
}
