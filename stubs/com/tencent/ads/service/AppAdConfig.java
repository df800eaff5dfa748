/*
 * Stand-in for the ad SDK (com.tencent.ads): the settings every ad request of the app goes by.
 */
package com.tencent.ads.service;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps each setting by its setter's name without "set" (e.g. "Chid").
 */
public class AppAdConfig {
    private static final AppAdConfig sInstance = new AppAdConfig();
    private final Map<String, Object> settings = new HashMap<String, Object>();

    public static AppAdConfig getInstance() {
        return sInstance;
    }

    private synchronized void put(String name, Object value) {
        settings.put(name, value);
    }

    public void setChid(String chid) {
        put("Chid", chid);
    }

    public void setAssetsPath(String path) {
        put("AssetsPath", path);
    }

    public void setMaxAdFrequencyPerDay(int max) {
        put("MaxAdFrequencyPerDay", max);
    }

    public void setMaxAdAmount(int max) {
        put("MaxAdAmount", max);
    }

    public void setSkipAdText(String text) {
        put("SkipAdText", text);
    }

    public void setEnableAdForCacheVideo(boolean enable) {
        put("EnableAdForCacheVideo", enable);
    }

    public void setAdRequestTimeout(int timeout) {
        put("AdRequestTimeout", timeout);
    }

    public void setMinAdInterval(int interval) {
        put("MinAdInterval", interval);
    }

    public void setMaxSameAdInterval(int interval) {
        put("MaxSameAdInterval", interval);
    }

    public void setSkipAdThreshold(int threshold) {
        put("SkipAdThreshold", threshold);
    }

    public void setIsShowAdDetailButton(boolean show) {
        put("IsShowAdDetailButton", show);
    }

    public void setAdDetailShowTime(int time) {
        put("AdDetailShowTime", time);
    }

    public void setOpenLandingPageWay(int way) {
        put("OpenLandingPageWay", way);
    }

    public void setMinVideoDurationForAd(int duration) {
        put("MinVideoDurationForAd", duration);
    }

    public void setSupportFullscreenClick(boolean support) {
        put("SupportFullscreenClick", support);
    }

    public void setUseMma(boolean use) {
        put("UseMma", use);
    }

    public void setInterceptList(String list, boolean mode) {
        put("InterceptList", list);
        put("InterceptListMode", mode);
    }

    public void setEnableWarnerHaveAd(boolean enable) {
        put("EnableWarnerHaveAd", enable);
    }

    public void setAppUI(boolean showReturn, boolean showCountdown, boolean showSkip, boolean showMute,
            boolean showDetail, boolean showFullscreen) {
        put("AppUI", new boolean[] {showReturn, showCountdown, showSkip, showMute, showDetail, showFullscreen});
    }

    public void setUseFullScreenClick(boolean use) {
        put("UseFullScreenClick", use);
    }

    public void setStatusBarHeight(int height) {
        put("StatusBarHeight", height);
    }
}
