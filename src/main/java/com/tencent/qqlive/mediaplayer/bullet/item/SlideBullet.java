/*
 * Type 1 item that moves leftward from the view's right edge at a speed fixed in onAdded: travel
 * distance plus width, over the track duration. update places it from timeline time each frame and
 * takes its top from lastStamp when it first shows. Once its duration has elapsed, update hides it
 * and resets it to the right edge. With no timeline, update only resets x.
 */
package com.tencent.qqlive.mediaplayer.bullet.item;

import com.tencent.qqlive.mediaplayer.bullet.controller.CommentOptions;
import com.tencent.qqlive.mediaplayer.bullet.data.BulletSettings;
import com.tencent.qqlive.mediaplayer.bullet.logic.Track;
import com.tencent.qqlive.mediaplayer.bullet.render.BulletRenderer;

public class SlideBullet extends BulletItem {
    protected int travelWidth;
    protected float speed;
    protected float currentX;
    protected float topY;
    protected float[] boundsCache;

    public SlideBullet(Track track) {
        currentX = 0;
        topY = -1;
        boundsCache = null;
        this.track = track;
    }

    public void onAdded(BulletRenderer renderer) {
        super.onAdded(renderer);
        travelWidth = (int) (BulletSettings.getInstance().getTravelDistance() + width);
        speed = (float) travelWidth / track.duration;
        // Starts at the right edge of the view until update computes a position.
        currentX = renderer.getWidth();
    }

    public void update(BulletRenderer renderer, float updateStamp,
                       float lastStamp) {
        if (timeline != null) {
            if (!isEndedNow()) {
                currentX = computeX(renderer, timeline.currentTime);
                if (!isDisplaying()) {
                    if (tag != null && tag instanceof CommentOptions) {
                        CommentOptions op = (CommentOptions) tag;
                    }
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

    /**
     * x falls linearly with elapsed time. It equals the view width at startTime and goes negative
     * once travel exceeds that width.
     */
    protected float computeX(BulletRenderer renderer, long time) {
        return renderer.getWidth() - (time - startTime) * speed;
    }

    /**
     * Null until ready. Otherwise one cached array is refilled, so callers that keep it see later
     * values.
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
        return 1;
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
