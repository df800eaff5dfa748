/*
 * Stand-in for the news app (the host that loads this plug-in): the publisher of a video.
 */
package com.tencent.news.model.pojo;

public class VideoPublisher {
    /** The URL of the publisher's head icon. */
    public String icon;
}
