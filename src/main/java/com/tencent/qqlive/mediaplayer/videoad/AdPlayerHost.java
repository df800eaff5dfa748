/*
 * A third ad-player contract, whose AdPlayerListener adds ticker lists, position-and-duration
 * updates and media-type state changes. Its control methods follow the same lifecycle as the other
 * two player interfaces. The differences are that startAd also takes an int type, the int setting
 * accessor is named getIntProperty, and there is no clearAd.
 */
package com.tencent.qqlive.mediaplayer.videoad;

import android.graphics.Bitmap;

import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

import java.util.List;

public interface AdPlayerHost {
	
	public interface AdPlayerListener {
		
		public void onStateChanged(int mediaType, boolean isLive);
		
		public void onSizeChanged(int mid, int vid);
		
		public void onResize(int videoWidth, int videoHeight);
		
		public void onTime(final long time);
		
		/**
		 * Reports position and duration as two longs, alongside the percentage-only onProgress
		 * below.
		 */
		public void onProgressUpdate(final long currentPosition, final long duration);
		
		public void onProgress(int percent);
		
		public void onAdStart();

		public void onAdSkipped();

		public void onAdPaused();

		public void onAdResumed();
		
		public void onCaptureSucceeded(int requestId, long time, int width, int height, final Bitmap bitmap, int errCode);
		
		public void onAdClosed();

		/**
		 * Carries tickers as plain strings plus a long reason, unlike the AdTickerInfo list that
		 * VideoPauseAdImpl receives.
		 */
		public void onTickerList(final List<String> list, long reason);
		
		public void onAdCompleted();
		
		public void onFlagsChanged(int type, boolean enableShow, boolean enableSkip);

		public void onAdError(int ec);
	}

	public void setListener(AdPlayerListener listener);
	
	public void setVideoView(IVideoViewBase videoView);

	public void setUserInfo(final TVK_UserInfo userInfo);
	
	/**
	 * Only IllegalAccessException among the three declared exceptions is checked.
	 */
	public int getIntProperty(final int property, final int defaultVal)
			throws IllegalAccessException, IllegalStateException,
			IllegalArgumentException;
	
	/**
	 * The extra leading int type is what sets this startAd apart from those of the other player
	 * interfaces.
	 */
	public void startAd(final int type, final TVK_PlayerVideoInfo videoInfo,
			final String definition, final TVK_UserInfo uin);
	
	public void stopAd();

	public void pauseAd();

	public void resumeAd();

	public void releaseAd();

	public void setAdEnabled(final boolean adEnable);

	public void skipAd();

	public void showAdView();

	public void hideAdView();
	
	public void finishAd();

	public long getPlayPosition();

	public long getAdDuration();
	
	public boolean isLive();
	
	public boolean setMuted(boolean enable);
	
	public boolean isAdPlaying();

	public boolean isAdCompleted();

	public boolean isPaused();

	public boolean isSkippable();

	public boolean isMidAdPresent();

	public void startCapture();
}
