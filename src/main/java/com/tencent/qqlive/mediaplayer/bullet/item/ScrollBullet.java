/*
 * Moves items upward in fixed time slots. scheduleAt picks the next slot boundary and a target one
 * height above the current top. update then eases the bounds up over fixedDelay, counts the pass
 * and rests. speedScale and lines are static, shared by every ScrollBullet and
 * DelayedScrollBullet, so the latest scheduleAt or applyConfig sets them for all. Once the pass
 * count reaches alphaBaseLine, alpha fades by a step taken from the config.
 */
package com.tencent.qqlive.mediaplayer.bullet.item;

import android.graphics.Rect;

import com.tencent.qqlive.mediaplayer.bullet.data.BulletSettings;
import com.tencent.qqlive.mediaplayer.bullet.logic.Track;
import com.tencent.qqlive.mediaplayer.bullet.render.BulletRenderer;

/**
 * Type 9 item that rises from the bottom in slots. It never ends by time. It leaves once
 * passedCount exceeds lines + 1.
 */
public class ScrollBullet extends BulletItem {
    private float[] boundsArray;
    protected Rect bounds;
    protected float currentY;
    protected int baseTop;
    protected int alphaBaseLine;
    protected float alphaDelta;
    protected int startAlpha;
    protected float alphaStep;
    protected int fixedDelay;
    protected static float speedScale;
    protected static int lines;
    protected int passedCount;
    protected long lastShownTime;
    protected int slotWidth;

    static {
        speedScale = -1;
        lines = -1;
    }

    public ScrollBullet(Track track) {
        fixedDelay = 200;
        bounds = new Rect();
        boundsArray = new float[4];
        passedCount = 0;
        this.track = track;
        slotWidth = fixedDelay;
    }

    public int getType() {
        return 9;
    }

    public boolean isEndedNow() {
        return false;
    }

    public void update(BulletRenderer renderer, float updateStamp, float lastStamp) {
        // Times before lastShownTime are clamped to 0, so a scheduled item waits at its starting
        // position.
        long delta = Math.max(getTimeline().currentTime - lastShownTime, 0);
        setVisible(true);
        if (delta < fixedDelay) {
            bounds.offsetTo(0, (int) (currentY + speedScale * (fixedDelay - delta)));
        } else {
            // lastShownTime -1 marks the pass as counted, so passedCount grows once per scheduled
            // move.
            if (lastShownTime != -1) {
                ++passedCount;
                lastShownTime = -1;
            }
            bounds.offsetTo(0, (int) currentY);
        }
        if (passedCount >= alphaBaseLine) {
            // alpha receives a fading value here. It drops by alphaStep per pass beyond
            // alphaBaseLine and further with distance from the top.
            alpha = (int) (startAlpha - (passedCount - alphaBaseLine) * alphaStep - alphaStep / height
                    * (currentY - getTop()));
        }
        return;
    }

    /**
     * Example of the slot rounding: with slotWidth 200, currentTime 450 gives (450 + 199) / 200 =
     * 3, that is 600. A time of 400 stays 400.
     */
    public long scheduleAt(float height) {
        // Round the current time up to the next slot boundary
        lastShownTime = ((getTimeline().currentTime + slotWidth - 1) / slotWidth)
                * slotWidth;
        // Because speedScale is static, every item eases with the last scheduled height. Height 50
        // gives 0.25 per time unit, so at delta 100 update puts the top at currentY + 25.
        speedScale = height / fixedDelay;
        // The rest point is one height above the current top.
        currentY = getTop() - height;
        return lastShownTime;
    }

    public void setLastShown(long lastShown) {
        lastShownTime = lastShown;
    }

    public boolean isOutsideWindow(long at) {
        boolean isOutsideWindow;
        // Leaves once more than lines + 1 moves have been counted. Time is not consulted.
        if (passedCount > lines + 1) {
            isOutsideWindow = true;
        } else {
            isOutsideWindow = false;
        }
        return isOutsideWindow;
    }

    /**
     * Returns null until ready. Otherwise it returns the shared boundsArray, copied from bounds.
     */
    public float[] getBounds(BulletRenderer renderer, long at) {
        float[] boundsAt;
        if (!isReady()) {
            boundsAt = null;
        } else {
            boundsArray[0] = bounds.left;
            boundsArray[1] = bounds.top;
            boundsArray[2] = bounds.right;
            boundsArray[3] = bounds.bottom;
            boundsAt = boundsArray;
        }
        return boundsAt;
    }

    public float getLeft() {
        return bounds.left;
    }

    public float getTop() {
        return bounds.top;
    }

    public float getRight() {
        return bounds.right;
    }

    public float getBottom() {
        return bounds.bottom;
    }

    /**
     * Flagging has no effect for this type, and textColor is left unchanged.
     */
    public void setFlagged(boolean flag) {
    }

    public boolean isFlagged() {
        return false;
    }

    /**
     * Rounds up to a slot boundary: with slotWidth 200, 450 becomes 600.
     */
    public void setStartTime(long startTime) {
        this.startTime = ((slotWidth + startTime - 1) / slotWidth)
                * slotWidth;
    }

    public void onAdded(BulletRenderer renderer) {
        // super.onAdded measures first. applyConfig needs height for alphaDelta, and the line
        // count below needs it too.
        super.onAdded(renderer);
        applyConfig(renderer);
        int viewHeight = renderer.getHeight();
        if (lines == -1 && lines == -1) {
            // Example: a 600 view with 50-high items gives 12 lines. This applies only when
            // neither a config nor an earlier item has set lines.
            lines = (int) (viewHeight / height);
        }
        bounds.left = 0;
        // Starts just below the view: top at the view height, bottom one height lower.
        bounds.top = renderer.getHeight();
        bounds.bottom = (int) (renderer.getHeight() + height);
        bounds.right = (int) width;
        baseTop = bounds.top;
        currentY = bounds.top;
        return;
    }

    protected void applyConfig(BulletRenderer renderer) {
        if (config != null) {
            lines = config.mLines != -1 ? config.mLines : BulletSettings.getInstance().getLines();
            int applyLines;
            if (config.mApplyAlpha != -1) {
                applyLines = config.mApplyAlpha;
                // Fading starts after lines - mApplyAlpha passes. Without mApplyAlpha,
                // alphaBaseLine keeps its default 0.
                alphaBaseLine = lines - config.mApplyAlpha;
            } else {
                applyLines = lines;
            }
            if (config.mStartAlpha != -1 && config.mEndAlpha != -1) {
                // Example: start 255 and end 0 over 3 lines gives an alphaStep of 85 per pass.
                alphaStep = (config.mStartAlpha - config.mEndAlpha) / (float) applyLines;
                startAlpha = config.mStartAlpha;
                alphaDelta = alphaStep / height;
            }
        }
    }

    public boolean isAfterFirstShow() {
        boolean isAfterFirstShow;
        if (getTimeline().currentTime - lastShownTime > slotWidth
                || passedCount > 0) {
            isAfterFirstShow = true;
        } else {
            isAfterFirstShow = false;
        }
        return isAfterFirstShow;
    }
}
