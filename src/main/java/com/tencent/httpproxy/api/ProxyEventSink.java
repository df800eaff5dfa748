/*
 * Receiver for per-content lifecycle events, each keyed by a content ID string: prepare, pause,
 * resume, seek, buffer, switch, retry, finish and more. It also takes untyped stats and record
 * lists in pairs, plus one raw error string.
 */
package com.tencent.httpproxy.api;

import java.util.List;

public interface ProxyEventSink {
    void onPrepare(String contentID);

    void onCancel(String contentID);

    void onStop(String contentID);

    void onResume(String contentID);

    void onPause(String contentID);

    void onRetry(String contentID);

    void mergeStats(List<Object> cacheItems, List<Object> statItems);

    void appendStats(List<Object> cacheItems, List<Object> statItems);

    void mergeRecords(List<Object> cacheItems, List<Object> recordItems);

    void reportError(String errorParams);

    void onFinish(String contentID);

    void onUpdate(String contentID);

    void onSeek(String contentID);

    void onBuffer(String contentID);

    void onSwitch(String contentID);
}
