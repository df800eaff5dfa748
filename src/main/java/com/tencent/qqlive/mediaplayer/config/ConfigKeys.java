/*
 * Static identity values that are copied from DecoderSelector when the class loads. appVersion
 * stays empty until the host assigns it.
 */
package com.tencent.qqlive.mediaplayer.config;

import com.tencent.qqlive.mediaplayer.logic.DecoderSelector;

/**
 * Who the SDK is to the module-update service: platform, SDK version, and the host app's version.
 */
public class ConfigKeys {
    public static String platform = DecoderSelector.getPlatform();
    public static String sdkVersion = DecoderSelector.getVersion();
    public static String appVersion = "";
}
