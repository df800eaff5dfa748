package com.tencent.qqlive.mediaplayer.config;

/**
 * Which controller UI the SDK builds over its video view; NONE_STYLE builds none.
 */
public class UIconfig {
    public enum SCHEME {
        NONE_STYLE, COMMON_STYLE
    }

    public static SCHEME mScheme = SCHEME.COMMON_STYLE;
}
