package com.tencent.httpproxy.api;

import android.content.Context;

import java.util.List;

/**
 * Callback set for proxy events. ProxyInitializer.initWithConfig passes the full config JSON as
 * the serverConfig to onConfigUpdate, with a null localConfig.
 */
public interface ProxyListener {
    boolean isDefaultType();

    void setVip(boolean vip);

    boolean isEnabled();

    void setCookie(String cookie);

    void onInitParams(String openId, String openKey, String platform, String platformKey);

    void pushEvent(int type, int event);

    void onItemsReady(List<UserDataItem> items);

    void onConfigUpdate(String serverConfig, String localConfig, Context context);

    String getCurrentVersion();

    int getCkeyVersion();

    String getVersion();
}
