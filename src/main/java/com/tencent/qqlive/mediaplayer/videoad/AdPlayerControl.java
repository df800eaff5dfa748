/*
 * Sets out the control surface for an ad player and the AdPlayerCallback it reports to. A caller
 * sets the listener, video view and user info, then drives playback with startAd, pause, resume,
 * skip, stop and release, and polls state through the is- and get- methods. The callback covers
 * size, timing, progress, frame capture and lifecycle events.
 */
package com.tencent.qqlive.mediaplayer.videoad;

import android.graphics.Bitmap;

import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

public interface AdPlayerControl {
	
	/**
	 * Ad player call-backs
	 */
	public interface AdPlayerCallback {
		
		public void onResize(int videoWidth, int videoHeight);
		
		/**
		 * Marking bitmap final, as with other parameters of these interfaces, does not bind the
		 * implementing methods.
		 */
		public void onCaptureSucceeded(int requestId, long time, int width, int height, final Bitmap bitmap, int errCode);

		public void onFlagsChanged(int type, boolean enableShow, boolean enableSkip);

		public void onTime(long adPlaybackTime);

		public void onAdClosed();

		public void onAdSkipped();

		public void onSizeChanged(int width, int height);

		public void onAdError(int ec);

		public void onAdPaused();

		public void onAdResumed(int rs);

		public void onAdCompleted();

		public void onAdFinished();
		
		public void onAdStart();

		public void onAdPlayed(int i);

		public void onProgress(int percent);
	
	}

	public void setListener(AdPlayerCallback adEventListener);
	
	public void setVideoView(IVideoViewBase videoView);
	
	public void setUserInfo(final TVK_UserInfo userInfo);
	
	/**
	 * Of the three declared exceptions only IllegalAccessException is checked, so callers must
	 * catch or declare just that one.
	 */
	public int applyIntSetting(final int property, final int defaultVal)
			throws IllegalAccessException, IllegalStateException,
			IllegalArgumentException;
	
	/**
	 * Takes its own user info besides the one given to setUserInfo.
	 */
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

	public boolean isAdEnabled();
	
	public void refreshAd();

	void pauseAdPlayback();
	
}
