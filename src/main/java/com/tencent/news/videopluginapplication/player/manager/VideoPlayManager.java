/*
 * Drives one TVK_IMediaPlayer and one NewPlayerVideoView through a playback state machine kept in
 * mMediaPlayerStatus: setVid or setVideoParams moves IDLE to INITED, open moves it to PREPAREING,
 * SDK callbacks move it to PREPARED, and start, pause, stop and release move it on from there.
 * Callers set a video, then open, then start. A start made before preparation only sets
 * mStartWhenPrepared, and the prepared callbacks then call start again. Most SDK callbacks are
 * reposted to the UI thread and dropped there unless they come from the current player. Around
 * this the class sends begin, end and event statistics, remembers the chosen definition in shared
 * preferences, and handles volume, the wake lock, pausing on network change, screen capture and
 * danmu.
 */
package com.tencent.news.videopluginapplication.player.manager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.news.dynamicload.bridge.netStatus.NetStatusListener;
import com.tencent.news.dynamicload.bridge.netStatus.NetStatusManager;
import com.tencent.news.dynamicload.exportView.CoverView;
import com.tencent.news.dynamicload.pluginInterface.video.IVideoLogicalController;
import com.tencent.news.dynamicload.pluginInterface.video.IVideoUIController;
import com.tencent.news.dynamicload.pluginInterface.video.OnControllerVisibleChangedListener;
import com.tencent.news.dynamicload.pluginInterface.video.OnDanmuDataSubscriber;
import com.tencent.news.dynamicload.pluginInterface.video.OnFullScreenBackListener;
import com.tencent.news.dynamicload.pluginInterface.video.OnPlayListener;
import com.tencent.news.dynamicload.pluginInterface.video.VideoPluginClient;
import com.tencent.news.model.pojo.BroadCast;
import com.tencent.news.model.pojo.DanmuConfig;
import com.tencent.news.model.pojo.VideoParams;
import com.tencent.news.model.pojo.VideoPublisher;
import com.tencent.news.model.pojo.VideoReportInfo;
import com.tencent.news.videopluginapplication.Application;
import com.tencent.news.videopluginapplication.R;
import com.tencent.news.videopluginapplication.copy.PropertiesSafeWrapper;
import com.tencent.news.videopluginapplication.player.utils.SLog;
import com.tencent.news.videopluginapplication.player.utils.Version;
import com.tencent.news.videopluginapplication.player.utils.VideoLoger;
import com.tencent.news.videopluginapplication.player.view.NewPlayerVideoView;
import com.tencent.qqlive.mediaplayer.api.TVK_DanmuConfig;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.bullet.controller.Comment;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implements the SDK listener interfaces so that one instance gets every callback of the player it
 * creates, and IVideoLogicalController so that the host drives it. The constructor is private, so
 * instances come only from createManager.
 */
public class VideoPlayManager implements TVK_IMediaPlayer.OnCompletionListener,
    TVK_IMediaPlayer.OnVideoPreparedListener, TVK_IMediaPlayer.OnErrorListener, IVideoLogicalController,
    TVK_IMediaPlayer.OnInfoListener, TVK_IMediaPlayer.OnNetVideoInfoListener, TVK_IMediaPlayer.OnPreAdListener,
    TVK_IMediaPlayer.OnAdClickedListener, TVK_IMediaPlayer.OnPostrollAdListener,
    TVK_IMediaPlayer.OnVideoPreparingListener, TVK_IMediaPlayer.OnSeekCompleteListener,
    VideoScreenShotMgr.ScreenShotListener, TVK_IMediaPlayer.OnControllerClickListener,
    TVK_IMediaPlayer.OnDanmuStateCallBack {

  private static final String TAG = VideoPlayManager.class.getSimpleName();

  /**
   * The user-facing messages that getErrMsg picks from. DEFAULT_ERROR is also its fallback for any
   * code it does not single out.
   */
  public static final String DEFAULT_ERROR = "视频播放错误，请稍后再试";

  public static final String DEFAULT_LIVE_ERROR = "直播错误，请稍后再试";

  public static final String LOCATION_ERROR = "对不起，由于版权限制，你所在的地区不能播放该视频";

  public static final String COPYRIGHT_ERROR = "对不起，由于版权限制，该视频不能播放";

  /**
   * Values of the what argument of onError that getErrMsg tests. Only 101 and 104 go on to look at
   * errCode; 102, 122, 123 and 230 all give DEFAULT_ERROR.
   */
  public static final int WHAT_101 = 101;
  public static final int WHAT_102 = 102;
  public static final int WHAT_104 = 104;
  public static final int WHAT_122 = 122;
  public static final int WHAT_123 = 123;
  public static final int WHAT_230 = 230;

  private NewPlayerVideoView mPlayerView;

  /**
   * Used to get system services, shared preferences and resources, and as the owner of the
   * mobile-network dialog.
   */
  public Context mContext;

  /**
   * Set by start and cleared by pause and reset. While it is true, onVideoPrepared and
   * onPreAdPrepared call start again, the post-roll ad callbacks act, and isPlaying reports true.
   */
  private boolean mStartWhenPrepared = false;

  /**
   * Holds one of the PLAYER_STATE_* values. The code only compares these values for equality and
   * never by order, so their numbers carry no ranking.
   */
  private int mMediaPlayerStatus = PLAYER_STATE_IDLE;

  public static final int PLAYER_STATE_RELEASED = 7;

  public static final int PLAYER_STATE_STOPED = 6;

  public static final int PLAYER_STATE_PAUSED = 5;

  public static final int PLAYER_STATE_PLAYING = 4;

  public static final int PLAYER_STATE_PREPARED = 3;

  public static final int PLAYER_STATE_PREPAREING = 2;

  public static final int PLAYER_STATE_INITED = 1;

  public static final int PLAYER_STATE_IDLE = 0;

  public static final int PLAYER_STATE_ERROR = -1;

  /**
   * Rank of each definition key, from low to high, read only by comparator. "mp4" and "hd" share
   * rank 2, so they sort as equal.
   */
  private final HashMap<String, Integer> definitionMap = new HashMap<String, Integer>();
  /**
   * Only the keys matter, because inBlackList uses containsKey. A listed model makes canPause
   * return false.
   */
  private final HashMap<String, String> blackList = new HashMap<String, String>();

  /**
   * Definition key of the stream now playing, taken from onNetVideoInfo. switchDefinition compares
   * against it, and sendEventToBoss reports it, or "" while it is null.
   */
  private String mCurDefinition;

  /**
   * Maps display name to definition key. onNetVideoInfo builds a new one each time, and
   * switchDefinition looks names up in it.
   */
  private HashMap<String, String> mCurDefinitionList;

  private TVK_IMediaPlayer mMediaPlayer;

  /**
   * 6002 is the type that isLive tests. It also forces getDuration to 0, the start position to 0,
   * and the play type to 1 in setVid.
   */
  private int mVideoType = 6001;

  /**
   * Built afresh by setVid. reset and release set it to null, and perfomOpenVideo, the statistics
   * methods and sendEventToBoss all skip their work while it is null.
   */
  private TVK_PlayerVideoInfo videoInfo;

  private TVK_UserInfo tvkUsrInfo;

  /**
   * Definition key passed to openMediaPlayer. setVid loads it from the saved preference, and
   * switchDefinition replaces and saves it.
   */
  private String definition = "";

  /**
   * 上报用信息
   */
  private VideoReportInfo mVideoReportInfo = new VideoReportInfo();

  private OnPlayListener mPlayListener;

  /**
   * Pairs begin and end statistics. sendStatisticsBeginToBoss sets it, and the first
   * sendStatisticsEndToBoss made while videoInfo is non-null clears it, so stop, completion and
   * error together send at most one end per begin.
   */
  private boolean needWDKEnd = false;

  protected AudioManager mAManager;

  /**
   * Maximum of the music stream. It is the denominator of the volume rate in
   * adjustVolumeByKeyEvent and is handed to the view's volume controls.
   */
  private int maxVolume = 0;

  protected PowerManager mPowerManager;

  protected PowerManager.WakeLock mVideoWakeLock;

  /**
   * True while the recommendation screen shown after completion is up. It blocks recoverUIElement
   * and showCover after a failed capture, makes shouldHandleTouch true, and is cleared by start.
   */
  private boolean mShowingRecommend;

  /**
   * Millisecond timestamp taken by open. Whichever of prepared, pre-ad prepared, stop or error
   * comes first reports the elapsed time and zeroes it, so each open reports one preparation time.
   */
  private long mOpenTime = 0;

  /**
   * Marks a capture the listener asked for, so that its result goes to onCaptureScreen. Captures
   * made with captureByUser false only update the cover image.
   */
  private boolean mCaptureByUser;

  /**
   * Set by seekTo and cleared by onSeekComplete from this player or by stop. While it is set, a
   * start-of-buffering info event does not show progress.
   */
  private boolean mIsSeeking = false;

  /**
   * Wanted mute state. start pushes it to the player, and reset puts it back to false.
   */
  private boolean mShouldMute = false;
  /**
   * Last controller type given to switchController. onReopenClick restores it.
   */
  private int mControllerType = 4007;

  private VideoScreenShotMgr mVideoScreenShotMgr = null;

  /**
   * false puts ads in the small window. It is set by setMiniView and applied on every start, and
   * perfomOpenVideo passes its inverse as the mini-window flag.
   */
  private boolean mShowAdUI = true;

  /**
   * Start position in ms for the current open. The one retry in onError reuses it, and reset
   * zeroes it.
   */
  private long mStartPos = 0;

  /**
   * Only allowed on Ice Cream Sandwich and later, as the constructor enforces. It feeds
   * fixTextureBug and the screenshot manager.
   */
  private boolean mIsScrollable = false;

  private static boolean mHasInitVideoSDK = false;

  /**
   * True only when the SDK reported danmu and remote config allows it. Set in OnGetDanmuState and
   * cleared by reset when no recommendation is shown.
   */
  public boolean hasDanmu = false;
  public String mTargetId = "";
  public boolean allowDanmu = true;
  public boolean allowRecommend = true;

  /**
   * The user's danmu on/off state. startPlayDanmu and stopPlayDanmu set it, and reset turns it
   * back on.
   */
  private boolean mIsDanmuPlaying = true;

  private boolean mCloseAd = false;

  int testCount = 0;

  /**
   * Allows a single retry per video. setVid clears it, and the first onError sets it.
   */
  private boolean mHasRetry;

  /**
   * Set through setAdOn. When false, initAdState turns ads off for the next open.
   */
  private boolean mIsAdOn = true;

  private String pid;

  private String cid;

  private String title;

  private String mVid;

  private VideoPublisher mPublisher;

  private String mPvCount;

  private VideoParams mVideoParams;

  /**
   * Called by onFullScreenBackClick when set.
   */
  OnFullScreenBackListener mFullScreenBackLitener;

  private OnDanmuDataSubscriber mDanmuDataSubscriber;

  /**
   * Keeps one SDK danmu subscriber for the player's lifetime, whatever number of times
   * subscribDanmuDataChanged is called.
   */
  private boolean mDanmuDataSubscribed;

  /**
   * Builds the SDK player on the view's current video view, registers this manager with the view,
   * then prepares audio, power and the network listener. SDK listeners are not set here; open and
   * openByUrl set them. The state starts as IDLE.
   */
  private VideoPlayManager(NewPlayerVideoView playerVideoView, Context activity, boolean scrollable) {
    super();
    mIsScrollable = scrollable;
    // A scrollable player before Ice Cream Sandwich makes construction throw, so createManager
    // fails instead of returning a manager.
    if (!Version.hasIceCreamSandwich() && mIsScrollable) {
      throw new UnsupportedOperationException();
    }
    if (playerVideoView != null) {
      playerVideoView.onInit(mInDefinitionChange);
    }
    mMediaPlayer = TVK_SDKMgr.getProxyFactory().createMediaPlayer(activity, playerVideoView.getCurrentVideoView());

    mPlayerView = playerVideoView;
    mContext = activity;
    mPlayerView.registerManager(VideoPlayManager.this);
    initAudioMgr(mContext);
    initPowerMgr(mContext);
    mPlayerView.initVolumeViews(maxVolume, getStreamVolume());
    initMobileStateListener();
    mMediaPlayerStatus = PLAYER_STATE_IDLE;
    // Capture results come back through onScreenCaptureSucess and onScreenCaptureFail of this
    // class.
    mVideoScreenShotMgr = new VideoScreenShotMgr(false, scrollable, this);
    // Ranks for comparator, which orders the definition list shown to the user.
    definitionMap.put("msd", 0);
    definitionMap.put("sd", 1);
    definitionMap.put("mp4", 2);
    definitionMap.put("hd", 2);
    definitionMap.put("shd", 3);
    definitionMap.put("fhd", 4);

    // Keys are upper case because inBlackList upper-cases Build.MODEL before the lookup.
    blackList.put("N1T", "");
    blackList.put("N1W", "");
    blackList.put("X909T", "");
    blackList.put("X909", "");
    blackList.put("N1T", "");
    blackList.put("GT-I950", "");

    // This is a static call on TVK_SDKMgr, so the debug setting is not tied to this instance.
    TVK_SDKMgr.setDebugEnable(true);
  }

  /**
   * Creates a screen-bright wake lock that is held while playing. If any step throws,
   * mVideoWakeLock stays null, and every later use checks for null first.
   */
  private void initPowerMgr(Context context) {
    try {
      mPowerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
      mVideoWakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
          "com.tencent.videoWakeLock");
    } catch (Exception e) {

    }
  }

  /**
   * Same as the full overload with no view, which makes a new NewPlayerVideoView be built.
   */
  public static IVideoLogicalController createManager(Context activity, int type, IVideoUIController cusController,
      CoverView cover, boolean needScrollable) {
    return createManager(activity, null, type, cusController, cover, needScrollable);
  }

  /**
   * Sets the cover and controller on the view before the manager exists, then sets the SDK's airui
   * flag from the client and logs it.
   */
  public static IVideoLogicalController createManager(Context activity, NewPlayerVideoView playerView, int type,
      IVideoUIController cusController, CoverView cover, boolean needScrollable) {
    if (playerView == null) {
      playerView = new NewPlayerVideoView(activity);
    }
    playerView.setCover(cover);
    playerView.setController(type, cusController);
    TVK_SDKMgr.setIs_use_airui(VideoPluginClient.isIruiOpen());
    VideoPluginClient.uploadLogV(TAG, "irui is open: " + VideoPluginClient.isIruiOpen());
    return new VideoPlayManager(playerView, activity, needScrollable);
  }

  /**
   * Called on every open and openByUrl, so each open hands this instance to the player again. It
   * also sets the logger on TVK_SDKMgr through a static call.
   */
  private void initMediaPlayerListener() {
    mMediaPlayer.setOnVideoPreparedListener(this);
    mMediaPlayer.setOnCompletionListener(this);
    mMediaPlayer.setOnErrorListener(this);
    mMediaPlayer.setOnInfoListener(this);
    mMediaPlayer.setOnPreAdListener(this);
    mMediaPlayer.setOnAdClickedListener(this);
    mMediaPlayer.setOnVideoPreparingListener(this);
    mMediaPlayer.setOnSeekCompleteListener(this);
    mMediaPlayer.setOnPostrollAdListener(this);
    mMediaPlayer.setOnControllerClickListener(this);

    mMediaPlayer.setOnNetVideoInfoListener(this);
    mMediaPlayer.setOnDanmuStateCallBack(this);
    TVK_SDKMgr.setOnLogListener(VideoLoger.getInstance());
  }

  /**
   * Only PREPARED, PAUSED, PREPAREING and PLAYING are accepted; any other state is just logged. It
   * starts the player at once only when PREPARED, or PAUSED with a ready surface. Otherwise it
   * shows loading, unless the SDK is already playing, and leaves mStartWhenPrepared set so that
   * the next prepared callback calls start again.
   */
  public void start() {
    if (mMediaPlayerStatus == PLAYER_STATE_PREPARED || mMediaPlayerStatus == PLAYER_STATE_PAUSED
        || mMediaPlayerStatus == PLAYER_STATE_PREPAREING || mMediaPlayerStatus == PLAYER_STATE_PLAYING) {
      /** 更新用户数据 */
      updateUserInfo();
      mStartWhenPrepared = true;
      if (mMediaPlayerStatus == PLAYER_STATE_PREPARED
          || (mMediaPlayerStatus == PLAYER_STATE_PAUSED && isSurfaceReady())) {
        mMediaPlayerStatus = PLAYER_STATE_PLAYING;
        // Read before start so that the view's onStart can tell a resume from a first start.
        final boolean isPause = mMediaPlayer.isPauseing();
        // Binds the player to the view's current video view before starting, because the view may
        // have changed its surface since open.
        mMediaPlayer.updatePlayerVideoView(mPlayerView.getCurrentVideoView());
        mMediaPlayer.start();
        // Danmu resumes only if the user has not turned it off, the video has danmu and remote
        // config allows it.
        if (mIsDanmuPlaying && hasDanmu && allowDanmu) {
          startPlayDanmu();
        }
        // setOutputMute only reaches the player while isPlaying() holds, so the wanted state is
        // applied here on every start.
        mMediaPlayer.setOutputMute(mShouldMute);
        // The view is told 200 ms later, on the UI thread.
        Application.getInstance().runOnUIThreadDelay(new Runnable() {
          @Override
          public void run() {
            mPlayerView.onStart(isPause);
          }
        }, 200);
        // Cleared so that later buffering or preparing shows the full loading view and not the
        // small progress view.
        mInDefinitionChange = false;
        if (mShowAdUI) {
          SLog.v("limoli", "media player ad max win in start");
          mMediaPlayer.setAdMaxWin();
        } else {
          SLog.v("limoli", "media player ad min win in start");
          mMediaPlayer.setAdMinWin();
        }
        mShowingRecommend = false;
        mCaptureByUser = false;

        if (mPlayListener != null) {
          Application.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
              mPlayListener.onVideoStart();
            }
          });
        }

        // Android wake locks count their acquires by default, so the isHeld check keeps this at
        // one acquire, which the single release in pause, reset or release then undoes.
        if (mVideoWakeLock != null && !mVideoWakeLock.isHeld()) {
          mVideoWakeLock.acquire();
        }

      } else if (mMediaPlayerStatus != PLAYER_STATE_PLAYING || !mMediaPlayer.isPlaying()) {
        if (mInDefinitionChange) {
          mPlayerView.showProgress();
        } else {
          mPlayerView.setLoading();
        }
      }
    } else {
      SLog.e(TAG, "mediaplayer start in illegal state: " + mMediaPlayerStatus);
    }
  }

  /**
   * True only for PAUSED and PLAYING. onInfo uses it to choose which loading view to hide.
   */
  public boolean IsInPlayBackState() {
    return mMediaPlayerStatus == PLAYER_STATE_PAUSED || mMediaPlayerStatus == PLAYER_STATE_PLAYING;
  }

  private void initAudioMgr(Context context) {
    mAManager = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
    maxVolume = mAManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
  }

  /**
   * Clears mStartWhenPrepared first so that a preparation still running does not start playback.
   * While preparing, or when the surface is not ready, it only shows loading. Only PLAYING
   * actually pauses, releases the wake lock and notifies the listener. PREPARED, or PAUSED with a
   * ready surface, changes nothing beyond the flag.
   */
  public void pause() {
    if (mMediaPlayerStatus == PLAYER_STATE_PREPAREING || mMediaPlayerStatus == PLAYER_STATE_PLAYING
        || mMediaPlayerStatus == PLAYER_STATE_PAUSED || mMediaPlayerStatus == PLAYER_STATE_PREPARED) {
      /** 更新用户数据 */
      updateUserInfo();

      mStartWhenPrepared = false;
      if (mMediaPlayerStatus == PLAYER_STATE_PREPAREING || !isSurfaceReady()) {
        if (mInDefinitionChange) {
          mPlayerView.showProgress();
        } else {
          mPlayerView.setLoading();
        }
      } else if (mMediaPlayerStatus == PLAYER_STATE_PLAYING) {

        if (mVideoWakeLock != null && mVideoWakeLock.isHeld()) {
          mVideoWakeLock.release();
        }
        mMediaPlayer.pause();
        mPlayerView.onPaused();
        mMediaPlayerStatus = PLAYER_STATE_PAUSED;

        if (mPlayListener != null) {
          Application.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
              mPlayListener.onVideoPause();
            }
          });
        }
      }

    } else {
      SLog.e(TAG, "mediaplayer pause in illegalstate: " + mMediaPlayerStatus);
    }
  }

  /**
   * Returns false when the view or its video view is missing, or when the check throws.
   */
  private boolean isSurfaceReady() {
    try {
      if (mPlayerView != null && mPlayerView.getCurrentVideoView() != null) {
        return mPlayerView.getCurrentVideoView().isSurfaceReady();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * Full stop. The video is reset, so a new setVid is needed before open, and the listener gets
   * onVideoStop(0, 0, "").
   */
  public void stop() {
    stop(true);
  }

  /**
   * Ignored in ERROR, RELEASED and IDLE. End statistics go out before reset because reset nulls
   * videoInfo, which they need. With needReset false, videoInfo survives and the state is STOPED,
   * so InInitedState lets open reuse the video; setVid and openByUrl rely on this.
   */
  private void stop(boolean needReset) {
    if (mMediaPlayerStatus != PLAYER_STATE_ERROR && mMediaPlayerStatus != PLAYER_STATE_RELEASED
        && mMediaPlayerStatus != PLAYER_STATE_IDLE) {
      sendStatisticsEndToBoss();
      mMediaPlayer.stop();
      mMediaPlayerStatus = PLAYER_STATE_STOPED;

      mVideoScreenShotMgr.stop();
      mPlayerView.onStop();
      mIsSeeking = false;

      // If preparation never finished, the time until the stop is reported as the preparation
      // time, and the timer is cleared.
      if (mOpenTime != 0) {
        long spendTime = System.currentTimeMillis() - mOpenTime;
        mOpenTime = 0;
        HashMap<String, String> pts = new HashMap<String, String>();
        pts.put("boss_video_prepared_time", "" + spendTime);
        sendEventToBoss("boss_video_prepared", pts);
      }

      if (needReset) {
        reset(false);
        if (mPlayListener != null) {
          Application.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
              mPlayListener.onVideoStop(0, 0, "");
            }
          });
        }
      }
    } else {
      SLog.e(TAG, "mediaplayer stop in illegalstate: " + mMediaPlayerStatus);
    }
  }

  /**
   * Returns 0 for the live type and when there is no player.
   */
  public long getDuration() {
    return mMediaPlayer != null ? (mVideoType == 6002 ? 0 : mMediaPlayer.getDuration()) : 0;
  }

  public long getCurrentPosition() {
    return mMediaPlayer != null ? mMediaPlayer.getCurrentPostion() : 0;
  }

  public void setCover(final CoverView cover) {
    mPlayerView.setCover(cover);
  }

  /**
   * Negative positions are clamped, e.g. seekTo(-500) seeks to 0. mIsSeeking stays set until
   * onSeekComplete from this player.
   */
  public void seekTo(int msec) {
    if (mMediaPlayer != null) {
      if (msec < 0) {
        msec = 0;
      }
      mIsSeeking = true;
      mMediaPlayer.seekTo(msec);
    }
  }

  public boolean isSeeking() {
    return mIsSeeking;
  }

  public int getBufferPercentage() {
    return mMediaPlayer != null ? mMediaPlayer.getBufferPercent() : 0;
  }

  /**
   * Public form of setVid that always clears the view's video list.
   */
  public void setVid(String vid, String cid, String pid, int videoType, String title, VideoPublisher publisher,
      String pv) {
    setVid(vid, cid, pid, videoType, title, true, publisher, pv);
  }

  /**
   * The params are stored before setVid because setVid reads mVideoParams to decide the ad play
   * mode. A null argument clears the params and keeps the current video.
   */
  public void setVideoParams(VideoParams params) {
    mVideoParams = params;
    if (mVideoParams != null) {
      setVid(params.getVid(), params.getCid(), params.getPid(), params.getVideoType(), params.getTitle(), true,
          params.getPublisher(), params.getPvCount());
    }
  }

  /**
   * An empty vid is ignored entirely. Otherwise it builds a new videoInfo (play type 1 for the
   * live type, else 2), falls back to the vid as cid when cid is null or the text "null", loads
   * the saved definition, moves to INITED and allows one retry again.
   */
  private void setVid(String vid, String cid, String pid, int videoType, String title, boolean cleanVideoList,
      VideoPublisher publisher, String pvCount) {
    SLog.i("CVideoViewController", "setVid vid:" + vid + " cid:" + cid + " vidoeType:" + videoType + " title:" + title
        + " cleanVideoList:" + cleanVideoList);
    if (!TextUtils.isEmpty(vid)) {
      // A video that is playing, prepared, paused or preparing is stopped without reset, first,
      // so that its end statistics still name it. The new videoInfo built below survives, and the
      // state below returns to INITED.
      if (mMediaPlayerStatus != PLAYER_STATE_IDLE && mMediaPlayerStatus != PLAYER_STATE_INITED
          && mMediaPlayerStatus != PLAYER_STATE_STOPED) {
        stop(false);
        mPlayerView.setLoading();
      }
      this.cid = cid;
      this.title = title;
      this.pid = pid;
      mVid = vid;
      videoInfo = new TVK_PlayerVideoInfo();
      mVideoType = videoType;
      if (mVideoType == 6002) {
        videoInfo.setPlayType(1);
      } else {
        videoInfo.setPlayType(2);
      }
      mPlayerView.setCurrnetVid(vid, cleanVideoList);
      // Refreshes tvkUsrInfo, which perfomOpenVideo later hands to openMediaPlayer.
      getUserInfo();

      mInDefinitionChange = false;
      videoInfo.setVid(vid);
      videoInfo.setPid(pid);
      setTitle(title);
      mPublisher = publisher;
      mPvCount = pvCount;
      setupPublisher();
      if (cid != null && !"null".equals(cid)) {
        videoInfo.setCid(cid);
      } else {
        videoInfo.setCid(vid);
      }
      // When the params turn ads off, the play mode comes from the player's getAdPlayMode(2); in
      // every other case it is the empty string.
      if (mMediaPlayer != null && mVideoParams != null && !mVideoParams.getIsAdOn()) {
        VideoPluginClient.uploadLogV(TAG, "ad remote config videoAdSwitch is off");
        videoInfo.setPlayMode(mMediaPlayer.getAdPlayMode(2));
      } else {
        videoInfo.setPlayMode("");
      }
      definition = getChooseDefinition();
      mMediaPlayerStatus = PLAYER_STATE_INITED;
      mHasRetry = false;

    }

  }

  /**
   * Returns "" when there is no videoInfo, as after reset or release.
   */
  public String getVid() {
    return videoInfo != null ? videoInfo.getVid() : "";
  }

  /**
   * Does nothing without videoInfo. It fills videoInfo with report data, the mini-window flag and
   * ad request parameters, attaches the danmu view, and asks the SDK to open at mStartPos with the
   * current definition. The result comes back through onVideoPreparing, onPreAdPrepared,
   * onVideoPrepared or onError.
   */
  public void perfomOpenVideo() {
    if (videoInfo != null) {
      mPlayerView.onInit(mInDefinitionChange);
      mMediaPlayer.updatePlayerVideoView(mPlayerView.getCurrentVideoView());
      videoInfo.setReportExtraInfo(makeVideReportJson());
      videoInfo.setReportInfoMap(makeVideoReportMap());
      videoInfo.setMiniWindow(!mShowAdUI);
      if (mVideoReportInfo != null) {
        // Report fields equal to "-" are left out of the ad request.
        if (!"-".equals(mVideoReportInfo.channelId)) {
          videoInfo.addAdRequestParamMap("channelId", mVideoReportInfo.channelId);
        }
        if (!"-".equals(mVideoReportInfo.specialID)) {
          videoInfo.addAdRequestParamMap("specialId", mVideoReportInfo.specialID);
        }
        if (!"-".equals(mVideoReportInfo.newsId)) {
          videoInfo.addAdRequestParamMap("articleId", mVideoReportInfo.newsId);
        }
      }
      // A failure to attach danmu is printed and opening goes on.
      try {
        mMediaPlayer.attachDanmuView();
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      }
      // Written to a static global config before each open.
      MediaPlayerConfig.AdPlayerConfig.globalConfig.statusBarHeight = VideoPluginClient.getStatusBar(mContext);
      mMediaPlayer.openMediaPlayer(mContext, tvkUsrInfo, videoInfo, definition, mStartPos, 0);
    }
  }

  public void setAdOn(boolean isAdOn) {
    mIsAdOn = isAdOn;
  }

  public void setPvCount(String pvCount) {
    if (mPlayerView != null) {
      mPlayerView.setPvCount(pvCount);
    }
  }

  public void setMatchInfo(String matchInfo) {
    if (mPlayerView != null) {
      mPlayerView.setMatchInfo(matchInfo);
    }
  }

  /**
   * Public open. Whether ads play is left to initAdState.
   */
  public void open(long startPos) {
    mCloseAd = false;
    if (mPlayerView != null) {
    }
    open(startPos, false);
  }

  /**
   * Ads are off when the client forces them closed, the video type is 6003, the application-wide
   * flag is set, or setAdOn(false) was called. The result goes to TVK_SDKMgr through a static call
   * before each open.
   */
  private void initAdState() {
    if (VideoPluginClient.isAdForceClose() || mVideoType == 6003
        || Application.getInstance().mForceCloseAD || !mIsAdOn) {
      TVK_SDKMgr.setAdOn(false);
    } else {
      TVK_SDKMgr.setAdOn(true);
    }
  }

  /**
   * Opens only from INITED, or from STOPED with videoInfo kept. Any other state resets and reports
   * onVideoStop(201, 201, ...). The start position is clamped: open(-1) on a normal video starts
   * at 0, and open(30000) on the live type also starts at 0. The state becomes PREPAREING before
   * the SDK is asked, so a start() right after open only marks the start as pending.
   */
  private void open(long startPos, boolean closeAd) {
    if (closeAd) {
      TVK_SDKMgr.setAdOn(false);
    } else {
      initAdState();
    }
    if (InInitedState()) {
      if (startPos < 0 || mVideoType == 6002) {
        startPos = 0;
      }

      sendStatisticsBeginToBoss();
      mOpenTime = System.currentTimeMillis();
      initMediaPlayerListener();
      mStartPos = startPos;
      mMediaPlayerStatus = PLAYER_STATE_PREPAREING;
      perfomOpenVideo();
    } else {
      reset(false);
      if (mPlayListener != null) {
        Application.getInstance().runOnUIThread(new Runnable() {
          @Override
          public void run() {
            mPlayListener.onVideoStop(201, 201, "对不起，该视频无法播放。");
          }
        });
      }
    }
  }

  /**
   * After stop(), reset has nulled videoInfo, so this is false and open fails until setVid is
   * called again. After stop(false) it stays true.
   */
  public boolean InInitedState() {
    return mMediaPlayerStatus == PLAYER_STATE_INITED
        || (mMediaPlayerStatus == PLAYER_STATE_STOPED && videoInfo != null);
  }

  /**
   * Stops any current video without reset, then opens the URL from the UI thread. An empty URL
   * opens nothing, though a playing video has already been stopped. The very first call passes
   * true to the view's onInit through isFirsTime.
   */
  @Deprecated
  public void openByUrl(final String url, long startPos) {
    if (mMediaPlayerStatus != PLAYER_STATE_IDLE) {
      stop(false);
      mPlayerView.setLoading();
    }
    if (!TextUtils.isEmpty(url)) {
      if (startPos < 0 || mVideoType == 6002) {
        startPos = 0;
      }
      initAdState();

      sendStatisticsBeginToBoss();
      initMediaPlayerListener();
      final long fStartPos = startPos;

      mMediaPlayerStatus = PLAYER_STATE_PREPAREING;
      Application.getInstance().runOnUIThread(new Runnable() {
        @Override
        public void run() {
          if (mPlayerView != null) {
            mPlayerView.onInit(mInDefinitionChange || isFirsTime);
            mMediaPlayer.updatePlayerVideoView(mPlayerView.getCurrentVideoView());
            mMediaPlayer.openMediaPlayerByUrl(mContext, url, fStartPos, 0);
            isFirsTime = false;
          }
        }
      });
    }
  }

  /**
   * The listener is also handed to the view.
   */
  public void setPlayListener(OnPlayListener listener) {
    mPlayListener = listener;
    mPlayerView.registerFloatInnerListener(listener);
  }

  /**
   * Sets the music stream to the given index and plays the system feedback sound.
   */
  public void adjustSystemVolumn(int index) {
    mAManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, AudioManager.FLAG_PLAY_SOUND);
  }

  /**
   * Steps the music volume one notch, then shows a tip with the percentage and a level: 0 when
   * silent, 1 below 0.3, 2 below 0.6, 3 from 0.6. For example, with a maximum of 15 and volume 5,
   * the rate is 0.333, giving level 2 and "33%".
   */
  public void adjustVolumeByKeyEvent(boolean isIncrease) {
    if (isIncrease) {
      mAManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
    } else {
      mAManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0);
    }
    final float rate = mAManager.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) maxVolume;
    int type = 0;
    if (rate > 0 && rate < 0.3) {
      type = 1;
    }
    if (rate >= 0.3 && rate < 0.6) {
      type = 2;
    }
    if (rate >= 0.6) {
      type = 3;
    }

    final int mType = type;
    Application.getInstance().runOnUIThread(new Runnable() {
      @Override
      public void run() {
        VideoPluginClient.showTipsVolume((int) (rate * 100) + "%", mType);
        adjustVolumePregress();
      }
    });
  }

  /**
   * Moves the view's volume bar to the current music volume.
   */
  public void adjustVolumePregress() {
    mPlayerView.setVolumeProgressAndThumb(mAManager.getStreamVolume(AudioManager.STREAM_MUSIC));
  }

  public int getStreamVolume() {
    return mAManager != null ? mAManager.getStreamVolume(AudioManager.STREAM_MUSIC) : 0;
  }

  public void getVideoFrame() {
    getVideoFrame(true);
  }

  /**
   * captureByUser true marks the result for the listener. false leaves an earlier user request
   * pending and does not clear it. If starting the capture throws, a pending user request gets
   * onCaptureScreen(null) at once: the cover is shown unless a recommendation is up, and hidden
   * again if playing.
   */
  public void getVideoFrame(boolean captureByUser) {
    try {
      if (captureByUser) {
        mCaptureByUser = captureByUser;
      }
      mVideoScreenShotMgr.captureVideoScreenAtTime(getCurrentPosition(), mPlayerView.getXYaxis(),
          mPlayerView.getWidth(), mPlayerView.getHeight());
    } catch (Exception e) {
      e.printStackTrace();

      if (mPlayListener != null && mCaptureByUser) {
        mCaptureByUser = false;
        if (!mShowingRecommend) {
          mPlayerView.showCover();
        }
        mPlayListener.onCaptureScreen(null);
        if (mMediaPlayerStatus == PLAYER_STATE_PLAYING) {
          mPlayerView.hideCover();
        }
      }

    }
  }

  /**
   * Runs once; later calls do nothing. It first stops with reset unless already STOPED or ERROR,
   * then releases the screenshot manager, the SDK player and the view, removes the network
   * listener and drops the wake lock. RELEASED also satisfies the finalize check.
   */
  public void release() {
    if (mMediaPlayerStatus != PLAYER_STATE_RELEASED) {
      if (mMediaPlayerStatus != PLAYER_STATE_STOPED && mMediaPlayerStatus != PLAYER_STATE_ERROR) {
        stop(true);
      }
      mVideoScreenShotMgr.release();
      mMediaPlayer.release();
      mPlayerView.onRelease();
      removeOnNetStatusListener();
      mPowerManager = null;
      if (mVideoWakeLock != null && mVideoWakeLock.isHeld()) {
        mVideoWakeLock.release();
      }
      mVideoWakeLock = null;
      videoInfo = null;
      tvkUsrInfo = null;
      mMediaPlayerStatus = PLAYER_STATE_RELEASED;
    }
  }

  /**
   * The XOR detects a change. The new value reaches the player only while isPlaying(); otherwise
   * the next start applies it.
   */
  public void setOutputMute(boolean bOutPutMute) {
    if (mShouldMute ^ bOutPutMute) {
      mShouldMute = bOutPutMute;
      if (isPlaying()) {
        mMediaPlayer.setOutputMute(mShouldMute);
      }
    }
  }

  /**
   * Reads the player's actual mute, which may differ from the wanted state in mShouldMute.
   */
  public boolean isOutputMute() {
    return mMediaPlayer != null && mMediaPlayer.getOutputMute();
  }

  public void registerCusController(final int key, final IVideoUIController uiController) {
    mPlayerView.registerCusController(key, uiController);
  }

  /**
   * Goes straight to the player without touching mShouldMute, so the next start puts back the
   * stored value.
   */
  public void toggleMute(boolean mute) {
    mMediaPlayer.setOutputMute(mute);
  }

  /**
   * On the UI thread, for the current player only. If the SDK has a recommendation and config
   * allows it, the recommendation screen is shown; otherwise the view is reset. End statistics go
   * out before reset clears videoInfo. The listener gets the SDK's hasRecommend value even when
   * allowRecommend is false.
   */
  @Override
  public void onCompletion(final TVK_IMediaPlayer player) {
    Application.getInstance().runOnUIThread(new Runnable() {
      @Override
      public void run() {
        if (player != mMediaPlayer) {
          return;
        }
        SLog.e("limoli", "onCompletion   hasRecommend: " + player.getRecommandState());
        boolean hasRecommend = player.getRecommandState();
        VideoPluginClient.uploadLogV(TAG, "video complete hasRecommend:" + hasRecommend + " allow?" + allowRecommend);
        if (hasRecommend && allowRecommend) {
          mMediaPlayer.informShowRecommend();
          mShowingRecommend = true;
          if (mPlayerView != null) {
            mPlayerView.hideLoading();
            mPlayerView.hideCover();
            mPlayerView.hideMuteIcon();
          }
        } else {
          if (mPlayerView != null) {
            mPlayerView.onReset();
          }
        }
        sendStatisticsEndToBoss();
        reset(hasRecommend);
        mMediaPlayerStatus = PLAYER_STATE_STOPED;

        if (mPlayListener != null) {
          mPlayListener.onVideoComplete(hasRecommend);
        }
      }
    });
  }

  /**
   * On the UI thread, for the current player only. It marks PREPARED, prepares the screenshot
   * manager with the current player, video and user info, and starts if a start was requested. The
   * preparation time is reported unless stop or an earlier callback already reported it.
   */
  @Override
  public void onVideoPrepared(final TVK_IMediaPlayer player) {
    Application.getInstance().runOnUIThread(new Runnable() {
      @Override
      public void run() {
        if (player != mMediaPlayer) {
          return;
        }

        mMediaPlayerStatus = PLAYER_STATE_PREPARED;
        mPlayerView.onPrepared(!mInDefinitionChange);
        mVideoScreenShotMgr.initCompact(player, mPlayerView, tvkUsrInfo, videoInfo, definition, isLive());
        if (mStartWhenPrepared) {
          start();
        }
        if (mOpenTime != 0) {
          long spendTime = System.currentTimeMillis() - mOpenTime;
          mOpenTime = 0;
          HashMap<String, String> pts = new HashMap<String, String>();
          pts.put("boss_video_prepared_time", "" + spendTime);
          sendEventToBoss("boss_video_prepared", pts);
        }
      }
    });
  }

  /**
   * Builds a multi-line text of the error codes, the video fields and state, and the user's uin
   * and login cookie.
   */
  private String dump(int mfgCode, int errCode, int subErrCode, String errMessage) {
    StringBuilder msgBuilder = new StringBuilder();
    msgBuilder.append("=====================================\n");
    msgBuilder.append("Video error dump:\n");
    msgBuilder.append("model: ").append(mfgCode).append("; errcode: ").append(errCode).append("; extra: ")
        .append(subErrCode).append("; detailInfo: ").append(errMessage).append("\n");

    if (videoInfo != null) {
      msgBuilder.append("video info: \n");
      msgBuilder.append("vid: ").append(videoInfo.getVid()).append("\n");
      msgBuilder.append("play type: ").append(videoInfo.getPlayType()).append("\n");
      msgBuilder.append("definition: ").append(definition).append("\n");
      msgBuilder.append("state: ").append(mMediaPlayerStatus).append("\n");
      msgBuilder.append("\n");
    }

    if (tvkUsrInfo != null) {
      msgBuilder.append("user info: \n");
      msgBuilder.append("uin: ").append(tvkUsrInfo.getUin()).append("\n");
      msgBuilder.append("cookie: ").append(tvkUsrInfo.getLoginCookie()).append("\n");
      msgBuilder.append("\n");
    }

    return msgBuilder.toString();
  }

  /**
   * Keeps the view in its completion state when a recommendation is shown; otherwise it resets the
   * view and clears hasDanmu. It then clears the pending start, definition-change flag, start
   * position, videoInfo and mute, moves to STOPED and releases the wake lock. Callers send end
   * statistics first, because videoInfo is gone afterwards.
   */
  private void reset(boolean hasRecommendInfo) {
    if (mPlayerView != null) {
      if (allowRecommend && hasRecommendInfo) {
        mPlayerView.onVideoComplete();
      } else {
        mPlayerView.onReset();
        VideoPluginClient.log("wiz_danmu", "reset: hasDanmu= " + hasDanmu, null);
        hasDanmu = false;
      }
      mPlayerView.setShowing(false);
    }
    mIsDanmuPlaying = true;
    mStartWhenPrepared = false;
    mInDefinitionChange = false;
    mStartPos = 0;
    videoInfo = null;
    mShouldMute = false;
    mMediaPlayerStatus = PLAYER_STATE_STOPED;

    if (mVideoWakeLock != null && mVideoWakeLock.isHeld()) {
      mVideoWakeLock.release();
    }
  }

  /**
   * The bitmap always becomes the cover image. The listener gets it only for a user capture, and
   * that mark is cleared.
   */
  @Override
  public void onScreenCaptureSucess(final TVK_IMediaPlayer player, final Bitmap bitmap) {
    Application.getInstance().runOnUIThread(new Runnable() {
      @Override
      public void run() {
        if (player != mMediaPlayer) {
          return;
        }
        mPlayerView.setCoverImage(bitmap);
        if (mPlayListener != null && mCaptureByUser) {
          mCaptureByUser = false;
          mPlayListener.onCaptureScreen(bitmap);
        }
      }
    });
  }

  /**
   * Unlike the other callbacks, this also accepts a null player. The listener gets null only for a
   * pending user capture, and the cover is hidden again if playing.
   */
  @Override
  public void onScreenCaptureFail(final TVK_IMediaPlayer player) {
    Application.getInstance().runOnUIThread(new Runnable() {
      @Override
      public void run() {
        if ((player == mMediaPlayer || player == null) && mPlayListener != null && mCaptureByUser) {
          mPlayerView.showCover();
          mPlayListener.onCaptureScreen(null);
          if (mMediaPlayerStatus == PLAYER_STATE_PLAYING) {
            mPlayerView.hideCover();
          }
          mCaptureByUser = false;
        }
      }
    });
  }

  /**
   * Returns true at once, before the posted work runs. Code 21, start of buffering, shows progress
   * only while playing and not seeking. Code 22, end of buffering, hides the loading view during
   * playback and the progress view otherwise.
   */
  @Override
  public boolean onInfo(final TVK_IMediaPlayer player, final int what, Object extra) {
    Application.getInstance().runOnUIThread(new Runnable() {
      @Override
      public void run() {
        if (player != mMediaPlayer) {
          return;
        }
        switch (what) {
        case 21:
          SLog.i(TAG, "start buffering");
          if (mMediaPlayer.isPlaying() && !mIsSeeking) {
            mPlayerView.showProgress();
          }
          break;
        case 22:
          SLog.i(TAG, "end buffering");
          if (IsInPlayBackState()) {
            mPlayerView.hideLoading();
          } else {
            mPlayerView.hideProgress();
          }
          break;
        default:
          break;
        }
      }
    });

    return true;
  }

  /**
   * True during a definition switch and after an ad skip. It makes the loading UI use the small
   * progress view and passes false to the view's onPrepared. start, setVid and reset clear it.
   */
  private boolean mInDefinitionChange = false;

  /**
   * def is a display name from mCurDefinitionList. It is ignored when unknown or equal to the
   * current key. For example, if a display name maps to "hd" and mCurDefinition is "sd",
   * definition becomes "hd" and is saved, the state goes to PREPAREING, the SDK switches, and
   * start() only marks the start as pending and shows progress until the next prepared callback.
   */
  @Override
  public void switchDefinition(String def) {
    if (def == null) {
      return;
    }
    if (mCurDefinitionList.containsKey(def) && !mCurDefinitionList.get(def).equals(mCurDefinition)) {
      definition = mCurDefinitionList.get(def);
      mInDefinitionChange = true;
      saveChooseDefinition(definition);
      mMediaPlayerStatus = PLAYER_STATE_PREPAREING;
      mMediaPlayer.switchDefinition(definition);
      start();
    }
  }

  /**
   * Nothing happens without a progid. It keeps the current cid, pid, type and title, drops
   * publisher and view count, and then opens at 0 with ads off and starts.
   */
  @Override
  public void switchVideo(BroadCast broadcast) {
    if (!TextUtils.isEmpty(broadcast.progid)) {
      setVid(broadcast.progid, cid, pid, mVideoType, title, null, null);
      mCloseAd = true;
      open(0, true);
      start();
    }
  }

  public void selectVideo() {
  }

  /**
   * Read and cleared only by openByUrl.
   */
  boolean isFirsTime = true;

  int direction = 0;

  static final int DIR_UP_DOWN = 1;
  static final int DIR_LEFT_RIGHT = 2;

  /**
   * 处理touch事件
   */
  public boolean onTouchEvent(MotionEvent event, boolean b, int left, int top) {
    // Only the event is forwarded; the SDK gets null as the view, and the other arguments are not
    // used.
    return mMediaPlayer != null ? mMediaPlayer.onTouchEvent(null, event) : false;
  }

  /**
   * These flags gate danmu in start, startPlayDanmu and OnGetDanmuState, and the recommendation
   * screen in onCompletion and reset. They are also forwarded to the view.
   */
  public void setRemoteConfig(boolean allowDanmu, boolean allowRecommend) {
    VideoPluginClient.uploadLogV(TAG, "allowDanmu: " + allowDanmu + "  allowRecommend:" + allowRecommend);
    this.allowDanmu = allowDanmu;
    this.allowRecommend = allowRecommend;
    if (mPlayerView != null) {
      VideoPluginClient.log("wiz_danmu",
          "danmu: " + allowDanmu + "  recommend: " + allowRecommend + "", null);
      mPlayerView.setRemoteConfig(allowDanmu, allowRecommend);
    }
  }

  public String getPluginVid() {
    return getVid();
  }

  @Override
  public int getPlayerStatus() {
    return mMediaPlayerStatus;
  }

  /**
   * Leaving from the ad is a full stop with reset.
   */
  @Override
  public void onAdReturnClick(TVK_IMediaPlayer mgr) {
    stop();
  }

  @Override
  public void onAdFullScreenClick(TVK_IMediaPlayer mgr) {
    mPlayerView.setViewState(3002);
  }

  /**
   * The listener may handle the exit itself by returning true; otherwise the view goes to state
   * 3001.
   */
  @Override
  public void onAdExitFullScreenClick(TVK_IMediaPlayer mgr) {

    if (mPlayListener == null || !mPlayListener.onAdExitFullScreenClick(VideoPlayManager.this)) {
      mPlayerView.setViewState(3001);
    }
  }

  @Override
  public void onAdWarnerTipClick(TVK_IMediaPlayer mgr) {
  }

  @Override
  public void onLandingViewClosed(TVK_IMediaPlayer mgr) {
  }

  /**
   * Not reposted, so it runs on the thread that calls it.
   */
  @Override
  public void onSeekComplete(TVK_IMediaPlayer mgr) {
    if (mgr == mMediaPlayer) {
      mIsSeeking = false;
    }
  }

  /**
   * Tells the SDK the skip is accepted, then starts. The definition-change flag makes any loading
   * shown in between use the small progress view.
   */
  @Override
  public void onAdSkipClick(TVK_IMediaPlayer mediaPlayer, boolean isSkipPreAd) {
    mMediaPlayer.onSkipAdResult(true);
    mInDefinitionChange = true;
    start();
  }

  /**
   * The state is updated before the view check, so it tracks the player even without a view.
   */
  @Override
  public void onVideoPreparing(final TVK_IMediaPlayer player) {
    Application.getInstance().runOnUIThread(new Runnable() {
      @Override
      public void run() {
        if (player == mMediaPlayer) {
          mMediaPlayerStatus = PLAYER_STATE_PREPAREING;
        }
        if (player != mMediaPlayer || mPlayerView == null) {
          return;
        }

        if (!mInDefinitionChange) {
          mPlayerView.setLoading();
        } else {
          mPlayerView.showProgress();
        }
      }
    });
  }

  public boolean isLive() {
    return mVideoType == 6002;
  }

  public void setXYaxis(int xyAxis) {
    if (mMediaPlayer != null) {
      mMediaPlayer.setXYaxis(xyAxis);
    }

  }

  public boolean getLockScreen() {
    return mPlayerView.getLockScreen();
  }

  /**
   * Passed straight through to the view.
   */
  public void setOnControllerVisibleListener(final OnControllerVisibleChangedListener controllerVisibleListener) {
    mPlayerView.setOnControllerVisibleListener(controllerVisibleListener);
  }

  public void setTitle(String title) {
    mPlayerView.setTitle(title);
  }

  private void setupPublisher() {
    mPlayerView.setupPublisher(mPublisher, mPvCount);
  }

  /**
   * The type is kept so that onReopenClick can restore it.
   */
  public void switchController(int controllerType) {
    mPlayerView.switchController(controllerType);
    mControllerType = controllerType;
  }

  /**
   * Skipped while the recommendation screen is up.
   */
  public void recoverUIElement() {
    if (!mShowingRecommend) {
      mPlayerView.recoverUIElement();
    }

  }

  public void hideUIElements() {
    mPlayerView.hideUIElements();

  }

  /**
   * Stored for later starts and opens, and applied at once when a player exists.
   */
  public void setMiniView(boolean isVisible) {
    mShowAdUI = isVisible;
    if (mMediaPlayer != null) {
      if (isVisible) {
        SLog.v("limoli", "media player ad max win");
        mMediaPlayer.setAdMaxWin();
      } else {
        SLog.v("limoli", "media player ad min win");
        mMediaPlayer.setAdMinWin();
      }
    }
  }

  NewPlayerVideoView getPlayerVideoView() {
    return mPlayerView;
  }

  /**
   * Returns false at once; the work runs later on the UI thread. Every error is reported. The
   * first error after setVid retries once; a later one resets and passes getErrMsg's text to
   * onVideoStop. The state is not changed for the retry.
   */
  @Override
  public boolean onError(final TVK_IMediaPlayer player, final int what, final int errCode, final int errPosition,
      final String msg, final Object obj) {
    Application.getInstance().runOnUIThread(new Runnable() {
      @Override
      public void run() {
        if (player != mMediaPlayer) {
          return;
        }
        reportError();
        VideoPluginClient.uploadLogV(TAG, "onError: what:" + what + " errCode:" + errCode + " errPosition:"
            + errPosition + "  msg:" + msg + " def " + definition + " vid:" + mVid + " title:" + title + " cid:" + cid
            + " pid:" + pid);

        if (!mHasRetry) {
          retry();
        } else {
          reset(false);
          String errMsg = getErrMsg(what, errCode, obj);

          if (mPlayListener != null) {
            mPlayListener.onVideoStop(what, errCode, errMsg);
          }

        }

      }

      // Reopens the same video from mStartPos at "msd", the lowest rank in definitionMap, whatever
      // definition failed.
      private void retry() {
        if (videoInfo != null) {
          mHasRetry = true;
          mMediaPlayer.openMediaPlayer(mContext, tvkUsrInfo, videoInfo, "msd", mStartPos, 0);
        }

      }

      // Sends the error codes, adds the preparation time if the open timer is still running, and
      // then ends statistics. needWDKEnd keeps that end to one per begin.
      private void reportError() {
        HashMap<String, String> pts = new HashMap<String, String>();
        pts.put("boss_video_code", "" + what);
        pts.put("boss_video_error_code", "" + errCode);
        pts.put("boss_video_error_code_position", "" + errPosition);
        if (mOpenTime != 0) {
          long spendTime = System.currentTimeMillis() - mOpenTime;
          mOpenTime = 0;
          pts.put("boss_video_prepared_time", "" + spendTime);
        }
        sendEventToBoss("boss_video_error", pts);
        sendStatisticsEndToBoss();
      }
    });
    return false;
  }

  public String getErrMsg(int what, int errCode, Object obj) {
    String errorInfo = "";
    int mExemTemp = 0; // 拦截原因
    if (obj != null && obj instanceof TVK_NetVideoInfo) {
      mExemTemp = ((TVK_NetVideoInfo) obj).getmExem();
    }

    if ("".equals(errorInfo)) {
      switch (what) {
      case WHAT_101:
        switch (errCode) {
        case 80:
          if (mExemTemp == 1) {
            errorInfo = LOCATION_ERROR; // 中心返回location拦截
          } else {
            errorInfo = COPYRIGHT_ERROR;
          }
          break;
        default:
          errorInfo = DEFAULT_ERROR;
          break;
        }
        break;
      case WHAT_102:
        errorInfo = DEFAULT_ERROR;
        break;
      case WHAT_104:
        switch (errCode) {
        case 2:
          errorInfo = LOCATION_ERROR;
          break;
        case 5:
          errorInfo = LOCATION_ERROR;
          break;
        case 7:
          errorInfo = "直播未开始";
          break;
        case 8:
          errorInfo = "直播已结束";
          break;
        case 12:
          errorInfo = COPYRIGHT_ERROR;
          break;
        case 31:
          errorInfo = "此直播需要登录,请登录后重试";
          break;
        case 51:
          errorInfo = "当前没有正在直播的节目";
          break;
        case 104:
          errorInfo = "你的账号同时在线数多个设备,请稍后再试";
          break;
        default:
          errorInfo = DEFAULT_LIVE_ERROR;
          break;
        }
        break;
      case WHAT_122:
        errorInfo = DEFAULT_ERROR;
        break;
      case WHAT_123:
        errorInfo = DEFAULT_ERROR;
        break;
      case WHAT_230:
        errorInfo = DEFAULT_ERROR;
        break;
      default:
        errorInfo = DEFAULT_ERROR;
        break;
      }
    }
    if ("".equals(errorInfo)) {
      errorInfo = DEFAULT_ERROR;
    }

    return errorInfo;
  }

  /**
   * On the UI thread, for the current player only. It sorts the definitions by rank and drops
   * "fhd", then builds the display names and mCurDefinitionList. The selected index is the current
   * definition's position among the names. For example, [hd, sd, msd] sorts to [msd, sd, hd]; if
   * the current key is "sd", its name is second, so the index is 1.
   */
  @Override
  public void onNetVideoInfo(final TVK_IMediaPlayer player, final TVK_NetVideoInfo netVideoInfo) {
    Application.getInstance().runOnUIThread(new Runnable() {
      @Override
      public void run() {
        if (player != mMediaPlayer) {
          return;
        }
        netVideoInfo.getmTitle();

        if (mPlayerView != null) {

          VideoPluginClient.log("wiz_danmu", "onNetVideoInfo setHasDanmu: " + "hasDanmu= " + hasDanmu
              + " | mIsDanmuPlaying= " + mIsDanmuPlaying, null);
          // The second flag shows danmu as on only when the video has danmu and the user has not
          // turned it off.
          mPlayerView.setHasDanmu(hasDanmu, hasDanmu && mIsDanmuPlaying);
        }

        ArrayList<TVK_NetVideoInfo.DefnInfo> definitions = netVideoInfo.getDefinitionList();
        // Collections.sort is stable, so definitions that comparator calls equal keep their SDK
        // order.
        Collections.sort(definitions, comparator);
        mCurDefinitionList = new HashMap<String, String>();
        int indexSelected = 0;
        ArrayList<String> strList = new ArrayList<String>();
        for (int i = 0; i < definitions.size(); i++) {
          TVK_NetVideoInfo.DefnInfo defnInfo = definitions.get(i);
          if (supportDefnInfo(defnInfo)) {
            String showOutText = getShowOutName(defnInfo);
            if (!TextUtils.isEmpty(showOutText)) {
              strList.add(showOutText);
            }
            if (netVideoInfo.getCurDefinition().getmDefn().equals(defnInfo.getmDefn())) {
              mCurDefinition = defnInfo.getmDefn();
              indexSelected = strList.size() - 1;
            }

            mCurDefinitionList.put(showOutText, defnInfo.getmDefn());
          }

        }

        mPlayerView.setDefinition(indexSelected, strList.toArray(new String[strList.size()]));
      }

      // Keys other than "fhd" are all accepted.
      private boolean supportDefnInfo(TVK_NetVideoInfo.DefnInfo defnInfo) {
        // 暂不支持超高清
        if ("fhd".equals(defnInfo.getmDefn())) {
          return false;
        }
        return true;
      }
    });
  }

  /**
   * Shows the loading view while a pre-roll ad prepares.
   */
  @Override
  public void onPreAdPreparing(final TVK_IMediaPlayer player) {
    Application.getInstance().runOnUIThread(new Runnable() {
      @Override
      public void run() {
        if (player == mMediaPlayer && mPlayerView != null) {
          mPlayerView.setLoading();
        }
      }
    });
  }

  /**
   * A ready pre-roll ad counts as PREPARED, so a pending start plays the ad, and the preparation
   * time is measured up to the ad.
   */
  @Override
  public void onPreAdPrepared(final TVK_IMediaPlayer player, long adDuration) {
    Application.getInstance().runOnUIThread(new Runnable() {
      @Override
      public void run() {
        if (player != mMediaPlayer) {
          return;
        }
        mMediaPlayerStatus = PLAYER_STATE_PREPARED;
        if (mStartWhenPrepared) {
          start();
        }
        if (mOpenTime != 0) {
          long spendTime = System.currentTimeMillis() - mOpenTime;
          mOpenTime = 0;
          HashMap<String, String> pts = new HashMap<String, String>();
          pts.put("boss_video_prepared_time", "" + spendTime);
          sendEventToBoss("boss_video_prepared", pts);
        }
      }
    });
  }

  /**
   * Acts only when playback was requested: the video view is brought forward and the view shows
   * its completion state with loading.
   */
  @Override
  public void onPostrollAdPreparing(final TVK_IMediaPlayer player) {
    Application.getInstance().runOnUIThread(new Runnable() {
      @Override
      public void run() {
        if (player == mMediaPlayer && mStartWhenPrepared) {
          ((FrameLayout) mPlayerView.getCurrentVideoView()).bringToFront();
          if (mPlayerView != null) {
            mPlayerView.onVideoComplete();
            mPlayerView.setLoading();
          }
        }
      }
    });
  }

  /**
   * When playback was requested, the ready post-roll ad is marked PREPARED and started at once.
   */
  @Override
  public void onPostrollAdPrepared(final TVK_IMediaPlayer player, long adDuration) {
    Application.getInstance().runOnUIThread(new Runnable() {
      @Override
      public void run() {
        SLog.v("limoli", "onPostrollAdPrepared + tvk_iMediaPlayer == mMediaPlayer? " + (player == mMediaPlayer));
        if (player == mMediaPlayer && mStartWhenPrepared) {
          ((FrameLayout) mPlayerView.getCurrentVideoView()).bringToFront();
          if (mPlayerView != null) {
            mPlayerView.onVideoComplete();
            mPlayerView.hideLoading();
          }
          mMediaPlayerStatus = PLAYER_STATE_PREPARED;
          start();
        }
      }
    });
  }

  @Override
  public void onAttationClick(TVK_PlayerVideoInfo playerVideoInfo) {
  }

  @Override
  public void onCacheClick(TVK_PlayerVideoInfo playerVideoInfo) {
  }

  @Override
  public void onBackClick(TVK_PlayerVideoInfo playerVideoInfo) {
  }

  @Override
  public void onBackOnFullScreenClick(TVK_PlayerVideoInfo playerVideoInfo) {
  }

  /**
   * Restores the loading view and controller. With a complete recommendation it replaces videoInfo
   * with one holding only that vid and cid. It does not open the player itself: start() in
   * PREPAREING only marks the start as pending and shows loading.
   */
  @Override
  public void onReopenClick(TVK_NetVideoInfo.RecommadInfo recommendInfo) {
    if (mPlayerView != null) {
      mPlayerView.restartLoading();
      mPlayerView.switchController(mControllerType);
    }
    if (recommendInfo != null && recommendInfo.getmVid() != null && recommendInfo.getmCid() != null) {
      videoInfo = new TVK_PlayerVideoInfo();
      videoInfo.setCid(recommendInfo.getmCid());
      videoInfo.setVid(recommendInfo.getmVid());
      if (mPlayerView != null) {
        mPlayerView.setTitle(recommendInfo.getmTitle());
      }
    }
    mMediaPlayerStatus = PLAYER_STATE_PREPAREING;
    start();
  }

  @Override
  public void onFullScreenClick(TVK_PlayerVideoInfo playerVideoInfo) {
  }

  @Override
  public void onFeedbackClick(TVK_PlayerVideoInfo playerVideoInfo) {
  }

  /**
   * Returns "" when no definition has been saved. Mode 0 is MODE_PRIVATE.
   */
  public String getChooseDefinition() {
    return mContext.getSharedPreferences("last_user_def", 0).getString("def", "");
  }

  /**
   * apply() writes asynchronously, so the call returns before the value reaches disk.
   */
  public void saveChooseDefinition(String def) {
    SharedPreferences sp = mContext.getSharedPreferences("last_user_def", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sp.edit();
    editor.putString("def", def);
    editor.apply();
  }

  /**
   * Sorts by definitionMap rank, low first. For example, "shd" (3) against "sd" (1) gives 2, so
   * "shd" goes after. An empty or unranked key compares equal to anything.
   */
  Comparator<TVK_NetVideoInfo.DefnInfo> comparator = new Comparator<TVK_NetVideoInfo.DefnInfo>() {
    @Override
    public int compare(TVK_NetVideoInfo.DefnInfo lhs, TVK_NetVideoInfo.DefnInfo rhs) {
      if (TextUtils.isEmpty(lhs.getmDefn()) || TextUtils.isEmpty(rhs.getmDefn())) {
        return 0;
      }
      if (definitionMap.containsKey(lhs.getmDefn()) && definitionMap.containsKey(rhs.getmDefn())) {
        return definitionMap.get(lhs.getmDefn()) - definitionMap.get(rhs.getmDefn());
      }
      return 0;
    }
  };

  public Context getContext() {
    return mContext;
  }

  /**
   * Registers the listener that pauses on network change. release removes it again.
   */
  private void initNetStatusListener() {
    NetStatusManager.getInstance().setOnNetStatusChangeListener(mOnNetStatusChangeListener);
  }

  private void initMobileStateListener() {
    initNetStatusListener();
  }

  /**
   * Acts only while the SDK is playing, the new type is 2, and mobile playback has not been
   * allowed.
   */
  private NetStatusListener mOnNetStatusChangeListener = new NetStatusListener() {
    public void onStatusChanged(int preNetType, int netType, int preNetSubtype, int netSubtype) {
      // 2: mobile network
      if (mMediaPlayer.isPlaying() && netType == 2 && !VideoPluginClient.allowMobilePlay) {
        pause();
        showTipsWhenPlaying();
      }
    };
  };

  /**
   * Stop ends the video with reset. Continue allows mobile playback through a static flag, so
   * later videos play on too, and then starts. If building or showing the dialog throws, the same
   * allow-and-start runs.
   */
  protected void showTipsWhenPlaying() {
    try {
      Dialog dialog = new AlertDialog.Builder(mContext)
          .setTitle(mContext.getResources().getString(R.string.video_net_status_tips))
          .setMessage(mContext.getResources().getString(R.string.video_net_status_message))
          .setPositiveButton(mContext.getResources().getString(R.string.video_stop_play),
              new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                  stop();
                }
              }).setNegativeButton(mContext.getResources().getString(R.string.video_continue_play),
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  VideoPluginClient.allowMobilePlay = true;
                  start();
                }
              }).create();
      dialog.show();
    } catch (Throwable e) {
      VideoPluginClient.allowMobilePlay = true;
      start();
    }

  }

  private void removeOnNetStatusListener() {
    NetStatusManager.getInstance().removeOnNetStatusChangeListener(mOnNetStatusChangeListener);
  }

  /**
   * null is replaced with an empty VideoReportInfo so that later reads of its fields have an
   * object.
   */
  public void setBossInfo(VideoReportInfo info) {
    mVideoReportInfo = info;
    if (mVideoReportInfo == null) {
      mVideoReportInfo = new VideoReportInfo();
    }
  }

  private String makeVideReportJson() {
    return VideoPluginClient.makeVideoReportJson(mVideoReportInfo);
  }

  /**
   * Report map holding only the omgid.
   */
  private Map<String, String> makeVideoReportMap() {
    Map<String, String> map = new HashMap<String, String>();
    map.put("omgid", VideoPluginClient.getOmgId());
    return map;

  }

  /**
   * Consumes the back key when an ad mid page is present, and closes that page.
   */
  public boolean dealBackKeyUp() {
    if (mMediaPlayer != null && mMediaPlayer.isAdMidPagePresent()) {
      mMediaPlayer.removeAdMidPagePresent();
      return true;
    }
    return false;
  }

  /**
   * Adds pid to the caller's own map, and that map is what gets sent. Nothing is sent while
   * videoInfo is null, as after reset or release, so callers send events before reset.
   */
  public void sendEventToBoss(String eventID, HashMap<String, String> kv) {
    PropertiesSafeWrapper pts = new PropertiesSafeWrapper();
    kv.put("pid", mVideoParams == null ? "" : mVideoParams.getPid());
    if (kv != null) {
      Iterator<Map.Entry<String, String>> iter = kv.entrySet().iterator();
      if (iter != null) {
        while (iter.hasNext()) {
          Map.Entry<String, String> set = iter.next();
          pts.setProperty(set.getKey(), set.getValue());
        }
      }
    }

    String definitionStr = "";
    if (mCurDefinition != null) {
      definitionStr = mCurDefinition;
    }
    if (videoInfo != null && mVideoReportInfo != null) {
      VideoPluginClient.sendEventToBoss(eventID, kv, mVideoReportInfo.channelId, videoInfo.getCid(),
          mVideoReportInfo.specialID, mVideoReportInfo.newsId, videoInfo.getVid(), isLive(), definitionStr);

    }
  }

  public void pauseView() {
    if (mPlayerView != null) {
      mPlayerView.onActivityPaused();
    }
  }

  public void resumeView() {
    if (mPlayerView != null) {
      mPlayerView.onActivityResume();
    }
  }

  /**
   * Also true while a start is pending before preparation ends.
   */
  public boolean isPlaying() {
    return mMediaPlayerStatus == PLAYER_STATE_PLAYING || mStartWhenPrepared;
  }

  @Override
  public boolean isPlayingAD() {
    return mMediaPlayer != null ? mMediaPlayer.isPlayingAD() : false;
  }

  public View getPlayerView() {
    return mPlayerView;
  }

  public ViewGroup getDanmuContainer() {
    return mPlayerView.getDanmuContainer();
  }

  public void setViewState(int viewState) {
    mPlayerView.setViewState(viewState);
  }

  public void setSubViewState(int subViewState) {
    mPlayerView.setViewSubState(subViewState);
  }

  public void setLockScreen(boolean isLocked) {
    mPlayerView.setLockScreen(isLocked);
  }

  public void setVideoList(List<BroadCast> broadCasts) {
    mPlayerView.setVideoList(broadCasts);
  }

  public void setChangeState(boolean state) {
    mPlayerView.setChangeState(state);
  }

  public boolean shouldHandleTouch() {
    return mPlayerView.shouldHandleTouch() || mShowingRecommend;
  }

  public boolean onBackKeyUp() {
    return mPlayerView.onBackKeyUp();
  }

  public void setCanHandleTouchEvent(boolean state) {
    mPlayerView.setCanHandleTouchEvent(state);
  }

  @Override
  public int getViewState() {
    return mPlayerView.getViewState();
  }

  @Override
  public int getViewSubState() {
    return mPlayerView.getViewSubState();
  }

  public void toggleController() {
    mPlayerView.toggleController();
  }

  /**
   * needWDKEnd is set even without videoInfo, so a later end waits until one is present.
   */
  private void sendStatisticsBeginToBoss() {
    if (videoInfo != null) {
      VideoPluginClient.sendStatisticsBeginToBoss(mVideoReportInfo.channelId, videoInfo.getCid(),
          mVideoReportInfo.specialID, mVideoReportInfo.newsId, videoInfo.getVid(), isLive());
    }
    needWDKEnd = true;
  }

  /**
   * The model is upper-cased first, so "x909" matches the "X909" key.
   */
  public boolean inBlackList() {
    String model = Build.MODEL;
    return model != null && blackList != null && blackList.containsKey(model.toUpperCase());
  }

  /**
   * Sends one end per begin and only with videoInfo present; without it the flag stays set.
   */
  private void sendStatisticsEndToBoss() {
    if (needWDKEnd && videoInfo != null) {
      if (mVideoReportInfo != null) {
        VideoPluginClient.sendStatisticsEndToBoss(mVideoReportInfo.channelId, videoInfo.getCid(),
            mVideoReportInfo.specialID, mVideoReportInfo.newsId, videoInfo.getVid(), isLive());
      }
      needWDKEnd = false;
    }
  }

  /**
   * In debug mode it throws IllegalStateException when the manager was never released.
   */
  @Override
  protected void finalize() throws Throwable {
    super.finalize();
    if (VideoPluginClient.isDebugMode() && mMediaPlayerStatus != PLAYER_STATE_RELEASED) {
      throw new IllegalStateException("videoPlayManager finalize with out release");
    }
  }

  /**
   * Returns "" for keys it does not know, so such keys get no display entry.
   */
  public String getShowOutName(TVK_NetVideoInfo.DefnInfo defnInfo) {
    String showOutName = "";
    Resources res = Application.getInstance().getResources();
    String defID = defnInfo.getmDefn();
    if (defID.equals("shd")) {
      showOutName = res.getString(R.string.shd);
    } else if (defID.equals("fhd")) {
      showOutName = res.getString(R.string.fhd);
    } else if (defID.equals("hd")) {
      showOutName = res.getString(R.string.hd);
    } else if (defID.equals("mp4")) {
      showOutName = res.getString(R.string.mp4);
    } else if (defID.equals("msd")) {
      showOutName = res.getString(R.string.msd);
    } else if (defID.equals("sd")) {
      showOutName = res.getString(R.string.sd);
    }
    return showOutName;
  }

  /**
   * True only with the application flag set, on Ice Cream Sandwich or later, for a scrollable
   * player. canPause then reports false.
   */
  public boolean fixTextureBug() {
    return Application.FIX_TEXTURE_VIEW_BUG && Version.hasIceCreamSandwich() && mIsScrollable;
  }

  /**
   * Only while PAUSED or PLAYING, with no ad playing and remote config allowing danmu. It turns
   * the user flag back on and refreshes user info before starting danmu.
   */
  public void startPlayDanmu() {
    if (!mMediaPlayer.isPlayingAD() && allowDanmu && mMediaPlayer != null
        && (mMediaPlayerStatus == PLAYER_STATE_PAUSED || mMediaPlayerStatus == PLAYER_STATE_PLAYING)) {
      mIsDanmuPlaying = true;
      updateUserInfo();
      mMediaPlayer.startPlayDanmu();
      VideoPluginClient.uploadLogV(TAG, "start play danmu");
    }
  }

  /**
   * Turns the user flag off, so start will not resume danmu until startPlayDanmu runs again.
   */
  public void stopPlayDanmu() {
    if (mMediaPlayer != null
        && (mMediaPlayerStatus == PLAYER_STATE_PAUSED || mMediaPlayerStatus == PLAYER_STATE_PLAYING)) {
      mIsDanmuPlaying = false;
      mMediaPlayer.stopPlayDanmu();
      VideoPluginClient.uploadLogV(TAG, "stop play danmu");
    }
  }

  /**
   * Does nothing when cookies or content is empty or there is no player. Otherwise it notifies the
   * subscriber, sends the content to the player, reports it with "0" in fullscreen and "1"
   * otherwise, and sends a commit event.
   */
  public void addDanmuContent(String cookies, String content) {
    if (TextUtils.isEmpty(cookies) || TextUtils.isEmpty(content) || mMediaPlayer == null) {
      return;
    }
    if (mDanmuDataSubscriber != null) {
      mDanmuDataSubscriber.OnDanmuSubmit(content);
    }

    mMediaPlayer.addDanmuContent(cookies, content);

    if (videoInfo != null && mPlayerView != null) {
      VideoPluginClient.reportDanmu(videoInfo.getVid(), mTargetId, mPlayerView.isFullscreen() ? "0" : "1", content);
    }

    HashMap<String, String> map = new HashMap<String, String>();
    map.put("pid", mVideoParams == null ? "" : mVideoParams.getPid());
    sendEventToBoss("danmu_commit", map);

    VideoPluginClient.uploadLogV(TAG, "add Danmu Content:" + content);
  }

  public int getMediaPlayerStatus() {
    return mMediaPlayerStatus;
  }

  /**
   * hasDanmu needs both the SDK's flag and remote permission. Danmu starts at once if the SDK is
   * already playing, and the view shows it as on only if the user has not turned it off.
   */
  @Override
  public void OnGetDanmuState(final Boolean dm, final String targetId) {
    Application.getInstance().runOnUIThread(new Runnable() {
      @Override
      public void run() {
        VideoPluginClient.uploadLogV(TAG, "hasDanmu:" + String.valueOf(dm) + "  targetId:" + targetId);
        VideoPluginClient.log("wiz_danmu",
            "OnGetDanmuState: aBoolean= " + String.valueOf(dm) + " | allowDanmu= "
                + allowDanmu, null);
        hasDanmu = dm && allowDanmu;
        mTargetId = targetId == null ? "" : targetId;
        if (mDanmuDataSubscriber != null) {
          mDanmuDataSubscriber.OnDanmuStateChanged(hasDanmu);
        }
        if (mMediaPlayer.isPlaying()) {
          startPlayDanmu();
        }
        if (mPlayerView != null) {
          VideoPluginClient.log("wiz_danmu", "OnGetDanmuState setHasDanmu: " + "hasDanmu= " + hasDanmu
              + " | mIsDanmuPlaying= " + mIsDanmuPlaying + " | allowDanmu= " + allowDanmu, null);
          mPlayerView.setHasDanmu(hasDanmu, hasDanmu && mIsDanmuPlaying && allowDanmu);
        }
      }
    });
  }

  public void onWrittingDanmu() {
    if (mPlayListener != null) {
      mPlayListener.onWrittingDanmu();
    }
  }

  /**
   * Builds a new TVK_UserInfo from the client's current login and hands it to the player.
   */
  public void updateUserInfo() {
    if (mMediaPlayer != null) {
      SLog.v("limoli", "update user info uin:" + VideoPluginClient.getUin());
      mMediaPlayer.updateUserInfo(getUserInfo());
      VideoPluginClient.uploadLogV(TAG, "update userinfo uin:" + tvkUsrInfo.getUin() + " available:"
          + VideoPluginClient.isUserInfoAvailable());

    }
  }

  /**
   * When the client reports no usable login, the cookie, uin and openid are all empty. The openid
   * is the cookie text after "openid=" up to the next ";". For example, "uin=1; openid=abc; k=v"
   * gives "abc", and with no ";" after it, the rest of the cookie is taken.
   */
  private TVK_UserInfo getUserInfo() {
    boolean available = VideoPluginClient.isUserInfoAvailable();
    tvkUsrInfo = new TVK_UserInfo();
    String cookie = available ? VideoPluginClient.getCookieStr() : "";
    tvkUsrInfo.setLoginCookie(cookie);
    tvkUsrInfo.setUin(available ? VideoPluginClient.getUin() : "");
    String openid = "";
    if (cookie.indexOf("openid=") > -1) {
      openid = cookie.substring(cookie.indexOf("openid="));
      int end = openid.indexOf(";");
      openid = end > -1 ? openid.substring(7, end) : openid.substring(7);
    }
    tvkUsrInfo.setOpenApi(openid, "", "", "");
    return tvkUsrInfo;
  }

  /**
   * Same answer as isAdMidPagePresent.
   */
  public boolean hasLandingView() {
    return isAdMidPagePresent();
  }

  public boolean isAdMidPagePresent() {
    return mMediaPlayer != null ? mMediaPlayer.isAdMidPagePresent() : false;
  }

  public void setMuteState(boolean isMMute, int muteStatus, int muteVolume) {
    if (mPlayerView != null) {
      mPlayerView.setMuteState(isMMute, muteStatus, muteVolume);
    }
  }

  /**
   * false on blacklisted models and when fixTextureBug holds.
   */
  @Override
  public boolean canPause() {
    return !fixTextureBug() && !inBlackList();
  }

  @Override
  public void setDanmuViewHolder(ViewGroup viewHolder) {
    if (mMediaPlayer != null) {
      mMediaPlayer.setDanmuHolderView(viewHolder);
    }
  }

  /**
   * Copies each field into the SDK's config type before passing it on. Without a player the copy
   * is dropped.
   */
  @Override
  public void setDanmuConfig(DanmuConfig config) {
    TVK_DanmuConfig danmuConfig = new TVK_DanmuConfig();
    danmuConfig.mDefaultTextSize = config.mDefaultTextSize;
    danmuConfig.mDefaultTextColor = config.mDefaultTextColor;
    danmuConfig.mDisablePraised = config.mDisablePraised;
    danmuConfig.mStrokeColor = config.mStrokeColor;
    danmuConfig.ems = config.ems;
    danmuConfig.mElipseEnd = config.mElipseEnd;
    danmuConfig.mDanmuStyle = config.mDanmuStyle;
    danmuConfig.mEndAlpha = config.mEndAlpha;
    danmuConfig.mPaddingHorizon = config.mPaddingHorizon;
    danmuConfig.mPaddingVertical = config.mPaddingVertical;
    danmuConfig.mRowSpace = config.mRowSpace;
    danmuConfig.mColSpace = config.mColSpace;
    danmuConfig.mStartAlpha = config.mStartAlpha;
    danmuConfig.mKeepAlive = config.mKeepAlive;
    danmuConfig.mLines = config.mLines;
    danmuConfig.mMaxWidthChar = config.mMaxWidthChar;
    danmuConfig.mMeasureByContent = config.mMeasureByContent;
    danmuConfig.mOpenTextShadow = config.mOpenTextShadow;
    danmuConfig.mOpenTextStroke = config.mOpenTextStroke;
    danmuConfig.mTextLines = config.mTextLines;
    danmuConfig.mSelfBackgrounDrawable = config.mSelfBackgrounDrawable;
    danmuConfig.mBackgrounDrawable = config.mBackgrounDrawable;
    if (mMediaPlayer != null) {
      mMediaPlayer.setDanmuConfig(danmuConfig);
    }
  }

  /**
   * The fullscreen back listener is kept here; the two click listeners go to the view.
   */
  public void setListener(OnFullScreenBackListener fullScreenBackListener,
      android.view.View.OnClickListener clickListener, android.view.View.OnClickListener shareListener) {
    mFullScreenBackLitener = fullScreenBackListener;
    if (mPlayerView != null) {
      mPlayerView.setOnCpClickListener(clickListener);
    }
    if (mPlayerView != null) {
      mPlayerView.setOnShareClick(shareListener);
    }
  }

  public void subscribDanmuDataChanged(OnDanmuDataSubscriber subscriber) {
    mDanmuDataSubscriber = subscriber;

    // The first non-null subscriber adds the one SDK subscriber, which hands each load to the
    // subscriber of the moment, if any. Each load is copied into the plugin's Comment type first.
    if (subscriber != null && !mDanmuDataSubscribed) {
      mDanmuDataSubscribed = true;
      mMediaPlayer.addDanmuDataSubscriber(new TVK_IMediaPlayer.DanmuDataSubscriber() {
        @Override
        public void onDanmuDataLoad(ArrayList<Comment> danmuDatas) {
          ArrayList<com.tencent.news.dynamicload.pluginInterface.video.Comment> copies = transfromComments(danmuDatas);

          if (mDanmuDataSubscriber != null) {
            mDanmuDataSubscriber.OnDanmuDataChanged(copies);
          }
        }

        private ArrayList<com.tencent.news.dynamicload.pluginInterface.video.Comment> transfromComments(
            ArrayList<Comment> danmuDatas) {
          ArrayList<com.tencent.news.dynamicload.pluginInterface.video.Comment> ret = new ArrayList<com.tencent.news.dynamicload.pluginInterface.video.Comment>();
          for (Comment comment : danmuDatas) {
            ret.add(copyComment(comment));
          }
          return ret;
        }

        // Copies eleven fields into the plugin's Comment type.
        private com.tencent.news.dynamicload.pluginInterface.video.Comment copyComment(Comment comment) {
          com.tencent.news.dynamicload.pluginInterface.video.Comment ret = new com.tencent.news.dynamicload.pluginInterface.video.Comment();
          ret.color = comment.getColor();
          ret.commentId = comment.getCommentId();
          ret.content = comment.getContent();
          ret.friend = comment.isFriend();
          ret.headUrl = comment.getHeadUrl();
          ret.op = comment.isOp();
          ret.praiseCount = comment.getPraiseCount();
          ret.self = comment.isSelf();
          ret.timePoint = comment.getTimePoint();
          ret.type = comment.getType();
          ret.uin = comment.getUin();
          return ret;
        }
      });
    }

  }

  public void onFullScreenBackClick(View view) {
    if (mFullScreenBackLitener != null) {
      this.mFullScreenBackLitener.onBackClick(view);
    }
  }

  public interface ConfigChangedListener {

    void shouldChange(int resId);
  }

  /**
   * Passed to the player only when one exists.
   */
  public void setAdConfig(boolean adMode) {
    if (mMediaPlayer != null) {
      mMediaPlayer.setAdConfig(adMode);
    }
  }

  public VideoParams getVideoParams() {
    return mVideoParams;
  }
}
