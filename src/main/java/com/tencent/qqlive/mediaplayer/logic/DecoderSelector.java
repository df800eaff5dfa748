/*
 * Fixed identity strings that the SDK sends to servers, returned by static getters; getPlatformId
 * and getPlatform return the same value. checkProxyRetry is the one mutable field and is shared
 * process-wide.
 */
package com.tencent.qqlive.mediaplayer.logic;

/**
 * Who this SDK build is to the servers: platform, channel and version.
 */
public class DecoderSelector {
    private static final String PLATFORM = "100000";
    private static final String SDTFROM = "v1000";
    private static final String CHID = "0";
    private static final String VERSION = "V1.0.100";

    /** Set when the proxy failed; the next vid is not sent through it. */
    public static boolean checkProxyRetry = false;

    public static String getPlatformId() {
        return PLATFORM;
    }

    public static String getPlatform() {
        return PLATFORM;
    }

    public static String getSdtfrom() {
        return SDTFROM;
    }

    public static String getChid() {
        return CHID;
    }

    /**
     * "V" with the version; the part after the last '.' is the build number.
     */
    public static String getVersion() {
        // Returned as it stands; ConfigKeys.sdkVersion copies it when that class loads.
        return VERSION;
    }

    /**
     * The key the download engine signs with; this build has none.
     */
    public static String getAppPrivateKey() {
        return "";
    }
}
