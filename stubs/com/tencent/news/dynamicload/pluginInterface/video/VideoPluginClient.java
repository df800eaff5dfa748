/*
 * Stand-in for the news app (the host that loads this plug-in): its VideoPluginClient bridge.
 * It answers from plain settings that the host example or a test sets.
 */
package com.tencent.news.dynamicload.pluginInterface.video;

public class VideoPluginClient {

    /** The signed-in user's uin; empty when nobody is signed in. */
    public static String uin = "";

    public static String getUin() {
        return uin;
    }
}
