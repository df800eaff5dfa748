/*
 * Places new items on a screen layout held in static state under the class lock, which every
 * engine in the process shares until reset. CommentFilter calls placeSlide for slide items and
 * enterScroll for scroll items while it lays out a frame. DanmakuEngine clears the layout on a
 * seek, and DanmakuManager clears it for all engines.
 */
package com.tencent.qqlive.mediaplayer.bullet.dispatch;

import com.tencent.qqlive.mediaplayer.bullet.data.BulletSettings;
import com.tencent.qqlive.mediaplayer.bullet.item.BulletItem;
import com.tencent.qqlive.mediaplayer.bullet.item.ScrollBullet;
import com.tencent.qqlive.mediaplayer.bullet.render.BulletRenderer;

import java.util.ArrayList;
import java.util.List;

/**
 * Where a new item goes on screen.
 */
public class BulletScheduler {

    /**
     * The screen's layout, shared by the engine: slide items run in rows, scroll items (types 8
     * and 9) enter at the bottom one at a time and push the shown ones up.
     */
    public static class State {
        /**
         * A scroll item's move (200 ms) and hold (200 ms): the next enters after it, when the
         * shown ones have stopped holding and can move at once.
         */
        private static final long SCROLL_SLOT = 400;
        /** The last item placed in each row. */
        private static final List<BulletItem> rows = new ArrayList<BulletItem>();
        /**
         * The height grows to the tallest item seen plus the margin and never shrinks until reset,
         * so one tall item widens every row after it.
         */
        private static float rowHeight;
        /**
         * The uptime-style clock value before which no new scroll item may enter; 0 after a reset
         * lets the next one in at once.
         */
        private static long nextScroll;

        public static synchronized void reset() {
            rows.clear();
            rowHeight = 0;
            nextScroll = 0;
        }

        /**
         * The top of a row the slide item can run in from now, or -1 when every row is taken.
         */
        public static synchronized float placeSlide(BulletItem item, BulletRenderer renderer, long now) {
            BulletSettings settings = BulletSettings.getInstance();
            // For example, at density 2 the margin is 4 px, so a 40 px item makes the row height
            // 44.
            rowHeight = Math.max(rowHeight, item.height + settings.getMargin());
            // With a 300 px view and 8 px top and bottom padding, (300 - 16) / 44 = 6.45, so there
            // are 6 rows; the max keeps at least one row even when the view has no height yet.
            int count = Math.max(1, (int) ((renderer.getHeight() - settings.getTopPadding()
                    - settings.getBottomPadding()) / rowHeight));
            for (int i = 0; i < count; i++) {
                // Rows are added lazily as nulls up to the current count, and rows past a smaller
                // later count stay in the list unused.
                if (i == rows.size()) {
                    rows.add(null);
                }
                BulletItem last = rows.get(i);
                if (last == null || isClear(last, item, renderer, now)) {
                    // The item becomes the row's last, so the next item aimed at this row is
                    // checked against it.
                    rows.set(i, item);
                    // For example, row 2 with 8 px top padding and 44 px rows starts at 8 + 2 * 44
                    // = 96; a negative result never comes from here, so CommentFilter reads -1 as
                    // not placed.
                    return settings.getTopPadding() + i * rowHeight;
                }
            }
            return -1;
        }

        /**
         * The row's last item is gone, or it is fully on screen and the new one (faster when
         * wider) does not catch it up before it leaves.
         */
        private static boolean isClear(BulletItem last, BulletItem item, BulletRenderer renderer, long now) {
            if (!last.isDisplaying() || last.isEndedAt(now)) {
                return true;
            }
            // While the last item's right edge is still past the renderer's width, it has not
            // fully entered, so the row stays taken.
            if (last.getRight() > renderer.getWidth()) {
                return false;
            }
            // Both items are compared at the moment the last item leaves the screen, its start
            // time plus its duration.
            long end = last.getStartTime() + last.getDuration();
            // Index 2 of the returned bounds is used as the last item's right edge, and index 0
            // below as the new item's left edge.
            float lastRight = last.getBounds(renderer, end)[2];
            return item.getBounds(renderer, end)[0] >= lastRight;
        }

        /**
         * Lets a scroll item in when the one before has had its slot: every shown scroll item
         * moves up by its height and it rises into the bottom row.
         */
        public static synchronized boolean enterScroll(ScrollBullet item, long now, List<BulletItem> shown) {
            // Entry is refused at or before nextScroll, so scroll items enter at least one slot
            // apart.
            if (now <= nextScroll) {
                return false;
            }
            // CommentFilter has not yet added the entering item to shown, so only the items
            // already on screen are pushed up here.
            for (BulletItem other : shown) {
                if (other instanceof ScrollBullet) {
                    ((ScrollBullet) other).scheduleAt(item.height);
                }
            }
            // For example, if scheduleAt returns 10000, the next scroll item may enter only after
            // 10400.
            nextScroll = item.scheduleAt(item.height) + SCROLL_SLOT;
            return true;
        }
    }
}
