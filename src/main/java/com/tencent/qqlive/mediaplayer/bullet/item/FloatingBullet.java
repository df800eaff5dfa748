/*
 * Type 10 item that slides leftward at a constant speed from the view's right edge. Its x comes
 * only from timeline time and startTime. onAdded fixes the speed as (travel distance + width) /
 * duration. update recomputes x each frame and hides the item once its duration has elapsed.
 */
package com.tencent.qqlive.mediaplayer.bullet.item;

import com.tencent.qqlive.mediaplayer.bullet.data.BulletSettings;
import com.tencent.qqlive.mediaplayer.bullet.logic.Track;
import com.tencent.qqlive.mediaplayer.bullet.render.BulletRenderer;

public class FloatingBullet extends BulletItem {
    protected int travelWidth;
    protected float speed;
    protected float currentX;
    protected float topY;
    protected float[] boundsCache;

    public FloatingBullet(Track track) {
        currentX = 0;
        topY = -1;
        boundsCache = null;
        this.track = track;
    }

    public void onAdded(BulletRenderer renderer) {
        super.onAdded(renderer);
        travelWidth = (int) (BulletSettings.getInstance().getTravelDistance() + width);
        // Example: travel distance 1000, width 200, duration 8000 gives 1200 / 8000 = 0.15 per
        // time unit. On a 1000-wide view, 4000 after startTime, x is 1000 - 600 = 400.
        speed = (float) travelWidth / track.duration;
        currentX = renderer.getWidth();
    }

    public void update(BulletRenderer renderer, float updateStamp,
                       float lastStamp) {
        if (timeline != null) {
            if (!isEndedNow()) {
                currentX = computeX(renderer, timeline.currentTime);
                if (!isDisplaying()) {
                    // The top comes from the lastStamp argument. It is taken only on the frame the
                    // item becomes displayed and kept afterwards.
                    topY = lastStamp;
                    setVisible(true);
                }
            } else {
                setVisible(false);
                currentX = renderer.getWidth();
            }
        } else {
            currentX = renderer.getWidth();
        }
    }

    protected float computeX(BulletRenderer renderer, long time) {
        return renderer.getWidth() - (time - startTime) * speed;
    }

    /**
     * Returns null until ready. Otherwise it fills and returns one reused array, so a later call
     * overwrites values a caller kept.
     */
    public float[] getBounds(BulletRenderer renderer, long at) {
        float[] boundsAt;
        if (!isReady()) {
            boundsAt = null;
        } else {
            float currentX = computeX(renderer, at);
            if (boundsCache == null) {
                boundsCache = new float[4];
            }
            boundsCache[0] = currentX;
            boundsCache[1] = topY;
            boundsCache[2] = currentX + width;
            boundsCache[3] = topY + height;
            boundsAt = boundsCache;
        }
        return boundsAt;
    }

    public int getType() {
        return 10;
    }

    public float getLeft() {
        return currentX;
    }

    public float getTop() {
        return topY;
    }

    public float getRight() {
        return currentX + width;
    }

    public float getBottom() {
        return topY + height;
    }
}
