/*
 * No-argument callback for progress ticks; it passes no data at all.
 */
package com.tencent.httpproxy.api;

public interface ProgressListener {
    public void onProgressTick();
}
