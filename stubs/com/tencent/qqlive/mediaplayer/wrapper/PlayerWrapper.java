// Stand-in for the SDK's native player core wrapper (a native library this build does not have).
package com.tencent.qqlive.mediaplayer.wrapper;

/**
 * Tells whether the native player core is loaded.
 */
public class PlayerWrapper {

    /**
     * The native core is absent here, so never.
     */
    public static boolean isAvailable() {
        return false;
    }
}
