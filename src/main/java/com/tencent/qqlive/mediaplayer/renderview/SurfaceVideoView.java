package com.tencent.qqlive.mediaplayer.renderview;

/**
 * Marks a video view whose player output goes to a Surface (setSurface).
 */
public interface SurfaceVideoView {
}
