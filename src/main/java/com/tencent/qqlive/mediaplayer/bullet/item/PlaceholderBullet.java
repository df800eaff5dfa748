/*
 * Type 0 item filled from a description string by BulletFactory.parse. It never displays, does
 * nothing on update and has no bounds.
 */
package com.tencent.qqlive.mediaplayer.bullet.item;

import com.tencent.qqlive.mediaplayer.bullet.logic.BulletFactory;
import com.tencent.qqlive.mediaplayer.bullet.render.BulletRenderer;

public class PlaceholderBullet extends BulletItem {
    public PlaceholderBullet(String desc) {
        super();
        BulletFactory.parse(this, desc);
    }

    public boolean isDisplaying() {
        return false;
    }

    public int getType() {
        return 0;
    }

    public void update(BulletRenderer renderer, float updateStamp, float lastStamp) {
    }

    /**
     * All edges are 0, so containsPoint is true only at (0, 0).
     */
    public float getLeft() {
        return 0;
    }

    public float getTop() {
        return 0;
    }

    public float getRight() {
        return 0;
    }

    public float getBottom() {
        return 0;
    }

    public float[] getBounds(BulletRenderer renderer, long at) {
        return null;
    }
}
