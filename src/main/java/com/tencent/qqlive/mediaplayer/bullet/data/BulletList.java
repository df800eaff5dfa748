/*
 * Keeps bullets in a TreeSet ordered by one of three comparators, with its own count beside it,
 * guarded by a single ReentrantLock that serves for both reads and writes. subRange hands out a
 * live subSet view bounded by two placeholder sentinels and caches it; that view is another
 * BulletList sharing the parent's lock. visit walks the set in order and lets a BulletVisitor
 * remove bullets or stop early.
 */
package com.tencent.qqlive.mediaplayer.bullet.data;

import com.tencent.qqlive.mediaplayer.bullet.dispatch.BulletOrder;
import com.tencent.qqlive.mediaplayer.bullet.item.BulletItem;
import com.tencent.qqlive.mediaplayer.bullet.item.PlaceholderBullet;

import java.util.Comparator;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class BulletList implements BulletCollection {

    private final Lock readLock;
    private final Lock writeLock;

    public SortedSet<BulletItem> bullets;

    private int count = 0;

    private BulletList subList;

    private BulletItem startSentinel;

    private BulletItem endSentinel;

    /**
     * sortType 0 orders by BulletOrder, 1 by top ascending and 2 by top descending; any other
     * value leaves the comparator null, so the TreeSet falls back to the items' natural ordering.
     */
    public BulletList(int sortType) {

        Comparator<BulletItem> comparator = null;
        if (sortType == 0) {
            comparator = new DefaultComparator();
        }
        else if (sortType == 1) {
            comparator = new AscendingComparator();
        }
        else if (sortType == 2) {
            comparator = new DescendingComparator();
        }
        bullets = new TreeSet<BulletItem>(comparator);
        count = 0;
        readLock = new ReentrantLock();
        // Both fields hold one lock, so readers exclude each other as well as writers.
        writeLock = readLock;

        initSentinels();
    }

    /**
     * Used only for views: the count is taken from the view's size at creation, and the lock is
     * shared with the parent.
     */
    private BulletList(Lock readLock, Lock writeLock, SortedSet<BulletItem> bullets) {
        this.readLock = readLock;
        this.writeLock = writeLock;
        this.bullets = bullets;
        this.count = bullets != null ? bullets.size() : 0;

        initSentinels();
    }

    public BulletList() {
        this(0);
    }

    public Lock getWriteLock() {
        return writeLock;
    }

    public void add(BulletItem bullet) {
        if (bullets != null) {
            writeLock.lock();
            try {
                // A TreeSet rejects an item the comparator ranks equal to one already held, so
                // count only grows when add returns true.
                if (bullets.add(bullet)) {
                    count++;
                }
            } finally {
                writeLock.unlock();
            }
        }
    }

    /**
     * Walks the whole set rather than a head range, since with sortType 1 or 2 start time is not
     * the primary order.
     */
    public void removeBefore(long startTime) {
        writeLock.lock();
        try {
            Iterator<BulletItem> iterator = bullets.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().getStartTime() < startTime) {
                    iterator.remove();
                    count--;
                }
            }

        } finally {
            writeLock.unlock();
        }
    }

    public BulletCollection subRange(long fromTime, long toTime) {
        readLock.lock();
        try {
            if (bullets != null && bullets.size() != 0) {
                // An empty or reversed range, e.g. from 5000 to 5000, gives null.
                if (toTime - fromTime <= 0) {
                    return null;
                }
                long offset = fromTime - startSentinel.getStartTime();
                // Both sentinels stay at -1 until the first view is built, so the cache is used
                // only after that. A request inside the last window reuses it: after
                // subRange(1000, 5000) set the bounds to 998 and 5004, subRange(2000, 4000)
                // returns that same, wider view.
                if (!isSentinel(startSentinel) && !isSentinel(endSentinel) && offset >= 0
                        && toTime <= endSentinel.getStartTime()) {
                    return subList;
                }
                // The same two sentinel objects are moved and reused as the bounds of each new
                // view, with their priorities set alongside the times.
                long wedge = 2;
                startSentinel.setStartTime(fromTime - wedge);
                startSentinel.priority = 0x7f;
                endSentinel.setStartTime(toTime + wedge * 2);
                endSentinel.priority = 0;

                subList = new BulletList(readLock, writeLock, bullets.subSet(startSentinel, endSentinel));
                return subList;
            }
        } finally {
            readLock.unlock();
        }
        return null;
    }

    @Override
    public int size() {
        readLock.lock();
        try {
            return count;
        } finally {
            readLock.unlock();
        }
    }

    public void clear() {
        writeLock.lock();
        try {
            if (bullets != null) {
                bullets.clear();
                count = 0;
            }
            // The view is backed by bullets and is already empty here; this resets its own count.
            if (subList != null) {
                subList.clear();
            }
        } finally {
            writeLock.unlock();
        }
    }

    @Override
    public void visit(BulletVisitor visitor) {

        readLock.lock();
        try {
            // finish runs whenever the visitor accepts the size, even for an empty set; a null
            // visitor or a rejected size skips the visit entirely.
            if (visitor != null && bullets != null && visitor.accepts(bullets.size())) {
                if (!bullets.isEmpty()) {
                    int i = 0;

                    for (Iterator<BulletItem> it = bullets.iterator(); it.hasNext(); i++) {
                        BulletItem bullet = it.next();
                        int code = visitor.filter(i, bullet);

                        // bit 0 removes the bullet, bit 1 stops the visit
                        if (Integer.lowestOneBit(code) == 1) {
                            // Removing through the iterator keeps the walk valid; i still
                            // advances, so the index counts bullets seen, removed ones included.
                            it.remove();
                            count--;
                        }
                        // For example, code 2 keeps this bullet and stops, while 3 removes it and
                        // then stops.
                        if ((Integer.lowestOneBit(code >> 1) == 1))
                            break;
                    }
                }
                visitor.finish();
            }
        } finally {
            readLock.unlock();
        }

    }

    private class DefaultComparator implements Comparator<BulletItem> {

        public int compare(BulletItem o1, BulletItem o2) {
            return compareBullets(o1, o2);
        }

        public int compareBullets(BulletItem o1, BulletItem o2) {

            return BulletOrder.compare(o1, o2);
        }
    }

    /**
     * Orders by top, lowest first, and breaks ties with BulletOrder so bullets at the same top are
     * not treated as duplicates and dropped.
     */
    private class AscendingComparator implements Comparator<BulletItem> {

        public int compare(BulletItem o1, BulletItem o2) {
            return compareBullets(o1, o2);
        }

        public int compareBullets(BulletItem o1, BulletItem o2) {
            // For compatibility with equals()
            int result = Float.compare(o1.getTop(), o2.getTop());
            if (result == 0) {
                result = BulletOrder.compare(o1, o2);
            }
            return result;
        }
    }

    /**
     * Same as the ascending order with top reversed, highest first.
     */
    private class DescendingComparator implements Comparator<BulletItem> {

        public int compare(BulletItem o1, BulletItem o2) {
            return compareBullets(o1, o2);
        }

        public int compareBullets(BulletItem o1, BulletItem o2) {
            // For compatibility with equals()
            int result = Float.compare(o2.getTop(), o1.getTop());
            if (result == 0) {
                result = BulletOrder.compare(o1, o2);
            }
            return result;
        }
    }

    /**
     * A start time of -1 marks a sentinel as not yet placed; isSentinel relies on it.
     */
    private void initSentinels() {
        startSentinel = newSentinel("start");
        endSentinel = newSentinel("end");
        startSentinel.setStartTime(-1);
        endSentinel.setStartTime(-1);
    }

    private boolean isSentinel(BulletItem item) {
        return item.getStartTime() == -1;
    }

    private BulletItem newSentinel(String content) {
        return new PlaceholderBullet(content);
    }
}
