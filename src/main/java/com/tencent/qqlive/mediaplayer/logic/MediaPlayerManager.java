/*
 * Drives one playback at a time. A vid open first looks up a URL on a worker thread; openUrl then
 * builds a fresh SystemMediaPlayerManager and PlayerCallback for the video view. Two guards keep
 * stale events out: mOpenId, raised on every lookup and every stop, drops late vid answers, and
 * PlayerCallback ignores a message unless it is still the mCallback in force. stopSession runs
 * before every new session, so the old player is stopped and its pause ad and capture source are
 * cleared. IVB ads, pause ads, danmu and the controller UI share this state and follow the play,
 * pause, seek and stop calls.
 */
package com.tencent.qqlive.mediaplayer.logic;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.httpproxy.facade.ProxyFacade;
import com.tencent.httpproxy.facade.ProxyFactory;
import com.tencent.httpproxy.facade.VideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_DanmuConfig;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.bullet.manager.BulletControllerFactory;
import com.tencent.qqlive.mediaplayer.bullet.manager.BulletEnvironment;
import com.tencent.qqlive.mediaplayer.bullet.manager.IBulletController;
import com.tencent.qqlive.mediaplayer.capture.ImageCapturer;
import com.tencent.qqlive.mediaplayer.capture.ImageCapturerFactory;
import com.tencent.qqlive.mediaplayer.config.AppContext;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.download.DownloadFacade;
import com.tencent.qqlive.mediaplayer.player.SystemMediaPlayerManager;
import com.tencent.qqlive.mediaplayer.uicontroller.api.ControllerFactory;
import com.tencent.qqlive.mediaplayer.uicontroller.api.MediaController;
import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.utils.ThreadUtils;
import com.tencent.qqlive.mediaplayer.videoad.AdFactory;
import com.tencent.qqlive.mediaplayer.videoad.PauseAdHandler;
import com.tencent.qqlive.mediaplayer.videoad.VideoAdController;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

/**
 * The SDK's media player. Each open starts a session: a SystemMediaPlayerManager on the video
 * view, whose messages come back to this object's listeners on the main thread. A new open ends
 * the session before it, whatever its state.
 */
public class MediaPlayerManager implements TVK_IMediaPlayer {
    private static final String TAG = "MediaPlayerMgr";
    /**
     * Passed with TAG as the source name on each Logger.log call.
     */
    private static final String FILE = "MediaPlayerManager.java";
    /** The module reported with the player's own errors (codes 1000 and up). */
    public static final int MODULE_PLAYER = 122;
    /** The module reported when a vid's video info fails. */
    public static final int MODULE_VIDEO_INFO = 101;
    /** The module reported when a live vid's info fails. */
    public static final int MODULE_LIVE_INFO = 104;
    /** Play type of a video on demand (1 is live, 3 and 4 cached). */
    public static final int PLAY_TYPE_VOD = 2;
    /** The ad type an IVB ad request carries (a pause ad's is 2). */
    public static final int AD_TYPE_IVB = 3;

    private final Context mContext;
    /**
     * Bound to the main looper: vid answers from the worker thread and deferred errors come back
     * through it, so those listener calls always run on the main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * The view the next session plays into; it is cast to View for capture and to ViewGroup
     * wherever a controller or pause ad is attached, and updatePlayerVideoView replaces it.
     */
    private IVideoViewBase mVideoView;
    /** The current session, or the last one after it stopped; null before the first open. */
    private SystemMediaPlayerManager mPlayer = null;
    /** Takes the current session's messages; null once it is stopped. */
    private PlayerCallback mCallback = null;
    /**
     * The URL of the latest openUrl; it is reused when the picture moves to another view, so the
     * capturer keeps the same source.
     */
    private String mUrl = null;
    /**
     * The last user info given; ad requests send a new empty TVK_UserInfo when this is null.
     */
    private TVK_UserInfo mUserInfo = null;
    /**
     * The vid being played, or null after a URL open; switchDefinition, both ads, the vid in
     * captures and danmu's live flag all depend on it.
     */
    private TVK_PlayerVideoInfo mVideoInfo = null;
    /**
     * Kept so that switchDefinition reopens with the same skip-end value as the first open.
     */
    private long mSkipEndMilsec = 0;
    /** The duration the video info gave for the vid playing, answered until the player knows it. */
    private long mInfoDurationMs = 0;
    /** Counts the opens; an answer for an earlier one is dropped. */
    private int mOpenId = 0;
    /**
     * Kept across sessions: each new SystemMediaPlayerManager is muted in openUrl when this is
     * set, because every session starts with a new player.
     */
    private boolean mOutputMute = false;
    /**
     * The controller UI from attachControllerView; release drops it, and touches and the recommend
     * state then go nowhere until it is attached again.
     */
    private MediaController mController = null;
    /**
     * One counter for both captureImageInTime and the pause ad's frame capture, so request ids
     * rise across both kinds.
     */
    private int mCaptureId = 0;
    /**
     * The definition of the latest vid open or switch; both ad requests send it.
     */
    private String mDefinition = null;
    /** The IVB ad asked for when the vid opened, until the next open or stop; else null. */
    private VideoAdController mIvbAd = null;
    /** The pause ad asked for on pause, until the video goes on or stops; else null. */
    private PauseAdHandler mPauseAd = null;
    /** The danmu engine's callbacks, holder and config, as the plug-in sets them. */
    private final BulletEnvironment mDanmuEnv = new BulletEnvironment();
    /** The danmu engine, made by attachDanmuView; null before, or with danmu off in this SDK. */
    private IBulletController mBullet = null;

    /**
     * The listeners stay set across sessions and are checked for null before every call.
     */
    private OnVideoPreparingListener mPreparingListener;
    private OnVideoPreparedListener mPreparedListener;
    private OnCompletionListener mCompletionListener;
    private OnSeekCompleteListener mSeekCompleteListener;
    private OnErrorListener mErrorListener;
    private OnInfoListener mInfoListener;
    private OnNetVideoInfoListener mNetVideoInfoListener;
    private OnPreAdListener mPreAdListener;
    private OnMidAdListener mMidAdListener;
    private OnPostrollAdListener mPostrollAdListener;
    private OnAdClickedListener mAdClickedListener;
    private OnControllerClickListener mControllerClickListener;
    private OnCaptureImageListener mCaptureImageListener;

    /**
     * Only stores the context and view; no player exists until the first open.
     */
    public MediaPlayerManager(Context context, IVideoViewBase videoView) {
        mContext = context;
        mVideoView = videoView;
    }

    /* ===== opening and playback ===== */

    /**
     * Asks the video-info server for the vid in the definition off the main thread, tells the
     * net-video-info listener what it answered, then plays its URL from startPositionMilsec. A
     * failure goes to the error listener: module 101 (104 for live) with the server's code and the
     * answer, which carries exem.
     */
    @Override
    public void openMediaPlayer(Context context, TVK_UserInfo userInfo, TVK_PlayerVideoInfo videoInfo,
            String definition, long startPositionMilsec, long skipEndMilsec) {
        Logger.log(FILE, 0, 40, TAG, "openMediaPlayer, vid: " + (videoInfo == null ? null : videoInfo.getVid())
                + ", definition: " + definition + ", start: " + startPositionMilsec);
        // Applied first, so that the IVB ad request and the danmu login below carry the new user.
        updateUserInfo(userInfo);
        mVideoInfo = videoInfo;
        mSkipEndMilsec = skipEndMilsec;
        mDefinition = definition;
        // Runs before updateIvbAd and the lookup: the old session's callback is cleared, and the
        // mOpenId bump makes any vid answer still pending for an earlier open stale.
        stopSession();
        // Needs mVideoInfo and mDefinition set above, because the IVB request is built from them.
        updateIvbAd(true);
        // The danmu engine is pointed at the new vid: play type 1 is passed as 1, and any other
        // type as 2.
        if (mBullet != null && videoInfo != null) {
            mBullet.stop();
            mBullet.requestTargetId(videoInfo.getVid(), videoInfo.getPlayType() == 1 ? 1 : 2);
        }
        // Preparing is reported at once, before the lookup, so the host sees it even when the
        // lookup later fails.
        notifyPreparing();
        // Returns at once; the open finishes later on the main thread.
        resolveAndOpen(videoInfo, definition, startPositionMilsec, skipEndMilsec);
    }

    /**
     * Looks the vid up on a new thread and finishes the open on the main thread, unless another
     * open, switch or stop has come in the meantime.
     */
    private void resolveAndOpen(final TVK_PlayerVideoInfo videoInfo, final String definition, final long startMs,
            final long skipEndMs) {
        // Taken on the caller's thread. Example: open A's stopSession raises mOpenId to 4 and this
        // line to 5; open B raises it to 6 and then 7; A's answer compares 5 with 7 and is
        // dropped.
        final int openId = ++mOpenId;
        new Thread("MediaPlayerManager.getvinfo") {
            @Override
            public void run() {
                int code;
                TVK_NetVideoInfo netVideoInfo = null;
                // Starts empty, so when the lookup throws, the URL check on the main thread fails
                // too.
                String url = "";
                long durationMs = 0;
                try {
                    ProxyFacade proxy = ProxyFactory.getProxy();
                    // Runs on this thread, so however long the proxy task takes, the main thread
                    // is not held.
                    int taskId = DownloadFacade.startTaskAndWait(proxy, videoInfo.getVid(), definition);
                    code = proxy.getErrorCode(taskId);
                    VideoInfo info = proxy.getTaskInfo(taskId);
                    if (info != null) {
                        netVideoInfo = (TVK_NetVideoInfo) info.getVideoInfo();
                        // Multiplied by 1000 into milliseconds; for example, 125 becomes 125000.
                        durationMs = info.getDuration() * 1000L;
                    }
                    url = proxy.getUrl(taskId, false);
                    proxy.stopTask(taskId);
                } catch (Exception e) {
                    Logger.log(FILE, 0, 10, TAG, "getvinfo, " + e.toString());
                    // Any exception in the lookup becomes code 1001, which fails the check on the
                    // main thread.
                    code = 1001;
                }
                // Copied into finals so that the Runnable can capture them.
                final int errCode = code;
                final TVK_NetVideoInfo answer = netVideoInfo;
                final String playUrl = url;
                final long answerDurationMs = durationMs;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A later open, switch or stop has raised mOpenId, so this answer is stale
                        // and nothing is reported.
                        if (openId != mOpenId) {
                            return;
                        }
                        int playType = videoInfo.getPlayType();
                        // A non-zero code, no video info or an empty URL each count as failure;
                        // whatever answer there was still goes to the error listener.
                        if (errCode != 0 || answer == null || playUrl == null || playUrl.length() == 0) {
                            Logger.log(FILE, 0, 10, TAG, "getvinfo failed, vid: " + videoInfo.getVid() + ", code: "
                                    + errCode);
                            if (mErrorListener != null) {
                                mErrorListener.onError(MediaPlayerManager.this,
                                        playType == 1 ? MODULE_LIVE_INFO : MODULE_VIDEO_INFO, errCode, 0,
                                        "getvinfo failed", answer);
                            }
                            return;
                        }
                        if (mNetVideoInfoListener != null) {
                            mNetVideoInfoListener.onNetVideoInfo(MediaPlayerManager.this, answer);
                        }
                        // openUrl resets mInfoDurationMs to 0, so the answer's duration must be
                        // stored after it; in the other order, getDuration would lose it.
                        openUrl(playUrl, playType, startMs, skipEndMs);
                        mInfoDurationMs = answerDurationMs;
                    }
                });
            }
        }.start();
    }

    @Override
    public void openMediaPlayerByUrl(Context context, String url, long startPositionMilsec, long skipEndMilsec) {
        Logger.log(FILE, 0, 40, TAG, "openMediaPlayerByUrl, url: " + url + ", start: " + startPositionMilsec);
        // With no vid, the IVB and pause ads, switchDefinition and the vid in captures are all off
        // for this session.
        mVideoInfo = null;
        // false only drops the old IVB ad; a URL has no vid to ask an ad for.
        updateIvbAd(false);
        notifyPreparing();
        // Opens at once, with no lookup; a vid answer still pending is dropped anyway, because
        // openUrl's stopSession raises mOpenId.
        openUrl(url, PLAY_TYPE_VOD, startPositionMilsec, skipEndMilsec);
    }

    /**
     * Ends the session before and plays url into the video view from startMs.
     */
    private void openUrl(String url, int playType, long startMs, long skipEndMs) {
        // Runs even when the caller has already stopped the session, so openUrl always starts from
        // no live callback.
        stopSession();
        // Cleared so that getDuration shows no earlier vid's duration; resolveAndOpen sets it
        // again after this returns.
        mInfoDurationMs = 0;
        mUrl = url;
        // A new callback for each session: messages from an older player reach an older
        // PlayerCallback, which no longer equals mCallback and drops them.
        mCallback = new PlayerCallback();
        mPlayer = new SystemMediaPlayerManager(mContext, mCallback, mVideoView);
        // Reapplied because the player was just made.
        if (mOutputMute) {
            mPlayer.setOutputMute(true);
        }
        // Points frame capture at this URL for the view; stopSession points it back at null.
        ImageCapturer.setDataSource((View) mVideoView, url);
        try {
            mPlayer.openPlayerByUrl(url, null, playType, 0, startMs, skipEndMs, false);
        } catch (Exception e) {
            Logger.log(FILE, 0, 10, TAG, "openUrl, " + e.toString());
            // With mCallback null, the failed session counts as stopped, so captures throw and no
            // pause ad loads; the error is posted, so the open call returns before the listener
            // hears of it.
            mCallback = null;
            postError(MODULE_PLAYER, 1004, (int) startMs, e.toString());
        }
    }

    /**
     * Stops the current session; nothing of it is reported after this, nor a vid's answer still
     * on its way.
     */
    private void stopSession() {
        // Cleared first, so anything the stopping player still sends is dropped by PlayerCallback.
        mCallback = null;
        // Makes any vid answer still on its way stale.
        mOpenId++;
        // false only drops the pause ad; it never asks for a new one.
        updatePauseAd(false);
        if (mVideoView != null) {
            // Guarded because updatePlayerVideoView can leave the view null.
            ImageCapturer.setDataSource((View) mVideoView, null);
        }
        // Exceptions from the player are logged and swallowed, so the rest of a stop or reopen
        // still runs.
        if (mPlayer != null) {
            try {
                mPlayer.stop();
            } catch (Exception e) {
                Logger.logException(TAG, e);
            }
        }
    }

    @Override
    public void start() {
        // The pause ad is closed before playback goes on.
        updatePauseAd(false);
        if (mPlayer != null) {
            try {
                mPlayer.start();
            } catch (Exception e) {
                Logger.logException(TAG, e);
            }
        }
        // Danmu follows the video's play state, and also runs when no player exists.
        if (mBullet != null) {
            mBullet.resume();
        }
    }

    @Override
    public void pause() {
        if (mPlayer != null) {
            try {
                mPlayer.pause();
            } catch (Exception e) {
                Logger.logException(TAG, e);
            }
        }
        // Asked for after the player has paused, so its captured frame is the one shown, and
        // isReadyToPlay then sees the player paused.
        updatePauseAd(true);
        if (mBullet != null) {
            mBullet.pause();
        }
    }

    @Override
    public void stop() {
        Logger.log(FILE, 0, 40, TAG, "stop");
        // Unlike release, this keeps the controller UI attached.
        stopSession();
        updateIvbAd(false);
        stopPlayDanmu();
    }

    @Override
    public void release() {
        Logger.log(FILE, 0, 40, TAG, "release");
        stopSession();
        updateIvbAd(false);
        stopPlayDanmu();
        // After release, attachControllerView must run again for controller touches and the
        // recommend state to work.
        mController = null;
    }

    @Override
    public void seekTo(int positionMilsec) {
        if (mPlayer != null) {
            try {
                mPlayer.seekTo(positionMilsec, 2);
            } catch (Exception e) {
                Logger.logException(TAG, e);
            }
        }
        // Danmu seeks to the same position even when there is no player or its seek threw.
        if (mBullet != null) {
            mBullet.seek(positionMilsec);
        }
    }

    /**
     * Opens the vid again in the new definition, from where it plays now. A URL has one
     * definition.
     */
    @Override
    public void switchDefinition(String definition) {
        Logger.log(FILE, 0, 40, TAG, "switchDefinition, " + definition);
        if (mVideoInfo != null) {
            // Read before stopSession, from the player still running; the new open starts at this
            // position.
            long position = getCurrentPostion();
            mDefinition = definition;
            stopSession();
            notifyPreparing();
            // Reuses the stored vid and skip-end; unlike openMediaPlayer, it neither asks for a
            // new IVB ad nor points danmu at the vid again.
            resolveAndOpen(mVideoInfo, definition, position, mSkipEndMilsec);
        }
    }

    @Override
    public void updateUserInfo(TVK_UserInfo userInfo) {
        mUserInfo = userInfo;
        // A null userInfo is still stored here, which turns ad requests to an empty user, but
        // AppContext and the danmu login keep the previous user.
        if (userInfo != null) {
            AppContext.setUserInfo(userInfo.getUin(), userInfo.getLoginCookie(), userInfo.getAccessToken());
            if (mBullet != null) {
                // the engine splits the cookie: never null
                mBullet.setlogin(userInfo.getUin(), userInfo.getOpenId(),
                        userInfo.getLoginCookie() == null ? "" : userInfo.getLoginCookie());
            }
        }
    }

    /**
     * Moves the picture to another view; a stopped session only keeps the view for the next open.
     */
    @Override
    public void updatePlayerVideoView(IVideoViewBase videoView) {
        // The old view stops being a capture source either way.
        if (mVideoView != null) {
            ImageCapturer.setDataSource((View) mVideoView, null);
        }
        mVideoView = videoView;
        // Only a live session moves; mCallback non-null means openUrl has made mPlayer. With no
        // session, the view just waits for the next open.
        if (mCallback != null && videoView != null) {
            ImageCapturer.setDataSource((View) videoView, mUrl);
            mPlayer.updateVideoView(videoView);
        }
    }

    /**
     * The SDK's own controller UI, when it is there; its absence throws.
     */
    @Override
    public void attachControllerView() throws Exception {
        // Each call makes a new controller and replaces the one in mController.
        MediaController controller = ControllerFactory.createMediaController(mContext);
        if (controller == null) {
            throw new Exception("no controller UI in this SDK");
        }
        // Hands over the click listener set so far; later changes reach it through
        // setOnControllerClickListener.
        controller.setOnControllerClickListener(mControllerClickListener);
        // mVideoView must be a ViewGroup here, or the cast throws.
        controller.attachTo((ViewGroup) mVideoView, this);
        mController = controller;
    }

    @Override
    public boolean onTouchEvent(View view, MotionEvent event) {
        // a touch on a comment praises it
        boolean praised = mBullet != null && mBullet.onTouchEvent(event);
        // The danmu engine has already seen the touch; the controller sees it too whenever one is
        // attached, and the touch counts as handled if either used it.
        return (mController != null && mController.ontouchevent(event)) || praised;
    }

    @Override
    public void setXYaxis(int type) {
        if (mVideoView != null) {
            mVideoView.setXYaxis(type);
        }
    }

    @Override
    public void setOutputMute(boolean isMute) {
        // Kept even with no player, so the next openUrl applies it.
        mOutputMute = isMute;
        if (mPlayer != null) {
            mPlayer.setOutputMute(isMute);
        }
    }

    @Override
    public boolean getOutputMute() {
        return mOutputMute;
    }

    /**
     * Example: before prepare the player reports 0, so a vid whose info gave 125000 ms answers
     * 125000, while a URL open answers 0 until the player is prepared.
     */
    @Override
    public long getDuration() {
        // the system player knows the duration once it is prepared; the video info knows it before
        return mPlayer == null ? 0 : (mPlayer.getDuration() > 0 ? mPlayer.getDuration() : mInfoDurationMs);
    }

    @Override
    public long getCurrentPostion() {
        // The getters read mPlayer, which stays set after a stop, so they ask the stopped player
        // rather than return 0.
        return mPlayer == null ? 0 : mPlayer.getCurrentPosition();
    }

    @Override
    public int getBufferPercent() {
        return mPlayer == null ? 0 : mPlayer.getBufferPercent();
    }

    @Override
    public int getVideoWidth() {
        return mPlayer == null ? 0 : mPlayer.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return mPlayer == null ? 0 : mPlayer.getVideoHeight();
    }

    @Override
    public boolean isPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }

    @Override
    public boolean isPauseing() {
        return mPlayer != null && mPlayer.isPaused();
    }

    /**
     * The frame at the current position, scaled to width x height, goes to the capture listener
     * with the id returned here. Throws when nothing plays.
     */
    @Override
    public int captureImageInTime(int width, int height) throws IllegalAccessException {
        // mCallback is null before any open and after a stop, a completion, a player error or a
        // failed open.
        if (mCallback == null) {
            throw new IllegalAccessException("captureImageInTime, nothing plays");
        }
        // ++mCaptureId makes each request's id new; the capturer's return value goes back to the
        // caller, and a negative one throws below.
        int id = ImageCapturerFactory.create(mContext).captureImage(mCaptureCallback, (View) mVideoView,
                mVideoInfo == null ? null : mVideoInfo.getVid(), ++mCaptureId, getCurrentPostion(), width, height, 0);
        if (id < 0) {
            throw new IllegalAccessException("captureImageInTime, error: " + id);
        }
        return id;
    }

    /**
     * Passes capture results on to the capture listener; the success call's errCode is not passed
     * on.
     */
    private final ImageCapturer.CPauseAdCaptureCallback mCaptureCallback = new ImageCapturer.CPauseAdCaptureCallback() {
        @Override
        public void onCaptureSucceed(int requestId, long time, int width, int height, Bitmap bitmap, int errCode) {
            if (mCaptureImageListener != null) {
                mCaptureImageListener.onCaptureImageSucceed(MediaPlayerManager.this, requestId, width, height, bitmap);
            }
        }

        @Override
        public void onCaptureFailed(int requestId, int errCode) {
            if (mCaptureImageListener != null) {
                mCaptureImageListener.onCaptureImageFailed(MediaPlayerManager.this, requestId, errCode);
            }
        }
    };

    @Override
    public boolean getRecommandState() {
        return mController != null && mController.getIsRecommand();
    }

    @Override
    public void informShowRecommend() {
        if (mController != null) {
            mController.InformShowRecommend();
        }
    }

    /* ===== ads: the IVB ad on open and the pause ad on pause, over the video view ===== */

    /**
     * 2 asks for the mode with ads off, which the ad requests then carry ("CONTROL", as with the
     * ad config off).
     */
    @Override
    public String getAdPlayMode(int type) {
        return type == 2 ? "CONTROL" : "NORMAL";
    }

    /**
     * Only pre-, mid- and post-roll ads play in the video's place, and this SDK has no player for
     * them; the IVB and pause ads are shown over the video.
     */
    @Override
    public boolean isPlayingAD() {
        return false;
    }

    /**
     * Off, the ad requests go out in "CONTROL" mode (see VideoIvbAdImpl, VideoPauseAdImpl).
     */
    @Override
    public void setAdConfig(boolean isOn) {
        // A global static flag, so it turns ads on or off for every player, not only this one.
        MediaPlayerConfig.AdPlayerConfig.globalConfig.use_ad = isOn;
    }

    /**
     * The ads asked for from now on are for the full-size player.
     */
    @Override
    public void setAdMaxWin() {
        if (mVideoInfo != null) {
            // Changes the TVK_PlayerVideoInfo object given to openMediaPlayer itself; after a URL
            // open it does nothing.
            mVideoInfo.setMiniWindow(false);
        }
    }

    /**
     * The ads asked for from now on are for the small player.
     */
    @Override
    public void setAdMinWin() {
        if (mVideoInfo != null) {
            mVideoInfo.setMiniWindow(true);
        }
    }

    /**
     * The host has skipped the ad: the IVB ad over the video closes.
     */
    @Override
    public void onSkipAdResult(boolean isSucceed) {
        Logger.log(FILE, 0, 40, TAG, "onSkipAdResult, " + isSucceed);
        if (isSucceed && mIvbAd != null) {
            mIvbAd.close();
        }
    }

    /**
     * Whether an ad's landing page is open over the player.
     */
    @Override
    public boolean isAdMidPagePresent() {
        return (mPauseAd != null && mPauseAd.isLandingViewPresent()) || (mIvbAd != null && mIvbAd.isAdShowing());
    }

    @Override
    public void removeAdMidPagePresent() {
        if (mPauseAd != null) {
            mPauseAd.closeLandingView();
        }
        if (mIvbAd != null) {
            // The IVB ad is released but stays in mIvbAd until the next updateIvbAd closes and
            // drops it.
            mIvbAd.release();
        }
    }

    /**
     * Drops the IVB ad of the vid before; with load, while ads are on, asks the ad SDK for one over
     * the video view for the vid that opens.
     */
    private void updateIvbAd(boolean load) {
        if (mIvbAd != null) {
            mIvbAd.close();
            mIvbAd.reset();
            mIvbAd = null;
        }
        // TVK_SDKMgr.isAdOn gates the request, and URL opens leave mVideoInfo null, so they never
        // get an IVB ad.
        if (load && TVK_SDKMgr.isAdOn() && mVideoInfo != null) {
            // A null result means no ad; mIvbAd stays null and the video plays without one.
            mIvbAd = AdFactory.createIvbAd(mContext, mVideoView, null);
            if (mIvbAd != null) {
                mIvbAd.setListener(mAdCallback);
                // Sends type AD_TYPE_IVB with a leading 0, the current definition and a new empty
                // TVK_UserInfo when none was given.
                mIvbAd.loadAd(0, AD_TYPE_IVB, mVideoInfo, mDefinition,
                        mUserInfo != null ? mUserInfo : new TVK_UserInfo());
            }
        }
    }

    /**
     * Closes and drops the pause ad; with paused, while ads are on and a vid plays, asks the ad
     * SDK for one over the video view, shown with the frame the video stopped at.
     */
    private void updatePauseAd(boolean paused) {
        if (mPauseAd != null) {
            mPauseAd.close();
            mPauseAd.release();
            mPauseAd = null;
        }
        // mCallback non-null means a session is live, and the ViewGroup check lets the ad put its
        // view over the video.
        if (paused && TVK_SDKMgr.isAdOn() && mVideoInfo != null && mCallback != null
                && mVideoView instanceof ViewGroup) {
            View view = (View) mVideoView;
            mPauseAd = AdFactory.createPauseAd(mContext, (ViewGroup) view, null);
            mPauseAd.setListener(mAdCallback);
            // Shares mCaptureId with captureImageInTime; the frame is captured at the view's full
            // width and height at the paused position.
            mPauseAd.startCaptureImage(view, mVideoInfo.getVid(), ++mCaptureId, getCurrentPostion(), view.getWidth(),
                    view.getHeight());
            mPauseAd.loadAd(mVideoInfo, mDefinition, mUserInfo != null ? mUserInfo : new TVK_UserInfo());
        }
    }

    /**
     * The ads' events. The IVB ad's come under other names; each says the ad SDK event it is
     * (see VideoIvbAdImpl).
     */
    private final AdCallback mAdCallback = new AdCallback();

    private class AdCallback implements VideoAdController.VideoAdCallback, PauseAdHandler.PauseAdCallback {
        /** onFailed: no ad; the video plays on. */
        @Override
        public void onStateChanged(int error, boolean vid) {
            Logger.log(FILE, 0, 40, TAG, "ivb ad, none: " + error);
        }

        /** onReceiveAd: the ad is shown over the video view. */
        @Override
        public void onClose() {
            Logger.log(FILE, 0, 40, TAG, "ivb ad shown");
        }

        /** onPauseAdApplied: the ad holds the video. */
        @Override
        public void onPlayerPause() {
            try {
                if (mPlayer != null) {
                    // The ad pauses the player directly rather than through pause(), so no pause
                    // ad is asked for and danmu keeps going.
                    mPlayer.pause();
                }
            } catch (Exception e) {
                Logger.logException(TAG, e);
            }
        }

        /** onResumeAdApplied: the video goes on. */
        @Override
        public void onAdFinished() {
            try {
                if (mPlayer != null) {
                    // Skips start() as well, so the pause ad is left alone and danmu is not
                    // resumed here.
                    mPlayer.start();
                }
            } catch (Exception e) {
                Logger.logException(TAG, e);
            }
        }

        /** onLandingViewWillPresent: the ad's page opens over the player (isAdMidPagePresent). */
        @Override
        public void onPlayerResume() {
            Logger.log(FILE, 0, 40, TAG, "ivb ad, landing page opens");
        }

        /** onLandingViewClosed. */
        @Override
        public void onHide() {
            if (mAdClickedListener != null) {
                // The only ad event that is passed on to the host.
                mAdClickedListener.onLandingViewClosed(MediaPlayerManager.this);
            }
        }

        /** Not fired. */
        @Override
        public void onShow() {
        }

        /** The pause ad is there: shown while the video is still paused. */
        @Override
        public boolean isReadyToPlay() {
            // The pause ad is shown only if the video has not been resumed since it was asked for.
            return mPlayer != null && mPlayer.isPaused();
        }

        @Override
        public void onAdReady() {
            Logger.log(FILE, 0, 40, TAG, "pause ad shown");
        }
    }

    /* ===== danmu: the engine's view over the video, in the holder the plug-in gives ===== */

    /**
     * Makes the engine once, on the main thread, and puts its view in the holder set last.
     */
    @Override
    public void attachDanmuView() throws IllegalAccessException {
        // The work may run after this returns, so the engine can still be null right after the
        // call.
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (mBullet == null) {
                    // Type 2 is passed as given; a null result leaves mBullet null, and every
                    // other danmu call then does nothing.
                    mBullet = BulletControllerFactory.createBulletController(mContext, 2);
                    if (mBullet == null) {
                        return;
                    }
                    mBullet.attachBulletEnv(mDanmuEnv);
                }
                View view = mBullet.getBulletView();
                ViewGroup holder = mDanmuEnv.getContainer();
                // Moves the view only when it is not already in this holder, taking it from any
                // old parent first, since a ViewGroup refuses to add a child that already has a
                // parent.
                if (holder != null && view.getParent() != holder) {
                    if (view.getParent() != null) {
                        ((ViewGroup) view.getParent()).removeView(view);
                    }
                    // Width and height both follow isMeasureByContent: wrap the content when it is
                    // set, otherwise fill the holder.
                    int size = mDanmuEnv.isMeasureByContent() ? ViewGroup.LayoutParams.WRAP_CONTENT
                            : ViewGroup.LayoutParams.MATCH_PARENT;
                    holder.addView(view, new ViewGroup.LayoutParams(size, size));
                }
            }
        });
    }

    @Override
    public void setDanmuHolderView(ViewGroup holder) {
        // Used by the next attachDanmuView and startPlayDanmu; a danmu view already placed stays
        // where it is until then.
        mDanmuEnv.setContainer(holder);
    }

    @Override
    public void setDanmuConfig(TVK_DanmuConfig config) {
        mDanmuEnv.setDanmuConfig(config);
        if (mBullet != null) {
            // Attaching the environment again lets an engine that already exists pick up the new
            // config.
            mBullet.attachBulletEnv(mDanmuEnv);
        }
    }

    @Override
    public void startPlayDanmu() {
        if (mBullet != null) {
            // Live means play type 1 of the current vid; after a URL open, danmu starts as not
            // live.
            mBullet.start(this, mVideoInfo != null && mVideoInfo.getPlayType() == 1, mDanmuEnv.getContainer());
        }
    }

    @Override
    public void stopPlayDanmu() {
        if (mBullet != null) {
            mBullet.stop();
        }
    }

    /**
     * Shows the user's comment at once and posts it; cookie is the user's login cookie.
     */
    @Override
    public void addDanmuContent(String cookie, String content) {
        // With a null cookie, the comment is dropped without any report.
        if (mBullet != null && cookie != null) {
            mBullet.addComment(cookie, content);
        }
    }

    @Override
    public void addDanmuDataSubscriber(DanmuDataSubscriber subscriber) {
        // Kept in the environment, which attachDanmuView hands to the engine when it makes it.
        mDanmuEnv.addDataSubscriber(subscriber);
    }

    /* ===== listeners ===== */

    @Override
    public void setOnVideoPreparingListener(OnVideoPreparingListener l) {
        mPreparingListener = l;
    }

    @Override
    public void setOnVideoPreparedListener(OnVideoPreparedListener l) {
        mPreparedListener = l;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener l) {
        mCompletionListener = l;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener l) {
        mSeekCompleteListener = l;
    }

    @Override
    public void setOnErrorListener(OnErrorListener l) {
        mErrorListener = l;
    }

    @Override
    public void setOnInfoListener(OnInfoListener l) {
        mInfoListener = l;
    }

    @Override
    public void setOnNetVideoInfoListener(OnNetVideoInfoListener l) {
        mNetVideoInfoListener = l;
    }

    @Override
    public void setOnPreAdListener(OnPreAdListener l) {
        mPreAdListener = l;
    }

    @Override
    public void setOnMidAdListener(OnMidAdListener l) {
        mMidAdListener = l;
    }

    @Override
    public void setOnPostrollAdListener(OnPostrollAdListener l) {
        mPostrollAdListener = l;
    }

    @Override
    public void setOnAdClickedListener(OnAdClickedListener l) {
        mAdClickedListener = l;
    }

    @Override
    public void setOnControllerClickListener(OnControllerClickListener l) {
        mControllerClickListener = l;
        // Also passed to a controller already attached, so a change after attaching takes effect.
        if (mController != null) {
            mController.setOnControllerClickListener(l);
        }
    }

    @Override
    public void setOnDanmuStateCallBack(OnDanmuStateCallBack l) {
        mDanmuEnv.setDanmuStateCallback(l);
    }

    @Override
    public void setOnCaptureImageListener(OnCaptureImageListener l) {
        mCaptureImageListener = l;
    }

    private void notifyPreparing() {
        if (mPreparingListener != null) {
            mPreparingListener.onVideoPreparing(this);
        }
    }

    /**
     * Reports an error on the main thread, after the call that found it has returned.
     */
    private void postError(final int module, final int code, final int positionMs, final String detail) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mErrorListener != null) {
                    // No answer object goes with it, unlike a failed vid lookup.
                    mErrorListener.onError(MediaPlayerManager.this, module, code, positionMs, detail, null);
                }
            }
        });
    }

    /**
     * The session's messages (see SystemMediaPlayerManager): 2 prepared, 0 completion, 1 seek done,
     * 21/22 buffering start/end, 1000 and up an error with its position in arg1.
     */
    private class PlayerCallback extends Handler {
        PlayerCallback() {
            // On the main looper, so handleMessage and the listeners run on the main thread
            // whatever thread the player sends from.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // Drops messages from a replaced or stopped session: stopSession, openUrl and the two
            // ending cases below all change mCallback, so an old callback no longer matches.
            if (this != mCallback) {
                return;
            }
            switch (msg.what) {
            case 2:
                if (mPreparedListener != null) {
                    mPreparedListener.onVideoPrepared(MediaPlayerManager.this);
                }
                break;
            case 0:
                // Completion ends the session. This is cleared before the listener runs, so a
                // reopen from inside the listener keeps its new callback instead of having it
                // nulled here.
                mCallback = null;
                if (mCompletionListener != null) {
                    mCompletionListener.onCompletion(MediaPlayerManager.this);
                }
                break;
            case 1:
                if (mSeekCompleteListener != null) {
                    mSeekCompleteListener.onSeekComplete(MediaPlayerManager.this);
                }
                break;
            case 21:
            case 22:
                if (mInfoListener != null) {
                    // The message code 21 or 22 goes out unchanged as the info code, with no extra
                    // data.
                    mInfoListener.onInfo(MediaPlayerManager.this, msg.what, null);
                }
                break;
            default:
                // Codes below 1000 that are not handled above are ignored.
                if (msg.what >= 1000) {
                    Logger.log(FILE, 0, 10, TAG, "player error: " + msg.what + ", position: " + msg.arg1);
                    // Cleared before the report, as on completion, so a reopen from onError keeps
                    // its new callback.
                    mCallback = null;
                    if (mErrorListener != null) {
                        mErrorListener.onError(MediaPlayerManager.this, MODULE_PLAYER, msg.what, msg.arg1, "", null);
                    }
                }
                break;
            }
        }
    }
}
