/*
 * An immutable value that DanmakuEngine.handleClick builds from the touch point and the hit item's
 * commentId and tag, then passes to DanmakuClickListener.onClick.
 */
package com.tencent.qqlive.mediaplayer.bullet.data;

/**
 * A click on a shown comment: where, the comment id to praise and the comment's options.
 */
public class BulletHitInfo {
    public final float x;
    public final float y;
    public final long praiseId;
    public final Object payload;

    public BulletHitInfo(float x, float y, long praiseId, Object payload) {
        this.x = x;
        this.y = y;
        this.praiseId = praiseId;
        this.payload = payload;
    }
}
