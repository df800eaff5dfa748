/*
 * Contract for ads shown over a video view: loadAd takes a ZC index and type along with the video,
 * format and user inputs. VideoAdCallback reports state, show and hide, close, finish and player
 * pause or resume back to the caller.
 */
package com.tencent.qqlive.mediaplayer.videoad;

import android.view.MotionEvent;
import android.view.View;

import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

public interface VideoAdController {
	
	public interface VideoAdCallback {
		public void onStateChanged(int error, boolean vid);
		public void onAdFinished();
		public void onClose();
		public void onShow();
		public void onHide();
		public void onPlayerPause();
		public void onPlayerResume();
	}
	
	public void setVideoView(IVideoViewBase videoView);
	
	public void setListener(VideoAdCallback callback);
	
	/**
	 * Takes the ad request's ZC index and its ad type.
	 */
	public void loadAd(int zcIndex, int type, TVK_PlayerVideoInfo videoInfo, String format, TVK_UserInfo userInfo);

	public boolean onTouchEvent(View v, MotionEvent ev);


	public void release();
	
	public boolean isAdShowing();

	public void close();
	
	public void reset();


}
