package com.tencent.qqlive.mediaplayer.config;

/**
 * The SDK's UI switches.
 */
public class UIconfig {
    /** The danmu (bullet comment) engine is made and run. */
    public static boolean BULLET_ENABLE = true;
}
