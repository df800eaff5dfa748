/*
 * Declares an ad loader: register an AdLoaderCallback, then call loadAd; the callback declares
 * onResult for an error code and onData for ClipInfo entries with their total duration.
 */
package com.tencent.qqlive.mediaplayer.videoad;

import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;

import java.util.List;

public interface AdLoader {
	
	public interface AdLoaderCallback {
		public void onResult(int error, boolean vid);
		
		public void onData(List<VideoAdUtils.ClipInfo> adList, long totalDuration);
	}
	
	public void setListener(AdLoaderCallback listener);
	
	public void loadAd(TVK_PlayerVideoInfo videoInfo, String format, TVK_UserInfo userInfo);


}
