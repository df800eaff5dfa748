package com.tencent.httpproxy.api;

/**
 * Starts and stops the proxy and looks up the play state for each content.
 */
public interface ProxyController {
    void start();

    void stop();

    boolean isVideoCached(String key, String param);

    PlayState getPlayState(String contentID);
}
