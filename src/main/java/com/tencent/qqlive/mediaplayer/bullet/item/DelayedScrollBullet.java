/*
 * ScrollBullet variant of type 8. It holds each rise for a gap before resting, counts a pass only
 * when that hold ends, and after resting past slowThreshold starts one accelerated move with a
 * fade-out. update steps through the holding, started and accelerating flags, keyed on the time
 * since lastShownTime. scheduleAt is deferred and setLastShown is ignored during a hold.
 * globalSpeed is static, so the first item measured sets it for every instance.
 */
package com.tencent.qqlive.mediaplayer.bullet.item;

import com.tencent.qqlive.mediaplayer.bullet.logic.Track;
import com.tencent.qqlive.mediaplayer.bullet.render.BulletRenderer;

public class DelayedScrollBullet extends ScrollBullet {
    private boolean accelerating;
    private float pausedY;
    protected int slowThreshold;
    private boolean started;
    protected int minGap;
    protected static float globalSpeed;
    private float pendingHeight;
    private boolean holding;

    static {
        globalSpeed = -1;
    }

    public DelayedScrollBullet(Track track) {
        super(track);
        slowThreshold = 5000;
        minGap = 200;
        holding = false;
        pendingHeight = -1;
        accelerating = false;
        started = false;
        this.suffix = "...";
        this.fixedPosition = true;
        // With the defaults this is 200 + 200 = 400: the rise time plus the gap.
        slotWidth = fixedDelay + minGap;
    }

    public int getType() {
        return 8;
    }

    public boolean isEndedNow() {
        return false;
    }

    public void update(BulletRenderer renderer, float updateStamp, float lastStamp) {
        long delta = getTimeline().currentTime - lastShownTime;
        boolean needRestore = true;
        // More than a slot early: hidden, and alpha 0 makes isOutsideWindow true.
        if (delta < -slotWidth) {
            setVisible(false);
            alpha = 0;
        } else {
            delta = Math.max(delta, 0);
            setVisible(true);
            // Rising phase: y moves from currentY + height at delta 0 to currentY at delta
            // fixedDelay. The fade below is applied instead of restoring pausedY.
            if (delta <= fixedDelay) {
                bounds.offsetTo(0, (int) (currentY + speedScale * (fixedDelay - delta)));
                holding = true;
                needRestore = false;
            } else if (delta <= slotWidth) {
                if (holding) {
                    pausedY = currentY;
                }
                started = true;
                if (accelerating) {
                    alpha = 0;
                    return;
                }
            } else if (delta > slotWidth && holding) {
                pausedY = currentY;
                holding = false;
                started = true;
                ++passedCount;
                if (accelerating) {
                    alpha = 0;
                    return;
                }
            } else if (pendingHeight != -1) {
                scheduleAt(pendingHeight);
                pendingHeight = -1;
            } else if (delta > slowThreshold && !accelerating) {
                scheduleAt(globalSpeed * fixedDelay);
                accelerating = true;
                alphaDelta = alpha / height;
                startAlpha = alpha;
            }
            if (needRestore) {
                bounds.offsetTo(0, (int) pausedY);
            } else {
                if (accelerating) {
                    alpha = Math.max((int) (startAlpha - alphaDelta * (pausedY - getTop())), 0);
                } else if (passedCount >= alphaBaseLine) {
                    alpha = Math.max((int) (startAlpha - (passedCount - alphaBaseLine) * alphaStep - alphaDelta * (pausedY - getTop())), 0);
                }
            }
        }
        return;
    }

    /**
     * Ignored while holding, so a running hold keeps its own timing.
     */
    public void setLastShown(long lastShown) {
        if (!holding) {
            super.setLastShown(lastShown);
        }
    }

    public void onAdded(BulletRenderer renderer) {
        super.onAdded(renderer);
        if (globalSpeed == -1) {
            // Example: a first item 60 high gives 60 / 200 = 0.3, so globalSpeed * fixedDelay
            // later asks for a 60-pixel move.
            globalSpeed = height / fixedDelay;
        }
        return;
    }

    public long scheduleAt(float height) {
        long shownAt;
        if (!holding) {
            // alphaDelta is rescaled so the remaining alpha runs out over the new distance.
            if (accelerating) {
                alphaDelta = alpha / height;
            }
            shownAt = super.scheduleAt(height);
        } else {
            // Defer the request until the item stops holding
            pendingHeight = height;
            shownAt = -1;
        }
        return shownAt;
    }

    /**
     * A zero alpha also counts as outside, so hidden or fully faded items leave.
     */
    public boolean isOutsideWindow(long at) {
        return super.isOutsideWindow(at) || alpha == 0;
    }

    /**
     * Same test as the parent, but true only once update has set started, that is after delta has
     * passed fixedDelay.
     */
    public boolean isAfterFirstShow() {
        boolean isAfterFirstShow;
        if (((getTimeline().currentTime - lastShownTime > slotWidth) || (passedCount > 0))
                && started) {
            isAfterFirstShow = true;
        } else {
            isAfterFirstShow = false;
        }
        return isAfterFirstShow;
    }
}
