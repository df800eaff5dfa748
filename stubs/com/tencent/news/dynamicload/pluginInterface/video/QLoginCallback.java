/*
 * Stand-in for the news app (the host that loads this plug-in): its contract type for the end of
 * a sign-in that the plug-in asked for.
 */
package com.tencent.news.dynamicload.pluginInterface.video;

public interface QLoginCallback {
    void loginSuccess(String cookie);

    void loginFailed();
}
