package com.tencent.qqlive.mediaplayer.live;

/**
 * One program of a live channel, as LiveController's listener is told of it.
 */
public class LiveProgInfo {
}
