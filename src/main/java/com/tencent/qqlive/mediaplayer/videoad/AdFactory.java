/*
 * Creates the in-video ad controller and the pause ad handler for a player view, returning null
 * when no view is given. It also writes the channel id and the ad assets path into the ad SDK's
 * shared AppAdConfig singleton, so these settings reach every ad object built afterwards.
 */
package com.tencent.qqlive.mediaplayer.videoad;

import android.content.Context;
import android.view.ViewGroup;

import com.tencent.ads.service.AppAdConfig;
import com.tencent.qqlive.mediaplayer.logic.DecoderSelector;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

public class AdFactory {
	
	private static String logTag = "MediaPlayerMgr";
	
	public static VideoAdController createIvbAd(Context context, IVideoViewBase videoView, Object adHandler) {
		if (videoView == null)
			return null;
		return new VideoIvbAdImpl(context, videoView, adHandler);
	}

	public static PauseAdHandler createPauseAd(Context context, ViewGroup videoView, Object adHandler) {
		if (videoView == null)
			return null;
		return new VideoPauseAdImpl(context, videoView, adHandler);
	}

	/**
	 * Copies the channel id from DecoderSelector into the singleton; applyAdConfig in VideoAdUtils
	 * sets the same value again before each ivb ad request.
	 */
	public static void configureChid() {
		AppAdConfig adConfig = AppAdConfig.getInstance();
		adConfig.setChid(DecoderSelector.getChid());
	}

	// 设置广告的 assets 路径
	public static void setAssetsPath(String path) {
		AppAdConfig adConfig = AppAdConfig.getInstance();
		adConfig.setAssetsPath(path);
	}
}
