package com.tencent.qqlive.mediaplayer.renderview;

/**
 * Marks a texture-backed video view whose player output goes to a SurfaceHolder (setDisplay).
 */
public interface SurfaceHolderTextureView {
}
