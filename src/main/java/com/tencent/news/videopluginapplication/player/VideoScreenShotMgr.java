/*
 * Captures one still frame of a playing video and hands it to a ScreenShotListener as a bitmap of
 * a requested size. The constructor picks one of two strategies: copy the picture currently shown
 * in the player's TextureView, or decode a frame from the play URL with MediaMetadataRetriever on
 * a background HandlerThread. Callers construct with a listener, bind the player through
 * initCompact, then call captureVideoScreenAtTime and finally stop or release. Both strategies
 * pass the raw frame through the shared base-class routine that paints a black canvas and draws
 * the frame onto it. They then report success or failure on the UI thread.
 */
package com.tencent.news.videopluginapplication.player;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.TextureView;

import com.tencent.news.videopluginapplication.Application;
import com.tencent.news.videopluginapplication.player.utils.Log;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.view.TVK_PlayerVideoView_Scroll;

import java.util.HashMap;

public class VideoScreenShotMgr {
	/**
	 * screenShotCompact
	 */
	ScreenCaptureCompact mScreenCaptureCompact = null;
	/**
	 * callback interface
	 */
	public interface ScreenShotListener {
		public void onScreenCaptureSucess(TVK_IMediaPlayer player, Bitmap bm);
		public void onScreenCaptureFail(TVK_IMediaPlayer player);
	}
	/**
	 * construct parameters
	 * @param useSysProxy
	 * @param isUseTextureView
	 * @param listener
	 */
	public VideoScreenShotMgr(boolean useSysProxy, boolean isUseTextureView, ScreenShotListener listener) {
		// The strategy depends on isUseTextureView alone.
		setCompact(useSysProxy, isUseTextureView);
		// setCompact assigns mScreenCaptureCompact in both branches, so the listener is always
		// attached here.
		mScreenCaptureCompact.setListener(listener);
		
	}
	/**
	 * choose the capture implementation
	 * @param useSDK
	 * @param isUseTextureView
	 */
	private void setCompact(boolean useSDK, boolean isUseTextureView) {
		if(isUseTextureView) {
			mScreenCaptureCompact = new TextureViewScreenCaptureCompact();
		} else {
			mScreenCaptureCompact = new SysMediaPlayerScreenCaptureCompact();
		}
	}
	/**
	 * init compact parameters
	 * @param player
	 * @param playerVideoView
	 * @param tvkUsrInfo
	 * @param videoInfo
	 * @param playUrl
	 * @param isLiveVideo
	 */
	public void initCompact(TVK_IMediaPlayer player, NewPlayerVideoView playerVideoView, TVK_UserInfo tvkUsrInfo, TVK_PlayerVideoInfo videoInfo, String playUrl, boolean isLiveVideo) {
		if(mScreenCaptureCompact != null) {
			mScreenCaptureCompact.initCompact(player, playerVideoView, tvkUsrInfo, videoInfo, playUrl, isLiveVideo);
		}
	}
	/**
	 * capture video image
	 * @param time ms
	 * @param xyType 0: xy axis is the image widht and height and display it to middle ; 1: xy axis is the image display axis ,the image is display in xy, image layout width and height is screen width and height
	 * value 0: will draw the image to the middle of the img; defaule it; value 1: draw img to the xy position
	 * @param width
	 * @param height
	 */
	public void captureVideoScreenAtTime(long time, int xyType , int width, int height) {
		// time is in milliseconds and only the retriever strategy uses it; the TextureView
		// strategy grabs whatever frame is on screen.
		if(mScreenCaptureCompact != null) {
			mScreenCaptureCompact.captureVideoScreenAtTime(time, xyType,width, height);
		}
	}
	/**
	 * reset
	 */
	public void stop() {
		if(mScreenCaptureCompact != null) {
			mScreenCaptureCompact.stop();
		}
	}
	/**
	 * release
	 */
	public void release() {
		if(mScreenCaptureCompact != null) {
			mScreenCaptureCompact.release();
		}
	}
	/**
	 * use textureview capture video image
	 *
	 */
	static class TextureViewScreenCaptureCompact extends ScreenCaptureCompact {
		/**
		 * texture view of the player
		 */
		private TextureView mTextureView;
		/**
		 * init compact
		 */
		@Override
		void initCompact(TVK_IMediaPlayer player, NewPlayerVideoView playerVideoView, TVK_UserInfo tvkUsrInfo, TVK_PlayerVideoInfo videoInfo, String playUrl, boolean isLiveVideo) {
			// The player is stored even when the view check fails, so failure callbacks still
			// carry it.
			this.mMediaPlayer = player;
			// Only a TVK_PlayerVideoView_Scroll exposes a TextureView; for any other view
			// mTextureView keeps its previous value, which is null before the first successful
			// init, and captures then report failure.
			if (playerVideoView == null || playerVideoView.getCurrentVideoView() == null || !(playerVideoView.getCurrentVideoView() instanceof TVK_PlayerVideoView_Scroll)) {
				Log.e("Sreen shot", "error init in TextureView");
				return;
			}
			mTextureView = (TextureView) ((TVK_PlayerVideoView_Scroll)playerVideoView.getCurrentVideoView()).getTextureView();
		}
		/**
		 * capture video image
		 */
		@Override
		void captureVideoScreenAtTime(long time, int xyType, int width, int height) {
			Bitmap ret = null;
			// The size and mode are stored only when a capture can actually run. With no listener
			// or view, or when Version.hasIceCreamSandwich() is false, ret stays null and failure
			// is reported.
			if(mListener != null && mTextureView != null) {
				if(Version.hasIceCreamSandwich()) {
					this.mXYaxis = xyType;
					this.mRetWidht = width;
					this.mRetHeight = height;
					mCaptureTime = time;
					// getBitmap copies the frame at the view's own size; processImageBitmap then
					// fits it into the width and height stored just above.
					ret = mTextureView.getBitmap();
				}
			}
			if(ret != null) {
				ret = processImageBitmap(ret);
			}
			notifyCapture(ret);
		}
		/**
		 * stop
		 */
		@Override
		void stop() {
			// After stop, every capture fails until initCompact supplies a view again.
			mTextureView = null;
			mCaptureTime = -1;
		}
		/**
		 * release
		 */
		@Override
		void release() {
			
		}
		/**
		 * notify capture
		 * @param retBitmap
		 */
		private void notifyCapture(final Bitmap retBitmap) {
			// Both branches defer to the UI thread and read mListener only when the runnable runs.
			if(retBitmap != null) {
				Application app = Application.getInstance();
				Runnable runable = new Runnable() {
					@Override
					public void run() {
						if(mListener != null) {
							mListener.onScreenCaptureSucess(mMediaPlayer, retBitmap);
						}
					}
				};
				app.runOnUIThread(runable);
			} else {
				Application app = Application.getInstance();
				Runnable runable = new Runnable() {
					@Override
					public void run() {
						if(mListener != null) {
							mListener.onScreenCaptureFail(mMediaPlayer);
						}
					}
				};
				app.runOnUIThread(runable);
			}
		}
	}
	
	/**
	 * use sysmediaplayer screen capture
	 *
	 */
	static class SysMediaPlayerScreenCaptureCompact extends ScreenCaptureCompact implements TVK_IMediaPlayer.OnGetVideoPlayUrlListener {
		private HandlerThread mRetrieverThread = null;//thread
		private Handler mWorkerHandler = null;//worker handler
		/**
		 * The handler is bound to the main looper so listener callbacks run on the main thread. It
		 * ignores msg.what and treats a null or non-Bitmap obj as a failure.
		 */
		private Handler mNotifyHandler = new Handler(Looper.getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {
				if(msg == null || mListener == null) {
					return;
				}
				Object obj = msg.obj;
				if(obj == null || !(obj instanceof Bitmap)) {
					mListener.onScreenCaptureFail(mMediaPlayer);
				} else {
					Bitmap bitmap = (Bitmap) obj;
					mListener.onScreenCaptureSucess(mMediaPlayer, bitmap);
				}
			}
			
		};
		
		/**
		 * The worker thread exists only when Version.hasIceCreamSandwich() is true. Otherwise
		 * mWorkerHandler stays null, every capture fails at once and URL init is skipped.
		 */
		public SysMediaPlayerScreenCaptureCompact() {
			/**
			 * retriever thread
			 */
			if(Version.hasIceCreamSandwich()) {
				mRetrieverThread = new HandlerThread("RetrieverThread") {
					@Override
					protected void onLooperPrepared() {
						/**
						 * worker handler
						 */
						mWorkerHandler = new Handler(Looper.myLooper()) {
							@Override
							public void handleMessage(Message msg) {
								if(msg == null) {
									return;
								}
							
								if(!Version.hasIceCreamSandwich()) {
									return;
								}
								switch(msg.what) {
									case TAKE_IMG : { //take  bitmap
										 Bitmap retBitmap = null;
										try{
											if(mMediaMetadataRetriever != null) {
												// getFrameAtTime takes microseconds, so the stored
												// milliseconds are scaled; a request for 1500 ms
												// asks for frame time 1,500,000.
												retBitmap = mMediaMetadataRetriever.getFrameAtTime(mCaptureTime * 1000);
											} 
										}catch(Exception e) {
											// A failing retriever is discarded, so later captures
											// fail until a new INIT_RETRIEVER arrives. retBitmap
											// stays null, processImageBitmap returns null and
											// failure is reported.
											try {
												if(mMediaMetadataRetriever != null) {
													mMediaMetadataRetriever.release();
													mMediaMetadataRetriever = null;
												}
											}catch(Exception e2) {
												e.printStackTrace();
												mMediaMetadataRetriever = null;
											}
										}
										retBitmap = processImageBitmap(retBitmap);
										notifyCapture(retBitmap);
										break;
									}
									case INIT_RETRIEVER : { //retriever init
										try {
											// Any earlier retriever is released before the new one
											// is opened, so each URL gets at most one live
											// retriever.
											if(msg.obj != null && msg.obj instanceof String) {
												mUrl = msg.obj.toString();
												if(mMediaMetadataRetriever != null) {
													mMediaMetadataRetriever.release();
													mMediaMetadataRetriever = null;
												}
												mMediaMetadataRetriever = new MediaMetadataRetriever();
												mMediaMetadataRetriever.setDataSource((String)msg.obj, new HashMap <String, String> ());
											}
										}catch(Exception e) {
											e.printStackTrace();
											mMediaMetadataRetriever = null;
										}
										break;
									}
									case RELEASE_RETRIEVER : {
										// The url and player are cleared only when a retriever
										// existed.
										if(mMediaMetadataRetriever != null) {
											mMediaMetadataRetriever.release();
											mMediaMetadataRetriever = null;
											mUrl = null;
											mMediaPlayer = null;
										}
										// mNeedRelease is set by release(). Calling it again here,
										// after the retriever is gone, takes its other branch,
										// which quits this thread.
										if(mNeedRelease) {
											release();
										}
										break;
									}
								}
							}
						};
					}
					
				};
				mRetrieverThread.start();
			}
		}
		
		/**
		 * The first three codes go to the worker handler; BITMAP_NOTIFY goes to the main-thread
		 * handler.
		 */
		private static final int TAKE_IMG = 2;
		private static final int INIT_RETRIEVER = 3;
		private static final int RELEASE_RETRIEVER = 4;
		private static final int BITMAP_NOTIFY = 5;
		/**
		 * retriever and release state
		 */
		private MediaMetadataRetriever mMediaMetadataRetriever = null;
		private boolean mNeedRelease = false;
		private Object lock = new Object();//sync lock
		
		/**
		 * notify capture result
		 * @param retBitmap
		 */
		private void notifyCapture(Bitmap retBitmap) {
			Message msg = mNotifyHandler.obtainMessage(BITMAP_NOTIFY, retBitmap);
			mNotifyHandler.sendMessage(msg);
		}
		/**
		 * init compact
		 */
		void initCompact(String url, TVK_IMediaPlayer mp) {
			// mUrl is recorded even when the message cannot be sent.
			mUrl = url;
			if(TextUtils.isEmpty(url) || mWorkerHandler == null) {
				return;
			}
			Message msg = mWorkerHandler.obtainMessage(INIT_RETRIEVER, url);
			mWorkerHandler.sendMessage(msg);
		}
		/**
		 * init compact parameters
		 */
		@Override
		void initCompact(TVK_IMediaPlayer player, NewPlayerVideoView playerVideoView, TVK_UserInfo tvkUsrInfo, TVK_PlayerVideoInfo videoInfo, String playUrl, boolean isLiveVideo) {
			// Live videos never get a retriever, so their captures report failure. Exceptions from
			// the player are swallowed.
			if(!isLiveVideo) {
				try {
					mMediaPlayer = player;
					/**
					 * get url
					 */
					player.setOnGetVideoPlayUrlListener(this);
					// The URL lookup is asynchronous; its result arrives in onGetVideoPlayUrl,
					// which starts the retriever.
					player.getVideoPlayUrl(Application.getInstance(), tvkUsrInfo, videoInfo, playUrl);
				}catch(Exception e) {
				}
			}
		}
		/**
		 * get capture video image
		 */
		@Override
		void captureVideoScreenAtTime(long time, int xyType, int width, int height) {
			// These fields are written on the caller's thread and read later by the worker thread
			// when it handles TAKE_IMG.
			mCaptureTime = time;
			mXYaxis = xyType;
			mRetHeight = height;
			mRetWidht = width;
			if(mWorkerHandler != null) {
				Message msg = mWorkerHandler.obtainMessage(TAKE_IMG);
				mWorkerHandler.sendMessage(msg);
			} else {
				notifyCapture(null);
			}
		}
		/**
		 * reset
		 */
		@Override
		void stop() {
			// The lock pairs with release(), which nulls mWorkerHandler under the same lock, so a
			// message is never sent through a handler being cleared.
			synchronized (lock) {
				if(mWorkerHandler != null) {
					Message msg = mWorkerHandler.obtainMessage(RELEASE_RETRIEVER);
					mWorkerHandler.sendMessage(msg);
				}
			}
		}
		/**
		 * release sys retriever
		 */
		@Override
		void release() {
			// Release is two-phase when a retriever is open. A RELEASE_RETRIEVER message is
			// queued, and the worker, seeing mNeedRelease, calls release again after the retriever
			// is freed.
			if(mMediaMetadataRetriever != null) {
				mNeedRelease = true;
				stop();
				//handler destroy again
			} else {
				if(mRetrieverThread != null) {
					mRetrieverThread.quit();
					mRetrieverThread = null;
				}
				synchronized (lock) {
					mWorkerHandler = null;
				}
			}
		}

		/**
		 * get url
		 */
		@Override
		public void onGetVideoPlayUrl(TVK_IMediaPlayer player, String url) {
			// Results for any player other than the currently bound one, such as a late answer for
			// an earlier video, are ignored.
			if(TextUtils.isEmpty(url) || player != mMediaPlayer) {
				return;
			}
			initCompact(url, player);
		}

		@Override
		public void onGetVideoPlayUrlFailed(TVK_IMediaPlayer player) {
			
		}
	}
	 /**
	  * base of the screen capture implementations
	  *
	  */
	abstract static class ScreenCaptureCompact {
		/**
		 * mediaplayer
		 */
		TVK_IMediaPlayer mMediaPlayer;
		/**
		 * xy type: 0 default alean; 1 direct xy
		 */
		int mXYaxis;
		/**
		 * listenner
		 */
		ScreenShotListener mListener;
		/**
		 * black background paint
		 */
		private static final Paint mBlackGroundPaint;
		static {
			mBlackGroundPaint = new Paint();
			mBlackGroundPaint.setColor(Color.BLACK); 
			mBlackGroundPaint.setStyle(Paint.Style.FILL);
		}
		/**
		 * capture time
		 */
		long mCaptureTime = -1;
		/**
		 * take ret img size
		 */
		int mRetHeight;
		int mRetWidht;
		/**
		 * cur url in use
		 */
		String mUrl;
		/**
		 * compact method
		 */
		abstract void initCompact(TVK_IMediaPlayer player, NewPlayerVideoView playerVideoView, TVK_UserInfo tvkUsrInfo, TVK_PlayerVideoInfo videoInfo, String playUrl, boolean isLiveVideo);
		
		abstract void captureVideoScreenAtTime(long time, int xyType , int width, int height);
		
		abstract void stop();
		
		abstract void release();
		/**
		 * process bitmap
		 * @param bitmap
		 * @return
		 */
		protected Bitmap processImageBitmap(Bitmap bitmap) {
			Bitmap retBitmap = null;
			// Unusable input yields null, which both strategies report as a failure.
			if(bitmap == null || bitmap.isRecycled() || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
				return retBitmap;
			}
			/**
			 * get video wide and video height
			 */
			int videoWidth = bitmap.getWidth();
			int videoHeight = bitmap.getHeight();
			/**
			 * content bitmap wids and height
			 */
			int contentBitmapWidht = mRetWidht;
			int contentBitmapHeight = mRetHeight;
			/**
			 * calculate bitmap layout width and height
			 */
			switch(mXYaxis) {
			// Mode 1 stretches the frame to fill the whole target, so the aspect ratio can change.
			case 1:
				contentBitmapWidht = mRetWidht;
				contentBitmapHeight = mRetHeight;
				break;
			default:
				// Cross-multiplication compares aspect ratios without division. For a 400x300
				// target and a 1920x1080 frame, 300*1920=576000 > 400*1080=432000, so width is 400
				// and height is 1080*400/1920=225.
				if(mRetHeight*videoWidth > mRetWidht*videoHeight ) {
					contentBitmapWidht = mRetWidht;
					contentBitmapHeight = (int) (((float)videoHeight) *mRetWidht /( (float)videoWidth));
				} else {
					contentBitmapHeight = mRetHeight;
					contentBitmapWidht = (int) (((float)videoWidth) *mRetHeight /( (float)videoHeight));
				}
				break;
				
			}
			/**
			 * canvas bitamp
			 */
			retBitmap = Bitmap.createBitmap(mRetWidht, mRetHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(retBitmap);
			/**
			 * draw black background
			 */
			Rect blackBackground = new Rect(0, 0, mRetWidht, mRetHeight);			
			canvas.drawRect(blackBackground, mBlackGroundPaint);
			/**
			 * image matrix translate field
			 */
			Matrix m = new Matrix();
			// The scales map the source onto the content size. The offsets centre it, so in the
			// example above the frame is drawn 37.5 pixels down with black bands above and below;
			// in mode 1 both offsets are zero.
			float scaleY = (((float)contentBitmapHeight)+0.f)/(((float)bitmap.getHeight()) + 0.f);
			float scaleX = (((float)contentBitmapWidht) + 0.f)/(((float)bitmap.getWidth()) + 0.f);
			float offX = (mRetWidht - contentBitmapWidht)/2.f;
			float offY = (mRetHeight - contentBitmapHeight)/2.f;
			m.postScale(scaleX, scaleY);
			m.postTranslate(offX, offY);
			/**
			 * draw bitmap
			 */
			canvas.drawBitmap(bitmap, m, null);
			return retBitmap;
		}
		/**
		 * set listener
		 * @param listener
		 */
		public void setListener(ScreenShotListener listener) {
			// mListener is read at callback time, so replacing it affects results still pending.
			mListener = listener;
		}
	}
}
