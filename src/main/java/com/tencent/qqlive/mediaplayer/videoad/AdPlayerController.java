/*
 * A second ad-player contract, separate from AdPlayerControl and not derived from it, so
 * implementations of one cannot stand in for the other. Its AdPlayerEventListener adds readiness,
 * buffering, ad-list and state events to the shared playback callbacks. The controller side keeps
 * AdPlayerControl's start, pause, skip and query methods and adds key handling, a full-screen
 * query, the current time, the ad id and a reload with a backup format.
 */
package com.tencent.qqlive.mediaplayer.videoad;

import android.graphics.Bitmap;
import android.view.KeyEvent;

import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

import java.util.List;

public interface AdPlayerController {
	
	/**
	 * Ad player call-backs
	 */
	public interface AdPlayerEventListener {
        /**
         * The only listener method that returns a value, so an implementation can ask the listener
         * before acting instead of only notifying it.
         */
        public boolean isReady();
		
		public void onResize(int videoWidth, int videoHeight);
		
		public void onCaptureSucceeded(int requestId, long time, int width, int height, final Bitmap bitmap, int errCode);

		public void onFlagsChanged(int type, boolean enableShow, boolean enableSkip);

		public void onTimeUpdate(long adPlaybackTime);

		public void onAdClosed();

		public void onAdSkipped();

		public void onSizeChanged(int width, int height);

		public void onAdError(int ec);

		public void onBufferChanged(int percent, int extra);

		public void onAdPaused();

		public void onAdResumed();

		public void onAdCompleted();

		public void onAdFinished();

		public void onProgress(int percent);
		
        public void onAdList(List<VideoAdUtils.ClipInfo> adList);
        
        public void onAdListUpdated(List<VideoAdUtils.ClipInfo> clipAdList);
        
        /**
         * Separate from onTimeUpdate above; both carry a long, here named aheadTime.
         */
        public void onTime(long aheadTime);
        
        public void onAdStart();
        
        public void onStateChanged(int state, boolean error);
	};

	public void setListener(AdPlayerEventListener adEventListener);
	
	public void setVideoView(IVideoViewBase videoView);
	
	public void setUserInfo(final TVK_UserInfo userInfo);
	
	/**
	 * Same split as AdPlayerControl: only IllegalAccessException must be caught or declared.
	 */
	public int applyIntSetting(final int property, final int defaultVal)
			throws IllegalAccessException, IllegalStateException,
			IllegalArgumentException;
	
	public void startAd(final TVK_PlayerVideoInfo videoInfo,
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
	
	public void clearAd();
	
	public boolean isAdPlaying();

	public boolean isAdCompleted();

	public boolean isPaused();

	public boolean isSkippable();

	public boolean isMidAdPresent();

	public void startCapture();
	
	public boolean onKeyEvent(KeyEvent ev);

	public boolean isFullScreen();
	
	/**
	 * Takes the same three inputs as startAd, with the format string named backupFmt instead of
	 * definition.
	 */
	public void reloadAd(TVK_PlayerVideoInfo videoInfo,
			String backupFmt, TVK_UserInfo userInfo);

	public long getCurrentTime();

	public String getAdId();
}
