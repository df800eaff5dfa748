/*
 * Shows a pause-time ad over the player, optionally on top of a still frame grabbed from the
 * video. loadAd builds an AdRequest from the video and user info, hands it to an AdView and sets
 * adState to CGIING; the AdView then calls back through the AdListener methods here. onReceiveAd
 * attaches at once for ad type 2, when a frame is already captured, or once the capture timeout
 * has passed; otherwise the capture callback attaches when its frame or failure arrives.
 * adAttached keeps these paths from attaching twice, and adState DONE makes a late capture result
 * close the view instead.
 */
package com.tencent.qqlive.mediaplayer.videoad;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.ads.data.AdTickerInfo;
import com.tencent.ads.data.AdVideoItem;
import com.tencent.ads.view.AdListener;
import com.tencent.ads.view.AdRequest;
import com.tencent.ads.view.AdServiceHandler;
import com.tencent.ads.view.AdView;
import com.tencent.ads.view.ErrorCode;
import com.tencent.httpproxy.api.PlayState;
import com.tencent.httpproxy.facade.ProxyFactory;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.capture.ImageCapturer;
import com.tencent.qqlive.mediaplayer.capture.ImageCapturerFactory;
import com.tencent.qqlive.mediaplayer.config.AppContext;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.logic.DecoderSelector;
import com.tencent.qqlive.mediaplayer.utils.CpuUtils;
import com.tencent.qqlive.mediaplayer.utils.Logger;

import java.util.List;

public class VideoPauseAdImpl implements AdListener, PauseAdHandler {

	/**
	 * NONE before any request, CGIING while loadAd's request is out, CGIED once onReceiveAd found
	 * the listener ready, DONE after close, failure or an unwanted ad; the capture callback
	 * attaches only in CGIED and closes only in DONE.
	 */
	public enum AdState {
	    AD_STATE_NONE, AD_STATE_CGIING, AD_STATE_CGIED, AD_STATE_DONE
    };

	private Context context;
	private ViewGroup container;
	private AdView adView;
	private PauseAdCallback listener;
	private AdState adState = AdState.AD_STATE_NONE;
	/**
	 * Defaults to true and is reset to true by release; onReceiveAd sets it false only for adType
	 * 2, which attaches without waiting for a frame.
	 */
	private boolean isPauseAdType=true;
	/**
	 * Set true just before each attach attempt, so onReceiveAd and the capture callback do not
	 * both attach the same ad; close, onFailed, onReturnClicked, release and the not-wanted branch
	 * clear it.
	 */
	private boolean adAttached=false;
	/**
	 * Holds the frame from the capture callback until an attach hands it to adView. It is nulled
	 * after each hand-off so a frame is used once, and startCaptureImage clears it so an older
	 * frame is not reused.
	 */
	private Bitmap capturedBitmap;
	private TVK_PlayerVideoInfo videoInfo;
	
	/**
	 * Milliseconds when the last capture started; it stays 0 until startCaptureImage runs with a
	 * capturer, which makes onReceiveAd's elapsed time the whole epoch time and passes its timeout
	 * check at once.
	 */
	private long captureStartTime;
	private ImageCapturer captureHelper;
	
	/**
	 * Prefers the root view's context over the given one for the AdView, falling back when the
	 * container, its root view or that context is null. Casting a null adHandler does not throw,
	 * so null reaches setAdServieHandler.
	 */
	public VideoPauseAdImpl(Context context, ViewGroup container,
			Object adHandler) {
		this.context = context;
		this.container = container;
		Context ctx = this.context;
		if (this.container != null && this.container.getRootView() != null) {
			Context c = this.container.getRootView().getContext();
			if (c != null) {
				ctx = c;
			}
		}
		
		adView = new AdView(ctx);
		adView.setAdListener(this); 
	    try{
	    	// A non-handler adHandler makes this cast throw. The error is logged and construction
	    	// carries on without a handler.
	    	adView.setAdServieHandler((AdServiceHandler)adHandler);
	    }catch(Exception e){
	   	 Logger.log("VideoPauseAdImpl.java", 0, 40, "MediaPlayerMgr", "setAdServerHandler, error,: "+e.toString());
	    }
	  
	}

	@Override
	public void setListener(PauseAdCallback adCallback) {
		this.listener = adCallback;
	}

	
	@Override
	public void startCaptureImage(View targetView,String vid,int requestId,long time,int width,int height ){
		
		// A new capturer is made on each call from the plain context, not the root view's; when
		// the factory returns null nothing is captured and captureStartTime keeps its older value.
		captureHelper = ImageCapturerFactory.create(context);
    	if(captureHelper==null)
    	{
    		Logger.log("VideoPauseAdImpl.java", 0, 40, "MediaPlayerMgr", "startCaptureImage, create error");
    	}else{
    		
    		capturedBitmap = null;
    		int ret = captureHelper.captureImage(captureCallback,targetView, vid, requestId,time,width,height,
    				MediaPlayerConfig.PlayerConfig.ad_post_seek_search_range);
    		if (ret < 0) {
    			Logger.log("VideoPauseAdImpl.java", 0, 40, "MediaPlayerMgr", "startCaptureImage, error,: " + ret);
    		}
    		// Recorded even when ret is negative, so onReceiveAd still counts its capture wait
    		// from here.
    		captureStartTime = System.currentTimeMillis();
    	}
	}
	
	
	/**
	 * Both videoInfo and userInfo are dereferenced without checks, so neither may be null. The
	 * request is filled with ids, user and device fields, play mode and cache hints, then the pu
	 * level, before the view loads it.
	 */
	@Override
	public void loadAd(TVK_PlayerVideoInfo videoInfo, String format,
			TVK_UserInfo userInfo) {
		this.videoInfo= videoInfo;
		String vid = videoInfo.getVid();
		String cid = videoInfo.getCid();
        // When vid equals cid, cid is sent empty; for example, vid and cid both "abc" gives cid
        // "". The ad config below is still looked up with the unmodified cid.
        if (vid != null && vid.equals(cid))
        {
        	cid = "";
        }
        
        MediaPlayerConfig.AdConfig config = MediaPlayerConfig.getAdConfig(videoInfo.getCid());
        config.printAdConfig();
    		
    		Logger.log("VideoPauseAdImpl.java", 0, 40, "MediaPlayerMgr", "load pause Ad, vid: " + vid + " cid: "
				+ cid + ", uin: " + userInfo.getUin() + ", isVip: " + userInfo.isVip());
    		// Set before the request goes out, so a capture result arriving earlier only stores or
    		// clears its frame; the capture callback acts only in CGIED or DONE.
    		adState = AdState.AD_STATE_CGIING;
        
    		VideoAdUtils.applyAdConfig(videoInfo);
        
    		AdRequest adRequest = new AdRequest(vid, cid, 2);
    		adRequest.setUin(userInfo.getUin());
    		adRequest.setLoginCookie(userInfo.getLoginCookie());
    		adRequest.setFmt(format);
    		adRequest.setTypeId(videoInfo.getTypeID());
    		adRequest.setMid(VideoAdUtils.getMid(context));
    		adRequest.setSdtfrom(DecoderSelector.getSdtfrom());
    		adRequest.setPlatform(DecoderSelector.getPlatform());
    		
    		adRequest.setOtherInfoMap(videoInfo.getAdRequestParamMap());
		
    		adRequest.setGuid(AppContext.getGuid());
    		
    		// Both the general and the pause-specific switch must be on; otherwise the request is
    		// still sent, with play mode CONTROL and none of the live or cache hints.
    		if (config.pause_use_ad && config.use_ad)
		{
    			if(!TextUtils.isEmpty(videoInfo.getPlayMode()))
    				adRequest.setPlayMode(videoInfo.getPlayMode());
    			else
    				adRequest.setPlayMode("NORMAL");
    			
    			// Play type 1 marks the request live and 3 or 4 always mark it cached; any other
    			// type is marked cached only when the proxy reports this vid cached in this
    			// format.
    			if (1 == videoInfo.getPlayType())
    			{
    				// 直播
    				adRequest.setLive(1);
    			} else if (3 == videoInfo.getPlayType() || 4 == videoInfo.getPlayType()) {
    				adRequest.setCache(true);
    				if (MediaPlayerConfig.PlayerConfig.use_proxy)
    				{
    					// The proxy keys play state by vid and format joined with a dot, so vid
    					// "abc" and format "hd" give "abc.hd"; the duration is sent only when a
    					// state is found.
    					String key = vid + "." + format;
    					PlayState ps = ProxyFactory.getFacade().getPlayState(key);
    					if (ps != null)
    					{
    						adRequest.setVideoDura(ps.getDuration());
    					}
    				}
    			} else if (MediaPlayerConfig.PlayerConfig.use_proxy
    					&& ProxyFactory.getFacade() != null
    					&& ProxyFactory.getFacade().isVideoCached(videoInfo.getVid(), format))
    			{
    				// 在线缓存
    				adRequest.setCache(true);
    				String key = vid + "." + format;
    				PlayState ps = ProxyFactory.getFacade()
    						.getPlayState(key);
    				if (ps != null)
    				{
    					adRequest.setVideoDura(ps.getDuration());
    				}
    			}
		}
		else
		{
			adRequest.setPlayMode("CONTROL");
			Logger.log("VideoPauseAdImpl.java", 0, 40, "MediaPlayerMgr", "loadpausead, config closed");
		}
    		
    		// A non-empty access token or cookie counts as logged in: a logged-in VIP gives pu 2,
    		// a logged-in non-VIP gives 1, and neither gives 0. For example, an empty token with a
    		// cookie and no VIP gives 1.
    		if (!TextUtils.isEmpty(userInfo.getAccessToken()) || !TextUtils.isEmpty(userInfo.getLoginCookie()))
    		{
    			if (userInfo.isVip())
    			{
    				adRequest.setPu(2);
    			}
    			else
    			{
    				adRequest.setPu(1);
    			}
    		} else {
    			adRequest.setPu(0);
    		}
	 
    		
    		// release nulls adView, so a later load builds a fresh one with the same root-context
    		// rule as the constructor.
    		if(adView==null)
    		{
    			Context ctx = context;
    			if (container != null && container.getRootView() != null) {
    				Context c = container.getRootView().getContext();
    				if (c != null) {
    					ctx = c;
    				}
    			}
    			adView = new AdView(ctx);
    		}
    		
    		// Registered again here because a view built just above has no listener yet.
    		adView.setAdListener(this);
    		
    		if (videoInfo.isMiniWindow()){
				adView.setMiniView(true);
			}else{
				adView.setMiniView(false);
			}
    				
		adView.loadAd(adRequest);
		
	}
	
	
	/**
	 * Does nothing when adView is null. Setting DONE makes a capture result that arrives after
	 * closing close the view again rather than attach it.
	 */
	@Override
	public void close() {
		Logger.log("VideoPauseAdImpl.java", 0, 40, "MediaPlayerMgr", "CloseVideo");
		if (adView != null) {
			adAttached=false;
			adView.close();
			adState = AdState.AD_STATE_DONE;
		}
	}

	@Override
	public boolean onTouchEvent(View v, MotionEvent ev) {
		if(adView != null)
			return adView.onTouchEvent(v, ev);
		else
			return false;
	}

	@Override
	public boolean onKeyEvent(KeyEvent ev) {
		Logger.log("VideoPauseAdImpl.java", 0, 40, "MediaPlayerMgr", "onKeyEvent");
		if (adView == null) {
			Logger.log("VideoPauseAdImpl.java", 0, 40, "MediaPlayerMgr", "mAdView is null");
		}
	
		// Key events are never consumed; the method only logs.
		return false;
	}

	@Override
	public int getDevice() {
		return CpuUtils.getDevice();
	}

	/**
	 * DONE with adAttached false means a capture result arriving later closes the view rather than
	 * attaching it.
	 */
	@Override
	public void onFailed(ErrorCode error) {
		Logger.log("VideoPauseAdImpl.java", 0, 10, "MediaPlayerMgr", "onFailed, errcode: " + error.getCode() + " msg: "
			+ error.getMsg());
		adAttached = false;
		adState = AdState.AD_STATE_DONE;
		
	}

	@Override
	public void onFullScreenClicked() {
		Logger.log("VideoPauseAdImpl.java", 0, 40, "MediaPlayerMgr", "onFullScreenClicked");
		
	}

	@Override
	public void onLandingViewClosed() {
		Logger.log("VideoPauseAdImpl.java", 0, 40, "MediaPlayerMgr", "onLandingViewClosed,");
	}

	@Override
	public void onLandingViewPresented() {
		Logger.log("VideoPauseAdImpl.java", 0, 40, "MediaPlayerMgr", "onLandingViewPresented,");
	}

	@Override
	public void onLandingViewWillPresent() {
		Logger.log("VideoPauseAdImpl.java", 0, 40, "MediaPlayerMgr", "onLandingViewWillPresent,");
	}

	@Override
	public void onGetTickerInfoList(List<AdTickerInfo> infos) {
		
	}
	
	@Override
	public void onIvbDestoryed() {
		
	}

	@Override
	public void onReceiveAd(AdVideoItem[] items, int adType) {
		Logger.log("VideoPauseAdImpl.java", 0, 40, "MediaPlayerMgr", "onReceiveAd, pausetype ad");
		
		// adType 2 is the only value that clears isPauseAdType.
		isPauseAdType= adType!=2;		
		
		// The listener decides whether the ad is still wanted; with no listener, or one not ready,
		// the else branch closes the view and ends in DONE.
		if(listener!= null && listener.isReadyToPlay())
		{
			adState = AdState.AD_STATE_CGIED;
			if(listener!=null)
				listener.onAdReady();
		
			// Ad type 2 attaches without any captured frame.
			if(!isPauseAdType){
				if(!adAttached){
					adAttached=true;
	
					if (container != null && container instanceof ViewGroup) {
						capturedBitmap = null;
						adView.attachTo(container);
					}
				} 
			}else{
				// A frame captured before the ad arrived is placed on the view, and the ad is
				// attached now.
				if(capturedBitmap != null){
					if(!adAttached){
						adAttached=true;
						
						if (container != null && container instanceof ViewGroup) {
							
							adView.setPlayerCapture(capturedBitmap);
							capturedBitmap = null;
							
							adView.attachTo(container);
						}
					}	
				}else{
					MediaPlayerConfig.AdConfig config = MediaPlayerConfig.getAdConfig(videoInfo != null ?videoInfo.getCid() : null);
					// Waits for a frame only within the configured timeout, scaled by 1000 to
					// milliseconds. With a timeout of 3, giving 3000 ms, an ad arriving 1200 ms
					// after the capture started waits, while one arriving at 3500 ms attaches with
					// no image.
					if(System.currentTimeMillis() - captureStartTime > config.pause_ad_captureimage_timeout*1000){

						Logger.log("VideoPauseAdImpl.java", 0, 40, "MediaPlayerMgr", "onReceiveAd, capture bitmap timeout, attach no image");
						if(!adAttached){
							adAttached=true;
	
							if (container != null && container instanceof ViewGroup) {
								capturedBitmap = null;
								adView.attachTo(container);
							}
						}
					}else{
						// Nothing is attached here; with adState now CGIED and adAttached false,
						// the capture callback attaches when its frame or failure arrives.
						Logger.log("VideoPauseAdImpl.java", 0, 40, "MediaPlayerMgr", "onReceiveAd, capture bitmap have not ready, wait");
					}
				}
			}
		
		}else{
			Logger.log("VideoPauseAdImpl.java", 0, 10, "MediaPlayerMgr", "onReceiveAd, pausetype ad need not play");

			if(adView!=null)
			{
				adAttached=false;
				adView.close();
				adState = AdState.AD_STATE_DONE;
			}
		}
		
	}

	@Override
	public void onReceiveAdSelector(int adType) {
	
	}

	@Override
	public void onReturnClicked() {
		
		if (adView != null) {
			Logger.log("VideoPauseAdImpl.java", 0, 40, "MediaPlayerMgr", "onReturnClicked, ");
			adAttached=false;
			adView.close();
			adState = AdState.AD_STATE_DONE;
			// The skip is reported after closing.
			adView.informAdSkipped(AdView.SkipCause.USER_RETURN);
		}
	}

	@Override
	public void onSkipAdClicked() {
		Logger.log("VideoPauseAdImpl.java", 0, 40, "MediaPlayerMgr", "onSkipAdClicked, ");
	}

	@Override
	public int reportPlayPosition() {
		// Always reports position 0.
		return 0;
	}

	/**
	 * Detaches the listener and drops the view without closing it or changing adState; a later
	 * loadAd builds a new view.
	 */
	@Override
	public void release() {
		if (adView != null)
		{
			adView.setAdListener(null);
			adView = null;
		}
		
		adAttached=false;
		isPauseAdType=true;
	}
	
	public void onPauseAdApplied()
	{
		
	};
	
	public void onResumeAdApplied(){};
	
	/**
	 * Completes the hand-off with onReceiveAd. A result that arrives while the request is still
	 * CGIING only stores or clears the frame, which onReceiveAd then uses.
	 */
	ImageCapturer.CPauseAdCaptureCallback captureCallback = new ImageCapturer.CPauseAdCaptureCallback() {

		@Override
		public void onCaptureSucceed(int requestId, long dtTime, int width, int height, Bitmap bitmap,
				int errCode) {
			Logger.log("VideoPauseAdImpl.java", 0, 40, "MediaPlayerMgr", "onCaptureSucceed , width: " + width
					+ " height: " + height);
			
    		capturedBitmap = bitmap;
				
    		MediaPlayerConfig.getAdConfig(videoInfo != null ?videoInfo.getCid() : null);
    		
    		try {
    			// Attaches only a pause-type ad that onReceiveAd left waiting; if release has
    			// nulled adView the calls here throw, and the catch logs the exception instead of
    			// passing it on.
    			if(isPauseAdType && !adAttached && adState == AdState.AD_STATE_CGIED )
    			{
    				adAttached=true;
    				if (container != null && container instanceof ViewGroup) {
    					adView.setPlayerCapture(capturedBitmap);
    					capturedBitmap = null;
    					adView.attachTo(container);
    				} 
    			}else if(adState == AdState.AD_STATE_DONE && adView != null){
    				
    				adAttached=false;
    				adView.close();
    			}
    		}catch (Exception e) {
    			Logger.logException("MediaPlayerMgr", e);
    		}
		}

		@Override
		public void onCaptureFailed(int requestId, int errCode) {
			Logger.log("VideoPauseAdImpl.java", 0, 10, "MediaPlayerMgr", "onCaptureFailed , errCode: "
					+ errCode);
    		capturedBitmap = null;

    		MediaPlayerConfig.getAdConfig(videoInfo != null ?videoInfo.getCid() : null);
    		
    		try {
    			// Unlike the success path this does not check isPauseAdType; a type-2 ad was
    			// already attached by onReceiveAd, so adAttached stops a second attach. The ad is
    			// shown without a frame.
    			if(!adAttached && adState == AdState.AD_STATE_CGIED )
    			{
    				adAttached=true;
    				if (container != null && container instanceof ViewGroup) {
    					capturedBitmap = null;
    					adView.attachTo(container);
    				} 
    			}else if(adState == AdState.AD_STATE_DONE && adView != null){
    				
    				adAttached=false;
    				adView.close();
    			}
    		}catch (Exception e) {
    			Logger.logException("MediaPlayerMgr", e);
    		}

		}
	};

		@Override
		public void onWarnerTipClick() {
			Logger.log("VideoPauseAdImpl.java", 0, 40, "MediaPlayerMgr", "onWarnerTipClick ");
			
		}

		/**
		 * Returns false, after logging, when no view exists.
		 */
		@Override
		public boolean isLandingViewPresent() {
			boolean enable=false;
			if(adView==null)
				Logger.log("VideoPauseAdImpl.java", 0, 20, "MediaPlayerMgr", "Ad IsAdMidPagePresent adview is null");
			else{
				enable=adView.hasLandingView();
			}
			
			return enable;
		}

		@Override
		public void closeLandingView() {
			if(adView==null)
				Logger.log("VideoPauseAdImpl.java", 0, 20, "MediaPlayerMgr", "Ad RemoveAdMidPage adview is null");
			else
			{
				if(adView.hasLandingView())
					adView.closeLandingView();
			}	
		}
		
		
		/**
		 * Unlike onReturnClicked, this leaves adState and adAttached as they are, so a capture
		 * result arriving in CGIED can still attach the closed view.
		 */
		@Override
		public void onForceSkipAd()
		{
			Logger.log("VideoPauseAdImpl.java", 0, 40, "MediaPlayerMgr", "onForceSkipAd ");
			if (adView != null) {
				adView.close();
				adView.informAdSkipped(AdView.SkipCause.FORCE_SKIP);
			}
		}

}
