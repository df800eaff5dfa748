/*
 * A PriorityQueue of comments ordered by praise count in ascending order, so the head is always
 * the lowest count held.
 */
package com.tencent.qqlive.mediaplayer.bullet.data;

import com.tencent.qqlive.mediaplayer.bullet.controller.Comment;

import java.util.Comparator;
import java.util.PriorityQueue;

/**
 * The most praised comments kept so far: peek() is the least praised of them.
 */
public class TopCommentQueue<T extends Comment> extends PriorityQueue<T> {
    public TopCommentQueue(int capacity) {
        // The Math.max guards against a capacity below 1, which PriorityQueue rejects with
        // IllegalArgumentException; the capacity is only the initial size, so the queue still
        // grows past it.
        super(Math.max(1, capacity), new Comparator<T>() {
            @Override
            public int compare(T a, T b) {
                // An explicit three-way comparison, with the same result as Integer.compare on the
                // two praise counts.
                return a.getPraiseCount() < b.getPraiseCount() ? -1
                        : a.getPraiseCount() == b.getPraiseCount() ? 0 : 1;
            }
        });
    }
}
