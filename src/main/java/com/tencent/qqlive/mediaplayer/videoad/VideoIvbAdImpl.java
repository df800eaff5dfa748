/*
 * Shows in-video (ivb) ads through the ad SDK's AdView and relays its events to a VideoAdCallback.
 * The constructor builds the AdView with the root view's context and registers the anonymous
 * AdListener; loadAd applies the per-cid config, builds an AdRequest from video and user info and
 * starts loading. reset detaches the listener and drops the AdView, and loadAd rebuilds it lazily,
 * so loading again after a reset works. close, release, onTouchEvent and isAdShowing do nothing or
 * return false while the AdView is null.
 */
package com.tencent.qqlive.mediaplayer.videoad;

import android.content.Context;
import android.text.TextUtils;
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
import com.tencent.qqlive.mediaplayer.config.AppContext;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.logic.DecoderSelector;
import com.tencent.qqlive.mediaplayer.utils.CpuUtils;
import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

import java.util.List;

public class VideoIvbAdImpl implements VideoAdController {

	private Context context;
	private IVideoViewBase videoView;
	private VideoAdCallback listener;
	private AdView adView;
	/**
	 * Each event is forwarded only when a listener is set, and the mapping is not one-to-one by
	 * name: pause applied goes to onPlayerPause, resume applied to onAdFinished, landing view
	 * about to show to onPlayerResume, landing view closed to onHide.
	 */
	private AdListener adListener = new AdListener() {
		@Override
		public void onReceiveAd(AdVideoItem[] videoItems, int adType) {
			Logger.log("VideoIvbAdImpl.java", 0, 40, "MediaPlayerMgr", "onReceiveAd, ivb ad: " + adType);
			// The ad view is attached only when the player view is a ViewGroup; onClose is
			// reported either way.
			if (videoView instanceof ViewGroup) {
				adView.attachTo((ViewGroup) videoView);
			}
			if (listener != null) {
				listener.onClose();
			}
		}

		@Override
		public void onFailed(ErrorCode errorCode) {
			Logger.log("VideoIvbAdImpl.java", 0, 10, "MediaPlayerMgr", "onFailed, errcode: " + errorCode.getCode() +" msg: "+ errorCode.getMsg());
			if (listener != null) {
				// The second argument is true only for error code 200.
				listener.onStateChanged(errorCode.getCode(), (errorCode.getCode() == 200) ? true : false);
			}
		}

		@Override
		public void onSkipAdClicked() {
		}

		@Override
		public void onPauseAdApplied() {
			if (listener != null) {
				listener.onPlayerPause();
			}
		}

		@Override
		public void onResumeAdApplied() {
			if (listener != null) {
				listener.onAdFinished();
			}
		}

		@Override
		public void onLandingViewWillPresent() {
			if (listener != null) {
				listener.onPlayerResume();
			}
		}

		@Override
		public void onLandingViewPresented() {
		}

		@Override
		public void onLandingViewClosed() {
			if (listener != null) {
				listener.onHide();
			}	
		}

		@Override
		public void onGetTickerInfoList(List<AdTickerInfo> tickerInfoList) {
		}

		@Override
		public void onWarnerTipClick() {
		}

		@Override
		public void onReturnClicked() {
		}

		@Override
		public void onFullScreenClicked() {
			Logger.log("VideoIvbAdImpl.java", 0, 40, "MediaPlayerMgr", "onFullScreenClicked");
		}

		@Override
		public int reportPlayPosition() {
			// Always reports position 0 to the SDK.
			return 0;
		}

		@Override
		public void onIvbDestoryed() {
			// reset runs here only when a listener has been set; without one the AdView is kept.
			if (listener != null) {
				VideoIvbAdImpl.this.reset();
			}
		}

		@Override
		public void onReceiveAdSelector(int selector) {
		}

		@Override
		public int getDevice() {
			return CpuUtils.getDevice();
		}

        @Override
        public void onForceSkipAd() {
            Logger.log("VideoIvbAdImpl.java", 0, 40, "MediaPlayerMgr", "onForceSkipAd ");
            
            // Closes the view before reporting the forced skip, then drops the ad view (reset).
            if (adView != null) {
                adView.close();
                adView.informAdSkipped(AdView.SkipCause.FORCE_SKIP);
            }
            
            if (listener != null) {
                VideoIvbAdImpl.this.reset();
            }
        }
	};

	public VideoIvbAdImpl(Context context, IVideoViewBase videoView, Object adHandler) {
		this.context = context;
		this.videoView = videoView;
		Context tempcontext = context;
		// Prefers the context of the view's root, falling back to the given context when the view
		// is not a ViewGroup or the root has no context.
		if (null != this.videoView && this.videoView instanceof ViewGroup) {
			ViewGroup viewParent = (ViewGroup) this.videoView;
			if (null != viewParent.getRootView()) {
				View viewRoot = viewParent.getRootView();
				if (viewRoot.getContext() != null) {
					tempcontext = viewRoot.getContext();
				}
			}
		}

		adView = new AdView(tempcontext);
		adView.setAdListener(adListener);
		try {
			// A handler of another type throws ClassCastException, which is logged and leaves the
			// AdView without a handler; null casts without error.
			adView.setAdServieHandler((AdServiceHandler)adHandler);
		} catch (Exception e) {
			Logger.log("VideoIvbAdImpl.java", 0, 40, "MediaPlayerMgr", "setAdServerHandler, error,: " + e.toString());
		}
	}

	@Override
	public void setListener(VideoAdCallback listener) {
		this.listener = listener;
	}

	@Override
	public void loadAd(int zcIndex, int type, TVK_PlayerVideoInfo videoInfo, String definition, TVK_UserInfo userInfo) {
		String vid = videoInfo.getVid();
		String cid = videoInfo.getCid();
		// The cid is blanked for the request when it equals the vid, but the config lookup and
		// applyAdConfig still use the original cid.
		if (vid != null && vid.equals(cid))
			cid = "";

		MediaPlayerConfig.AdConfig adConfig = MediaPlayerConfig.getAdConfig(videoInfo.getCid());
		adConfig.printAdConfig();
		
		Logger.log("VideoIvbAdImpl.java", 0, 40, "MediaPlayerMgr", "load ivb Ad, vid: " + vid + " cid: " + cid + ", uin: " + userInfo.getUin() + ", isVip: "
				+ userInfo.isVip() + ", index: " + zcIndex + ", requestType: " + type);
		
		VideoAdUtils.applyAdConfig(videoInfo);

		AdRequest request = new AdRequest(vid, cid, type);
		request.setZCIndex(zcIndex);
		request.setUin(userInfo.getUin());
		request.setLoginCookie(userInfo.getLoginCookie());
		request.setFmt(definition);

		// set typeId
		request.setTypeId(videoInfo.getTypeID());
		// set other request info
		request.setMid(VideoAdUtils.getMid(context));
		request.setSdtfrom(DecoderSelector.getSdtfrom());
		request.setPlatform(DecoderSelector.getPlatform());
		request.setOtherInfoMap(videoInfo.getAdRequestParamMap());
		request.setGuid(AppContext.getGuid());

		// set playMode
		if (adConfig.use_ad && adConfig.ivb_use_ad) {
			if (!TextUtils.isEmpty(videoInfo.getPlayMode())) {
				request.setPlayMode(videoInfo.getPlayMode());
			} else {
				request.setPlayMode("NORMAL");
			}
			
			// Play type 1 marks a live request, 3 or 4 a cached one; any other type counts as
			// cached only if the proxy reports the video stored for this definition.
			if (1 == videoInfo.getPlayType()) {
				request.setLive(1);
			} else if (3 == videoInfo.getPlayType() || 4 == videoInfo.getPlayType()) {
				request.setCache(true);
				if (MediaPlayerConfig.PlayerConfig.use_proxy) {
					// 缓存视频时读取视频时长
					String vkey = vid + "." + definition;
					PlayState state = ProxyFactory.getFacade().getPlayState(vkey);
					if (state != null) {
						request.setVideoDura(state.getDuration());
					}
				}
			} else if(MediaPlayerConfig.PlayerConfig.use_proxy && ProxyFactory.getFacade() != null && ProxyFactory.getFacade().isVideoCached(videoInfo.getVid(), definition)){
			    request.setCache(true);
			    // 缓存视频时读取视频时长
				String vkey = vid + "." + definition;
				PlayState state = ProxyFactory.getFacade().getPlayState(vkey);
				if (state != null) {
					request.setVideoDura(state.getDuration());
				}
			}
		} else {
			Logger.log("VideoIvbAdImpl.java", 0, 40, "MediaPlayerMgr", "load ivb Ad, config closed");
			request.setPlayMode("CONTROL");
		}

		// 设置用户信息，pu:游客-0,登陆-1,vip-2
		if (TextUtils.isEmpty(userInfo.getAccessToken()) && TextUtils.isEmpty(userInfo.getLoginCookie())) {
			request.setPu(0);
		} else {
			if (userInfo.isVip()) {
				request.setPu(2);
			} else {
				request.setPu(1);
			}
		}

		// Rebuilds the AdView after reset, choosing its context the same way as the constructor.
		if (adView == null) {
			Context tempcontext = context;
			if (null != videoView && videoView instanceof ViewGroup) {
				ViewGroup viewParent = (ViewGroup) videoView;
				if (null != viewParent.getRootView()) {
					View viewRoot = viewParent.getRootView();
					if (viewRoot.getContext() != null) {
						tempcontext = viewRoot.getContext();
					}
				}
			}

			adView = new AdView(tempcontext);
		}

		// Set again on every load because reset clears the listener from the old view.
		adView.setAdListener(adListener);
		if (videoInfo.isMiniWindow()) {
			adView.setMiniView(true);
		} else {
			adView.setMiniView(false);
		}
		adView.loadAd(request);
	}
	
	@Override
	public void close() {
		Logger.log("VideoIvbAdImpl.java", 0, 40, "MediaPlayerMgr", "closeAd");
		if (adView != null) {
			adView.close();
		}
	}
	
	@Override
	public void reset() {
		// Detaching the listener first keeps late SDK callbacks from the dropped view from
		// reaching this object; the view itself is not closed here.
		if (adView != null) {
			adView.setAdListener(null);
			adView = null;
		}
	}
	
	@Override
	public boolean onTouchEvent(View v, MotionEvent event) {
		boolean ret = false;
		if (adView != null) {
			ret = adView.onTouchEvent(v, event);
		}
		return ret;
	}

	@Override
	public boolean isAdShowing() {
		// Reports only whether a landing view is open, not whether an ad is playing.
		boolean hasLandingView = false;
		
		if (adView == null) {
			Logger.log("VideoIvbAdImpl.java", 0, 20, "MediaPlayerMgr", "Ad IsAdMidPagePresent adview is null");
		} else {
			hasLandingView = adView.hasLandingView();
		}
		
		return hasLandingView;
	}
	
	@Override
	public void release() {
		// Only closes an open landing view; the AdView is kept for later use.
		if (adView == null) {
			Logger.log("VideoIvbAdImpl.java", 0, 20, "MediaPlayerMgr", "Ad RemoveAdMidPage adview is null");
		} else {
			if (adView.hasLandingView()) {
				adView.closeLandingView();
			}
		}
	}
	
	@Override
	public void setVideoView(IVideoViewBase videoView) {
		// A null view is ignored; an already attached AdView is not moved, and the new view is
		// used only by a later onReceiveAd.
		if (videoView != null)
			this.videoView = videoView;
	}
}
