/*
 * Stand-in for the news app (the host that loads this plug-in): what the host knows of a video it
 * asks the player to play.
 */
package com.tencent.news.model.pojo;

public class VideoParams {
    public String vid;
    public String cid;
    public String pid;
    /** The player type, e.g. 6002 for live. */
    public int videoType;
    public String title;
    public VideoPublisher publisher;
    public String pvCount;
    public boolean isAdOn = true;

    public String getVid() {
        return vid;
    }

    public String getCid() {
        return cid;
    }

    public String getPid() {
        return pid;
    }

    public int getVideoType() {
        return videoType;
    }

    public String getTitle() {
        return title;
    }

    public VideoPublisher getPublisher() {
        return publisher;
    }

    public String getPvCount() {
        return pvCount;
    }

    public boolean getIsAdOn() {
        return isAdOn;
    }
}
