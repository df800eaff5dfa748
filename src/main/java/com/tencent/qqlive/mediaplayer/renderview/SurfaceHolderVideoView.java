package com.tencent.qqlive.mediaplayer.renderview;

/**
 * Marks a video view whose player output goes to a SurfaceHolder (setDisplay).
 */
public interface SurfaceHolderVideoView {
}
