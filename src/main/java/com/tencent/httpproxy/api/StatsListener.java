/*
 * Callback that receives two untyped stats lists in one call.
 */
package com.tencent.httpproxy.api;

import java.util.List;

public interface StatsListener {
    public void onStats(List<Object> stats1, List<Object> stats2);
}
