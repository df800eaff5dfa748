/*
 * Runs a full-screen video player screen. onCreate checks that the player SDK is installed, builds
 * a video view and a player through the SDK proxy factory, registers listeners, then opens
 * playback from the Intent extras. Playback uses serialized user and video info when both are
 * present, otherwise a plain URL, with a start offset and a skip-end offset in milliseconds. The
 * listeners start playback once the main video or a pre-roll ad is prepared, and back or exit
 * clicks stop the player and close the screen. The callbacks share the mediaPlayer field, which
 * onDestroy releases; without the SDK, a dialog is shown and no player exists.
 */
package com.tencent.qqlive.mediaplayer.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer.OnAdClickedListener;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer.OnMidAdListener;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer.OnPreAdListener;
import com.tencent.qqlive.mediaplayer.sdkupdate.UpdateUtils;
import com.tencent.qqlive.mediaplayer.sdkupdate.UpdateUtils.LogType;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

public class TVK_MediaPlayerActivity extends Activity {
	/* =====Intent's extra strings begin===== */
	// 视频信息
	public static final String VIDEO_INFO = "tvk_video_info";
	// 用户信息
	public static final String USER_INFO = "tvk_user_info";
	// 视频URL
	public static final String VIDEO_URL = "tvk_video_url";
	// 视频起播时间(ms)
	public static final String VIDEO_START_POSITION_MILSEC = "tvk_video_start_milsec";
	// 视频跳过片尾时间(ms)
	public static final String VIDEO_SKIP_END_MILSEC = "tvk_video_skip_end_milsec";
	// 视频播放清晰度
	public static final String VIDEO_DEFINITION = "tvk_video_definition";
	/* =======Intent's extra strings end====== */

	private IVideoViewBase videoView = null;
	/**
	 * Stays null when the SDK check fails, so every later use guards against null or runs only on
	 * the installed path.
	 */
	private TVK_IMediaPlayer mediaPlayer = null;
	private TVK_PlayerVideoInfo videoInfo = null;
	private TVK_UserInfo userInfo = null;
	private String videoUrl = null;

	private LinearLayout rootLayout = null;

   @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
      getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      // requestWindowFeature must run before setContentView below, or Android throws; the flags
      // above can be set in either order.
      requestWindowFeature(Window.FEATURE_NO_TITLE);

		// A black container that the video view is added to.
		rootLayout = new LinearLayout(this);
		rootLayout.setBackgroundColor(Color.BLACK);
		setContentView(rootLayout);

		// Both an installed SDK and a non-null proxy factory are required; if either is missing,
		// the else branch shows the install dialog.
		boolean initret = TVK_SDKMgr.isInstalled(getApplicationContext());
		if (initret && TVK_SDKMgr.getProxyFactory() != null) {
			TVK_IProxyFactory proxyFactory = TVK_SDKMgr.getProxyFactory();
			videoView = proxyFactory.createVideoView(getApplicationContext());
			// The cast requires the factory's view to be an Android View; otherwise it throws a
			// ClassCastException here.
			rootLayout.addView((View)videoView);

			mediaPlayer = proxyFactory.createMediaPlayer(getApplicationContext(),videoView);
			// A failed controller attach is only logged, so playback still goes ahead without the
			// controller.
			try{
				mediaPlayer.attachControllerView();
			}catch(Exception e){
				UpdateUtils.log(LogType.INFORMATION, "","MediaplayerMgr",
						"attach controller failed, "+e.toString());
			}

			// Listeners are bound before either open call so that the prepared callbacks are in
			// place when preparation finishes.
			this.bindPlayerListeners();

			// An Intent with no extras gets an empty Bundle, so every read below falls back to
			// null or to its default.
			final Bundle bl = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
			this.videoInfo = (TVK_PlayerVideoInfo) bl.getSerializable(VIDEO_INFO);
			this.userInfo = (TVK_UserInfo) bl.getSerializable(USER_INFO);
			this.videoUrl = bl.getString(VIDEO_URL);
			// Missing offsets default to 0, meaning start at the beginning and skip nothing at the
			// end.
			long startMilsec = bl.getLong(VIDEO_START_POSITION_MILSEC, 0);
			long skipEndMilsec = bl.getLong(VIDEO_SKIP_END_MILSEC, 0);
			String definition = (String) bl.getSerializable(VIDEO_DEFINITION);
			// A missing definition is passed on as an empty string rather than null.
			if(definition == null){
				definition = "";
			}

			// Info-based playback wins when both kinds of extras are given; with neither, nothing
			// is opened and the screen stays black.
			if (this.userInfo != null && this.videoInfo != null) {
				mediaPlayer.openMediaPlayer(this, this.userInfo,
						this.videoInfo, definition, startMilsec, skipEndMilsec);
			} else if (this.videoUrl != null) {
				mediaPlayer.openMediaPlayerByUrl(this, this.videoUrl,
						startMilsec, skipEndMilsec);
			}

		} else {
			UpdateUtils.log(LogType.ERROR, "MediaPlayerActivtiy","MediaPlayerActivtiy", "not installed");
			showNotInstalledDialog();
		}
	}

	/**
	 * Confirming is the only way out that this dialog sets up; the button dismisses it and
	 * finishes the activity.
	 */
	protected void showNotInstalledDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("插件未安装，请先下载并安装插件");
		builder.setTitle("提示");
		builder.setPositiveButton("确认",new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				});
		builder.create().show();
	}

	private void bindPlayerListeners() {
		mediaPlayer.setOnAdClickedListener(new OnAdClickedListener() {
			@Override
			public void onLandingViewClosed(TVK_IMediaPlayer player) {
			}

			@Override
			public void onAdWarnerTipClick(TVK_IMediaPlayer player) {
			}

			@Override
			public void onAdSkipClick(TVK_IMediaPlayer player,
					boolean isDefaultSkip) {
			}

			// The return and exit-full-screen clicks on an ad both leave the screen the same way
			// as the controller back buttons: stop, then finish.
			@Override
			public void onAdReturnClick(TVK_IMediaPlayer player) {
				if (mediaPlayer != null) {
					mediaPlayer.stop();
				}
				finish();
			}

			@Override
			public void onAdFullScreenClick(TVK_IMediaPlayer player) {
			}

			@Override
			public void onAdExitFullScreenClick(TVK_IMediaPlayer player) {
				if (mediaPlayer != null) {
					mediaPlayer.stop();
				}
				finish();
			}
		});

		mediaPlayer
				.setOnControllerClickListener(new TVK_IMediaPlayer.OnControllerClickListener() {
					@Override
					public void onCacheClick(TVK_PlayerVideoInfo info) {
					}

					@Override
					public void onBackClick(TVK_PlayerVideoInfo info) {
						if (mediaPlayer != null) {
							mediaPlayer.stop();
						}
						finish();
					}

					@Override
					public void onAttationClick(TVK_PlayerVideoInfo info) {
					}

					@Override
					public void onBackOnFullScreenClick(TVK_PlayerVideoInfo info) {
						if (mediaPlayer != null) {
							mediaPlayer.stop();
						}
						finish();
					}

					@Override
					public void onReopenClick(
							TVK_NetVideoInfo.RecommadInfo info) {
					}

					@Override
					public void onFullScreenClick(TVK_PlayerVideoInfo info) {
					}

					@Override
					public void onFeedbackClick(TVK_PlayerVideoInfo info) {
					}
				});

		mediaPlayer
				.setOnVideoPreparedListener(new TVK_IMediaPlayer.OnVideoPreparedListener() {
					@Override
					public void onVideoPrepared(TVK_IMediaPlayer player) {
						// Starts playback as soon as the video is prepared, so the user never has
						// to press play.
						mediaPlayer.start();

					}
				});
		// 视频播放完毕回调
		mediaPlayer
				.setOnCompletionListener(new TVK_IMediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(TVK_IMediaPlayer player) {
					}
				});

		// 贴片广告监听器
		mediaPlayer.setOnPreAdListener(new OnPreAdListener() {

			@Override
			public void onPreAdPreparing(TVK_IMediaPlayer player) {
			}

			@Override
			public void onPreAdPrepared(TVK_IMediaPlayer player, long adDuration) {
				// A prepared pre-roll ad is started right away in the same way.
				mediaPlayer.start();
			}
		});

		// 中插广告监听器
		mediaPlayer.setOnMidAdListener(new OnMidAdListener() {

			@Override
			public void onMidAdStartCountdown(TVK_IMediaPlayer player,
					long countdown, long adDuration) {
			}

			@Override
			public void onMidAdPlayCompleted(TVK_IMediaPlayer player) {
			}

			@Override
			public void onMidAdEndCountdown(TVK_IMediaPlayer player, long adDuration) {
			}

			@Override
			public void onMidAdCountdown(TVK_IMediaPlayer player, long countdown) {
			}
		});

		mediaPlayer
				.setOnErrorListener(new TVK_IMediaPlayer.OnErrorListener() {

					@Override
					public boolean onError(TVK_IMediaPlayer player, int model,
							int what, int extra, String detail, Object info) {
						return false;
					}
				});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Playback is paused and stopped before the default back handling runs; other keys go
		// straight to that handling.
		if(keyCode == KeyEvent.KEYCODE_BACK && mediaPlayer != null) {  
			mediaPlayer.pause();
	        mediaPlayer.stop();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// A screen ended by rotation or by the system, not by back or a button, releases the
		// player too.
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		super.onDestroy();
	}

}
