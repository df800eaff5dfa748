/*
 * Stand-in for the news app (the host that loads this plug-in): its contract type, told when the
 * network changes (type 2: mobile data).
 */
package com.tencent.news.dynamicload.bridge.netStatus;

public interface NetStatusListener {
    void onStatusChanged(int preNetType, int netType, int preNetSubtype, int netSubtype);
}
