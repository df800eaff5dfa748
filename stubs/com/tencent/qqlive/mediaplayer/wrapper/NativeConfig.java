// Stand-in for the config built into the SDK's native player core (absent in this build).
package com.tencent.qqlive.mediaplayer.wrapper;

/**
 * The native core's own config JSON.
 */
public class NativeConfig {

    /**
     * Without the native core there is none: "".
     */
    public static String getConfig() {
        return "";
    }
}
