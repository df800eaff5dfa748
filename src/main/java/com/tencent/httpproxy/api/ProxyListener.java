package com.tencent.httpproxy.api;

import android.content.Context;

import java.util.List;

/**
 * Callback set for proxy events. ProxyInitializer.initWithConfig passes the full config JSON as
 * the key to onConfigUpdate, with a null value.
 */
public interface ProxyListener {
    boolean isRunning();

    void setEnabled(boolean enable);

    boolean isEnabled();

    void onUrlChanged(String xml);

    void onInitParams(String pid, String vid, String format, String type);

    void onProgress(int count, int param1);

    void onItemsReady(List<UserDataItem> items);

    void onConfigUpdate(String key, String value, Context context);

    String getHost();

    int getPort();

    String getVersion();
}
