/*
 * A sized group of bullet items that is handed whole to a visitor.
 */
package com.tencent.qqlive.mediaplayer.bullet.data;

/**
 * A set of items that a visitor walks in time order.
 */
public interface BulletCollection {
    int size();

    void visit(BulletVisitor visitor);
}
