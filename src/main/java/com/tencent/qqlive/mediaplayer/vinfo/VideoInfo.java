/*
 * Nests the logo and format record types inside the video-info result type.
 */
package com.tencent.qqlive.mediaplayer.vinfo;

/**
 * A video-info result, with its logo and its formats (IGetvinfoResult).
 */
public class VideoInfo {

    public static class LogoInfo {
    }

    public static class FormatInfo {
    }
}
