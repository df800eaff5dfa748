/*
 * Wraps Android's MediaPlayer behind IPlayerBase and reports results to the handler given at
 * construction as Message codes. Public calls change mState at once and hand heavy work to a
 * worker HandlerThread made on each open, through mOperationHandler (1 open, 2 start, 4 seek, 5
 * stop, 6 teardown); view and surface work is posted to the main looper through mEventHandler. A
 * config flag decides whether the surface is bound before prepareAsync or at start, and either
 * route waits for onSurfaceCreated when the surface is not ready. Once started, a 400 ms poll
 * tracks position to find stalls, the skip-end point and the first real movement, backed by
 * one-shot Timer watchdogs for preparing, buffering, start status and async stop. Failures and the
 * end of playback go through message 6, which releases the player, cancels the watchdogs, forwards
 * one code and retires the worker; the next openPlayerByUrl builds a new player and worker.
 */
package com.tencent.qqlive.mediaplayer.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.tencent.qqlive.mediaplayer.sync.ResourceGuard;
import com.tencent.qqlive.mediaplayer.renderview.SurfaceHolderTextureView;
import com.tencent.qqlive.mediaplayer.renderview.SurfaceHolderVideoView;
import com.tencent.qqlive.mediaplayer.renderview.SurfaceTextureVideoView;
import com.tencent.qqlive.mediaplayer.renderview.SurfaceVideoView;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.utils.BitFlagParser;
import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.logic.DecoderSelector;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

public class SystemMediaPlayerManager implements IPlayerBase {
    private final String mLogTag = "MediaPlayerMgr";
    private final String mLogFile = "SystemMediaPlayer.java";
    /**
     * Owner handler that receives codes such as 2 after prepare, 1 after a seek, 3 with the video
     * size, 21 and 22 for buffering, and forwarded teardown codes. It is null between a stop or a
     * forwarded result and the next open, and each sender checks it for null first.
     */
    private Handler mCallbackHandler = null;
    /**
     * The handler given at construction. A stop or a forwarded result clears mCallbackHandler, and
     * each open sets it back to this one.
     */
    private Handler mOwnerHandler = null;
    /**
     * Created in the constructor, by open when a teardown left it null, and by the error path's
     * reopen; handleResetAndRelease releases it and sets it to null.
     */
    private MediaPlayer mMediaPlayer;
    private Context mContext = null;
    /**
     * Logical state, kept ahead of the player's own: start() sets STARTED before the worker calls
     * MediaPlayer.start(), and the seeking states last until onSeekComplete.
     */
    private PlayerState mState;
    private String mUrl;
    private String[] mHeaders;
    /**
     * Position to begin at, in ms; onPrepared seeks here when it is positive, and it stands in as
     * the reported position before playback moves. An absolute seek made while still opening
     * overwrites it.
     */
    private int mStartPosition = 0;
    /**
     * Distance before the end at which the poll ends playback early; 0 turns that check off.
     */
    private long mSkipEndMillis = 0;
    /**
     * Only passed back to openPlayerByUrl by the error path's reopen.
     */
    private boolean mSkipFlag;
    private HandlerThread mWorkerThread = null;
    /**
     * Handler on the worker thread, rebuilt on each open and set to null by handleResetAndRelease,
     * so messages meant for a torn-down session are dropped by the null checks.
     */
    private EventHandler mOperationHandler = null;
    /**
     * Handler on the main looper when one exists; it runs view and surface work such as
     * setFixedSize, the surface-first open and the retried start.
     */
    private Handler mEventHandler = null;
    private int mMediaType;
    private int mPlayerFlags;
    /**
     * True for one second after updateVideoView; a player error inside that window rebuilds and
     * reopens the player at mSeekTarget instead of reporting the error.
     */
    private boolean mIsUpdatingView = false;
    private IVideoViewBase mVideoView;

    /**
     * Cached duration in ms, 0 until prepared; getDuration, the skip-end check and the percent
     * seek read it.
     */
    private int mBaseDuration = 0;
    private int mCurrentPosition = 0;
    /**
     * Last value returned by getCurrentPosition, used as the fallback when a cached position
     * passes a known duration.
     */
    private int mLastPosition = 0;
    /**
     * Position reported with errors and used by the auto-seek retry; seeks set it and the poll
     * moves it to the real position when the two are close.
     */
    private long mSeekTarget = 0;
    /**
     * Counts 400 ms poll ticks, so the heavier checks run on every fourth tick.
     */
    private int mBufferCheckCounter = 0;
    /**
     * Set by open when the start position is positive, so the first onSeekComplete, the one caused
     * by onPrepared's seek, is taken as the start seek and not reported.
     */
    private boolean mNeedSeekOnStart = false;
    /**
     * New on each open; an async stop waits in block() on it until stopPlayback, the stop timer or
     * the event handler calls open().
     */
    private ResourceGuard mReleaseGuard = null;
    /**
     * Set once the guard has been opened by stopPlayback or the stop timer, so the stop timer
     * skips its own open when stopPlayback got there first.
     */
    private volatile boolean mIsReleased = false;
    private boolean mIsMuted = false;
    private boolean mIsLooping = false;
    /**
     * Each of these locks guards the create and cancel of one Timer field, so concurrent start and
     * cancel calls agree on whether that timer is null.
     */
    private Object mPreparingLock = new Object();
    private Object mPlayStatusLock = new Object();
    private Object mBufferInfoLock = new Object();

    private Object mBufferTimeoutLock = new Object();
    private Object mBufferingEventLock = new Object();
    private Object mStopLock = new Object();
    /**
     * Becomes true once the poll sees the position leave mStartPosition; the start-status watchdog
     * and the auto-seek retry act only while it is false.
     */
    private boolean mIsPlayingStarted = false;
    /**
     * Set when start() finds the surface not ready; onSurfaceCreated then calls start() again.
     */
    private boolean mNeedStartOnSurface = false;
    /**
     * Set when updateVideoView finds the surface not ready; onSurfaceCreated then retries with the
     * current view.
     */
    private boolean mNeedUpdateView = false;
    /**
     * Set when the surface-first open finds the surface not ready; onSurfaceCreated then continues
     * the open.
     */
    private boolean mWaitSurfaceForOpen = false;

    private int mVideoWidth = 0;
    private int mVideoHeight = 0;

    /**
     * Latest percent from onBufferingUpdate, returned unchanged by getBufferPercent.
     */
    private int mBufferPercent = 0;
    /**
     * Set through extra parameter 6; when true, all position-based buffering detection is off.
     */
    private boolean mDisableBufferCheck = false;

    /**
     * Fallback duration for onCompletion when getDuration is negative; -1 means none was given.
     */
    private long mDurationOverride = -1;

    /**
     * Shared by the position buffer watchdog and the info-driven buffer watchdog; extra parameter
     * 4 overwrites it together with mPlayStatusCheckDelay.
     */
    private int mBufferTimeoutMillis = 12 * 1000;
    private int mPlayStatusCheckDelay = 10 * 1000; // 超过该时间起播不成功就算失败.
    /**
     * How long PREPARING may last before the preparing watchdog reports 1001.
     */
    private int mPreparingTimeout = 15 * 1000;

    /**
     * Snapshot the buffer watchdog compares against; a seek made during buffering moves it to the
     * seek target.
     */
    private long mBufferPosition = 0;
    /**
     * Buffering flag shared by the info listener, seeks, the poll and the watchdogs.
     */
    private boolean mIsBuffering = false;
    /**
     * Keeps every extra parameter by key; only keys 4 and 6 change behavior.
     */
    private SparseArray<String> mExtraParams;

    /**
     * Added to the view only while some step waits for a surface; updateVideoView and
     * handleResetAndRelease remove it.
     */
    private IVideoViewBase.IVideoViewCallBack mViewCallback = new IVideoViewBase.IVideoViewCallBack() {
        @Override
        public void onSurfaceCreated(SurfaceHolder suface) {
            Logger.log(mLogFile, 0, 40, mLogTag, "onSurfaceCreated, mIsNeedStartWhenSurfaceCreated: "
                            + mNeedStartOnSurface + ", needupdateview: " + mNeedUpdateView);
            // One pending action runs per surface creation, checked in this order: open, then
            // start, then view update.
            if (mWaitSurfaceForOpen) {
                mWaitSurfaceForOpen = false;
                // The 50 ms post runs the continuation on the main looper after this callback has
                // returned.
                mEventHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openAndPrepareWithSurface();
                    }
                }, 50);

            } else if (mNeedStartOnSurface) {
                // Cleared before posting so a second surface creation does not start twice.
                mNeedStartOnSurface = false;

                mEventHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            SystemMediaPlayerManager.this.start();
                        } catch (Exception e) {
                            Logger.logException("MediaPlayerMgr", e);
                        }
                    }
                }, 50);
            } else if (mNeedUpdateView) {
                mNeedUpdateView = false;

                mEventHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateVideoView(mVideoView); // 重试
                    }
                }, 50);
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder surface) {
        }

        @Override
        public void onSurfaceDestory(SurfaceHolder surface) {
        }
    };
    /**
     * Moves PREPARING to PREPARED, caches the size and duration, applies the pending start
     * position and mute, then sends 2 to the owner. A callback that arrives in any other state, as
     * after a stop or a preparing timeout, is dropped after the size is cached.
     */
    MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(android.media.MediaPlayer mp) {
            try {
                mVideoWidth = mp.getVideoWidth();
                mVideoHeight = mp.getVideoHeight();
            } catch (Exception e) {
                Logger.logException("MediaPlayerMgr", e);
            }

            if (PlayerState.PREPARING != mState) {
                Logger.log(mLogFile, 0, 40, mLogTag,
                        "onPrepared() is called in a wrong situation, mState=" + mState);
                return;
            }
            cancelCheckPreparingTimer(); // 准备成功时, 取消准备超时机制.

            // PREPARED is the state start() needs to begin playback and one that handleSeek
            // accepts.
            mState = PlayerState.PREPARED;
            mBaseDuration = mp.getDuration();
            Logger.log(mLogFile, 0, 40, mLogTag, "onPrepared() , mStartPosition="
                           + mStartPosition);

            if (null != mVideoView && mVideoWidth > 0 && mVideoHeight > 0) {
                // Only when the surface was bound at open; otherwise start() sizes the view.
                if (MediaPlayerConfig.PlayerConfig.system_player_set_surface_on_open) {
                    // setFixedSize touches the view, so off the main thread it is posted to
                    // mEventHandler, which checks the view for null again when it runs.
                    if (Looper.myLooper() != Looper.getMainLooper()) {
                        mEventHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mVideoView != null) {
                                    mVideoView.setFixedSize(mVideoWidth, mVideoHeight);
                                }
                            }
                        });
                    } else {
                        mVideoView.setFixedSize(mVideoWidth, mVideoHeight);
                    }
                }
            }
            // mCurrentPosition is set at once so queries report the start point before the seek
            // lands, e.g. an open at 90000 reports 90000.
            if (mStartPosition > 0) {
                Logger.log(mLogFile, 0, 40, mLogTag,
                        "onPrepared(), and seekto:" + mStartPosition);
                try {
                    mp.seekTo(mStartPosition);
                } catch (Exception e) {
                    Logger.logException("MediaPlayerMgr", e);
                }
                mCurrentPosition = mStartPosition;
            }

            // A mute requested before a player existed is applied to the new player here.
            if (mIsMuted) {
                mp.setVolume(0, 0);
                mIsMuted = true;
                Logger.log(mLogFile, 0, 40, mLogTag, "onPrepared, setOutputMute, true");
            }

            if (mCallbackHandler != null) {
                mCallbackHandler.sendEmptyMessage(2);
            }
        }
    };
    /**
     * Tells a real end from playback that stopped early, using one threshold on both sides of the
     * position, and posts teardown 6 either way.
     */
    MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(android.media.MediaPlayer mp) {
            int signalState;
            int signalErrorCode = 0;
            Logger.log(mLogFile, 0, 40, mLogTag,
                    "onCompletion(),mState=" + mState + ", position: " + mCurrentPosition + "duration:" + getDuration());
            // Only states with an active player count; a completion after teardown finds STOPPED
            // and is dropped.
            if (PlayerState.PREPARED != mState && PlayerState.STARTED != mState
                    && PlayerState.PAUSED != mState && PlayerState.STARTED_SEEKING != mState
                    && PlayerState.PAUSED_SEEKING != mState) {
                Logger.log(mLogFile, 0, 40, mLogTag,
                        "onCompletion() is called in a wrong situation, mState=" + mState);
                return;
            }

            long duration = getDuration();
            // A negative duration falls back to the watchdog duration; the default -1 then fails
            // the duration > 0 test below, so the end is treated as normal.
            if (duration < 0) {
                duration = mDurationOverride;
            }

            // Both distances over the threshold means playback stopped mid-stream: with a
            // threshold of 5000, position 60000 and duration 600000, 1000 is forwarded with the
            // position and state. A position within the threshold of either end forwards 0
            // instead.
            if (getCurrentPosition() > MediaPlayerConfig.PlayerConfig.on_completion_threshold
                    && duration > 0
                    && (duration - getCurrentPosition()) > MediaPlayerConfig.PlayerConfig.on_completion_threshold) {
                // The ordinal of the state at completion travels in arg2.
                signalState = mState.ordinal();
                if (mOperationHandler != null) {
                    Message msg = Message.obtain(mOperationHandler);
                    msg.what = 6;
                    msg.arg1 = (int) getCurrentPosition();
                    msg.arg2 = signalState;
                    msg.obj = 1000;
                    msg.sendToTarget();
                }

            } else if (mOperationHandler != null) {
                // Normal end: obj 0 with no position or state, so the owner receives what 0.
                Message msg = Message.obtain(mOperationHandler);
                msg.what = 6;
                msg.obj = signalErrorCode;
                msg.sendToTarget();

            }
        }
    };
    /**
     * Maps the player's error pair to one code, then reports it through the worker teardown or,
     * during a view switch, rebuilds and reopens the player. Returning true tells MediaPlayer the
     * error was handled, so it does not go on to call onCompletion.
     */
    private MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(android.media.MediaPlayer mp, int framework_err, int impl_err) {
            Logger.log(mLogFile, 0, 40, mLogTag, "OnError: mState= " + mState
                    + " what = " + framework_err + " extra = " + impl_err + ", position: " + mCurrentPosition);

            int signalState;
            // Stopping the buffer watchdog first keeps it from raising its own 1009 while this
            // error is handled.
            destroyCheckBufferTimer();

            int signalErrorCode;
            int position;
            signalState = mState.ordinal();
            // The error is reported at the last seek target, not at the player's own position.
            position = (int) mSeekTarget;

            // The extra code is checked first: extra -1004 gives 1009 whatever the first code is.
            // Only an unlisted extra falls through to the first code, where 100 gives 1011, 200
            // gives 1008, and 1 or any other value gives 1000.
            switch (impl_err) {
            case -1010:
                signalErrorCode = 1007;
                break;
            case -1007:
                signalErrorCode = 1006;
                break;
            case -1005:
            case -1004:
            case -1003:
            case -110:
                signalErrorCode = 1009;
                break;
            default:
                switch (framework_err) {
                case 1:
                    signalErrorCode = 1000;
                    break;
                case 100:
                    signalErrorCode = 1011;
                    break;
                case 200:
                    signalErrorCode = 1008;
                    break;
                default:
                    signalErrorCode = 1000;
                    break;
                }
                break;
            }

            // Outside a view switch the error goes to the worker as teardown 6 with position,
            // state and code.
            if (!mIsUpdatingView) {
                if (mOperationHandler != null) {
                    Message msg = Message.obtain(mOperationHandler);
                    msg.what = 6;
                    msg.arg1 = position;
                    msg.arg2 = signalState;
                    msg.obj = signalErrorCode;
                    msg.sendToTarget();
                }
            } else {
                // 切换view过程中出错，释放后重新打开
                handleResetAndRelease(null);
                // After the teardown the reopen starts from IDLE with a new player;
                // openPlayerByUrl then finds a player already present and builds a new worker and
                // guard.
                mState = PlayerState.IDLE;
                mMediaPlayer = new ExtendedMediaPlayer();
                try {
                    // The reopen reuses the stored URL, headers, type, flags and skip values,
                    // starting at the seek target.
                    openPlayerByUrl(mUrl, mHeaders, mMediaType, mPlayerFlags, position, mSkipEndMillis, mSkipFlag);
                } catch (Exception e) {
                        // A throw from the reopen is reported as 1000 at the same position and
                        // state.
                        Logger.log(mLogFile, 0, 40, mLogTag, "OnError," + e.toString());
                        if (mOperationHandler != null) {
                            Message msg = Message.obtain(mOperationHandler);
                            msg.what = 6;
                            msg.arg1 = position;
                            msg.arg2 = signalState;
                            msg.obj = 1000;
                            msg.sendToTarget();
                        }

                }
            }
            return true;
        }
    };
    /**
     * Maps Android's info codes 3, 701 and 702, rendering start and buffering start and end, to
     * 23, 21 and 22; everything else becomes 20, which is never forwarded.
     */
    private MediaPlayer.OnInfoListener mInfoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
            Logger.log(mLogFile, 0, 40, mLogTag, "onInfo, what: " + what
                    + ", extra: " + extra);

            int signalInfoCode;
            switch (what) {
            case 3:
                signalInfoCode = 23;
                break;
            case 701:
                signalInfoCode = 21;
                break;
            case 702:
                signalInfoCode = 22;
                break;
            default:
                signalInfoCode = 20;
                break;
            }

            // When position-based detection is off, the player's own buffering events drive the
            // flag and the info watchdog instead.
            if (21 == signalInfoCode && !isAllowCheckBufferByPosition()) {
                mIsBuffering = true;
                startCheckBufferTimerByInfo();
            } else if (22 == signalInfoCode && !isAllowCheckBufferByPosition()) {
                mIsBuffering = false;
                cancelCheckBufferTimerByInfo();
            }

            // With position-based detection on, 21 and 22 come from the poll and from seeks, so
            // only 23 is passed on here and buffering is not reported twice.
            if (mCallbackHandler != null && signalInfoCode != 20) {
                if (!isAllowCheckBufferByPosition()) {
                    mCallbackHandler.sendEmptyMessage(signalInfoCode);
                } else if (23 == signalInfoCode) {
                    mCallbackHandler.sendEmptyMessage(signalInfoCode);
                }
            }

            return true;
        }
    };
    /**
     * Ends a seek: returns a seeking state to PAUSED or STARTED, ends any position-based buffering
     * with 22, and sends 1 to the owner unless this was the start seek or the state is PREPARED.
     */
    private MediaPlayer.OnSeekCompleteListener mSeekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(android.media.MediaPlayer mp) {
            if (mMediaPlayer == null) {
                return;
            }
            // Read before the flag is cleared, because the report at the end still needs to know
            // this was the start seek.
            boolean isStartSeek = mNeedSeekOnStart;
            if (mNeedSeekOnStart) {
                mNeedSeekOnStart = false;
                mCurrentPosition = mStartPosition;
            } else {
                // getCurrentPosition still sees the seeking state here, so this is the seek
                // target.
                mCurrentPosition = (int) getCurrentPosition();
            }
            // PREPARED is accepted for the start seek issued by onPrepared.
            if (!(PlayerState.PAUSED_SEEKING == mState || PlayerState.STARTED_SEEKING == mState || PlayerState.PREPARED == mState)) {
                Logger.log(mLogFile, 0, 40, mLogTag,
                        "onSeekComplete() is called in a wrong situation, mState=" + mState + ", position:" + mCurrentPosition);
                return;
            }

            Logger.log(mLogFile, 0, 40, mLogTag, "onSeekComplete(), and position:"
                    + mCurrentPosition);

            // Resets the stall baseline to the landing point, so the poll measures movement from
            // here.
            mLastBufferPosition = getCurrentPosition();

            if (PlayerState.PAUSED_SEEKING == mState) { // 暂停状态 seek
                if (isAllowCheckBufferByPosition()) {
                    mIsBuffering = false;
                    destroyCheckBufferTimer();

                    if (mCallbackHandler != null) {
                        mCallbackHandler.sendEmptyMessage(22);
                    }
                }
                // A pause during the seek lands here, keeping the player paused.
                mState = PlayerState.PAUSED;
            } else if (PlayerState.STARTED_SEEKING == mState) { // 播放状态 seek
                if (isAllowCheckBufferByPosition()) {
                    mIsBuffering = false;
                    destroyCheckBufferTimer();

                    if (mCallbackHandler != null) {
                        mCallbackHandler.sendEmptyMessage(22);
                    }
                }

                mSkipNextBufferCheck = true;
                mState = PlayerState.STARTED;
            }

            if (mCallbackHandler != null && !isStartSeek && PlayerState.PREPARED != mState) { // 起播时候的seek，不需要抛给ui
                mCallbackHandler.sendEmptyMessage(1);
            }
        }
    };
    private MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(android.media.MediaPlayer mp, int percent) {
            // Stored as given; nothing else reads it in this class.
            mBufferPercent = percent;
        }
    };
    /**
     * Caches the new size, resizes the view on the main thread when allowed, and sends 3 with
     * width and height to the owner.
     */
    private MediaPlayer.OnVideoSizeChangedListener mVideoSizeChangedListener =
                        new MediaPlayer.OnVideoSizeChangedListener() {
                            @Override
                            public void onVideoSizeChanged(android.media.MediaPlayer mp, int width, int height) {
                                mVideoWidth = width;
                                mVideoHeight = height;
                                // Before preparing begins, or after a stop, the size is only
                                // cached.
                                if (null != mVideoView
                                        && mState != PlayerState.IDLE
                                        && mState != PlayerState.INITIALIZED
                                        && mState != PlayerState.STOPPED
                                        && mVideoWidth > 0
                                        && mVideoHeight > 0) {
                                    // When the surface is bound at start, sizing during PREPARING
                                    // or PREPARED is left to start().
                                    if (MediaPlayerConfig.PlayerConfig.system_player_set_surface_on_open ||
                                            (mState != PlayerState.PREPARING && mState != PlayerState.PREPARED)) {
                                        if (Looper.myLooper() != Looper.getMainLooper()) {
                                            mEventHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (mVideoView != null) {
                                                        mVideoView.setFixedSize(mVideoWidth, mVideoHeight);
                                                    }
                                                }
                                            });
                                        } else {
                                            mVideoView.setFixedSize(mVideoWidth, mVideoHeight);
                                        }
                                    }
                                }

                                try {
                                    if (mCallbackHandler != null) {
                                        Message msg = new Message();
                                        msg.what = 3;
                                        msg.arg1 = width;
                                        msg.arg2 = height;
                                        mCallbackHandler.sendMessage(msg);
                                    }
                                } catch (Exception e) {
                                    Logger.log(mLogFile, 0, 20, mLogTag, e.toString());
                                }
                            }
                        };
    /**
     * One Timer per watchdog, created lazily under its lock and set to null on cancel, so at most
     * one of each kind is pending.
     */
    private Timer mPlayStatusTimer = null;
    private Timer mPreparingTimer = null;
    private Timer mBufferTimeoutTimer = null;
    private Timer mStopTimer = null;
    private Timer mBufferInfoTimer = null;
    private Timer mBufferingEventTimer;
    /**
     * The last seek target and buffer sample of this player, and whether the next unchanged sample
     * after a seek is skipped.
     */
    private long mSeekPosition = 0;
    private long mLastBufferPosition = 0;
    private boolean mSkipNextBufferCheck = false;

    /**
     * Starts IDLE with a player already created; a null handler only logs, and results are then
     * not reported.
     */
    public SystemMediaPlayerManager(Context context, Handler handler, IVideoViewBase videoView) {
        if (handler == null) {
            Logger.log(mLogFile, 0, 10, mLogTag, "SystemMediaPlayer handler is null");
        }

        // IDLE lets the first openPlayerByUrl pass its state check.
        this.mState = PlayerState.IDLE;
        this.mVideoView = videoView;
        mCallbackHandler = handler;
        mOwnerHandler = handler;
        mContext = context;

        // get main looper.
        Looper mainLooper = Looper.getMainLooper();
        // View work posted to mEventHandler runs on the main thread.
        if (mainLooper != null) {
            mEventHandler = new EventHandler(mainLooper);
        } else {
            // get current thread looper
            Looper currentLooper = Looper.myLooper();
            if (currentLooper != null) {
                Looper.prepare();
                mEventHandler = new EventHandler(currentLooper);
                Looper.loop();
            } else {
                Logger.log(mLogFile, 0, 10, mLogTag, "MediaPlayerManager, mEventHandler is NULL");
                mEventHandler = null;
            }
        }

        mMediaPlayer = new ExtendedMediaPlayer();
    }

    /**
     * On the listed device models, detaches every listener and clears pending messages of a
     * Handler field read from the player by reflection, before release. Any exception, such as the
     * field not being found, is swallowed so the release that follows still runs.
     */
    private void killHistoryPlayer() {
        // 部分机型上释放前先解除监听，并清空内部 mA2dpHandler 的消息
        try {
            if ("N1W".equalsIgnoreCase(Build.MODEL) || "X909T".equalsIgnoreCase(Build.MODEL)
                    || "X909".equalsIgnoreCase(Build.MODEL) || "N1T".equalsIgnoreCase(Build.MODEL)) {
                mMediaPlayer.setOnPreparedListener(null);
                mMediaPlayer.setOnCompletionListener(null);
                mMediaPlayer.setOnErrorListener(null);
                mMediaPlayer.setOnInfoListener(null);
                mMediaPlayer.setOnBufferingUpdateListener(null);
                mMediaPlayer.setOnSeekCompleteListener(null);
                mMediaPlayer.setOnVideoSizeChangedListener(null);
                Class<?> clsPlayer = mMediaPlayer.getClass();
                Field fldMessage = clsPlayer.getDeclaredField("mA2dpHandler");
                Handler assoHandler = (Handler) fldMessage.get(mMediaPlayer);
                assoHandler.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {

        }

    }

    @Override
    public void setDisplay(SurfaceHolder surface) {
        // After a stop the holder is ignored, since the player has been released.
        if (PlayerState.STOPPED == mState) {
            Logger.log(mLogFile, 0, 40, mLogTag, "setDisplay in STOPPED, ignore");
            return;
        }

        if (mMediaPlayer != null && surface != null && mVideoView != null) {
            // Only holder-based view types take a SurfaceHolder; for other views the call does
            // nothing.
            if (mVideoView instanceof SurfaceHolderVideoView || mVideoView instanceof SurfaceHolderTextureView) {
                try {
                    mMediaPlayer.setDisplay(surface);
                } catch (Exception e) {
                    Logger.log(mLogFile, 0, 20, mLogTag, "setDisplay:" + e.toString());
                }

            }
        }
    }

    /**
     * Asks the view to switch its display before the render object is read; the argument is passed
     * as is.
     */
    private void selectDisplayView() throws Exception {
        if (mVideoView != null) {
            mVideoView.chooseDisplayView(1);
        }

    }

    /**
     * Checks state and URL, resets the per-session fields, builds a new worker thread and starts
     * preparing by one of two routes. Throws when the state is not IDLE or STOPPED, or when the
     * URL is null or empty.
     */
    @Override
    public void openPlayerByUrl(String url, String[] headers, int mediaType, int playerFlags, long start_position,
            long end_postion, boolean skip_flag) throws Exception {
        if (mState != PlayerState.IDLE && mState != PlayerState.STOPPED) {
            Logger.log(mLogFile, 0, 20, mLogTag, "OpenPlayerByURL errPlayerState:" + mState);
            throw new Exception("OpenPlayerByURL:player error state: " + mState);
        } else if (TextUtils.isEmpty(url)) {
            Logger.log(mLogFile, 0, 20, mLogTag, "OpenPlayerByURL url is null");
            throw new Exception("OpenPlayerByURL:emptyURL: " + url);
        } else {
            // INITIALIZED blocks a second open and makes seekTo keep its target instead of posting
            // it.
            mState = PlayerState.INITIALIZED;
            // Restores the owner handler that a previous stop or forwarded result cleared.
            mCallbackHandler = mOwnerHandler;
            mIsUpdatingView = false;
            // A stop or an error teardown released the player; the next open needs a new one.
            if (mMediaPlayer == null) {
                mMediaPlayer = new ExtendedMediaPlayer();
            }
            mUrl = url;
            mHeaders = headers;
            mSkipFlag = skip_flag;
            // Cast to int for the player's ms positions; the long value is still kept as the seek
            // target below.
            mStartPosition = (int) start_position;
            mSkipEndMillis = end_postion;
            mMediaType = mediaType;
            mPlayerFlags = playerFlags;

            mNeedSeekOnStart = (mStartPosition > 0);
            // A worker left from a session that was never torn down is quit before the new one
            // starts.
            if (mWorkerThread != null) {
                mWorkerThread.quit();
                mWorkerThread = null;
            }
            mWorkerThread = new HandlerThread("SystemMediaPlayerThread");
            mWorkerThread.start();
            mOperationHandler = new EventHandler(mWorkerThread.getLooper());
            mBaseDuration = 0;
            mCurrentPosition = 0;
            // Starting the seek target at the start point makes errors and the auto-seek refer to
            // it before any seek happens.
            mSeekTarget = start_position;
            mBufferCheckCounter = 0;
            mIsPlayingStarted = false;

            // A new guard and a cleared release flag, so a stop in this session waits on its own
            // guard.
            mReleaseGuard = new ResourceGuard(0);
            mIsReleased = false;

            // Surface-first route: bind the surface before prepareAsync, on the main thread,
            // waiting for the surface when it is not ready. Otherwise 1 is posted so the worker
            // prepares without a surface and start() binds one later.
            if (MediaPlayerConfig.PlayerConfig.system_player_set_surface_on_open) {
                if (null != mVideoView && !mVideoView.isSurfaceReady()) {
                    mWaitSurfaceForOpen = true;
                    Logger.log(mLogFile, 0, 10, mLogTag,
                            "openPlayerByURL, surface not ready, so wait, : " + mState);
                    mVideoView.addViewCallBack(mViewCallback);
                } else {
                    // openAndPrepareWithSurface touches the view, so it is moved to the main
                    // thread.
                    if (Looper.getMainLooper() != Looper.myLooper()) {
                        mEventHandler.post(new Runnable() { // 切回主线程执行
                            @Override
                            public void run() {
                                openAndPrepareWithSurface();
                            }
                        });
                    } else {
                        openAndPrepareWithSurface();
                    }
                }
            } else {
                if (mOperationHandler != null) {
                    Message msg = Message.obtain(mOperationHandler);
                    msg.what = 1;
                    msg.sendToTarget();
                }
            }
        }
    }

    /**
     * Moves output to another view: detaches from the old one, marks a one-second update window,
     * and binds the new view's render object now or once its surface is created.
     */
    @Override
    public void updateVideoView(IVideoViewBase dispView) {
        Logger.log(mLogFile, 0, 40, mLogTag,
                "updateVideoView, dispView is null: " + (dispView == null));

        if (null != mVideoView) {
            // 移出当前view的监听
            mVideoView.removeViewCallBack(mViewCallback);
        }
        // The old view decides below whether the player's current output is cleared while waiting.
        IVideoViewBase prevVideoView = mVideoView;
        mVideoView = dispView;

        mIsUpdatingView = true;
        // A one-shot Timer ends the window after 1000 ms; player errors inside it reopen instead
        // of being reported.
        new Timer("SystemMediaPlayer.updateVideoView").schedule(new TimerTask() {
            @Override
            public void run() {
                mIsUpdatingView = false;
            }
        }, 1000);

        // surface未就绪时等待回调
        if (null != mVideoView && !mVideoView.isSurfaceReady()) {
            // The retry runs through onSurfaceCreated with whatever mVideoView is then.
            mNeedUpdateView = true;
            Logger.log(mLogFile, 0, 10, mLogTag,
                    "updateVideoView, surface not ready, so wait, : " + mState);
            mVideoView.addViewCallBack(mViewCallback);
            // While waiting, output is cleared with the call that matches the new view's type:
            // setDisplay(null) for holder views and setSurface(null) for surface views.
            if (prevVideoView != null && mMediaPlayer != null
                    && (mVideoView instanceof SurfaceHolderVideoView || mVideoView instanceof SurfaceHolderTextureView)) {
                mMediaPlayer.setDisplay(null);
            } else if (prevVideoView != null && mMediaPlayer != null
                    && (mVideoView instanceof SurfaceVideoView || mVideoView instanceof SurfaceTextureVideoView)) {
                mMediaPlayer.setSurface(null);
            }
        } else {
            try {
                if (null != mVideoView && mMediaPlayer != null) {
                    mVideoView.chooseDisplayView(1);
                    Object view = mVideoView.getRenderObject();
                    // A SurfaceHolder is bound with setDisplay; a SurfaceTexture is wrapped in a
                    // new Surface and a Surface is used directly, both through setSurface, which
                    // needs API 14.
                    if (view != null && view instanceof SurfaceHolder) {
                        mMediaPlayer.setDisplay(((SurfaceHolder) view));
                        if (((SurfaceHolder) view).getSurface() == null
                                || !((SurfaceHolder) view).getSurface().isValid()) {
                            Logger.log(mLogFile, 0, 10, mLogTag, "getSurfaceHolder is invalid");
                        }
                    } else if (Build.VERSION.SDK_INT >= 14 && view != null && view instanceof SurfaceTexture) {
                        Surface surface = new Surface((SurfaceTexture) view);
                        mMediaPlayer.setSurface(surface);
                        if (surface == null || !surface.isValid()) {
                            Logger.log(mLogFile, 0, 10, mLogTag, "surface is invalid for surfaceTexture");
                        }
                    } else if (Build.VERSION.SDK_INT >= 14 && view != null && view instanceof Surface) {
                        Surface surface = (Surface) view;
                        mMediaPlayer.setSurface(surface);
                        if (surface == null || !surface.isValid()) {
                            Logger.log(mLogFile, 0, 10, mLogTag, "surface is invalid");
                        }
                    }
                    // The view is resized only on the main thread and only once a size is known.
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        if (null != mVideoView && mVideoWidth > 0 && mVideoHeight >0) {
                            mVideoView.setFixedSize(mVideoWidth, mVideoHeight);
                        }
                    }
                }

                if (null == mVideoView) { // view为null时清除display
                    mMediaPlayer.setDisplay(null);
                }
            } catch (Exception e) {
                Logger.logException("MediaPlayerMgr", e);
            }

        }
    }

    /**
     * Surface-first preparation on the main thread: registers listeners, sets the source, binds
     * the render object, then starts async preparation and the preparing watchdog. Failures go to
     * the worker as 6 with a code per exception type (1003, 1004, 1005, 1012, 1013), the start
     * position and PREPARING's ordinal.
     */
    private void openAndPrepareWithSurface() {
        if (mMediaPlayer == null) {
            Logger.log(mLogFile, 0, 10, mLogTag, "openAndPreparedWithSurface() error, null pointer: ");
            return;
        }
        Logger.log(mLogFile, 0, 40, mLogTag, "openAndPreparedWithSurface()");
        // Listeners are set on every open because a teardown replaces the player with a new one.
        mMediaPlayer.setOnPreparedListener(mPreparedListener);
        mMediaPlayer.setOnCompletionListener(mCompletionListener);
        mMediaPlayer.setOnErrorListener(mErrorListener);
        mMediaPlayer.setOnInfoListener(mInfoListener);
        mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
        mMediaPlayer.setOnSeekCompleteListener(mSeekCompleteListener);
        mMediaPlayer.setOnVideoSizeChangedListener(mVideoSizeChangedListener);

        try {

            Logger.log(mLogFile, 0, 40, mLogTag, "url = " + mUrl);
            mMediaPlayer.setDataSource(mUrl);

            // Called after setDataSource so the view has switched before its render object is read
            // below.
            selectDisplayView();

            try {
                // A failure while binding is only logged; preparation continues without a surface.
                if (null != mVideoView && mMediaPlayer != null) {
                    Logger.log(mLogFile, 0, 40, mLogTag, "openAndPreparedWithSurface, set display or surface");
                    Object view = mVideoView.getRenderObject();
                    if (view != null && view instanceof SurfaceHolder) {
                        mMediaPlayer.setDisplay(((SurfaceHolder) view));
                        if (((SurfaceHolder) view).getSurface() == null
                                || !((SurfaceHolder) view).getSurface().isValid()) {
                            Logger.log(mLogFile, 0, 10, mLogTag, "getSurfaceHolder is invalid");
                        }
                    } else if (Build.VERSION.SDK_INT >= 14 && view != null && view instanceof SurfaceTexture) {
                        Surface surface = new Surface((SurfaceTexture) view);
                        mMediaPlayer.setSurface(surface);
                        if (surface == null || !surface.isValid()) {
                            Logger.log(mLogFile, 0, 10, mLogTag, "surface is invalid for surfaceTexture");
                        }
                    } else if (Build.VERSION.SDK_INT >= 14 && view != null && view instanceof Surface) {
                        Surface surface = (Surface) view;
                        mMediaPlayer.setSurface(surface);
                        if (surface == null || !surface.isValid()) {
                            Logger.log(mLogFile, 0, 10, mLogTag, "surface is invalid");
                        }
                    }
                } else {
                    Logger.log(mLogFile, 0, 40, mLogTag, "start Error, view is null");
                }
            } catch (Exception e) {
                Logger.logException("MediaPlayerMgr", e);
                Logger.log(mLogFile, 0, 20, mLogTag,
                        "openAndPreparedWithSurface(), " + e.toString());
            }

            // 以Stream方式传入音频类型
            mMediaPlayer.setAudioStreamType(android.media.AudioManager.STREAM_MUSIC);
            // PREPARING is set before prepareAsync because onPrepared accepts the callback only in
            // that state.
            mState = PlayerState.PREPARING;
            mMediaPlayer.prepareAsync();

            // Looping chosen before this player existed is applied here.
            if (mIsLooping) {
                mMediaPlayer.setLooping(mIsLooping);
            }

            // Armed last; onPrepared cancels it, and after the default 15 s a player still
            // preparing is torn down with 1001.
            startCheckPreparingTimer();
        } catch (IllegalStateException e) {
            cancelCheckPreparingTimer();
            Logger.logException("MediaPlayerMgr", e);
            Logger.log(mLogFile, 0, 40, mLogTag,
                    "openAndPreparedWithSurface() IllegalStateException: " + e.toString());
            if (mOperationHandler != null) {
                Message msg = Message.obtain(mOperationHandler);
                msg.what = 6;
                msg.obj = 1003;
                msg.arg1 = mStartPosition;
                msg.arg2 = PlayerState.PREPARING.ordinal();
                msg.sendToTarget();
            }
        } catch (IllegalArgumentException e) {
            Logger.logException("MediaPlayerMgr", e);
            Logger.log(mLogFile, 0, 40, mLogTag,
                    "openAndPreparedWithSurface() IllegalArgumentException: " + e.toString());
            if (mOperationHandler != null) {
                Message msg = Message.obtain(mOperationHandler);
                msg.what = 6;
                msg.obj = 1004;
                msg.arg1 = mStartPosition;
                msg.arg2 = PlayerState.PREPARING.ordinal();
                msg.sendToTarget();
            }
        } catch (SecurityException e) {
            Logger.logException("MediaPlayerMgr", e);
            Logger.log(mLogFile, 0, 40, mLogTag,
                    "openAndPreparedWithSurface() SecurityException: " + e.toString());
            if (mOperationHandler != null) {
                Message msg = Message.obtain(mOperationHandler);
                msg.what = 6;
                msg.obj = 1005;
                msg.arg1 = mStartPosition;
                msg.arg2 = PlayerState.PREPARING.ordinal();
                msg.sendToTarget();
            }
        } catch (IOException e) {
            Logger.logException("MediaPlayerMgr", e);
            Logger.log(mLogFile, 0, 40, mLogTag, "openAndPreparedWithSurface() IOException: "
                            + e.toString());
            if (mOperationHandler != null) {
                Message msg = Message.obtain(mOperationHandler);
                msg.what = 6;
                msg.obj = 1012;
                msg.arg1 = mStartPosition;
                msg.arg2 = PlayerState.PREPARING.ordinal();
                msg.sendToTarget();
            }
        } catch (Exception e) {
            Logger.logException("MediaPlayerMgr", e);
            Logger.log(mLogFile, 0, 40, mLogTag, "openAndPreparedWithSurface() Exception: "
                            + e.toString());
            if (mOperationHandler != null) {
                Message msg = Message.obtain(mOperationHandler);
                msg.what = 6;
                msg.obj = 1013;
                msg.arg1 = mStartPosition;
                msg.arg2 = PlayerState.PREPARING.ordinal();
                msg.sendToTarget();
            }
        }
    }

    /**
     * Worker-side preparation without a surface, posted as message 1; it has the same steps and
     * failure codes as the surface-first route, and binding waits for start().
     */
    private void openAndPrepare() {

        if (mMediaPlayer == null) {
            Logger.log(mLogFile, 0, 10, mLogTag, "openAndPrepared() error, null pointer: ");
            return;
        }
        Logger.log(mLogFile, 0, 40, mLogTag, "openAndPrepared()");
        mMediaPlayer.setOnPreparedListener(mPreparedListener);
        mMediaPlayer.setOnCompletionListener(mCompletionListener);
        mMediaPlayer.setOnErrorListener(mErrorListener);
        mMediaPlayer.setOnInfoListener(mInfoListener);
        mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
        mMediaPlayer.setOnSeekCompleteListener(mSeekCompleteListener);
        mMediaPlayer.setOnVideoSizeChangedListener(mVideoSizeChangedListener);

        try {

            Logger.log(mLogFile, 0, 40, mLogTag, "mUrl = " + mUrl);
            mMediaPlayer.setDataSource(mUrl);

            // 以Stream方式传入音频类型
            mMediaPlayer.setAudioStreamType(android.media.AudioManager.STREAM_MUSIC);
            mState = PlayerState.PREPARING;
            mMediaPlayer.prepareAsync();

            if (mIsLooping) {
                mMediaPlayer.setLooping(mIsLooping);
            }

            startCheckPreparingTimer();
        } catch (IllegalStateException e) {
            cancelCheckPreparingTimer();
            Logger.logException("MediaPlayerMgr", e);
            Logger.log(mLogFile, 0, 40, mLogTag,
                    "OpenPlayerByURL() IllegalStateException: " + e.toString());
            if (mOperationHandler != null) {
                Message msg = Message.obtain(mOperationHandler);
                msg.what = 6;
                msg.obj = 1003;
                msg.arg1 = mStartPosition;
                msg.arg2 = PlayerState.PREPARING.ordinal();
                msg.sendToTarget();
            }
        } catch (IllegalArgumentException e) {
            Logger.logException("MediaPlayerMgr", e);
            Logger.log(mLogFile, 0, 40, mLogTag,
                    "OpenPlayerByURL() IllegalArgumentException: " + e.toString());
            if (mOperationHandler != null) {
                Message msg = Message.obtain(mOperationHandler);
                msg.what = 6;
                msg.obj = 1004;
                msg.arg1 = mStartPosition;
                msg.arg2 = PlayerState.PREPARING.ordinal();
                msg.sendToTarget();
            }
        } catch (SecurityException e) {
            Logger.logException("MediaPlayerMgr", e);
            Logger.log(mLogFile, 0, 40, mLogTag,
                    "OpenPlayerByURL() SecurityException: " + e.toString());
            if (mOperationHandler != null) {
                Message msg = Message.obtain(mOperationHandler);
                msg.what = 6;
                msg.obj = 1005;
                msg.arg1 = mStartPosition;
                msg.arg2 = PlayerState.PREPARING.ordinal();
                msg.sendToTarget();
            }
        } catch (IOException e) {
            Logger.logException("MediaPlayerMgr", e);
            Logger.log(mLogFile, 0, 40, mLogTag,
                    "OpenPlayerByURL() IOException: " + e.toString());
            if (mOperationHandler != null) {
                Message msg = Message.obtain(mOperationHandler);
                msg.what = 6;
                msg.obj = 1012;
                msg.arg1 = mStartPosition;
                msg.arg2 = PlayerState.PREPARING.ordinal();
                msg.sendToTarget();
            }
        } catch (Exception e) {
            Logger.logException("MediaPlayerMgr", e);
            Logger.log(mLogFile, 0, 40, mLogTag,
                    "OpenPlayerByURL() Exception: " + e.toString());
            if (mOperationHandler != null) {
                Message msg = Message.obtain(mOperationHandler);
                msg.what = 6;
                msg.obj = 1013;
                msg.arg1 = mStartPosition;
                msg.arg2 = PlayerState.PREPARING.ordinal();
                msg.sendToTarget();
            }
        }
    }

    /**
     * Pauses on the caller's thread at once; from any state other than STARTED or STARTED_SEEKING
     * it does nothing.
     */
    @Override
    public void pause() throws Exception {
        if (mState != PlayerState.STARTED && mState != PlayerState.STARTED_SEEKING) {
            return;
        }

        Logger.log(mLogFile, 0, 40, mLogTag, "pause");
        // A failure of the player's pause is only logged; the state still changes below.
        try {
            mMediaPlayer.pause();
        } catch (Exception e) {
            Logger.log(mLogFile, 0, 10, mLogTag, "[handlPause] " + e.toString());
        }
        // A pause during a seek keeps the seek pending, so onSeekComplete lands in PAUSED.
        if (mState == PlayerState.STARTED_SEEKING) {
            mState = PlayerState.PAUSED_SEEKING;
        } else {
            mState = PlayerState.PAUSED;
        }
    }

    /**
     * Starts or resumes. From PREPARED it binds the surface if needed, posts 2 to the worker and
     * arms the poll and, with position checks, the start watchdog and auto-seek; from a paused
     * state it posts 2 and restores the started state. Other states do nothing.
     */
    @Override
    public void start() throws Exception {
        // When the surface is bound at start, the whole call is moved to the main thread and
        // entered again there.
        if (Looper.myLooper() != Looper.getMainLooper() &&
                !MediaPlayerConfig.PlayerConfig.system_player_set_surface_on_open) {
            // 非主线程调用时，切回主线程执行
            mEventHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        SystemMediaPlayerManager.this.start();
                    } catch (Exception e) {
                        Logger.logException("MediaPlayerMgr", e);
                    }
                }
            });
        } else if (mState == PlayerState.PREPARED) {
            if (!MediaPlayerConfig.PlayerConfig.system_player_set_surface_on_open) { // 在open后调setsurface的平台
                // With no surface yet, state stays PREPARED and onSurfaceCreated calls start()
                // again.
                if (null != mVideoView && !mVideoView.isSurfaceReady()) {
                    mNeedStartOnSurface = true;
                    Logger.log(mLogFile, 0, 10, mLogTag, "start, surface not ready, so wait, : " + mState);
                    mVideoView.addViewCallBack(mViewCallback);
                    return;
                }

                // Same binding as the open routes, done here because this route prepared without a
                // surface.
                selectDisplayView();
                try {
                    if (null != mVideoView && mMediaPlayer != null) {
                        Logger.log(mLogFile, 0, 40, mLogTag, "start, set display or surface");
                        Object view = mVideoView.getRenderObject();
                        if (view != null && view instanceof SurfaceHolder) {
                            mMediaPlayer.setDisplay(((SurfaceHolder) view));
                            if (((SurfaceHolder) view).getSurface() == null
                                    || !((SurfaceHolder) view).getSurface().isValid()) {
                                Logger.log(mLogFile, 0, 10, mLogTag, "getSurfaceHolder is invalid");
                            }
                        } else if (Build.VERSION.SDK_INT >= 14 && view != null && view instanceof SurfaceTexture) {
                            Surface surface = new Surface((SurfaceTexture) view);
                            mMediaPlayer.setSurface(surface);
                            if (surface == null || !surface.isValid()) {
                                Logger.log(mLogFile, 0, 10, mLogTag, "surface is invalid for surfaceTexture");
                            }
                        } else if (Build.VERSION.SDK_INT >= 14 && view != null && view instanceof Surface) {
                            Surface surface = (Surface) view;
                            mMediaPlayer.setSurface(surface);
                            if (surface == null || !surface.isValid()) {
                                Logger.log(mLogFile, 0, 10, mLogTag, "surface is invalid");
                            }
                        }

                    } else {
                        Logger.log(mLogFile, 0, 40, mLogTag, "start Error");
                    }
                } catch (IllegalStateException e) {
                    Logger.log(mLogFile, 0, 20, mLogTag, "onPrepared(), " + e.toString());

                }
            }

            if (mVideoView != null) {
                mVideoView.setFixedSize(mVideoWidth, mVideoHeight);
            }


            // MediaPlayer.start() runs on the worker; the state turns STARTED here without waiting
            // for it.
            if (mOperationHandler != null) {
                Message msg = Message.obtain(mOperationHandler);
                msg.what = 2;
                msg.sendToTarget();
            }
            mState = PlayerState.STARTED;
            // Cleared so the poll must see the position leave the start point before playback
            // counts as begun.
            mIsPlayingStarted = false;
            // The poll runs even without position checks, since it also watches the skip-end point
            // and first movement.
            startCheckBufferingEventTimer(); // 开始buffering检测

            Logger.log(mLogFile, 0, 40, mLogTag,
                    "start(), isAllowCheckBufferByPosition = " + isAllowCheckBufferByPosition());

            if (isAllowCheckBufferByPosition()) {
                // Arms the start-status watchdog, which tears down with 1002 if playback never
                // moves.
                startCheckPlayStatusTimer();

                // After the configured delay, a start that has not moved is nudged by an absolute
                // seek 500 ms past the target, e.g. 30000 to 30500; the Runnable runs on the
                // worker.
                mOperationHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 未开始播放时自动seek一次
                        if (!mIsPlayingStarted) {
                            handleSeek((int) (mSeekTarget + 500), 2);
                        }
                    }
                }, MediaPlayerConfig.PlayerConfig.start_auto_seek_delay_time);
            }

            // The size is read again from the player so the view is sized from its latest values.
            mVideoHeight = mMediaPlayer.getVideoHeight();
            mVideoWidth = mMediaPlayer.getVideoWidth();

            if (Looper.myLooper() != Looper.getMainLooper()) {
                mEventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != mVideoView && mVideoHeight > 0 && mVideoWidth > 0) {
                            mVideoView.setFixedSize(mVideoWidth, mVideoHeight);
                        }
                    }
                });
            } else {
                if (null != mVideoView && mVideoHeight > 0 && mVideoWidth > 0) {
                    mVideoView.setFixedSize(mVideoWidth, mVideoHeight);
                }
            }
        } else if (mState == PlayerState.PAUSED || mState == PlayerState.PAUSED_SEEKING) {
            Logger.log(mLogFile, 0, 40, mLogTag, "Resume");

            // Resume reuses message 2 on the worker.
            if (mOperationHandler != null) {
                Message msg = Message.obtain(mOperationHandler);
                msg.what = 2;
                msg.sendToTarget();
            }

            // A resume during a seek goes back to STARTED_SEEKING, so the pending onSeekComplete
            // still applies.
            if (mState == PlayerState.PAUSED_SEEKING) {
                mState = PlayerState.STARTED_SEEKING;
            } else {
                mState = PlayerState.STARTED;
            }
        }
    }

    /**
     * The duration, first cached when prepared, is cached again here on start.
     */
    private void startPlayback() {
        // Runs on the worker for message 2, for both the first start and each resume.
        mMediaPlayer.start();
        mBaseDuration = mMediaPlayer.getDuration();
        Logger.log(mLogFile, 0, 40, mLogTag, "mBaseDuration=" + mBaseDuration);
    }

    /**
     * A repeated stop returns at once. In async mode a 2500 ms stop timer is armed, 5 is posted
     * and the caller waits on the guard; with no worker handler the async path does nothing. In
     * sync mode the teardown runs on the caller's thread.
     */
    @Override
    public void stop() throws Exception {
        if (mState == PlayerState.STOPPED) {
            Logger.log(mLogFile, 0, 20, mLogTag, "Stop:error state: " + mState);
            return;
        }

        if (MediaPlayerConfig.PlayerConfig.sys_player_asyn_stop) {
            if (mOperationHandler != null) {
                // Armed before posting, so the wait below is bounded even if the worker never
                // handles 5.
                startCheckStopTimer();
                Message msg = Message.obtain(mOperationHandler);
                msg.what = 5;
                msg.sendToTarget();
                // The caller's thread waits here until stopPlayback, the stop timer or the event
                // handler calls open() on the guard.
                mReleaseGuard.block();
            }
        } else {
            stopPlayback();
        }
    }

    /**
     * Runs on the worker in async mode, or on the caller's thread otherwise. The callback handler
     * is cleared here, so nothing is reported to the caller after a stop until the next open.
     */
    private void stopPlayback() {
        // A repeated stop is only logged; the teardown still runs again.
        if (mState == PlayerState.STOPPED) {
            Logger.log(mLogFile, 0, 20, mLogTag, "Stop:error state: " + mState);
        }
        mState = PlayerState.STOPPED;
        try {
            Logger.log(mLogFile, 0, 40, mLogTag, "handleStop()");

            handleResetAndRelease(null);
            mCallbackHandler = null;
        } catch (Exception e) {
            Logger.log(mLogFile, 0, 10, mLogTag, "stop_Async exception: ");
        }

        // Async mode: the stop timer is cancelled and the guard opened so the waiting stop()
        // returns; the flag, set under the guard's lock, lets the stop timer skip its open.
        if (MediaPlayerConfig.PlayerConfig.sys_player_asyn_stop) {
            cancelCheckStopTimer();
            if (mReleaseGuard != null) {
                synchronized (mReleaseGuard) {
                    if (!mIsReleased) {
                        Logger.log(mLogFile, 0, 40, mLogTag, "handleResetAndRelease.release");
                        mIsReleased = true;
                    }
                    mReleaseGuard.open();
                }
            }
        }
    }

    /**
     * Before the player is prepared, only absolute-mode seeks are kept, as the new start point for
     * onPrepared; other modes are dropped. In later states 4 is posted to the worker.
     */
    @Override
    public void seekTo(int msec, int seekMode) throws Exception {
        if (PlayerState.IDLE != mState && PlayerState.INITIALIZED != mState && PlayerState.PREPARING != mState) {
            if (mOperationHandler != null) {
                Message msg = Message.obtain(mOperationHandler);
                msg.what = 4;
                msg.arg1 = msec;
                msg.arg2 = seekMode;
                msg.sendToTarget();
            }
        } else {
            Logger.log(mLogFile, 0, 40, mLogTag, "system player seekto state:" + mState
                            + ", value" + msec);
            if (2 == seekMode) {
                mSeekTarget = msec;
                mStartPosition = msec;
            }

        }
    }

    /**
     * Worker-side seek, accepted only from PREPARED, started or paused states. Mode 2 seeks to
     * msec and mode 4 treats msec as a percent of the duration; either may start position-based
     * buffering with 21 and the buffer watchdog.
     */
    private void handleSeek(int msec, int seekMode) {
        Logger.log(mLogFile, 0, 40, mLogTag, "system player handleSeek state:" + mState
                       + ", value" + msec);

        // Other states, such as PREPARING or STOPPED, drop the seek with a log line.
        if (mState != PlayerState.STARTED && mState != PlayerState.PAUSED && mState != PlayerState.STARTED_SEEKING
                && mState != PlayerState.PAUSED_SEEKING && mState != PlayerState.PREPARED) {
            Logger.log(mLogFile, 0, 20, mLogTag, "SeekTo:error state:" + mState);
            return;
        }

        // 更新状态
        if (mState == PlayerState.STARTED || mState == PlayerState.STARTED_SEEKING) {
            mState = PlayerState.STARTED_SEEKING;
        } else if (mState == PlayerState.PAUSED || mState == PlayerState.PAUSED_SEEKING) {
            mState = PlayerState.PAUSED_SEEKING;
        }

        // The duration is read now if it is still unknown.
        if (mBaseDuration == 0) {
            mBaseDuration = mMediaPlayer.getDuration();
        }
        Logger.log(mLogFile, 0, 40, mLogTag, "In SysPlayer SeekTo: value= " + msec + " mode= "
                + seekMode + " duration= " + mBaseDuration);
        if (seekMode == 2) {
            mSeekTarget = msec;
            // While the seek is pending, getCurrentPosition reports mSeekPosition.
            mSeekPosition = msec;
            mMediaPlayer.seekTo(msec);

            if (mIsBuffering) { // 正在buffering中
                mBufferPosition = msec; // seek提前更新bufferPosition
            } else {
                // startCheckBufferTimer then snapshots getCurrentPosition, which in a seeking
                // state is the target just stored.
                if (isAllowCheckBufferByPosition()) {
                    mIsBuffering = true;
                    if (mCallbackHandler != null) {
                        mCallbackHandler.sendEmptyMessage(21);
                    }

                    startCheckBufferTimer(); // 开始buffering处理超时逻辑
                }

            }
        } else if (seekMode == 4) { // 按百分比Seek

            if (mBaseDuration == 0) {
                mBaseDuration = mMediaPlayer.getDuration();
            }

            // Example: duration 200000 and msec 25 give 50000.
            msec = mBaseDuration * msec / 100;
            mSeekPosition = msec;
            mSeekTarget = msec;
            mMediaPlayer.seekTo(msec);

            if (mIsBuffering) { // 正在buffering中
                mBufferPosition = msec; // seek提前更新bufferPosition
            } else {
                if (isAllowCheckBufferByPosition()) {
                    mIsBuffering = true;
                    if (mCallbackHandler != null) {
                        mCallbackHandler.sendEmptyMessage(21);
                    }

                    startCheckBufferTimer(); // 开始buffering处理超时逻辑
                }
            }
        } else {
            Logger.log(mLogFile, 0, 20, mLogTag, "Wrong Seek Mode: " + seekMode);
        }
    }

    /**
     * Before the first start, and after stop, this returns the cached duration, which is 0 until
     * the player is prepared. After that, a non-positive cache is refreshed from the player.
     */
    @Override
    public long getDuration() {
        long duration;
        if (mMediaPlayer == null || mState == PlayerState.IDLE || mState == PlayerState.INITIALIZED
                || mState == PlayerState.PREPARING || mState == PlayerState.PREPARED
                || mState == PlayerState.STOPPED) {
            duration = mBaseDuration;
        } else {
            if (mBaseDuration <= 0) {
                try {
                    mBaseDuration = mMediaPlayer.getDuration();
                } catch (Exception e) {
                    Logger.logException("MediaPlayerMgr", e);
                }
            }
            duration = mBaseDuration;
        }
        return duration;
    }

    /**
     * Returns a cached position rather than asking the player: the start point while PREPARED, the
     * seek target while seeking, and otherwise the value the poll last stored. A cached value past
     * a known duration is replaced by the previous return, e.g. duration 60000, cached 61000 and
     * last 59800 give 59800.
     */
    @Override
    public long getCurrentPosition() {
        if (mMediaPlayer != null && mState != PlayerState.IDLE && mState != PlayerState.INITIALIZED
                && mState != PlayerState.PREPARING && mState != PlayerState.STOPPED) {
            if (mState == PlayerState.PREPARED) {
                mCurrentPosition = mStartPosition;
            } else if (mState == PlayerState.STARTED_SEEKING || mState == PlayerState.PAUSED_SEEKING) {
                mCurrentPosition = (int) mSeekPosition; // seeking期间返回seek的目标位置
            }

        }
        if (mCurrentPosition > mBaseDuration  && mBaseDuration > 0) { // 位置超过时长时沿用上一次的位置
            Logger.log(mLogFile, 0, 40, mLogTag, "getCurrentPostion, position error , posi: "
                            + mCurrentPosition + ", lastPosi: " + mLastPosition + ", duration: " + mBaseDuration);
            mCurrentPosition = mLastPosition;
        }
        // The returned value becomes the fallback for the next call.
        mLastPosition = mCurrentPosition;
        return mLastPosition;
    }

    /**
     * The size cached from onPrepared or onVideoSizeChanged; 0 with a log line before preparing
     * ends or after a stop.
     */
    @Override
    public int getVideoWidth() {
        int width = 0;
        if (mMediaPlayer == null || mState == PlayerState.IDLE || mState == PlayerState.INITIALIZED
                || mState == PlayerState.PREPARING || mState == PlayerState.STOPPED) {
            Logger.log(mLogFile, 0, 40, mLogTag,
                    "getVideoWidth() is called in improper situation: " + mState);
        } else {
            width = mVideoWidth;
        }
        return width;
    }

    @Override
    public int getVideoHeight() {
        int height = 0;
        if (mMediaPlayer == null || mState == PlayerState.IDLE || mState == PlayerState.INITIALIZED
                || mState == PlayerState.PREPARING || mState == PlayerState.STOPPED) {
            Logger.log(mLogFile, 0, 40, mLogTag,
                    "getVideoHeight() is called in improper situation: " + mState);
        } else {
            height = mVideoHeight;
        }
        return height;
    }

    /**
     * Reports the logical state, so it is true right after start() even before the worker has
     * started the player.
     */
    @Override
    public boolean isPlaying() {
        boolean isPlaying = false;
        if (mMediaPlayer == null) {
            Logger.log(mLogFile, 0, 40, mLogTag, "isPlaying() is called when mMediaPlayer is null!");
        } else {
            if (mState == PlayerState.STARTED || mState == PlayerState.STARTED_SEEKING) {
                isPlaying = true;
            }
        }
        return isPlaying;
    }

    @Override
    public boolean isPaused() {
        // Both the plain and the seeking paused state count as paused.
        return PlayerState.PAUSED == mState || PlayerState.PAUSED_SEEKING == mState;
    }

    /**
     * One class serves both handlers: on the main looper it gets only posted Runnables, and on the
     * worker it also gets the what codes below.
     */
    private class EventHandler extends Handler {
        public EventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // A message handled after a stop calls open() on the guard first, so a waiting stop()
            // is released even when the player is already stopped.
            if (mState == PlayerState.STOPPED) {
                mReleaseGuard.open();
            }
            switch (msg.what) {
            case 1: {
                Logger.log(mLogFile, 0, 40, mLogTag, "eventHandler OPEN_MSG");
                openAndPrepare();
                break;
            }
            // Used for both the first start and each resume.
            case 2: {
                startPlayback();
                break;
            }
            case 4: {
                handleSeek(msg.arg1, msg.arg2);
                break;
            }
            case 5: {
                stopPlayback();
                break;
            }
            // Teardown; when set, msg.obj is forwarded to the owner as the result code.
            case 6: {
                handleResetAndRelease(msg);
                break;
            }
            default: {
                Logger.log(mLogFile, 0, 40, mLogTag, "eventHandler unknow msg");
                break;
            }
            }

        }
    }

    /**
     * The calls below up to getBufferPercent are fixed stubs returning nothing, empty strings or
     * 0.
     */
    @Override
    public void setAudioEnhanceParams(int min, int max, int algMode, int augLevel, int optSleep, int optLevel) {
    }

    @Override
    public String getIpAddrFromDNS() {
        return "";
    }

    @Override
    public long getDownloadedSize() {
        return 0;
    }

    @Override
    public int getDownloadSpeed() {
        return 0;
    }

    @Override
    public String getStreamInfo() {
        return "";
    }

    @Override
    public int getPlayingSliceIndex() {
        return 0;
    }

    @Override
    public int getBufferPercent() {
        return mBufferPercent;
    }

    /**
     * Fixed type id 1 for this implementation.
     */
    @Override
    public int getPlayerType() {
        return 1;
    }

    @Override
    public int getVideoBitrate() {
        return 0;
    }

    @Override
    public int getVideoFrameRate() {
        return 0;
    }

    @Override
    public int getAudioChannels() {
        return 0;
    }

    @Override
    public int getAudioSampleRate() {
        return 0;
    }

    /**
     * Keeps every pair. Key 4 parses value as ms for both the buffer timeout and the start-status
     * delay, e.g. "8000" sets both to 8 s, and a non-numeric value leaves both unchanged. Key 6
     * turns position-based buffering checks off when BitFlagParser.parseInt(value, 2) returns 1,
     * and on for any other result.
     */
    @Override
    public void setExtraParameters(int key, String value) {
        if (mExtraParams == null) {
            mExtraParams = new SparseArray<String>();
        }
        // A key given again replaces its earlier value.
        mExtraParams.append(key, value);

        if (4 == key) { // 缓冲超时时间
            try {
                Logger.log(mLogFile, 0, 40, mLogTag,
                        "setExtraParameters() PLAYER_BASE_KEY_BUFFER_TIMEOUT: " + value);
                mBufferTimeoutMillis = Integer.valueOf(value);
                mPlayStatusCheckDelay = Integer.valueOf(value);
            } catch (Exception e) {
                Logger.log(mLogFile, 0, 40, mLogTag,
                        "setExtraParameters() PLAYER_BASE_KEY_BUFFER_TIMEOUT, exception");
            }
        }

        else if (6 == key) {
            if (1 == BitFlagParser.parseInt(value, 2)) {
                mDisableBufferCheck = true;
            } else {
                mDisableBufferCheck = false;
            }
        }
    }

    @Override
    public boolean selectAudioTrack(int index) {
        return false;
    }

    @Override
    public boolean setPlayerParameter(String key, String value, int length) {
        return false;
    }

    /**
     * Applies only when the flag changes and a player exists; with no player the flag is not
     * stored. Both open routes apply mIsLooping again after prepareAsync, so the setting carries
     * over to a new player.
     */
    @Override
    public void setLoopback(boolean bLoop) {
        Logger.log(mLogFile, 0, 40, mLogTag, "setLoopback : " + bLoop);
        if (mMediaPlayer != null && mIsLooping != bLoop) {
            mIsLooping = bLoop;
            mMediaPlayer.setLooping(bLoop);
        }
    }

    @Override
    public boolean isOutputMute() {
        return mIsMuted;
    }

    @Override
    public boolean setOutputMute(boolean isMute) {
        boolean isOk = false;
        // With no player only the flag is stored and false is returned; onPrepared applies a
        // pending mute.
        if (mMediaPlayer == null) {
            Logger.log(mLogFile, 0, 40, mLogTag, "setOutputMute, player is null");
            mIsMuted = isMute;
        } else {
            try {
                if (isMute == true) {
                    mMediaPlayer.setVolume(0, 0);
                    mIsMuted = true;
                    Logger.log(mLogFile, 0, 40, mLogTag, "setOutputMute, true");
                } else {
                    // Unmute scales by the music stream's volume ratio, e.g. 7 of 15 gives about
                    // 0.47.
                    AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
                    float volume =
                            (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                                    / (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    // A ratio of 0 leaves the player's volume as it was.
                    if (volume != 0) {
                        mMediaPlayer.setVolume(volume, volume);
                    }
                    mIsMuted = false;
                    Logger.log(mLogFile, 0, 40, mLogTag, "setOutputMute, false, volume: " + volume);
                }
                isOk = true;
            } catch (Exception e) {
                Logger.log(mLogFile, 0, 40, mLogTag, "setOutputMute, Exception: " + e.toString());
            }
        }
        return isOk;
    }

    /**
     * Shared teardown for stop, errors, completion and the watchdogs: marks STOPPED, releases the
     * player, cancels the playback timers, forwards msg.obj to the owner once and retires the
     * worker. With a null msg nothing is reported.
     */
    private void handleResetAndRelease(Message msg) {
        // STOPPED is set first, so callbacks and timer tasks that run during the teardown see it
        // and back out.
        mState = PlayerState.STOPPED;

        Logger.log(mLogFile, 0, 40, mLogTag, "handleResetAndRelease()");
        if (msg != null && msg.obj != null) {
            Logger.log(mLogFile, 0, 40, mLogTag, "msg.obj = " + msg.obj);
        }

        if (mMediaPlayer != null) {
            killHistoryPlayer();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        // Cancels the play-status, preparing, buffer, poll and info-buffer timers; the stop timer
        // is left to stopPlayback.
        mBufferCheckCounter = 0;
        cancelCheckPlayStatusTimer();
        cancelCheckPreparingTimer();
        destroyCheckBufferTimer();
        cancelCheckBufferingEventTimer();
        cancelCheckBufferTimerByInfo();

        // The code travels in obj, and arg1 and arg2 carry the position and state ordinal as the
        // sender set them. Clearing the handler after sending means the first result of a session
        // is the only one the owner receives.
        if (msg != null && msg.obj != null && mCallbackHandler != null) {
            // 把错误码及位置、状态转发给上层
            int what = (Integer) msg.obj;
            Message callbackMsg = Message.obtain();
            callbackMsg.what = what;
            callbackMsg.arg1 = msg.arg1;
            callbackMsg.arg2 = msg.arg2;
            mCallbackHandler.sendMessage(callbackMsg);
            mCallbackHandler = null;
        }

        // Quitting the worker from its own message lets the current message finish; later posts
        // find mOperationHandler null and are skipped.
        mOperationHandler = null;
        if (mWorkerThread != null) {
            mWorkerThread.quit();
            mWorkerThread = null;
        }
        // Clears the view-switch window and any pending start, so a new session starts without
        // them.
        mIsUpdatingView = false;
        mNeedStartOnSurface = false;
        // 清空view callback
        if (null != mVideoView) {
            mVideoView.removeViewCallBack(mViewCallback);
        }
    }

    /**
     * Reads the player's real position for the poll. PREPARED returns the start point, and before
     * preparing or after a stop the cached value is returned.
     */
    private long getSystemCurrentPosition() {
        long position;
        if (mMediaPlayer != null && mState != PlayerState.IDLE && mState != PlayerState.INITIALIZED
                && mState != PlayerState.PREPARING && mState != PlayerState.STOPPED) {
            if (mState == PlayerState.PREPARED) {
                position = mStartPosition;
            } else {
                try {
                    int currentPosition = mMediaPlayer.getCurrentPosition();
                    // A read outside 0 to the duration, such as -1 or a value past a 60000 ms
                    // duration, keeps the cached position.
                    if (currentPosition >= 0 && currentPosition <= getDuration()) {
                        mCurrentPosition = currentPosition;
                    }
                } catch (Exception e) {
                    Logger.log(mLogFile, 0, 40, mLogTag,
                            "SystemMediaPlayer.getSystemCurrentPosition =" + e.toString());
                }
                position = mCurrentPosition;
            }
        } else {
            position = mCurrentPosition;
        }
        return position;
    }

    @Override
    public String[] getAudioTrackNames() {
        return null;
    }

    @Override
    public String[] getSubtitleNames() {
        return null;
    }

    @Override
    public boolean selectSubtitle(int index) {
        return false;
    }

    /**
     * One-shot watchdog after mPlayStatusCheckDelay, 10 s by default: if the position still equals
     * the start point, playback never moved, the duration is known and the state is not PAUSED, it
     * reports 1002 at the start position with STARTED's ordinal. A call while one is pending does
     * nothing.
     */
    private void startCheckPlayStatusTimer() {

        synchronized (mPlayStatusLock) {
            if (mPlayStatusTimer == null) {
                mPlayStatusTimer = new Timer("SystemMediaPlayer.startCheckPlayStatusTimer");
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        if (null != mMediaPlayer) {
                            long duration = getDuration();

                            if ((getCurrentPosition() == mStartPosition) && !mIsPlayingStarted
                                    && duration > 0 && mState != PlayerState.PAUSED) { // 已经prepared，但是没有数据
                                Logger.log(mLogFile, 0, 10, mLogTag,
                                        "mCheckStatus, post " + "PLAYER_SYSPLAYER_PREPARED_" + "BUT_NODATA");
                                if (mOperationHandler != null) {
                                    Message msg = Message.obtain(mOperationHandler);
                                    msg.what = 6;
                                    msg.obj = 1002;
                                    msg.arg1 = mStartPosition;
                                    msg.arg2 = PlayerState.STARTED.ordinal();
                                    msg.sendToTarget();
                                }
                            }
                        }
                    }
                };
                mPlayStatusTimer.schedule(task, mPlayStatusCheckDelay);
            }
        }
    }

    private synchronized void cancelCheckPlayStatusTimer() {
        synchronized (mPlayStatusLock) {
            if (mPlayStatusTimer != null) {
                mPlayStatusTimer.cancel();
                mPlayStatusTimer = null;
            }
        }
    }

    /**
     * One-shot watchdog after mPreparingTimeout: if the player is still PREPARING it reports 1001
     * at the start position with PREPARING's ordinal.
     */
    private void startCheckPreparingTimer() {

        synchronized (mPreparingLock) {
            if (mPreparingTimer == null) {
                mPreparingTimer = new Timer("SystemMediaPlayer.startCheckPreparingTimer");
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        synchronized (mPreparingLock) { // timer已取消时不再继续处理
                            if (mPreparingTimer == null) {
                                return;
                            }
                        }

                        if (mState == PlayerState.PREPARING) {
                            Logger.log(mLogFile, 0, 10, mLogTag,
                                    "mCheckPreparingStatus, post " + "PLAYER_SYSPLAYER_PREPARE_TIMEOUT");
                            if (mOperationHandler != null) {
                                Message msg = Message.obtain(mOperationHandler);
                                msg.what = 6;
                                msg.obj = 1001;
                                msg.arg1 = mStartPosition;
                                msg.arg2 = PlayerState.PREPARING.ordinal();
                                msg.sendToTarget();
                            }
                        }
                    }
                };
                mPreparingTimer.schedule(task, mPreparingTimeout);
            }
        }
    }

    private synchronized void cancelCheckPreparingTimer() {

        synchronized (mPreparingLock) {
            if (mPreparingTimer != null) {
                mPreparingTimer.cancel();
                mPreparingTimer = null;
            }
        }

    }

    /**
     * Starts a one-shot watchdog that fires after mBufferTimeoutMillis (12000 ms by default). It
     * snapshots the current position. When it fires: a moved position ends buffering with 22,
     * PAUSED only clears the flag and the timer, and any other case reports 1009 at the snapshot
     * position. A second call while a timer is pending keeps the first timer, but refreshes the
     * snapshot.
     */
    private void startCheckBufferTimer() {
        Logger.log(mLogFile, 0, 40, mLogTag, "startCheckBufferTimer");
        // During a seek this is the seek target, and in PREPARED it is the start point.
        mBufferPosition = getCurrentPosition();

        // A reading of 0 falls back to the start point, e.g. start 30000 gives snapshot 30000.
        if (0 == mBufferPosition) {
            mBufferPosition = mStartPosition;
        }

        mIsBuffering = true;

        synchronized (mBufferTimeoutLock) {
            if (mBufferTimeoutTimer == null) {
                mBufferTimeoutTimer = new Timer("SystemMediaPlayer.mCheckBufferTimeoutTimer");
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        synchronized (mBufferTimeoutLock) { // timer已取消时不再继续处理
                            if (mBufferTimeoutTimer == null) {
                                return;
                            }
                        }

                        /*
                         * 位置发生了变化，说明已经恢复播放，结束buffering
                         */
                        if (mBufferPosition != getCurrentPosition()) {
                            Logger.log(mLogFile, 0, 40, mLogTag, "mCheckBufferStatus, position not equal");
                            destroyCheckBufferTimer();
                            mLastBufferPosition = getCurrentPosition();
                            mIsBuffering = false;
                            if (mCallbackHandler != null) {
                                mCallbackHandler.sendEmptyMessage(22);
                            }
                            Logger.log(mLogFile, 0, 40, mLogTag,
                                    "mCheckBufferStatus: " + "PLAYER_INFO_ENDOF_BUFFERING.");
                        } else if (PlayerState.PAUSED == mState) {
                            Logger.log(mLogFile, 0, 40, mLogTag, "mCheckBufferStatus, paused state");
                            destroyCheckBufferTimer();
                        } else {
                            Logger.log(mLogFile, 0, 40, mLogTag,
                                    "mCheckBufferStatus post error");
                            if (null != mOperationHandler) {
                                Message msg = Message.obtain(mOperationHandler);
                                msg.what = 6;
                                msg.obj = 1009;
                                msg.arg1 = (int) mBufferPosition;
                                msg.arg2 = mState.ordinal();
                                msg.sendToTarget();
                            }
                            mIsBuffering = false;
                        }

                    }
                };
                mBufferTimeoutTimer.schedule(task, mBufferTimeoutMillis);
            }
        }
    }

    /**
     * Cancels the buffer watchdog and also clears mIsBuffering.
     */
    private synchronized void destroyCheckBufferTimer() {
        Logger.log(mLogFile, 0, 40, mLogTag, "destroyCheckBufferTimer");
        mIsBuffering = false;

        synchronized (mBufferTimeoutLock) {
            if (mBufferTimeoutTimer != null) {
                mBufferTimeoutTimer.cancel();
                mBufferTimeoutTimer = null;
            }
        }
    }

    /**
     * Starts the position poll: the first run is at once, then each run starts 400 ms after the
     * previous one, until teardown cancels it.
     */
    private void startCheckBufferingEventTimer() {
        synchronized (mBufferingEventLock) {
            if (mBufferingEventTimer == null) {
                mBufferingEventTimer = new Timer("SystemMediaPlayer.startCheckBufferingEventTimer");
                mBufferingEventTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        checkBufferingEvent();
                    }
                }, 0, 400);
            }
        }
    }

    /**
     * Pending tasks are purged before cancel; the field is set to null so a later start makes a
     * new poll.
     */
    private synchronized void cancelCheckBufferingEventTimer() {
        synchronized (mBufferingEventLock) {
            if (mBufferingEventTimer != null) {
                mBufferingEventTimer.purge();
                mBufferingEventTimer.cancel();
                mBufferingEventTimer = null;
            }
        }
    }

    /**
     * Poll body on the Timer thread. Each tick refreshes the cached position and the seek target;
     * each fourth tick, about 1.6 s, checks the skip-end point and then updates buffering from
     * position movement when that detection is allowed.
     */
    private void checkBufferingEvent() {
        // getSystemCurrentPosition is called only here.
        mCurrentPosition = (int) getSystemCurrentPosition();

        /*
         * 位置与seek目标相差1500ms以内时，以实际位置为准
         */
        if ((mCurrentPosition != mSeekTarget) && (mCurrentPosition > 0)
                && Math.abs(mCurrentPosition - mSeekTarget) < 1500) {
            // A positive position less than 1500 ms before or past the target replaces it. This
            // target is the position reported on errors and used for the auto-seek retry.
            mSeekTarget = mCurrentPosition;
        }

        // curPosi goes through getCurrentPosition, so while seeking it is the target, and past the
        // duration it is the previous value.
        long curPosi = getCurrentPosition();

        // Nothing more happens until the position is positive or playback has begun, and the
        // duration is known.
        if (mMediaPlayer != null && (curPosi > 0 || mIsPlayingStarted) && getDuration() > 0) {
            if (!mIsPlayingStarted && curPosi != mStartPosition) {
                mIsPlayingStarted = true; // 位置离开起播点，表明真的开始播放了
            }

            // 这个循环平均周期是400ms
            mBufferCheckCounter++;
            if (mBufferCheckCounter % 4 != 0) { // 每4个周期执行一次，1.6s
                return;
            }
            mBufferCheckCounter = 0;

            // Example: duration 600000, skip 90000 and position 509950 give 600000 - 509950 -
            // 90000 = 50, which is at most 100, so 6 is posted with obj 0 and the owner receives
            // what 0.
            if (mBaseDuration > 0 && mSkipEndMillis > 0
                    && (mBaseDuration - curPosi - mSkipEndMillis) <= 100) { // 到达片尾跳过点，按播放完成处理
                Logger.log(mLogFile, 0, 40, mLogTag, "checkBuffingEvent, skip end" + ", mBaseDuration: "
                                + mBaseDuration + ", curPosition:" + curPosi + ", mSkipEndMilsec:" + mSkipEndMillis);

                if (mOperationHandler != null) {
                    Message msg = Message.obtain(mOperationHandler);
                    msg.what = 6;
                    msg.obj = 0;
                    msg.sendToTarget();
                }

                return;
            }

            /***************************** 以下通过位置主动更新缓冲状态 *****************************/
            if (isAllowCheckBufferByPosition()) {
                // While buffering: a non-playing state ends it with 22 carrying the position, a
                // seeking state leaves it to onSeekComplete, and STARTED ends it once the position
                // has moved since the last checked sample.
                if (mIsBuffering) { // 如果正在缓冲的过程
                    if (mState == PlayerState.IDLE || mState == PlayerState.INITIALIZED
                            || mState == PlayerState.PREPARING || mState == PlayerState.PREPARED
                            || mState == PlayerState.PAUSED || mState == PlayerState.STOPPED) {

                        destroyCheckBufferTimer();
                        mLastBufferPosition = curPosi;
                        mIsBuffering = false;
                        if (mCallbackHandler != null) {
                            Message msg = new Message();
                            msg.what = 22;
                            msg.arg1 = (int) curPosi;
                            mCallbackHandler.sendMessage(msg);
                        }
                        Logger.log(mLogFile, 0, 40, mLogTag,
                                "checkBuffing(): " + "PLAYER_INFO_ENDOF_BUFFERING"
                                        + " is sent in status " + mState);

                    } else if (mState == PlayerState.PAUSED_SEEKING
                            || mState == PlayerState.STARTED_SEEKING) {

                        Logger.log(mLogFile, 0, 40, mLogTag,
                                "checkBuffing(): " + "SEEKING's END_OF_BUFFERING" + " will be sent in onSeekComplete"
                                        + ", status " + mState);
                    } else if (mState == PlayerState.STARTED) {
                        if (mLastBufferPosition != curPosi) {
                            destroyCheckBufferTimer();
                            mLastBufferPosition = curPosi; // 先赋值
                            mIsBuffering = false;
                            if (mCallbackHandler != null) { // 先赋值，后发消息
                                mCallbackHandler.sendEmptyMessage(22);
                            }
                            Logger.log(mLogFile, 0, 40, mLogTag,
                                    "checkBuffing(): " + "PLAYER_INFO_ENDOF_BUFFERING"
                                            + " is sent because pos is changed.");
                        }

                    } else {
                        Logger.log(mLogFile, 0, 20, mLogTag,
                                "checkBuffing(): " + "We find a unproceeded status " + mState);
                    }
                } else if (mState != PlayerState.IDLE && mState != PlayerState.INITIALIZED
                        && mState != PlayerState.PREPARING && mState != PlayerState.PREPARED
                        && mState != PlayerState.PAUSED && mState != PlayerState.STOPPED
                        && mState != PlayerState.PAUSED_SEEKING
                        && mState != PlayerState.STARTED_SEEKING) {
                    // Not buffering: only STARTED is checked. A nonzero position unchanged since
                    // the last checked sample, 1.6 s earlier, starts buffering with 21 and the
                    // buffer watchdog, unless the flag set by a seek uses up this sample.
                    if (mState == PlayerState.STARTED) {
                        if (mLastBufferPosition == curPosi && curPosi != 0) {
                            // The flag is cleared below when it skips one sample, so only one
                            // check after a seek is passed over.
                            if (!mSkipNextBufferCheck) {
                                if (mBaseDuration == 0) {
                                    try {
                                        mBaseDuration = mMediaPlayer.getDuration();
                                    } catch (Exception e) {
                                        Logger.logException("MediaPlayerMgr", e);
                                    }
                                }

                                // Example: with duration 600000, a position stuck at 600000 is not
                                // reported as buffering.
                                if (mBaseDuration != curPosi) { // 已到结尾时不算缓冲
                                    mIsBuffering = true;
                                    if (mCallbackHandler != null) {
                                        mCallbackHandler
                                                .sendEmptyMessage(21);
                                    }

                                    startCheckBufferTimer();
                                }

                            } else {
                                mSkipNextBufferCheck = false;
                            }
                        } else {
                            // The position moved, so it becomes the baseline for the next check.
                            mLastBufferPosition = curPosi;
                        }
                    } else {
                        Logger.log(mLogFile, 0, 20, mLogTag,
                                "checkBuffing(): " + "We find a unproceeded status " + mState);
                    }
                }
            }
        }
    }

    /**
     * Backstop for async stop: after 2500 ms it opens the guard if stopPlayback has not set
     * mIsReleased, so stop() returns even when the worker never handles 5.
     */
    private void startCheckStopTimer() {
        // 异步stop时，超时后强制放行等待
        synchronized (mStopLock) {
            if (mStopTimer == null) {
                mStopTimer = new Timer("SystemMediaPlayer.startCheckStopTimer");
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {

                        if (mReleaseGuard != null) {
                            synchronized (mReleaseGuard) {
                                if (!mIsReleased) {
                                    Logger.log(mLogFile, 0, 40, mLogTag, "startCheckStopTimer.release");
                                    mIsReleased = true;
                                    mReleaseGuard.open();
                                }
                            }
                        }

                    }
                };
                mStopTimer.schedule(task, 2500);
            }
        }
    }

    private synchronized void cancelCheckStopTimer() {
        synchronized (mStopLock) {
            if (mStopTimer != null) {
                mStopTimer.cancel();
                mStopTimer = null;
            }
        }
    }

    /**
     * True only when extra parameter 6 has not disabled it, the media type is not 1, 3 or 4, the
     * platform id differs from the listed one, and the config flag is set; the ternary applies
     * after all the && terms.
     */
    private boolean isAllowCheckBufferByPosition() {
        return !mDisableBufferCheck
                && 1 != mMediaType
                && 4 != mMediaType
                && 3 != mMediaType
                && !DecoderSelector.getPlatformId()
                        .equalsIgnoreCase("210603") ? MediaPlayerConfig.PlayerConfig.check_buffer_by_position
                : false;
    }

    @Override
    public void setCheckBufferEnabled(boolean enable) {
    }

    /**
     * Read only by onCompletion, and only when getDuration is negative.
     */
    @Override
    public void setDurationForWatchDog(long msec) {
        mDurationOverride = msec;
    }

    /**
     * Info-driven watchdog, armed on buffering start when position checks are off: after
     * mBufferTimeoutMillis, if still buffering and not PAUSED, it reports 1014 at the seek target
     * with STARTED's ordinal. A buffering end cancels it.
     */
    private void startCheckBufferTimerByInfo() {
        synchronized (mBufferInfoLock) {
            if (mBufferInfoTimer == null) {
                mBufferInfoTimer = new Timer("SystemMediaPlayer.startCheckBufferTimerByInfo");
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        if (PlayerState.PAUSED != mState && mIsBuffering) { // 非暂停状态下buffering持续过长
                            Logger.log(mLogFile, 0, 10, mLogTag,
                                    "startCheckBufferTimerByInfo" + ", buffer last too long");
                            if (null != mOperationHandler) {
                                Message msg = Message.obtain(mOperationHandler);
                                msg.what = 6;
                                msg.obj = 1014;
                                msg.arg1 = (int) mSeekTarget;
                                msg.arg2 = PlayerState.STARTED.ordinal();
                                msg.sendToTarget();
                            }
                        }
                    }
                };

                mBufferInfoTimer.schedule(task, mBufferTimeoutMillis);
            }
        }
    }

    /**
     * Called on buffering end and in teardown; the field is set to null so the next buffering
     * start arms a new timer.
     */
    private synchronized void cancelCheckBufferTimerByInfo() {
        synchronized (mBufferInfoLock) {
            if (null != mBufferInfoTimer) {
                mBufferInfoTimer.cancel();
                mBufferInfoTimer = null;
            }
        }
    }

}
