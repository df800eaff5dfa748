/*
 * Two mutable static switches that the SDK reads: the controller UI scheme, COMMON_STYLE by
 * default, and the danmu flag, on by default.
 */
package com.tencent.qqlive.mediaplayer.config;

/**
 * The SDK's UI switches: which controller UI it builds over its video view (NONE_STYLE builds
 * none), and whether the danmu engine runs.
 */
public class UIconfig {
    public enum SCHEME {
        NONE_STYLE, COMMON_STYLE
    }

    public static SCHEME mScheme = SCHEME.COMMON_STYLE;

    /** The danmu (bullet comment) engine is made and run. */
    public static boolean BULLET_ENABLE = true;
}
