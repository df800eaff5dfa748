/*
 * Stand-in for the news app (the host that loads this plug-in): it keeps the playing video's
 * progress that the plug-in reports, for the host's other views.
 */
package com.tencent.news.dynamicload.bridge.videoprogress;

public class VideoProgressManager {
    private static final VideoProgressManager sInstance = new VideoProgressManager();

    public volatile long position;
    public volatile long duration;
    public volatile int bufferPercent;

    public static VideoProgressManager getInstance() {
        return sInstance;
    }

    public void updateProcess(long position, long duration, int bufferPercent) {
        this.position = position;
        this.duration = duration;
        this.bufferPercent = bufferPercent;
    }
}
