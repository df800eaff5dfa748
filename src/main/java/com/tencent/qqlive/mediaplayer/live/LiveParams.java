/*
 * Holds per-session playback options: four flags that all start false, plus a map of extra string
 * parameters.
 */
package com.tencent.qqlive.mediaplayer.live;

import java.util.Map;

public class LiveParams {
    /**
     * Because every flag defaults to false, a new instance neither autoplays, mutes, pauses nor
     * loops until a setter changes it.
     */
    private boolean autoPlay = false;
    private boolean muted = false;
    private boolean paused = false;
    private boolean looping = false;

    /**
     * Null until setParams is called; the caller's map is stored by reference, so later changes to
     * it are visible here.
     */
    private Map<String,String> params;

    public boolean getLooping()
    {
        return looping;
    }

    public void setLooping(boolean loop)
    {
        looping = loop;
    }
    
    public boolean getAutoPlay()
    {
        return autoPlay;
    }

    public void setAutoPlay(boolean autoplay)
    {
        autoPlay = autoplay;
    }
    
    public boolean getMuted()
    {
        return muted;
    }

    public void setMuted(boolean val)
    {
        muted = val;
    }
    
    public boolean getPaused()
    {
        return paused;
    }

    public void setPaused(boolean val)
    {
        paused = val;
    }

    public void setParams(Map<String,String> params)
    {
        this.params = params;
    }
}
