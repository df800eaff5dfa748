/*
 * Declares the contract for starting playback of a live channel, setting a play mode, and
 * registering a listener that is told when a program begins or ends.
 */
package com.tencent.qqlive.mediaplayer.live;

import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;

import java.util.Map;

public interface LiveController {
    interface LiveListener {
        /**
         * Each callback carries an event id together with the program's info.
         */
        public void onProgramStart(int eventid, LiveProgInfo progInfo);
        public void onProgramEnd(int eventid, LiveProgInfo progInfo);
    }
    public int startLive(TVK_UserInfo userinfo, String sChannelID, String sSessionInfo,
            boolean autoplay, boolean isLive, Map<String, String>mapParams);
    public void setListener(LiveListener listener);
    void setPlayMode(int flag); 
}
