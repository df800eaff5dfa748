/*
 * Declares what a player core offers its manager: point it at a display or video view, open a URL
 * with request headers, a start position and an end to skip, then start, pause, stop and seek it.
 * The remaining methods read back playback and stream figures such as duration, position, size,
 * bitrate, download speed and buffer, or set tracks, subtitles, mute, loop, audio enhancement and
 * the watchdog duration. The methods that change playback may throw, so callers handle a failure
 * on each call.
 */
package com.tencent.qqlive.mediaplayer.player;

import android.view.SurfaceHolder;

import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

/**
 * A player core: it opens a URL into a video view and reports to the Handler it was made with.
 */
public interface IPlayerBase {

    /**
     * Its ordinal travels as arg2 of error messages.
     */
    enum PlayerState {
        /**
         * Receivers decode arg2 by ordinal, so inserting or reordering constants shifts the
         * meaning of every state after the change.
         */
        IDLE, INITIALIZED, PREPARING, PREPARED, STARTED, PAUSED, STARTED_SEEKING, PAUSED_SEEKING, STOPPED
    }

    void setDisplay(SurfaceHolder surface);

    void openPlayerByUrl(String url, String[] headers, int mediaType, int playerFlags, long startPosition,
            long skipEndMillis, boolean skipFlag) throws Exception;

    void updateVideoView(IVideoViewBase videoView);

    void start() throws Exception;

    void pause() throws Exception;

    void stop() throws Exception;

    /**
     * seekMode 2: msec is a position in ms; 4: a percentage of the duration.
     */
    void seekTo(int msec, int seekMode) throws Exception;

    long getDuration();

    long getCurrentPosition();

    int getVideoWidth();

    int getVideoHeight();

    boolean isPlaying();

    boolean isPaused();

    void setAudioEnhanceParams(int min, int max, int algMode, int augLevel, int optSleep, int optLevel);

    String getIpAddrFromDNS();

    long getDownloadedSize();

    int getDownloadSpeed();

    String getStreamInfo();

    int getPlayingSliceIndex();

    int getBufferPercent();

    int getPlayerType();

    int getVideoBitrate();

    int getVideoFrameRate();

    int getAudioChannels();

    int getAudioSampleRate();

    void setExtraParameters(int key, String value);

    boolean selectAudioTrack(int index);

    boolean setPlayerParameter(String key, String value, int length);

    void setLoopback(boolean loop);

    boolean isOutputMute();

    boolean setOutputMute(boolean isMute);

    String[] getAudioTrackNames();

    String[] getSubtitleNames();

    boolean selectSubtitle(int index);

    void setCheckBufferEnabled(boolean enable);

    void setDurationForWatchDog(long msec);
}
