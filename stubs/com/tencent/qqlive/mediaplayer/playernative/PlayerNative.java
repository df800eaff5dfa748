// Stand-in for the SDK's native player core (libPlayerCore / libHWDec*, absent in this build).
package com.tencent.qqlive.mediaplayer.playernative;

/**
 * The versions of the loaded native player core and hardware decoder.
 */
public class PlayerNative {

    /**
     * "" when no core is loaded, as here.
     */
    public static String getPlayerVersion() {
        return "";
    }

    /**
     * "" when no hardware decoder is loaded, as here.
     */
    public static String getPlayerHWDecVersion() {
        return "";
    }
}
