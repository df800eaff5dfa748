package com.tencent.qqlive.mediaplayer.bullet.data;

import com.tencent.qqlive.mediaplayer.bullet.item.BulletItem;

/**
 * BulletCollection accepts {@code BulletVisitor}s and visits elements for processing.
 */
public interface BulletVisitor {

    /** predicate on collection size */
    boolean accepts(int size);

    /** 
    * @param indedex
    *            this is the index no less than 0 and no larger than {@code Integer.MAX_VALUE}
    * @param bullet
    *            a {@link com.tencent.qqlive.mediaplayer.bullet.item.BulletItem BulletItem} present in the collection
    * @return bit 0 set removes the bullet, bit 1 set stops the visit
    */
    int filter(int indedex, BulletItem bullet);

    /**
     * Called once after iteration ends, and only when accepts returned true for the collection
     * size.
     */
    void finish();
}
