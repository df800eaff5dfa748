/*
 * Read-only view of a content item's current state and duration, both as ints.
 */
package com.tencent.httpproxy.api;

public interface PlayState {
    int getCurrState();

    int getDuration();
}
