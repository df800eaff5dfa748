/*
 * Base state for one on-screen comment item: display fields seeded from BulletSettings, a start
 * time read against a DanmakuItem timeline, and a Track whose duration bounds its life. Subclasses
 * supply the type, the per-frame update and the geometry. This class turns timeline time into
 * ended and window checks, and turns onAdded plus a measured size into readiness. Visibility uses
 * two fields: setVisible(true) sets both visibleState and lifeState, setVisible(false) clears only
 * visibleState, and isDisplaying needs both. Identity is by commentId when one is set, otherwise
 * by content and startTime.
 */
package com.tencent.qqlive.mediaplayer.bullet.item;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.tencent.qqlive.mediaplayer.api.TVK_DanmuConfig;
import com.tencent.qqlive.mediaplayer.bullet.data.BulletSettings;
import com.tencent.qqlive.mediaplayer.bullet.dispatch.BulletOrder;
import com.tencent.qqlive.mediaplayer.bullet.logic.BulletState;
import com.tencent.qqlive.mediaplayer.bullet.logic.DanmakuItem;
import com.tencent.qqlive.mediaplayer.bullet.logic.Track;
import com.tencent.qqlive.mediaplayer.bullet.render.BulletRenderer;

public abstract class BulletItem {
    public int paddingHorizontal;
    public int paddingVertical;
    public boolean fixedPosition;
    public String headUrl;
    public int maxLines;
    public int rowSpace;
    public int colSpace;
    public byte priority;
    public int visibleState;
    final public long creationTime;
    public int bufferFrames;
    public float textSize;
    public long commentId;
    private int phase;
    private boolean flagged;
    protected long startTime;
    public int borderWidth;
    public int textColor;
    public int offsetX;
    public Drawable icon;
    public String[] textLines;
    public TVK_DanmuConfig config;
    public int alpha;
    public Object tag;
    public int borderColor;
    public int layer;
    public boolean clickable;
    public String content;
    public String suffix;
    protected DanmakuItem timeline;
    public Track track;
    public float width;
    public float height;
    public int underlineColor;
    public int shadowColor;
    /**
     * Time still to be consumed by advance in chunks of 100. Anything below 100 stays pending.
     */
    public int pendingSteps;
    private int lifeState;

    public BulletItem() {
        this.creationTime = BulletOrder.next();
        // -1 means no comment id. equals then falls back to content and startTime.
        this.commentId = -1;
        this.lifeState = 0;
        this.fixedPosition = false;
        this.phase = 0;
        this.maxLines = 2;
        this.bufferFrames = 15;
        this.textSize = -1;
        // Alpha, border width and spacing are copied from the BulletSettings singleton once, here.
        // Later settings changes do not reach this item through these fields.
        this.alpha = BulletSettings.getInstance().getAlpha();
        this.borderColor = 0;
        this.flagged = false;
        this.borderWidth = BulletSettings.getInstance().getBorderWidth();
        this.shadowColor = 0;
        this.underlineColor = 0;
        this.rowSpace = BulletSettings.getInstance().getRowSpace();
        this.colSpace = BulletSettings.getInstance().getColSpace();
        this.priority = 0;
        this.offsetX = 0;
        // Width and height start at -1, so isReady stays false until both hold non-negative
        // values.
        this.width = -1;
        this.height = -1;
        this.pendingSteps = 0;
        return;
    }

    /**
     * Moves startTime forward by one step of 100 when at least 100 is pending. Example:
     * pendingSteps 250 returns true twice (250 to 150 to 50, startTime +200), then false with 50
     * left.
     */
    public boolean advance() {
        boolean advanced = false;
        if (pendingSteps - 100 >= 0) {
            pendingSteps -= 100;
            startTime += 100;
            advanced = true;
        }
        return advanced;
    }

    public abstract int getType();

    /**
     * Reads track directly, so a track must be set. With a null track this and the end and window
     * checks throw NullPointerException.
     */
    public long getDuration() {
        return track.duration;
    }

    public void publishTo(BulletRenderer renderer) {
        renderer.draw(this);
    }

    /**
     * Needs phase to equal BulletState.READY, which onAdded sets.
     */
    public boolean isReady() {
        if (this.width < 0 || this.height < 0 || phase != BulletState.READY) {
            return false;
        }
        return true;
    }

    /**
     * Measuring comes before marking READY. Every subclass override shown calls this first, so
     * width and height exist before it derives speeds or bounds from them.
     */
    public void onAdded(BulletRenderer renderer) {
        renderer.measure(this);
        phase = BulletState.READY;
    }

    public boolean isDisplaying() {
        boolean isDisplayState;
        if (visibleState == 1 && lifeState == BulletState.DISPLAYING) {
            isDisplayState = true;
        } else {
            isDisplayState = false;
        }
        return isDisplayState;
    }

    /**
     * With no timeline the item counts as ended.
     */
    public boolean isEndedNow() {
        boolean isEndState;
        if (timeline == null) {
            isEndState = true;
        } else {
            isEndState = isEndedAt(timeline.currentTime);
        }
        return isEndState;
    }

    /**
     * Ended once the elapsed time reaches the track duration. Equality already counts as ended.
     */
    public boolean isEndedAt(long at) {
        return at - startTime >= track.duration;
    }

    /**
     * Returns the window check for the current time. It is true with no timeline, when the time is
     * 4000 or more before startTime, and also once the item has run its full duration.
     */
    public boolean isBeforeStartNow() {
        boolean isBeforeState;
        if (timeline == null) {
            isBeforeState = true;
        } else {
            isBeforeState = isOutsideWindow(timeline.currentTime);
        }
        return isBeforeState;
    }

    /**
     * The window runs from just after 4000 before startTime up to, but not including, startTime
     * plus duration. Example: startTime 10000, duration 5000. At 6000 d is -4000, which is
     * outside; 6001 is inside; 15000 is outside.
     */
    public boolean isOutsideWindow(long at) {
        boolean isOutsideWindow;
        long d = at - startTime;
        if (d <= -4000 || d >= track.duration) {
            isOutsideWindow = true;
        } else {
            isOutsideWindow = false;
        }
        return isOutsideWindow;
    }

    /**
     * Hiding leaves lifeState at DISPLAYING. isDisplaying still turns false because visibleState
     * becomes 0.
     */
    public void setVisible(boolean visible) {
        if (visible) {
            this.lifeState = BulletState.DISPLAYING;
            this.visibleState = 1;
        } else {
            this.visibleState = 0;
        }
    }

    public abstract void update(BulletRenderer renderer, float timeStamp, float lastUpdateTime);

    public abstract float getLeft();

    public abstract float getTop();

    public abstract float getRight();

    public abstract float getBottom();

    public abstract float[] getBounds(BulletRenderer renderer, long time);

    /**
     * Edges are inclusive and come from the subclass's current getLeft, getTop, getRight and
     * getBottom.
     */
    public boolean containsPoint(float x, float y) {
        return getLeft() <= x && x <= getRight() && getTop() <= y && y <= getBottom();
    }

    public DanmakuItem getTimeline() {
        return timeline;
    }

    public void setTimeline(DanmakuItem timeline) {
        this.timeline = timeline;
    }

    public boolean isFlagged() {
        return flagged;
    }

    /**
     * Flagging resets textColor from settings. Unflagging leaves textColor as it is.
     */
    public void setFlagged(boolean flag) {
        if (flag) {
            textColor = BulletSettings.getInstance().getTextColor();
        }
        flagged = flag;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * Agrees with equals. Every id-less item hashes to -1, so such items share one bucket. The
     * cast truncates ids beyond int range.
     */
    @Override
    public int hashCode() {
        return (int) commentId;
    }

    /**
     * Items with ids compare by id. Two id-less items compare by content and startTime, so
     * advance or setStartTime can change their equality. An item with an id never equals one
     * without.
     */
    @Override
    public boolean equals(Object obj) {
        boolean equalMe;
        if (!(obj instanceof BulletItem)) {
            equalMe = false;
        } else {
            BulletItem i = (BulletItem) obj;
            if (commentId == -1 && i.commentId == -1) {
                // TextUtils.equals treats two null contents as equal.
                if (TextUtils.equals(content, i.content) && startTime == i.startTime) {
                    equalMe = true;
                } else {
                    equalMe = false;
                }
            } else if (commentId != i.commentId) {
                equalMe = false;
            } else {
                equalMe = true;
            }
        }
        return equalMe;
    }
}
