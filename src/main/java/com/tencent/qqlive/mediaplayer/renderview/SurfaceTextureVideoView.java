package com.tencent.qqlive.mediaplayer.renderview;

/**
 * Marks a video view whose player output goes to a Surface made on its SurfaceTexture
 * (setSurface).
 */
public interface SurfaceTextureVideoView {
}
