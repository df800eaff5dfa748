/*
 * The per-frame layout and the draw list of one engine. layout drains the thread-safe buffer into
 * the list, drops shown items that have ended, moves the rest, and visits the list's time window
 * so filter can place newly due items. draw, hit and clear read the same danmakuList under the
 * object lock, so the main thread's clicks never see it half changed. Placement goes through the
 * shared BulletScheduler.State.
 */
package com.tencent.qqlive.mediaplayer.bullet.logic;

import com.tencent.qqlive.mediaplayer.bullet.data.BulletCollection;
import com.tencent.qqlive.mediaplayer.bullet.data.BulletList;
import com.tencent.qqlive.mediaplayer.bullet.data.BulletSettings;
import com.tencent.qqlive.mediaplayer.bullet.data.BulletVisitor;
import com.tencent.qqlive.mediaplayer.bullet.dispatch.BulletScheduler;
import com.tencent.qqlive.mediaplayer.bullet.item.BulletItem;
import com.tencent.qqlive.mediaplayer.bullet.item.ScrollBullet;
import com.tencent.qqlive.mediaplayer.bullet.render.BulletRenderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The engine's draw task: picks from the list the items whose time has come, places them, moves
 * the shown ones each frame and draws them. Runs on the engine's thread; clicks come from the
 * main thread.
 */
public class CommentFilter implements BulletVisitor {
    /** An item may start this late (ms); later ones spend their postpone budget to start now. */
    private static final long STEP = 100;

    /** Items added on this device, measured and put in the list on the next frame. */
    public final List<BulletItem> buffer = Collections.synchronizedList(new ArrayList<BulletItem>());
    /** The items on screen. */
    public final List<BulletItem> danmakuList = new ArrayList<BulletItem>();

    private BulletRenderer renderer;
    private DanmakuItem timer;
    /**
     * This is a snapshot of the clock taken once per layout, so every item in a frame is judged at
     * the same time.
     */
    private long now;

    /**
     * A local item waits for a free row up to its display time unless it has its own budget.
     */
    public void add(BulletItem item) {
        if (item.pendingSteps <= 0) {
            // Without its own budget, a local item gets one equal to its duration.
            item.pendingSteps = (int) item.getDuration();
        }
        buffer.add(item);
    }

    public synchronized void layout(BulletRenderer renderer, BulletList list, DanmakuItem timer) {
        this.renderer = renderer;
        this.timer = timer;
        now = timer.currentTime;
        // The buffer is locked while it is drained, because add may run on another thread and
        // iterating a synchronized list needs its lock held.
        synchronized (buffer) {
            for (BulletItem item : buffer) {
                // Items are measured before they go into the list, so the list sees their size.
                item.onAdded(renderer);
                list.add(item);
            }
            buffer.clear();
        }
        Iterator<BulletItem> it = danmakuList.iterator();
        while (it.hasNext()) {
            BulletItem item = it.next();
            if (item.isEndedNow() || item.isOutsideWindow(now)) {
                item.setVisible(false);
                it.remove();
            }
        }
        // the shown items move first, so the new ones are placed among them as they are now
        for (BulletItem item : danmakuList) {
            item.update(renderer, now, item.getTop());
        }
        long duration = BulletSettings.getInstance().getDuration() * 1000L;
        // For example, at now 60000 with 6000 ms the window spans 54000 to 60001, reaching past
        // now so that items starting at now are included.
        BulletCollection window = list.subRange(now - duration, now + 1);
        if (window != null) {
            window.visit(this);
        }
    }

    @Override
    public boolean accepts(int size) {
        return true;
    }

    @Override
    public int filter(int index, BulletItem item) {
        // Items not yet due, or already shown, are skipped; filter always returns 0.
        if (now < item.getStartTime() || danmakuList.contains(item)) {
            return 0;
        }
        item.setTimeline(timer);
        if (item.isOutsideWindow(now)) {
            return 0;
        }
        // Each advance must move the start time toward now or return false, because the loop ends
        // only on one of these.
        while (now - item.getStartTime() > STEP) {
            if (!item.advance()) {
                return 0;
            }
        }
        // The item is measured again with the current renderer, since the view may have been
        // resized since it was buffered.
        item.onAdded(renderer);
        float y = 0;
        boolean placed;
        if (item instanceof ScrollBullet) {
            placed = BulletScheduler.State.enterScroll((ScrollBullet) item, now, danmakuList);
        } else {
            y = BulletScheduler.State.placeSlide(item, renderer, now);
            placed = y >= 0;
        }
        if (!placed) {
            // An item that found no room spends one step of its budget and is tried again on the
            // next frame.
            item.advance();
            return 0;
        }
        // A scroll item is updated at y 0, because its rise is set by enterScroll rather than by a
        // row.
        item.update(renderer, now, y);
        danmakuList.add(item);
        return 0;
    }

    @Override
    public void finish() {
    }

    public synchronized void draw(BulletRenderer renderer) {
        for (BulletItem item : danmakuList) {
            if (item.isDisplaying()) {
                item.publishTo(renderer);
            }
        }
    }

    /**
     * The first shown item at x, y that may be clicked, or null.
     */
    public synchronized BulletItem hit(float x, float y) {
        for (BulletItem item : danmakuList) {
            if (item.isDisplaying() && item.clickable && item.containsPoint(x, y)) {
                return item;
            }
        }
        return null;
    }

    public synchronized void clear() {
        for (BulletItem item : danmakuList) {
            item.setVisible(false);
        }
        danmakuList.clear();
        buffer.clear();
    }
}
