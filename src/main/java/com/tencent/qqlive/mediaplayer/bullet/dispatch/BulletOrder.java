/*
 * Static ordering for bullet items, plus a global sequence counter. compare sorts by start time
 * ascending, then by priority descending, then by creationTime ascending.
 */
package com.tencent.qqlive.mediaplayer.bullet.dispatch;

import com.tencent.qqlive.mediaplayer.bullet.item.BulletItem;

import java.util.concurrent.atomic.AtomicLong;

/**
 * The order of items in a list: by start time, then the higher priority first, then
 * the older item. Equal items (the same comment) compare 0, so a list keeps one of them.
 */
public class BulletOrder {
    /**
     * This counter is shared by every caller in the process and starts at 0, so the first next()
     * returns 1.
     */
    private static final AtomicLong sCounter = new AtomicLong();

    public static long next() {
        return sCounter.incrementAndGet();
    }

    public static int compare(BulletItem a, BulletItem b) {
        // Identity by equals is checked first, so one item always compares 0 with itself before
        // any field is read.
        if (a.equals(b)) {
            return 0;
        }
        if (a.getStartTime() != b.getStartTime()) {
            return a.getStartTime() < b.getStartTime() ? -1 : 1;
        }
        if (a.priority != b.priority) {
            // A higher priority sorts earlier: priority 5 against 2 gives -1, so the 5 comes
            // first.
            return a.priority > b.priority ? -1 : 1;
        }
        return a.creationTime < b.creationTime ? -1 : a.creationTime == b.creationTime ? 0 : 1;
    }
}
