/*
 * The pause-ad contract that VideoPauseAdImpl implements: loadAd requests the ad and
 * startCaptureImage grabs a frame to show with it. Touch, key and landing-view calls are passed
 * through until close or release.
 */
package com.tencent.qqlive.mediaplayer.videoad;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;

public interface PauseAdHandler {
	
	public interface PauseAdCallback {
		
		public void onAdReady();
		
		/**
		 * VideoPauseAdImpl asks this when an ad arrives; false makes it close the ad instead of
		 * showing it.
		 */
		public boolean isReadyToPlay();
	}

	public void setListener(PauseAdCallback adCallback);
	
	public void loadAd(TVK_PlayerVideoInfo videoInfo, String format, TVK_UserInfo userInfo);
	
	public void startCaptureImage(View targetView,String vid,int requestId,long time,int width,int height );

	public void close();

	public boolean onKeyEvent(KeyEvent ev);

	public boolean onTouchEvent(View v, MotionEvent ev);
	

	public boolean isLandingViewPresent();
	
	public void closeLandingView();

	public void release();
}
