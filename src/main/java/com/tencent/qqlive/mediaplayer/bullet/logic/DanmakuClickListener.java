package com.tencent.qqlive.mediaplayer.bullet.logic;

import com.tencent.qqlive.mediaplayer.bullet.data.BulletHitInfo;

/**
 * Told when a touch lands on a shown comment; beforeClick may refuse the click.
 */
public interface DanmakuClickListener {
    void onClick(BulletHitInfo info);

    boolean beforeClick();
}
