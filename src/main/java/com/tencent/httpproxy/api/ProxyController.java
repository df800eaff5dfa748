/*
 * Start and stop control plus cache and play-state queries; ProxyFactory.getFacade supplies it.
 */
package com.tencent.httpproxy.api;

public interface ProxyController {
    void start();

    void stop();

    boolean isVideoCached(String vid, String format);

    PlayState getPlayState(String contentID);
}
