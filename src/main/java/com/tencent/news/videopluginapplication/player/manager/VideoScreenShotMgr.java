/*
 * Wraps a player's asynchronous frame capture and rescales each captured frame to a requested
 * size. The constructor builds the capture implementation and gives it the ScreenShotListener.
 * initCompact must then hand it a player, and it registers itself as that player's capture
 * callback. captureVideoScreenAtTime stores the target size and mode, asks the player for a frame
 * at the video's own size, and keeps the returned id. The player's callback, matched on player and
 * id, runs processImageBitmap and reports success or failure to the listener, while stop detaches
 * the callback and drops the player.
 */
package com.tencent.news.videopluginapplication.player.manager;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.tencent.news.dynamicload.pluginInterface.video.VideoPluginClient;
import com.tencent.news.videopluginapplication.player.view.NewPlayerVideoView;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;

/**
 * Video截屏管理类
 */
public class VideoScreenShotMgr {
	/**
	 * The capture implementation, created in the constructor; each public method below checks it
	 * for null before delegating to it.
	 */
	ScreenCaptureCompact mScreenCaptureCompact = null;


	/**
	 * @param useSDK  截屏是否选择使用SDK内部的实现
	 * @param isTextureView  是否使用TextureView
	 */
	public VideoScreenShotMgr(boolean useSDK, boolean isTextureView, ScreenShotListener l)
	{
		// setCompact has to run first, because it creates the object that setListener is then
		// called on.
		setCompact(useSDK,isTextureView);
		mScreenCaptureCompact.setListener(l);

	}

	private void setCompact(boolean useSDK, boolean isTextureView)
	{
		// The same implementation is created for every combination of the two flags.
		mScreenCaptureCompact = new SelfMediaPlayerScreenCaptureCompact();
	}

	public void initCompact(TVK_IMediaPlayer mediaPlayer, NewPlayerVideoView playerVideoView, TVK_UserInfo tvkUsrInfo,
							 TVK_PlayerVideoInfo videoInfo, String vt, boolean isLocalPlay)
	{
		if(null != mScreenCaptureCompact)
		{
			// This must happen before any capture; until then the implementation holds no player,
			// and a capture request reports failure with a null player.
			mScreenCaptureCompact.initCompact(mediaPlayer, playerVideoView, tvkUsrInfo, videoInfo, vt, isLocalPlay);
		}
	}

	/** 截取视频画面.
	 *  org为1时直接拉伸到指定大小;否则维持长宽比缩放,上下或左右补黑边
	 */
	public void captureVideoScreenAtTime(long second,int org, int width,int height)
	{
		if(null != mScreenCaptureCompact)
		{
			mScreenCaptureCompact.captureVideoScreenAtTime(second,org,width,height);
		}
	}

	/**
	 * 停止截屏
	 */
	public void stop()
	{
		if(null != mScreenCaptureCompact)
		{
			mScreenCaptureCompact.stop();
		}
	}

	/**
	 * 释放
	 */
	public void release()
	{
		if(null != mScreenCaptureCompact)
		{
			mScreenCaptureCompact.release();
		}
	}

	/**
	 * 播放器截屏实现的抽象,可扩展此类进行自定义的播放器截屏实现
	 */

	static abstract class ScreenCaptureCompact
	{
		TVK_IMediaPlayer mMediaPlayer;
		ScreenShotListener mListener;
		/**
		 * The org value from the last capture request: 1 stretches the frame to the target size,
		 * and any other value keeps the aspect ratio and adds black bars.
		 */
		int mXYaxis;

		/**
		 * Target output width and height from the last capture request, read later when the
		 * asynchronous result is scaled.
		 */
		int mRetWidht;
		int mRetHeight;

		String mUrl;
		long mCaptureTime= -1;

		/**
		 * A shared black fill used for the bars around scaled content.
		 */
		private static final Paint mBlackGroundPaint = new Paint();
		static {
			mBlackGroundPaint.setColor(Color.BLACK);
			mBlackGroundPaint.setStyle(Paint.Style.FILL);
		}


		/**
		 * 根据截取图片的信息，缩放图片到想要的指定大小。
		 * @param bitmap 原始截取图片
		 */
		protected Bitmap processImageBitmap(Bitmap bitmap)
		{
			// Null, recycled or zero-sized input returns null, which the callback reports as a
			// failure.
			if(bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() != 0 && bitmap.getHeight() != 0)
			{
				int videoWidth = bitmap.getWidth();
				int videoHeight = bitmap.getHeight();

				int contentBitmapWidht = mRetWidht;
				int contentBitmapHeight = mRetHeight;

				switch(mXYaxis)
				{
					default:
						// Compares aspect ratios by cross-multiplying instead of dividing. For a
						// 400x400 target and a 1280x720 frame, 400*1280=512000 > 400*720=288000,
						// so width is the limit: the content is 400x225 with (400-225)/2=87.5px
						// bars above and below.
						if(mRetHeight * videoWidth > mRetWidht * videoHeight)
						{
							contentBitmapWidht = mRetWidht;
							contentBitmapHeight = (int)((videoHeight + 0.0f) * mRetWidht / (videoWidth + 0.0f));
						}else
						{
							// Here height is the limit. For a 400x300 target and a 480x640 frame,
							// 300*480=144000 <= 400*640=256000, so the content is 480*300/640=225
							// wide and 300 high, with 87.5px side bars.
							contentBitmapWidht = (int)((videoWidth + 0.0f) * mRetHeight / (videoHeight + 0.0f));
							contentBitmapHeight = mRetHeight;
						}
						break;

					case 1:
						contentBitmapWidht = mRetWidht;
						contentBitmapHeight = mRetHeight;
						break;

				}

				Bitmap retBitmap = null;
				try {
				// The output always has the full target size, and the content is centered within
				// it.
				retBitmap = Bitmap.createBitmap(mRetWidht, mRetHeight, Bitmap.Config.ARGB_8888);
				}catch (OutOfMemoryError e)
				{

					VideoPluginClient.uploadLogE("capture", " can not alloc bitmap ");
					// If allocation fails, the unscaled source frame is returned, so the listener
					// receives the native-size image instead.
					return bitmap;
				}
				Canvas canvas = new Canvas(retBitmap);
				//绘制背景
				Rect blackBackground = new Rect(0,0,mRetWidht,mRetHeight);
				// Black is painted first, so any area the scaled content does not cover becomes a
				// bar.
				canvas.drawRect(blackBackground,mBlackGroundPaint);
				Matrix m = new Matrix();
				float scaleY = (contentBitmapHeight + 0.0f) / (bitmap.getHeight() + 0.0f);
				float scaleX = (contentBitmapWidht + 0.0f) / (bitmap.getWidth() + 0.0f);
				float offX = (mRetWidht - contentBitmapWidht) / 2.0f;
				float offY = (mRetHeight - contentBitmapHeight) / 2.0f;


				// Scaling comes before translation, so the offsets are applied in output pixels
				// and are not themselves scaled.
				m.postScale(scaleX, scaleY);
				m.postTranslate(offX,offY);
				canvas.drawBitmap(bitmap, m, null);

				return  retBitmap;
			}

			return null;
		}


		abstract void initCompact(TVK_IMediaPlayer mediaPlayer,
								  NewPlayerVideoView playerVideoView,
								  TVK_UserInfo tvkUsrInfo,
								  TVK_PlayerVideoInfo videoInfo,
								  String vt,
								  boolean isLocalPlay);
		abstract void captureVideoScreenAtTime(long second, int org, int width, int height);
		abstract void stop();
		abstract void release();

		public void setListener(ScreenShotListener mListener) {
			this.mListener = mListener;
		}
	}

	static class SelfMediaPlayerScreenCaptureCompact extends ScreenCaptureCompact implements TVK_IMediaPlayer.OnCaptureImageListener
	{
		/**
		 * Id of the latest capture request, or -1 before any request; results carrying any other
		 * id are ignored, so only the most recent request reaches the listener.
		 */
		int mCaptureId = -1;

		void initCompact(TVK_IMediaPlayer mediaPlayer,
						 NewPlayerVideoView playerVideoView,
						 TVK_UserInfo tvkUsrInfo,
						 TVK_PlayerVideoInfo mVideoInfo,
						 String vt,
						 boolean isLocalPlay)
		{
			mMediaPlayer = mediaPlayer;
			// Makes this instance receive the player's capture results; stop clears the
			// registration again.
			mMediaPlayer.setOnCaptureImageListener(this);


		}

		/**
		 * 截取视频画面
		 * org为1时直接拉伸到指定大小;否则维持长宽比缩放,上下或左右补黑边
		 */

		public void captureVideoScreenAtTime(long second,int org, int width,int height)
		{

			// When no listener is set, nothing is stored and no capture is requested.
			if(null != mListener)
			{
				// These are stored before the request because the asynchronous callback reads them
				// in processImageBitmap.
				mXYaxis = org;
				mRetWidht = width;
				mRetHeight = height;

				if(null != mMediaPlayer)
				{
					//按视频的宽高截图,回调后再缩放到指定大小

					int videoWidht = mMediaPlayer.getVideoWidth();
					int videoHeight = mMediaPlayer.getVideoHeight();

					try {
						// Captures at the video's native size; scaling to the target happens later
						// in onCaptureImageSucceed.
						mCaptureId = this.mMediaPlayer.captureImageInTime(videoWidht, videoHeight);
					}
					catch ( IllegalAccessException e)
					{
						e.printStackTrace();
						// Here the failure is reported synchronously, inside this call.
						mListener.onScreenCaptureFail(mMediaPlayer);

					}

				}else
				{
					mListener.onScreenCaptureFail(mMediaPlayer);

				}
			}
		}

		/**
		 * 停止截屏监听
		 */
		public void stop()
		{

			if(null != mMediaPlayer)
			{
				// After this, callbacks that carry the old player no longer match mMediaPlayer and
				// are dropped.
				mMediaPlayer.setOnCaptureImageListener(null);
				mMediaPlayer = null;
			}
		}

		/**
		 * 释放
		 */
		public void release()
		{

		}

		/**
		 * 输出截取的图像内容
		 * @param player MediaPlayer.
		 * @param captureId 抓拍操作返回的唯一id标识.
		 * @param width 截取的图像的宽.单位像素
		 * @param height 截取的图像的高.单位像素
		 * @param bitmap 截取的图像内容.
		 */
		public void onCaptureImageSucceed(TVK_IMediaPlayer  player, int captureId, int width, int height, Bitmap bitmap)
		{
			// Drops results from other players and from superseded requests.
			if( player == mMediaPlayer && captureId == mCaptureId) {
				Bitmap retBitmap = processImageBitmap(bitmap);
				if (null != mListener) {
					if (null != retBitmap) {
						mListener.onScreenCaptureSucess(player, retBitmap);
					} else {
						mListener.onScreenCaptureFail(player);
					}

				}
			}
		}

		/**
		 * 截取图像失败.
		 * @param player MediaPlayer.
		 * @param captureId 抓拍操作返回的唯一id标识.
		 * @param errCode 错误码.
		 */
		public void onCaptureImageFailed(TVK_IMediaPlayer  player,int captureId,int errCode)
		{
			// The error code is not passed on; the listener only learns that the capture failed.
			if( player == mMediaPlayer && captureId == mCaptureId) {
				if (null != mListener) {
					mListener.onScreenCaptureFail(player);
				}
			}
		}
	}



	/**
	 * Both methods can be called with a null player when a capture is requested before
	 * initCompact.
	 */
	public  interface ScreenShotListener {

		public void onScreenCaptureSucess(TVK_IMediaPlayer player, Bitmap retBitmap) ;

		public void onScreenCaptureFail(TVK_IMediaPlayer player);
	}




}
