/*
 * Stand-in for the news app (the host that loads this plug-in): its network watcher. The host
 * example or a test reports a change with onNetStatusChanged (type 1 Wi-Fi, as at the start;
 * 2 mobile data), and each listener is told the previous and the new type.
 */
package com.tencent.news.dynamicload.bridge.netStatus;

import java.util.ArrayList;
import java.util.List;

public class NetStatusManager {
    private static final NetStatusManager sInstance = new NetStatusManager();

    private final List<NetStatusListener> mListeners = new ArrayList<NetStatusListener>();
    private int mNetType = 1;
    private int mNetSubtype = 0;

    public static NetStatusManager getInstance() {
        return sInstance;
    }

    public synchronized void setOnNetStatusChangeListener(NetStatusListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public synchronized void removeOnNetStatusChangeListener(NetStatusListener listener) {
        mListeners.remove(listener);
    }

    /** The host reports the network now in use. */
    public void onNetStatusChanged(int netType, int netSubtype) {
        List<NetStatusListener> listeners;
        int preType;
        int preSubtype;
        synchronized (this) {
            preType = mNetType;
            preSubtype = mNetSubtype;
            mNetType = netType;
            mNetSubtype = netSubtype;
            listeners = new ArrayList<NetStatusListener>(mListeners);
        }
        for (NetStatusListener listener : listeners) {
            listener.onStatusChanged(preType, netType, preSubtype, netSubtype);
        }
    }
}
