/*
 * Keeps the engine fetched once at construction and forwards user data and cookies to it. setVip
 * turns a flag into a one-item user-data list and hands it to onItemsReady. Version, config and
 * availability queries skip the engine and call static FacadeFactory methods.
 */
package com.tencent.httpproxy;

import android.content.Context;

import com.tencent.httpproxy.api.ProxyListener;
import com.tencent.httpproxy.api.UserDataItem;
import com.tencent.httpproxy.facade.ProxyInitializer;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps ProxyListener callbacks onto the shared ProxyEngine from FacadeFactory.
 * ProxyInitializer.initDownload runs first if it has not run yet.
 */
public class ComponentManager implements ProxyListener {

    private final String logTag = "ComponentManager";

    private ProxyEngine facade = null;

    private boolean initialized = false;

    public ComponentManager() {

        if (!ProxyInitializer.isInitialized()) {
            ProxyInitializer.initDownload();
        }
        // The reference is stored once and reused later. Only pushEvent type 102 and onInitParams
        // ask FacadeFactory.getInstance again.
        facade = FacadeFactory.getInstance();
    }

    @Override
    public void onItemsReady(List<UserDataItem> userData) {
        facade.setUserData(userData);
    }

    @Override
    public void setVip(boolean vip) {

        String value = "0";
        if (vip) {
            value = "1";
        }
        // The flag is sent as a single user-data item "qq_is_vip" set to "1" or "0", the same way
        // as any other user data.
        UserDataItem item = new UserDataItem(1, "qq_is_vip", value);

        ArrayList<UserDataItem> items = new ArrayList<UserDataItem>();
        items.add(item);

        onItemsReady(items);

    }

    @Override
    public void setCookie(String cookie) {
        facade.setCookie(cookie);
    }

    @Override
    public boolean isEnabled() {
        return FacadeFactory.isP2pAvailable();
    }

    @Override
    public synchronized void onConfigUpdate(String serverConfig, String localConfig, Context context) {
        FacadeFactory.applyServerConfig(serverConfig, localConfig, context);
    }

    @Override
    public synchronized String getVersion() {
        return FacadeFactory.getP2pVersion();
    }

    @Override
    public int getCkeyVersion() {
        return FacadeFactory.getCkeyVersion();
    }

    @Override
    public synchronized String getCurrentVersion() {
        return FacadeFactory.getCurrentVersion();
    }

    @Override
    public synchronized boolean isDefaultType() {
        return FacadeFactory.isDefaultType();
    }

    @Override
    public void pushEvent(int type, int event) {
        // Types 5 and 102 both reach the FacadeFactory instance: 5 through the stored reference,
        // 102 through a fresh fetch. Type 101 goes to the engine of the current download type, if
        // there is one, and any other type is dropped.
        switch (type) {
        case 5:
            facade.pushEvent(event);
            break;
        case 101:
            ProxyEngine df = FacadeFactory.getEngine(FacadeFactory.getDownloadType());
            if (null != df) {
                df.pushEvent(event);
            }
            break;
        case 102:
            FacadeFactory.getInstance().pushEvent(event);
            break;
        default:
            break;
        }

    }

    @Override
    public void onInitParams(String openId, String openKey, String platform, String platformKey) {
        FacadeFactory.getInstance().setOpenApi(openId, openKey, platform, platformKey);
    }
}
