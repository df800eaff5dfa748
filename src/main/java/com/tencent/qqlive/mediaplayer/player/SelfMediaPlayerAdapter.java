/*
 * Wraps a native player (PlayerNative) and a per-session decoder layer (DecoderPlayer) behind
 * IPlayerBase, translating their events into numeric messages sent to the caller's Handler. open()
 * builds an ordered queue of decoder types, creates a native handle, applies buffer and retry
 * settings, and starts an asynchronous prepare. The native PREPARED event moves the state from
 * PREPARING to PREPARED and posts to a private EventHandler thread, which reports readiness to the
 * caller; start() then creates the decoder from the queue, waiting for the surface if needed.
 * Decoder failures from either callback go to the EventHandler, which reopens the native player at
 * the reported position so the next queued decoder can be tried. Terminal errors send a code to
 * the caller and call resetPlayer, which returns the adapter to IDLE so open() can be called
 * again.
 */
package com.tencent.qqlive.mediaplayer.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.SurfaceHolder;

import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig.PlayerConfig;
import com.tencent.qqlive.mediaplayer.logic.DecoderSelector;
import com.tencent.qqlive.mediaplayer.playernative.IPlayerNativeCallBack;
import com.tencent.qqlive.mediaplayer.playernative.PlayerNative;
import com.tencent.qqlive.mediaplayer.utils.CpuUtils;
import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.utils.ThreadUtils;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Holds one playback session at a time: open() is only accepted from IDLE or STOPPED, and
 * resetPlayer is what returns the adapter to IDLE after a stop, completion or error.
 */
public class SelfMediaPlayerAdapter implements IPlayerBase {
    /**
     * Event id shared by both callbacks and the EventHandler: the callbacks relay it with the
     * position in arg1, and the handler reopens the native player to try the next queued decoder
     * type.
     */
    private static final int EV_CHANGE_PLAYER = 55;

    /**
     * Relayed from the decoder callback; the EventHandler counts it against
     * PlayerConfig.mediacodec_retry_times and may push decoder type 4 back onto the front of the
     * queue before reopening.
     */
    private static final int EV_PLAYER_MEDIACODEC_RETRY = 57;

    /**
     * Relayed from the decoder callback; the EventHandler reopens with whatever decoder types
     * remain queued, and adds no type back.
     */
    private static final int EV_PLAYER_MEDIACODEC_FATAL = 58;

    /**
     * Posted by createDecPlayer when decoder init returns -10, and also relayed from the decoder
     * callback; the EventHandler stops the decoder, notifies the caller and resets.
     */
    private static final int EV_PLAYER_DOLBY_OPEN_FAILED = 59;

    /**
     * Handle returned by nativePlayer.InitPlayer and passed to every native call; it is 0 until
     * open() runs, and reOpenPlayer replaces it with a fresh handle.
     */
    private int playerHandle = 0;

    /**
     * Non-null after construction, because the constructor throws when
     * PlayerNative.GetPlayerInstance returns null.
     */
    private PlayerNative nativePlayer = null;// mediaplayer底层实现

    /**
     * Null until startPlayback or recoverAfterPrepared creates it; resetPlayer and the
     * EV_CHANGE_PLAYER path set it back to null, and most getters below return a default while it
     * is null.
     */
    private DecoderPlayer decPlayer = null;// decoder layer

    /**
     * May be null, since the constructor only logs a null handler; most sends to it are guarded by
     * a null check.
     */
    private Handler callbackHandler = null;// 回调上层

    /**
     * Kept so createDecPlayer can apply the setting to a decoder created after setLoopback was
     * called.
     */
    private boolean isLoopback = false;

    /**
     * Kept so createDecPlayer can apply the setting to a decoder created after setMuted was
     * called.
     */
    private boolean isMuted = false;

    /**
     * Set by pause(); recoverAfterPrepared only starts the replacement decoder when this is false,
     * so a decoder switch while paused leaves playback paused.
     */
    private boolean isPaused = true;
    
    /**
     * The enum's declaration order matters: start() compares ordinals, rejecting every state whose
     * ordinal is at or below PREPARING.
     */
    private PlayerState playerState;// mediaplayer的状态，mediaplayer映射此状态的时机可能领先于底层真实的状态机

    /**
     * Created together with handlerThread on the first open(); resetPlayer quits that thread, so
     * the next open() builds a new thread and a new handler.
     */
    private EventHandler eventHandler;

    /**
     * The source arguments of open() are kept so that reOpenPlayer can rebuild the native player
     * with the same source after a decoder failure.
     */
    private String dataSourceUrl;

    /**
     * Alternative URLs given to open(), passed again to setDataSource on every reopen.
     */
    private String[] backupUrls;

    /**
     * URL type from open(), reused by reOpenPlayer's setDataSource call.
     */
    private int urlType;

    /**
     * Also selects the buffer pool and retry counts in applyPlayerConfig and is passed to
     * DecoderSelector.select.
     */
    private int streamType;

    /**
     * End position from open(); reOpenPlayer keeps it while replacing the start position.
     */
    private long endPosition;

    /**
     * Cache flag from open(), passed to InitPlayer again on each reopen.
     */
    private boolean useDecoderCache;

    /**
     * Target view handed to each decoder at creation; setVideoView swaps it and moves the surface
     * callback registration.
     */
    private IVideoViewBase videoView;

    /**
     * Keyed string settings from setExtraParam, read only by applyPlayerConfig, so they take
     * effect at the next open or reopen.
     */
    private SparseArray<String> extraParams = new SparseArray<String>();

    private Context context;

    /**
     * A value of 0 means the duration is not known yet; once positive, getDuration returns it
     * without asking the player again, and getCurrentPosition uses it to reject readings past the
     * end. resetPlayer does not clear it.
     */
    private long cachedDuration = 0;

    /**
     * Last accepted playback position; starts at -1, is set to the start position by open() and
     * reOpenPlayer, and is what getCurrentPosition returns.
     */
    private long lastPosition = -1;

    /**
     * Width from the native PREPARED event or the decoder's size-change event; passed to
     * BaseMediaPlayer.create and returned by getVideoWidth while no decoder exists.
     */
    private int videoWidth = 0;

    /**
     * Height counterpart of videoWidth, filled from the same events.
     */
    private int videoHeight = 0;

    /**
     * True while a decoder switch is in progress; when the reopened native player reports
     * PREPARED, the EventHandler calls recoverAfterPrepared instead of reporting prepared (code 2)
     * to the caller. Cleared only by resetPlayer.
     */
    private boolean switchingDecoder = false;

    /**
     * Makes event 12 reach the caller at most once per adapter instance, since resetPlayer does
     * not clear it.
     */
    private boolean bufferingStarted = false;

    /**
     * Set by start() when the surface is not ready; onSurfaceCreated then runs startPlayback.
     */
    private boolean needStartOnSurface = false;

    /**
     * Set by recoverAfterPrepared when the surface is not ready; onSurfaceCreated then retries the
     * recovery.
     */
    private boolean needReopenOnSurface = false;
    
    /**
     * Set by setVideoView when the new view's surface is not ready; onSurfaceCreated then hands
     * the view to the decoder.
     */
    private boolean needUpdateView = false;

    /**
     * Thread that runs eventHandler; started lazily in open() and quit and nulled by resetPlayer.
     */
    private HandlerThread handlerThread = null;
    
    /**
     * Type-to-name table used only to make log lines readable, via describeDecoder.
     */
    private SparseArray<String> decoderNames = new SparseArray<String>();
    
    /**
     * Queue of decoder types still to try; createDecPlayer removes each type as it tries it, so an
     * empty queue means no fallback is left and the EventHandler reports failure instead of
     * reopening.
     */
    private ArrayList<Integer> decoderTypes;
    
    /**
     * First entry of the queue built by open(), kept for getFirstDecoderType after the queue has
     * been consumed.
     */
    private int firstDecoderType = 0;
    
    /**
     * Type of the most recent decoder tried, or the type forced by the retry handler;
     * getRenderMode depends on it.
     */
    private int currentDecoderType = 0; 
    
    /**
     * Set to 6 only when software decoding is forced in buildDecoderList; no other shown code
     * changes it from 0.
     */
    private int strategyCode = 0x00;
    
    /**
     * Set to 10 when decoder init returns -2, to 2 for any other negative init result, and to arg2
     * of a decoder-switch message.
     */
    private int errorCode = 0;
    
    /**
     * Counts EV_PLAYER_MEDIACODEC_RETRY events over the adapter's lifetime; resetPlayer does not
     * reset it.
     */
    private int mediaCodecRetryCount = 0;
    
    /**
     * Read by buildDecoderList at the next open(), so changing it has no effect on the session
     * already open.
     */
    private boolean forceSoftware = false;

    /**
     * Obtains the native player instance and records the view, context and caller handler; the
     * native handle and handler thread are created later by open().
     */
    public SelfMediaPlayerAdapter(Context context, Handler handler, IVideoViewBase videoView)
            throws Exception {
        // A null handler is only logged and construction continues; callbacks to the caller are
        // then skipped wherever they are guarded.
        if (handler == null) {
            Logger.log("SelfMediaPlayerAdapter.java", 0, 10, "MediaPlayerMgr",
                    "SelfDevelopedMediaPlayer handler is null");
        }
        
        // Fills the name table first so any later log that calls describeDecoder can find the
        // names.
        this.initDecoderNames();

        // Throws before any field is assigned, so a failed construction leaves no half-set
        // adapter.
        nativePlayer = PlayerNative.GetPlayerInstance(context);
        if (nativePlayer == null) {
            throw new Exception("SelfDevelopedMediaPlayer, get player instance failed");
        }

        this.videoView = videoView;
        this.context = context;
        this.callbackHandler = handler;
        this.decoderTypes = new ArrayList<Integer>();
        this.playerState = PlayerState.IDLE;
        // isPaused starts false, so a decoder switch before the first pause will start the
        // replacement decoder.
        this.isPaused = false;
    }

    /**
     * Stores a setting as a string to be parsed when applyPlayerConfig runs; SparseArray.append
     * replaces the value of an existing key, so the last value set for a key wins.
     */
    @Override
    public void setExtraParam(int key, String val) {
        if (extraParams == null) {
            extraParams = new SparseArray<String>();
        }
        extraParams.append(key, val);
    }

    /**
     * Starts an asynchronous prepare of a new session; completion is reported later through the
     * native PREPARED event, which posts to eventHandler.
     */
    @Override
    public void open(String url, String[] bakUrls, int urlType, int streamType, long start, long end,
            boolean useCache) throws Exception {
        // Rejects a second open while a session is active; resetPlayer puts the state back to
        // IDLE, so open() works again after a stop, completion or error.
        if ((playerState != PlayerState.IDLE) && (playerState != PlayerState.STOPPED)) {
            throw new Exception("player error state: " + playerState);
        }

        // The thread is rebuilt on every open that follows a resetPlayer, because resetPlayer
        // quits it and sets the field to null.
        if (handlerThread == null) {
            handlerThread = new HandlerThread("SelfMediaPlayerAdapter");
            handlerThread.start();
            eventHandler = new EventHandler(handlerThread.getLooper());
        }
        Logger.log("SelfMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr", "OpenPlayerByURL enter");

        // State and source fields are set before the decoder queue is built, so they stay as set
        // even when the empty-queue branch returns early.
        playerState = PlayerState.INITIALIZED;
        dataSourceUrl = url;
        backupUrls = bakUrls;
        this.urlType = urlType;
        this.streamType = streamType;
        endPosition = end;
        useDecoderCache = useCache;
        lastPosition = start;
        
        // The queue is rebuilt here, so decoder types used up by an earlier session are available
        // again.
        this.decoderTypes = this.buildDecoderList();
        // No usable decoder: with a caller handler the failure is reported as code 2005 and open()
        // returns without creating a native handle; without one, it throws.
        if (this.decoderTypes == null || this.decoderTypes.isEmpty()) {
            if (callbackHandler != null) {
                callbackHandler.sendEmptyMessage(2005);
            } else {
                throw new Exception("decoder list empty!!");
            }           
            return;
        }
        
        // Records the first candidate before createDecPlayer starts removing entries from the
        // queue.
        if (decoderTypes != null && !decoderTypes.isEmpty()) {
            this.firstDecoderType = this.decoderTypes.get(0);
        }
        
        // InitPlayer must come first, because applyPlayerConfig and the calls after it all use the
        // handle it returns.
        playerHandle = nativePlayer.InitPlayer(nativeCallBack, streamType, useCache);
        applyPlayerConfig();
        nativePlayer.setDataSource(playerHandle, url, bakUrls, urlType);
        // The range is only set when there is one: start 0 and end 0 skip the call, while start
        // 30000 with end 0 sets both values.
        if (start > 0 || end > 0) {
            nativePlayer.setStartAndEndPosition(playerHandle, start, end);
        }
        // Set before prepareAsync because the native PREPARED callback only advances the state
        // when it finds PREPARING.
        playerState = PlayerState.PREPARING;
        // A non-zero result resets the adapter to IDLE, releasing the handle and quitting the
        // event thread, before the exception reaches the caller.
        if (nativePlayer.prepareAsync(playerHandle) != 0) {
            resetPlayer();
            throw new Exception("prepareAsync failed!!");
        }
    }

    /**
     * Moves the surface callback from the old view; a live decoder gets the new view at once if
     * its surface is ready, otherwise after onSurfaceCreated.
     */
    @Override
    public void setVideoView(IVideoViewBase view) {
        if (videoView != null) {
            videoView.removeViewCallBack(surfaceCallBack);
        }

        videoView = view;
        // With no decoder yet, only the field changes, and createDecPlayer passes the new view
        // when it builds the decoder.
        if (decPlayer != null) {
            if (videoView != null) {
                if (!videoView.isSurfaceReady()) {
                    needUpdateView = true;
                    Logger.log("SelfMediaPlayerAdapter.java", 0, 10, "MediaPlayerMgr",
                            "updateVideoView, surface not ready, so wait, : " + playerState);
                    videoView.addViewCallBack(surfaceCallBack);
                } else {
                    decPlayer.updateVideoView(videoView);
                }                
            } else {
                // A null view is forwarded directly, since there is no surface to wait for.
                decPlayer.updateVideoView(videoView);
            }
        }
    }

    /**
     * Applies extra params and PlayerConfig values to the current native handle; it runs on every
     * open and reopen, so settings are never carried over from an earlier handle.
     */
    private void applyPlayerConfig() {
        nativePlayer.setUserInfo(getStringExtra(1, ""), "", "", "");
        int bufPoolSize;
        // Extra key 7 equal to 99 or stream type 99 both select the ad buffer pool here and the ad
        // retry counts further down.
        if ((getIntExtra(7, 0) == 99) || (streamType == 99)) {
            bufPoolSize = PlayerConfig.buffer_pool_ad;
        } else {
            // Stream types 1 and 2 get the live pool plus one additional native parameter; types 7
            // and 8 get the high pool; every other type gets the average pool.
            if ((streamType == 1) || (streamType == 2)) {
                bufPoolSize = PlayerConfig.buffer_pool_liveStreaming;
                nativePlayer.setExtraParameters(playerHandle, 13,
                        PlayerConfig.preload_buffer_size_livestreaming, 0);
            } else { 
                if ((streamType == 7) || (streamType == 8)) {
                    bufPoolSize = PlayerConfig.buffer_pool_higSize;
                } else {
                    bufPoolSize = PlayerConfig.buffer_pool_avgSize;
                }
            }
        }

        nativePlayer.setBufferSize(playerHandle, bufPoolSize);
        // A buffer timeout is only sent when extra key 4 parses to a positive number; a missing or
        // unparsable value gives 0 and skips the call.
        if (getIntExtra(4, 0) > 0) {
            nativePlayer.setBufferTimeout(playerHandle, getIntExtra(4, 0), 0);
        }
        // Key 3 defaults to 0, which passes the >= 0 test: with only key 2 set to "5000", this
        // sends timeout 5000 with retry count 0.
        if ((getIntExtra(2, 0) > 0) && (getIntExtra(3, 0) >= 0)) {
            nativePlayer.setTcpTimeoutAndRetry(playerHandle, getIntExtra(2, 0), getIntExtra(3, 0));
        }
        nativePlayer.setExtraParameters(playerHandle, 1, PlayerConfig.min_buffering_time, 0);
        nativePlayer.setExtraParameters(playerHandle, 2, PlayerConfig.max_buffering_time, 0);
        if (PlayerConfig.least_buffer_size_for_seeking > 0) {
            nativePlayer.setExtraParameters(playerHandle, 21,
                    PlayerConfig.least_buffer_size_for_seeking, 0);
        }

        // This is the exact complement of the ad test above, so each open sends one of the two
        // sets of three retry values.
        if ((getIntExtra(7, 0) != 99) && (streamType != 99)) {
            nativePlayer.setExtraParameters(playerHandle, 6, PlayerConfig.primary_url_retry_times, 0);

            nativePlayer.setExtraParameters(playerHandle, 7, PlayerConfig.bak_url_retry_times, 0);

            nativePlayer.setExtraParameters(playerHandle, 8, PlayerConfig.max_retry_times_once, 0);
        } else {
            nativePlayer.setExtraParameters(playerHandle, 6, PlayerConfig.ad_primary_url_retry_times, 0);

            nativePlayer.setExtraParameters(playerHandle, 7, PlayerConfig.ad_bak_url_retry_times, 0);

            nativePlayer.setExtraParameters(playerHandle, 8, PlayerConfig.ad_max_retry_times_once, 0);
        }
        
        if (PlayerConfig.hls_keep_alive) {
            nativePlayer.setExtraParameters(playerHandle, 31, 1, 0);
        }
        
        if (PlayerConfig.enable_multi_decode_thread) {
            // The device core count is sent as the sub-decoder thread count, only when
            // PlayerConfig.enable_multi_decode_thread is set.
            final int subDecThreadCount = CpuUtils.getCoreCount();
            nativePlayer.setExtraParameters(playerHandle, 18, subDecThreadCount, 0);
        }
    }

    /**
     * Recreates the native player for the stored source, starting at position, after a decoder
     * failure; unlike open() it neither checks the state nor rebuilds the decoder queue, so
     * createDecPlayer continues with the types still queued.
     */
    public void reOpenPlayer(long position) throws Exception {
        Logger.log("SelfMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr", "reOpenPlayer , position: " + position);
        playerHandle = nativePlayer.InitPlayer(nativeCallBack, streamType, useDecoderCache);
        applyPlayerConfig();

        nativePlayer.setDataSource(playerHandle, dataSourceUrl, backupUrls, urlType);
        // The stored end position is kept: with position 45000 and end 0,
        // setStartAndEndPosition(handle, 45000, 0) is sent; with both 0 the call is skipped.
        if (position > 0 || endPosition > 0) {
            nativePlayer.setStartAndEndPosition(playerHandle, position, endPosition);
        }
        // Lets getCurrentPosition report the resume point while the reopened player is still
        // preparing.
        lastPosition = position;

        // PREPARING again, so the native PREPARED event is accepted and, with switchingDecoder
        // set, leads to recoverAfterPrepared.
        playerState = PlayerState.PREPARING;
        if (nativePlayer.prepareAsync(playerHandle) != 0) {
            resetPlayer();
            throw new Exception("prepareAsync failed!!");
        }
    }

    @Override
    public void setSurfaceHolder(SurfaceHolder holder) {

    }

    /**
     * Starts playback once prepared: either runs startPlayback now, posts it through ThreadUtils,
     * or defers it until the surface exists.
     */
    @Override
    public void start() throws Exception {
        // Throws for IDLE, INITIALIZED, PREPARING and any other state declared before them, since
        // no decoder can run before PREPARED.
        if (playerState.ordinal() <= PlayerState.PREPARING.ordinal()) {
            String errString = "Start failed, state error: " + playerState;
            Logger.log("SelfMediaPlayerAdapter.java", 0, 10, "MediaPlayerMgr", errString);
            throw new Exception(errString);
        } else {
            // Defers only when no decoder exists yet; a decoder that already exists is restarted
            // without waiting for the surface.
            if ((videoView != null) && !videoView.isSurfaceReady() && (decPlayer == null)) {
                needStartOnSurface = true;
                Logger.log("SelfMediaPlayerAdapter.java", 0, 10, "MediaPlayerMgr",
                        "start, surface not ready, so wait, : " + playerState);
                videoView.addViewCallBack(surfaceCallBack);
            } else {
                // Creating a decoder from a thread other than the main looper is posted through
                // ThreadUtils, so its exceptions are only logged instead of reaching the caller.
                if ((decPlayer == null) && (Looper.myLooper() != Looper.getMainLooper())) {
                    ThreadUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                startPlayback();
                            } catch (Exception e) {
                                Logger.logException("MediaPlayerMgr", e);
                            }
                        }
                    });
                } else {
                    // Runs inline on the main thread, or whenever a decoder already exists;
                    // exceptions then propagate out of start().
                    startPlayback();
                }
            }
        }
    }

    /**
     * Reuses the current decoder or creates one from the queue, then starts it and marks the state
     * STARTED.
     */
    private void startPlayback() throws Exception {
        // 选择decoder
        if ((decPlayer != null) || createDecPlayer()) {
            // Guards the case where createDecPlayer returned true while decPlayer is null, so
            // start() is never called on null.
            if (decPlayer != null) {
                decPlayer.start();
                playerState = PlayerState.STARTED;
                isPaused = false;
            }
        } else {
            Logger.log("SelfMediaPlayerAdapter.java", 0, 10, "MediaPlayerMgr", "choosePlayerDec failed");
            // On failure the native position is read before stopping, so the 2005 message tells
            // the caller where playback was; the state is left unchanged here.
            int position = (int) nativePlayer.getCurrentPosition(playerHandle);
            nativePlayer.stop(playerHandle);
            if (callbackHandler != null) {
                Message msg = new Message();
                msg.what = 2005;
                msg.arg1 = position;
                callbackHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Forced software gives the single-entry queue [1] and strategy code 6; otherwise the order
     * comes from DecoderSelector.select for the current stream type.
     */
    private ArrayList<Integer> buildDecoderList() {
    	ArrayList<Integer> decoderList = new ArrayList<Integer>();
        if (this.forceSoftware) {
            Logger.log("SelfMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr",
                    "Forced to init decoder as DecoderType_Software");
            decoderList.add(1);
            this.strategyCode = 6;
        } else {
            decoderList = DecoderSelector.select(this.context, this.streamType);
        }

        Logger.log("SelfMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr", "Strategy code is:" + this.strategyCode);

        return decoderList;
    }
    
    /**
     * Tries queued decoder types in order until one initialises, and returns whether decPlayer
     * holds a usable decoder. The stored retry budget from DecoderSelector.getRetryTimes goes up
     * by one for each failed non-software init and down by one, not below 0, for a successful one,
     * and is then saved back. Example: budget 2, type 4 fails (3), type 1 succeeds (stays 3), so 3
     * is saved.
     */
    private boolean createDecPlayer() {
        boolean ret = false;

        try {
            if (decoderTypes != null) {
                int maxRetryCount = DecoderSelector.getRetryTimes(context);
                // Each type is removed before it is tried, so a failed type is not retried by
                // later calls, and the queue shrinks even when creation throws.
                final Iterator<Integer> iterator = decoderTypes.iterator();
                while (iterator.hasNext()) {
                    final int decoderType = iterator.next();
                    iterator.remove();
                    this.currentDecoderType = decoderType;
                    
                    // The decoder shares the native handle and receives decoderCallback, so its
                    // events flow through the switch in decoderCallback.
                    decPlayer = BaseMediaPlayer.create(this.context, decoderType, playerHandle,
                            videoView, decoderCallback, videoWidth, videoHeight);
                    Logger.log("SelfMediaPlayerAdapter.java", 0, 40,
                            "MediaPlayerMgr",
                            "createDecPlayer, Try to init decoder as val="
                                    + describeDecoder(decoderNames, decoderType));
                    int err = decPlayer.init();
                    // Init result -10 counts as success: the decoder is kept, and a
                    // EV_PLAYER_DOLBY_OPEN_FAILED message with the current position is queued, so
                    // the EventHandler stops it and reports code 2007.
                    if (-10 == err) {
                        Logger.log("SelfMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr",
                                "Failed init Dolby_HW_Decoder, use AAC streaming...");
                        Message msg = new Message();
                        msg.what = EV_PLAYER_DOLBY_OPEN_FAILED;
                        msg.arg1 = (int) this.getCurrentPosition();
                        if (this.eventHandler != null) {
                            this.eventHandler.sendMessage(msg);
                        }
                        ret = true;
                        break;
                    }
                    // 初始化失败
                    else if (err < 0) {
                        Logger.log("SelfMediaPlayerAdapter.java", 0, 20,
                                "MediaPlayerMgr",
                                "Failed to init decoder as val="
                                        + describeDecoder(decoderNames, decoderType) + ", ret: "
                                        + err);
                        // Only -2 maps to error code 10; any other negative result maps to 2
                        // before the next type is tried.
                        if(-2 == err) {
                        	this.errorCode = 10;
                        } else {
                        	this.errorCode = 2;
                        }

                        // 仅进行硬解的重试
                        if (decoderType != 1) {
                            maxRetryCount++;
                        }
                        decPlayer.release();
                    }
                    // 初始化成功
                    else {
                    	// On success the caller receives code 24 with the init result in arg1.
                    	ret = true;

                        Message msg = new Message();
                        msg.what = 24;
                        msg.arg1 = err;
                        this.callbackHandler.sendMessage(msg);

                        // 仅进行硬解的重试
                        if (decoderType != 1 && maxRetryCount > 0) { 
                            maxRetryCount--;
                        }

                        break;
                    }
                }

                // Loopback and mute settings made before the decoder existed are applied to it
                // here.
                if (this.isLoopback) {
                    Logger.log("SelfMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr",
                            "createDecPlayer, isLoopback: " + this.isLoopback);
                    decPlayer.setLoopback(this.isLoopback);
                }

                if (this.isMuted) {
                    decPlayer.setMuted(this.isMuted);
                }
                // The budget is saved whether or not a decoder was found.
                DecoderSelector.saveRetryTimes(context, maxRetryCount);
                // Every candidate failed: the last one is released and must not be used.
                if (!ret) {
                    decPlayer = null;
                }
            }
        } catch (Exception e) {
            Logger.logException("MediaPlayerMgr", e);
        }

        return ret;
    }

    /**
     * Pauses the decoder and marks the session PAUSED; throws IllegalStateException when no
     * decoder exists yet or after a reset.
     */
    @Override
    public void pause() throws Exception {
        if (decPlayer == null) {
            throw new IllegalStateException("player have not start or have been release");
        }
        try {
            // IllegalAccessException means the decoder refused the call for now: one retry is
            // posted to eventHandler 1000 ms later, and its failures are only logged.
            decPlayer.pause();
        } catch (IllegalAccessException e) {
            Logger.logException("MediaPlayerMgr", e);
            eventHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (decPlayer != null) {
                        try {
                            decPlayer.pause();
                        } catch (IllegalStateException e1) {
                            Logger.logException("MediaPlayerMgr", e1);
                        } catch (IllegalArgumentException e1) {
                            Logger.logException("MediaPlayerMgr", e1);
                        } catch (IllegalAccessException e1) {
                            Logger.logException("MediaPlayerMgr", e1);
                        }
                    }
                }
            }, 1000);
        } catch (IllegalStateException e) {
            // These two exceptions propagate without changing state, so playerState and isPaused
            // keep their previous values.
            throw e;
        } catch (IllegalArgumentException e) {
            throw e;
        }
        // Reached after a direct pause or a deferred one, so the state can read PAUSED before the
        // retried pause has run.
        playerState = PlayerState.PAUSED;
        isPaused = true;

    }

    /**
     * Stops synchronously or on the event thread, depending on PlayerConfig.stop_is_synchronize;
     * the asynchronous path needs eventHandler, which exists only after open().
     */
    @Override
    public void stop() throws Exception {
        if (MediaPlayerConfig.PlayerConfig.stop_is_synchronize) {
            stopPlayback();
        }
        else
        {
            eventHandler.post(new Runnable() {
                @Override
                public void run() {
                    stopPlayback();
                }
            });
        }

    }

    /**
     * Stops the decoder when there is one, otherwise the native player directly, then resets;
     * decoder stop errors are logged so the reset still runs.
     */
    private void stopPlayback() {
        if (decPlayer != null) {
            try {
                decPlayer.stop();
            } catch (Exception e) {
                Logger.logException("MediaPlayerMgr", e);
            }
        } else {
            if (nativePlayer != null) {
                Logger.log("SelfMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr", "Stop, native stop");
                nativePlayer.stop(playerHandle);
            }
        }
        resetPlayer();
    }

    /**
     * Seeks through the decoder when it exists, otherwise through the native player; each path
     * retries a failed seek once after 1000 ms on eventHandler.
     */
    @Override
    public void seekTo(final int value, final int mode) throws Exception {
        Logger.log("SelfMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr",
                "In selfplayer SeekTo, value= " + value + " mode= " + mode + ", mState = " + playerState);

        if (decPlayer != null) {
            // Fills the duration cache before the seek so later position checks have an upper
            // bound.
            if (cachedDuration == 0) {
                cachedDuration = decPlayer.getDuration();
            }

            try {
                decPlayer.seekTo(value, mode);
            } catch (IllegalAccessException e) {
                Logger.logException("MediaPlayerMgr", e);
                eventHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (decPlayer != null) {
                            try {
                                decPlayer.seekTo(value, mode);
                            } catch (IllegalStateException e1) {
                                Logger.logException("MediaPlayerMgr", e1);
                            } catch (IllegalArgumentException e1) {
                                Logger.logException("MediaPlayerMgr", e1);
                            } catch (IllegalAccessException e1) {
                                Logger.logException("MediaPlayerMgr", e1);
                            }
                        }
                    }
                }, 1000);
            }
        } else {
            if (nativePlayer != null) {
                // A negative native result schedules one retry; the runnable reads playerHandle
                // when it runs, so it uses the handle current at that moment.
                int ret = nativePlayer.seekTo(playerHandle, value, mode);
                if (ret < 0) {
                    Logger.log("SelfMediaPlayerAdapter.java", 0, 10, "MediaPlayerMgr", "seekTo, fail, ret= " + ret);
                    // retry the native seek later
                    eventHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (nativePlayer != null) {
                                try {
                                    nativePlayer.seekTo(playerHandle, value, mode);
                                } catch (Exception e1) {
                                    Logger.logException("MediaPlayerMgr", e1);
                                }
                            }
                        }
                    }, 1000);
                }
            }
        }
    }

    /**
     * Returns the cached duration once positive; otherwise asks the decoder, or the native player
     * in prepared and later states, and caches the answer, including 0.
     */
    @Override
    public long getDuration() {
        if (cachedDuration > 0) {
            return cachedDuration;
        }

        if (decPlayer != null) {
            cachedDuration = decPlayer.getDuration();
        } else if ((playerState == PlayerState.IDLE) || (playerState == PlayerState.INITIALIZED)
                || (playerState == PlayerState.PREPARING) || (playerState == PlayerState.STOPPED)) {
            cachedDuration = 0;
        } else if (nativePlayer != null) {
            cachedDuration = nativePlayer.getDuration(playerHandle);
        }

        return cachedDuration;
    }

    /**
     * Returns a position sanity-checked against the duration: STOPPED and the preparing states
     * report lastPosition, a live decoder reports its own, and otherwise the native player is
     * asked. Example: duration 100000, last 40000, decoder reports 120000, so 40000 is returned
     * and kept.
     */
    @Override
    public long getCurrentPosition() { 
    	long result = -1L;
        try {
            if (playerState == PlayerState.STOPPED) {
                result = lastPosition;
            } else if ((decPlayer != null) && (playerState != PlayerState.IDLE)) {
                result = decPlayer.getCurrentPosition(); 
            } else if ((playerState == PlayerState.INITIALIZED)
                    || (playerState == PlayerState.PREPARING)
                    || (playerState == PlayerState.PREPARED)) {
                result = lastPosition;
            } else {
                result = nativePlayer.getCurrentPosition(playerHandle);
            }
        } catch (Exception e) {
        	// ignored
        }

        // A reading beyond a known duration is discarded; an unknown duration of 0 disables this
        // check.
        if ((result > cachedDuration) && (cachedDuration > 0)) {
            Logger.log("SelfMediaPlayerAdapter.java", 0, 10, "MediaPlayerMgr",
                    "getCurrentPostion, postion Error=" + result + ", use lastpostion: " + lastPosition
                    + ", duration: " + cachedDuration);
            result = lastPosition;
        } else if (result >= 0) {
            lastPosition = result;
        }
        return lastPosition;
    }

    /**
     * Returns 0 while no decoder exists; getPlayProgress adds this to the position.
     */
    @Override
    public long getBufferedLength() {
        if (decPlayer != null) {
            return decPlayer.getBufferedLength();
        } else {
            return 0;
        }
    }

    @Override
    public int getDroppedFrames() {
        if (decPlayer != null) {
            return decPlayer.getDroppedFrames();
        } else {
            return 0;
        }
    }

    @Override
    public String getDecoderInfo() {
        if (decPlayer != null) {
            return decPlayer.getDecoderInfo();
        } else {
            return null;
        }
    }


    @Override
    public int getDecodedFrames() {
        if (decPlayer != null) {
            return decPlayer.getDecodedFrames();
        } else {
            return 0;
        }
    }

    /**
     * Falls back to the width recorded from the PREPARED or size-change event when no decoder
     * exists.
     */
    @Override
    public int getVideoWidth() {
        if (decPlayer != null) {
            return decPlayer.getVideoWidth();
        } else {
            return videoWidth;
        }
    }

    /**
     * Falls back to the height recorded from the PREPARED or size-change event when no decoder
     * exists.
     */
    @Override
    public int getVideoHeight() {
        if (decPlayer != null) {
            return decPlayer.getVideoHeight();
        } else {
            return videoHeight;
        }
    }

    /**
     * Decoder exceptions are swallowed, giving false.
     */
    @Override
    public boolean isPlaybackEnded() {
        boolean result = false;
        if (decPlayer != null) {
            try {
                result = decPlayer.isPlaybackEnded();
            } catch (Exception e) {

            }
        }

        return result;
    }

    @Override
    public boolean isHardwareDecoder() {
        if (decPlayer != null) {
            return decPlayer.isHardwareDecoder();
        } else {
            return false;
        }
    }

    /**
     * Returns 3 only for decoder type 1 (software in decoderNames), and 2 for every other type,
     * including 0 before any decoder was tried.
     */
    @Override
    public int getRenderMode() {
        if (this.currentDecoderType == 1) {
            return 3;
        } else {
            return 2;
        }
    }

    /**
     * Forwards to the native player with the current handle, which is 0 before the first open().
     */
    @Override
    public void setDownloadInfo(int playId, int videoSize, int duration, int vid, int fmt,
            int quality) {
        nativePlayer.setExtraDownloadInfo(playerHandle, playId, videoSize, duration, vid, fmt,
                quality);
    }

    /**
     * Runs on handlerThread and does the work that follows decoder failures and the native
     * PREPARED event. Messages arriving in IDLE or STOPPED are dropped, so events queued before a
     * reset have no effect.
     */
    @SuppressLint("HandlerLeak")
    private class EventHandler extends Handler {
        public EventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // resetPlayer sets IDLE before quitting the thread, so any message that slips through
            // a reset is discarded here.
            if ((playerState == PlayerState.IDLE) || (playerState == PlayerState.STOPPED)) {
                Logger.log("SelfMediaPlayerAdapter.java", 0, 20, "MediaPlayerMgr",
                        "eventHandler, state error, msg: " + msg.what);
                return;
            }

            switch (msg.what) {
            case 0:
            {
                Logger.log("SelfMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr", "eventHandler EV_PLAYER_PREPARED");
                // A normal prepare is reported to the caller as code 2; during a decoder switch
                // the caller is not told again, and recoverAfterPrepared creates the next decoder
                // through ThreadUtils.
                if (!switchingDecoder) {
                    callbackHandler.sendEmptyMessage(2);
                } else {
                    ThreadUtils.post(new Runnable() {
                        @Override
                        public void run() {                            
                            recoverAfterPrepared();
                        }
                    });
                }
            }
                break;
            case EV_CHANGE_PLAYER: {
                Logger.log("SelfMediaPlayerAdapter.java", 0, 10, "MediaPlayerMgr",
                        "eventHandler EV_PLAYER_HW_DEC_FAIL, switch player, position: " + msg.arg1);
                // No type left to try: the caller receives code 2006 with the failure position,
                // and the session is reset.
                if(decoderTypes.isEmpty()) {
                	if (callbackHandler != null) {
                		Message nmMsg = new Message();
                		nmMsg.what = 2006;
                		nmMsg.arg1 = msg.arg1;
                		callbackHandler.sendMessage(nmMsg);
                	}
                	resetPlayer();
                }
                else {
	                // arg2 is 0 for messages relayed by nativeCallBack, so those switches record
	                // error code 0.
	                errorCode = msg.arg2;
	                switchingDecoder = true;
	                try {
	                    if (callbackHandler != null) {
	                        Message msgWait = new Message();
	                        // Code 21 with the resume position goes to the caller before the
	                        // reopen, and the old decoder reference is dropped so start() and the
	                        // getters do not use it during the switch.
	                        msgWait.what = 21;
	                        msgWait.arg1 = msg.arg1;
	                        callbackHandler.sendMessage(msgWait);
	                    }
	                    decPlayer = null;
	                    // Reopens at arg1, the position reported with the failure; the PREPARED
	                    // event that follows leads to recoverAfterPrepared because
	                    // switchingDecoder is now true.
	                    reOpenPlayer(msg.arg1);
	                } catch (Exception e) {
	                    Logger.logException("MediaPlayerMgr", e);
	                    if (callbackHandler != null) {
	                        Message nmMsg = new Message();
	                        nmMsg.what = 2006;
	                        nmMsg.arg1 = msg.arg1;
	                        callbackHandler.sendMessage(nmMsg);
	                    }
	                    resetPlayer();
	                }
                }
            }
                break;
            case EV_PLAYER_MEDIACODEC_RETRY: {
                Logger.log("SelfMediaPlayerAdapter.java", 0, 10, "MediaPlayerMgr",
                        "eventHandler EV_PLAYER_MEDIACODEC_RETRY, retry MediaCodec player!!, position: " + msg.arg1);
                // The count is compared after incrementing: with mediacodec_retry_times 2, the
                // third retry event exceeds it. Within the limit, type 4 goes back to the front of
                // the queue; beyond it, only currentDecoderType changes, and the next queued type
                // is used.
                mediaCodecRetryCount++;
                if(mediaCodecRetryCount > MediaPlayerConfig.PlayerConfig.mediacodec_retry_times) {
                    Logger.log("SelfMediaPlayerAdapter.java", 0, 10, "MediaPlayerMgr",
                            "Has reach max retry count! switch to software player!!");
                    currentDecoderType = 1;                 
                } else {
                    currentDecoderType = 4;
                    decoderTypes.add(0, 4);
                }

                // Can only be empty when the limit was exceeded, since the other branch has just
                // added an entry.
                if(decoderTypes.isEmpty()) {
                	if (callbackHandler != null) {
                		Message nmMsg = new Message();
                		nmMsg.what = 2006;
                		nmMsg.arg1 = msg.arg1;
                		callbackHandler.sendMessage(nmMsg);
                	}
                	resetPlayer();
                } else {
	                errorCode = msg.arg2;
	                switchingDecoder = true;
	                try {
	                    if (callbackHandler != null) {
	                        Message msgWait = new Message();
	                        msgWait.what = 21;
	                        msgWait.arg1 = msg.arg1;
	                        callbackHandler.sendMessage(msgWait);
	                    }
	                    reOpenPlayer(msg.arg1);
	                } catch (Exception e) {
	                    Logger.logException("MediaPlayerMgr", e);
	                    Message nmMsg = new Message();
	                    // A failed reopen here is reported as code 2041, not 2006.
	                    nmMsg.what = 2041;
	                    nmMsg.arg1 = msg.arg1;
	                    callbackHandler.sendMessage(nmMsg);
	                    resetPlayer();
	                }
                }
            }
            	break;
            case EV_PLAYER_MEDIACODEC_FATAL: {
                Logger.log("SelfMediaPlayerAdapter.java", 0, 10, "MediaPlayerMgr",
                        "eventHandler EV_PLAYER_MEDIACODEC_FATAL, switch to software player!!, position: " + msg.arg1);
 
                // Switches to whatever types remain queued, adding none back.
                if(decoderTypes.isEmpty()) {
                	if (callbackHandler != null) {
                		Message nmMsg = new Message();
                		nmMsg.what = 2006;
                		nmMsg.arg1 = msg.arg1;
                		callbackHandler.sendMessage(nmMsg);
                	}
                	resetPlayer();
                } else {
	                errorCode = msg.arg2;
	                switchingDecoder = true;
	                try {
	                    if (callbackHandler != null) {
	                        Message msgWait = new Message();
	                        msgWait.what = 21;
	                        msgWait.arg1 = msg.arg1;
	                        callbackHandler.sendMessage(msgWait);
	                    }
	                    reOpenPlayer(msg.arg1);
	                } catch (Exception e) {
	                    Logger.logException("MediaPlayerMgr", e);
	                    Message nmMsg = new Message();
	                    nmMsg.what = 2041;
	                    nmMsg.arg1 = msg.arg1;
	                    callbackHandler.sendMessage(nmMsg);
	                }
                }
            }
            	break;
            case EV_PLAYER_DOLBY_OPEN_FAILED: {
                // The decoder that init returned -10 for is stopped, the caller receives code 21
                // and then 2007 with the position, and the session is reset.
                try {
                    if (decPlayer != null) {
                        decPlayer.stop();                        
                    }
                    if (callbackHandler != null) {
                        Message msgWait = new Message();
                        msgWait.what = 21;
                        msgWait.arg1 = msg.arg1;
                        callbackHandler.sendMessage(msgWait);
                        Message nmMsg = new Message();
                        nmMsg.what = 2007;
                        nmMsg.arg1 = msg.arg1;
                        callbackHandler.sendMessage(nmMsg);
                    }

                    
                } catch (Exception e) {
                    Logger.logException("MediaPlayerMgr", e);
                }
                resetPlayer();
            }
            	break;
            default:
                Logger.log("SelfMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr", "eventHandler unknow msg");
                break;
            }
        }
    }

    /**
     * Returns the adapter to IDLE: releases the native handle, drops the decoder, clears the
     * surface wait flags and the switch flag, detaches the surface callback and quits the event
     * thread. needUpdateView, cachedDuration, lastPosition, the decoder queue and the MediaCodec
     * retry count are left as they are.
     */
    private void resetPlayer() {
        Logger.log("SelfMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr", "Reset ");

        // IDLE is set before the thread is quit so the EventHandler's state check drops anything
        // still queued.
        this.playerState = PlayerState.IDLE;
        this.isPaused = false;
        nativePlayer.unInitPlayer(playerHandle);
        decPlayer = null;
        switchingDecoder = false;
        needStartOnSurface = false;
        needReopenOnSurface = false;

        if (videoView != null) {
            videoView.removeViewCallBack(surfaceCallBack);
        }

        // Looper quit discards pending messages, including delayed pause and seek retries; when
        // called from the handler itself, the current handleMessage still finishes.
        if (handlerThread != null) {
            handlerThread.quit();

            handlerThread = null;
        }
    }

    /**
     * Runs after the reopened native player is prepared during a decoder switch: creates the next
     * queued decoder once the surface exists and resumes playback unless paused. switchingDecoder
     * stays true afterwards, and playerState is not moved to STARTED here.
     */
    private void recoverAfterPrepared() {
        if (videoView != null && !videoView.isSurfaceReady()) {
            needReopenOnSurface = true;
            Logger.log("SelfMediaPlayerAdapter.java", 0, 10, "MediaPlayerMgr",
                    "dealDecFailed_OnPrepared, surface not ready, so wait, : " + playerState);
            videoView.addViewCallBack(surfaceCallBack);
        } else {
            // Position is read first so both the failure code 2005 and the resume code 22 carry
            // where playback was.
            int position = (int) nativePlayer.getCurrentPosition(playerHandle);            
            if (!createDecPlayer()) {
                Logger.log("SelfMediaPlayerAdapter.java", 0, 10, "MediaPlayerMgr", "create player failed");
                nativePlayer.stop(playerHandle);
                if (callbackHandler != null) {
                    Message msg = new Message();
                    msg.what = 2005;
                    msg.arg1 = position;
                    callbackHandler.sendMessage(msg);
                }
            } else {
                Logger.log("SelfMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr",
                        "dealDecFailed_OnPrepared, isPaused: " + isPaused);
                try {
                    // While paused, the new decoder is created but not started; a later start()
                    // finds it and starts it.
                    if (!isPaused) {
                    	if (callbackHandler != null) {
                            Message msg = new Message();
                            msg.what = 22;
                            msg.arg1 = position;
                            callbackHandler.sendMessage(msg);
                        }                   
                        decPlayer.start();
                        isPaused = false;
                    }
                } catch (Exception e) {
                    Logger.logException("MediaPlayerMgr", e);
                    Message msg = new Message();
                    msg.what = 2041;
                    msg.arg1 = position;
                    callbackHandler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * Parses a stored value as an int: a missing or empty value returns the default, as does an
     * unparsable one such as "abc" (logged); "15" returns 15.
     */
    private int getIntExtra(int key, int defaultVal) {
        String value = extraParams.get(key);
        if (!TextUtils.isEmpty(value)) {
            try {
                defaultVal = Integer.valueOf(value);
            } catch (Exception e) {
                Logger.logException("MediaPlayerMgr", e);
            }
        }
        return defaultVal;
    }

    /**
     * Only a missing key yields the default; a stored empty string is returned as is.
     */
    private String getStringExtra(int key, String defaultVal) {
        String value = extraParams.get(key);
        return (value == null) ? defaultVal : value;
    }

    /**
     * Receives events from the decoder layer and forwards each as a caller code, with (int) extra
     * in arg1, keeping the low 32 bits. Decoder-switch events are not handled here but relayed to
     * eventHandler, and terminal errors set STOPPED before resetPlayer sets IDLE.
     */
    DecoderPlayer.DecoderCallBack decoderCallback = new DecoderPlayer.DecoderCallBack() {
        @Override
        public void onEvent(int what, byte[] buf, long extra, long extra2) {
            switch (what) {
                case 0: {
                    Logger.log("SelfMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr",
                            "ISelfMediaPlayerCallBack handle EV_PLAYER_PREPARED");
                }
                    break;
                case 1: {
                    Logger.log("SelfMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr",
                            "ISelfMediaPlayerCallBack handle EV_PLAYER_COMPLETED");
                    // The STOPPED guard makes a repeated completion event report code 0 only once.
                    if (PlayerState.STOPPED != playerState) {
                        playerState = PlayerState.STOPPED;
                        if (callbackHandler != null) {
                            callbackHandler.sendEmptyMessage(0);
                        }
                        resetPlayer();
                    }
                }
                    break;
                case 2:
                    Logger.log("SelfMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr",
                            "ISelfMediaPlayerCallBack handle EV_PLAYER_SEEK_COMPLETED");
                    if (callbackHandler != null) {
                        callbackHandler.sendEmptyMessage(1);
                    }
                    break;
                case 3:
                    // The new size is read back from the decoder, since the event itself carries
                    // no dimensions.
                    videoWidth = getVideoWidth();
                    videoHeight = getVideoHeight();
                    Logger.log("SelfMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr",
                            "ISelfMediaPlayerCallBack handle EV_PLAYER_SIZE_CHANGE, width: "
                                    + videoWidth + ", height: " + videoHeight);
                    if (callbackHandler != null) {
                        Message msg = new Message();
                        msg.what = 3;
                        msg.arg1 = videoWidth;
                        msg.arg2 = videoHeight;
                        callbackHandler.sendMessage(msg);
                    }

                    // Resizing the view is posted through ThreadUtils and skipped unless the
                    // session is past PREPARED and not stopped, since a reset can happen before
                    // the runnable runs.
                    ThreadUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            if ((videoView != null)
                                    && (playerState != PlayerState.IDLE)
                                    && (playerState != PlayerState.INITIALIZED)
                                    && (playerState != PlayerState.PREPARING)
                                    && (playerState != PlayerState.PREPARED)
                                    && (playerState != PlayerState.STOPPED)) {
                                videoView.setFixedSize(videoWidth, videoHeight);
                            }
                        }
                    });
                    break;
                case 6: {
                    Logger.log("SelfMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr",
                            "ISelfMediaPlayerCallBack handle EV_PLAYER_START_BUFFERING ");
                    if (callbackHandler != null) {
                        Message msg = new Message();
                        msg.what = 21;
                        callbackHandler.sendMessage(msg);
                    }
                }
                    break;
                case 7: {
                    Logger.log("SelfMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr",
                            "ISelfMediaPlayerCallBack handle EV_PLAYER_ENDOF_BUFFERING ");
                    if (callbackHandler != null) {
                        Message msg = new Message();
                        msg.what = 22;
                        callbackHandler.sendMessage(msg);
                    }
                }
                    break;
                case 8: {
                    Logger.log("SelfMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr",
                            "ISelfMediaPlayerCallBack handle EV_PLAYER_NOMORE_DATA ");
                    if (callbackHandler != null) {
                        Message msg = new Message();
                        msg.what = 26;
                        msg.arg1 = (int) extra;
                        callbackHandler.sendMessage(msg);
                    }
                }
                    break;
                case 9: {
                    Logger.log("SelfMediaPlayerAdapter.java", 0, 10, "MediaPlayerMgr",
                            "handle EV_PLAYER_REDIRECT_ADDR ");
                    if (callbackHandler != null) {
                        try {
                            // The redirect target arrives as UTF-8 bytes and reaches the caller as
                            // a String in msg.obj with code 27.
                            String url = new String(buf, "UTF-8");
                            Message msg = new Message();
                            msg.what = 27;
                            msg.obj = url;
                            callbackHandler.sendMessage(msg);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
                    break;
                case 10: {
                    Logger.log("SelfMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr",
                            "ISelfMediaPlayerCallBack handle EV_PLAYER_COMPLETED");
                    // Same guard as event 1, but this completion is reported as code 4.
                    if (PlayerState.STOPPED != playerState) {
                        playerState = PlayerState.STOPPED;
                        if (callbackHandler != null) {
                            callbackHandler.sendEmptyMessage(4);
                        }
                        resetPlayer();
                    }
                }
                    break;
                case 11:
                    Logger.log("SelfMediaPlayerAdapter.java", 0, 10, "MediaPlayerMgr",
                            "handle EV_PLAYER_SWITCH_URL ");
                    if (callbackHandler != null) {
                        Message msg = new Message();
                        msg.what = 28;
                        msg.arg1 = (int) extra;
                        callbackHandler.sendMessage(msg);
                    }
                    break;
                case 12:
                    // Forwarded only the first time it arrives during the adapter's lifetime.
                    if (!bufferingStarted) {
                        bufferingStarted = true;
                        if (callbackHandler != null) {
                            Message msg = new Message();
                            msg.what = 29;
                            msg.arg1 = (int) extra;
                            callbackHandler.sendMessage(msg);
                        }
                    }
                    break;
                case 13: {
                    Logger.log("SelfMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr",
                            "ISelfMediaPlayerCallBack handle EV_PLAYER_SUB_FINISH param1:"
                                    + extra + ",param2:" + extra2);
                    if (callbackHandler != null) {
                        Message msg = new Message();
                        msg.what = 5;
                        msg.arg1 = (int) extra;
                        callbackHandler.sendMessage(msg);
                    }
                }
                    break;
                case 14:
                    Logger.log("SelfMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr",
                            "ISelfMediaPlayerCallBack handle EV_PLAYER_SUB_ERROR param1:" + extra
                                    + ",param2:" + extra2);
                    if (callbackHandler != null) {
                        Message msg = new Message();
                        msg.what = 6;
                        msg.arg1 = (int) extra;
                        callbackHandler.sendMessage(msg);
                    }
                    break;
                case 15:
                    Logger.log("SelfMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr",
                            "ISelfMediaPlayerCallBack handle EV_PLAYER_SKIP_LOTS_OF_FRAMES param1:" + extra
                                    + ",param2:" + extra2);
                    if (callbackHandler != null) {
                        callbackHandler.sendEmptyMessage(7);
                    }

                    break;
                case 50:
                    Logger.log("SelfMediaPlayerAdapter.java", 0, 10, "MediaPlayerMgr",
                            "ISelfMediaPlayerCallBack handle EV_PLAYER_ERR_UNKNOW ");
                    // Errors 50, 52, 54 and 56 stop the session in any state; only the caller code
                    // differs: 2000, 2041, 2042 and 2001.
                    playerState = PlayerState.STOPPED;
                    if (callbackHandler != null) {
                        Message msg = new Message();
                        msg.what = 2000;
                        msg.arg1 = (int) extra;
                        callbackHandler.sendMessage(msg);                        
                    }
                    resetPlayer();
                    break;
                case 51:
                    Logger.log("SelfMediaPlayerAdapter.java", 0, 10, "MediaPlayerMgr",
                            "ISelfMediaPlayerCallBack handle EV_PLAYER_URL_ERROR ");
                    // URL and open errors (51, 53) are acted on only while preparing; in any other
                    // state they are logged and ignored.
                    if (playerState != PlayerState.PREPARING) {
                        Logger.log("SelfMediaPlayerAdapter.java", 0, 10,
                                "MediaPlayerMgr",
                                "ISelfMediaPlayerCallBack handle EV_PLAYER_URL_ERROR state error : "
                                        + String.valueOf(playerState));
                        break;
                    }
                    playerState = PlayerState.STOPPED;
                    if (callbackHandler != null) {
                        Message msg = new Message();
                        msg.what = 2011;
                        msg.arg1 = (int) extra;
                        callbackHandler.sendMessage(msg);                        
                    }
                    resetPlayer();
                    break;
                case 52:
                    Logger.log("SelfMediaPlayerAdapter.java", 0, 10, "MediaPlayerMgr",
                            "ISelfMediaPlayerCallBack handle EV_PLAYER_NET_ERROR ");
                    playerState = PlayerState.STOPPED;
                    if (callbackHandler != null) {
                        Message msg = new Message();
                        msg.what = 2041;
                        msg.arg1 = (int) extra;
                        callbackHandler.sendMessage(msg);
                    }
                    resetPlayer();
                    break;
                // Relayed with the position in arg1 and the error in arg2 so the EventHandler can
                // reopen at that position and record the error.
                case EV_CHANGE_PLAYER: {
                    Logger.log("SelfMediaPlayerAdapter.java", 0, 10, "MediaPlayerMgr",
                            "ISelfMediaPlayerCallBack handle EV_PLAYER_HW_DEC_FAIL ");
                    Message msg = new Message();
                    msg.what = EV_CHANGE_PLAYER;
                    msg.arg1 = (int) extra;
                    msg.arg2 = (int) extra2;
                    if (eventHandler != null) {
                    	eventHandler.sendMessage(msg);
                    }
                    
                }
                break;
                case 53: {
                    Logger.log("SelfMediaPlayerAdapter.java", 0, 10, "MediaPlayerMgr",
                            "ISelfMediaPlayerCallBackhandle EV_PLAYER_OPEN_FAILED ");
                    if (playerState != PlayerState.PREPARING) {
                        Logger.log("SelfMediaPlayerAdapter.java", 0, 10,
                                "MediaPlayerMgr",
                                "ISelfMediaPlayerCallBack handle EV_PLAYER_OPEN_FAILED state error : "
                                        + String.valueOf(playerState));
                        break;
                    }
                    playerState = PlayerState.STOPPED;
                    if (callbackHandler != null) {
                        Message msg = new Message();
                        msg.what = 2012;
                        msg.arg1 = (int) extra;
                        callbackHandler.sendMessage(msg);                        
                    }
                    resetPlayer();
                }
                    break;
                case 54:
                    Logger.log("SelfMediaPlayerAdapter.java", 0, 10, "MediaPlayerMgr",
                            "ISelfMediaPlayerCallBack handle EV_PLAYER_ERR_TIMEOUT ");
                    playerState = PlayerState.STOPPED;
                    if (callbackHandler != null) {
                        Message msg = new Message();
                        msg.what = 2042;
                        msg.arg1 = (int) extra;
                        callbackHandler.sendMessage(msg);
                    }
                    resetPlayer();
                    break;
                case 56: {
                    Logger.log("SelfMediaPlayerAdapter.java", 0, 10, "MediaPlayerMgr",
                            "ISelfMediaPlayerCallBack handle EV_PLAYER_STREAM_ERR ");
                    playerState = PlayerState.STOPPED;
                    if (callbackHandler != null) {
                        Message msg = new Message();
                        msg.what = 2001;
                        msg.arg1 = (int) extra;
                        callbackHandler.sendMessage(msg);
                    }
                    resetPlayer();
                }
                    break;
                case EV_PLAYER_MEDIACODEC_RETRY: {
                    Message msg = new Message();
                    msg.what = EV_PLAYER_MEDIACODEC_RETRY;
                    msg.arg1 = (int) extra;
                    msg.arg2 = (int) extra2;
                    if (eventHandler != null) {
                    	eventHandler.sendMessage(msg);
                    }

                }
                break;
                case EV_PLAYER_MEDIACODEC_FATAL: {
                    Message msg = new Message();
                    msg.what = EV_PLAYER_MEDIACODEC_FATAL;
                    msg.arg1 = (int) extra;
                    msg.arg2 = (int) extra2;
                    
                    if (eventHandler != null) {
                    	eventHandler.sendMessage(msg);
                    }
                }
                break;
                case EV_PLAYER_DOLBY_OPEN_FAILED: {
                    Message msg = new Message();
                    msg.what = EV_PLAYER_DOLBY_OPEN_FAILED;
                    msg.arg1 = (int) extra;
                    msg.arg2 = (int) extra2;
                    
                    if (eventHandler != null) {
                    	eventHandler.sendMessage(msg);
                    }
                }
                break;
                // Event 101 is forwarded to the caller as code 23 with no arguments.
                case 101: {
                    Message msg = new Message();
                    msg.what = 23;
                    if (callbackHandler != null) {
                        callbackHandler.sendMessage(msg);
                    }
                }
                break;
                default:
                   Logger.log("SelfMediaPlayerAdapter.java", 0, 10, "MediaPlayerMgr",
                            "ISelfMediaPlayerCallBack handle unknow msg: " + what);
                    break;
            }
        }
    };

    /**
     * Callback given to InitPlayer: frame and stream data callbacks do nothing (the stream ones
     * return 0), and events are translated much as in decoderCallback, except that errors 10, 52,
     * 53, 54 and 56 are all treated as open failures.
     */
    IPlayerNativeCallBack nativeCallBack = new IPlayerNativeCallBack() {
        @Override
        public void onVideoData(byte[] y, byte[] u, byte[] v, int dataStride, int uvStride,
                int width, int height) {
        }

        @Override
        public int onVideoStreamDataV2(byte[] data, int pDataLen, int stride, long streamType,
                long pts, int streamEof, long pFCodecPtr) {
           return 0;
        }

        @Override
        public void onExtraVideoData(byte[] y, byte[] u, byte[] v, int dataStride, int uvStride,
                int width, int height) {
        }

        @Override
        public void onAudioData(byte[] buf, int size, int channels, long pts) {
        }

        @Override
        public int onAudioStreamData(byte[] data, int pDataLen, int streamType, long pts,
                int streamEof, long pFCodecPtr) {
            return 0;
        }

        @Override
        public void onSubtitleData(byte[] pSubData, int pDataLen, int uLeftMargin,
                byte[] strPosition, int endTime) {
        }

        @Override
        public void onUserData(int pDataLen, byte[] data, int pType) {
        }

        @Override
        public void onEvent(int what, byte[] buf, long extra, long extra2) {
            switch (what) {
                case 0: {
                    Logger.log("SelfMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr",
                            "mNativeCallback handle EV_PLAYER_PREPARED, width: " + extra
                            + ", height: " + extra2);

                    // PREPARED is accepted only while preparing; it records the frame size carried
                    // in extra and extra2, fills the duration cache, and hands off to the
                    // EventHandler.
                    if (PlayerState.PREPARING == playerState) {
                        playerState = PlayerState.PREPARED;

                        videoWidth = (int) extra;
                        videoHeight = (int) extra2;

                        // The second call returns the cache when the first one stored a positive
                        // duration, and queries again when it stored 0.
                        getDuration();
                        getDuration();
                        
                        if(eventHandler!=null)
                        {
                        	eventHandler.sendEmptyMessage(0);
                        }
                    } else {
                        Logger.log("SelfMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr",
                                "mNativeCallback handle EV_PLAYER_PREPARED state error : "
                                        + String.valueOf(playerState));
                    }
                }
                    break;
                // Playback-phase events come from the decoder layer through decoderCallback, so
                // here they are only logged.
                case 1:
                case 2:
                case 3:
                case 6:
                case 7:
                case 8:
                    Logger.log("SelfMediaPlayerAdapter.java", 0, 10, "MediaPlayerMgr",
                            "mNativeCallback should not be here, handle msg: " + what);
                    break;
                case 9: {
                    Logger.log("SelfMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr",
                            "handle EV_PLAYER_REDIRECT_ADDR ");
                    if (callbackHandler != null) {
                        try {
                            String url = new String(buf, "UTF-8");
                            Message msg = new Message();
                            msg.what = 27;
                            msg.obj = url;
                            callbackHandler.sendMessage(msg);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
                    break;
                case 11:
                    Logger.log("SelfMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr",
                            "handle EV_PLAYER_SWITCH_URL ");
                    if (callbackHandler != null) {
                        Message msg = new Message();
                        msg.what = 28;
                        msg.arg1 = (int) extra;
                        callbackHandler.sendMessage(msg);
                    }
                    break;
                case 12:
                    if (!bufferingStarted) {
                        bufferingStarted = true;
                        if (callbackHandler != null) {
                            Message msg = new Message();
                            msg.what = 29;
                            msg.arg1 = (int) extra;
                            callbackHandler.sendMessage(msg);
                        }
                    }
                    break;
                case 50:
                    Logger.log("SelfMediaPlayerAdapter.java", 0, 10, "MediaPlayerMgr",
                            "mNativeCallback handle EV_PLAYER_ERR_UNKNOW ");
                    playerState = PlayerState.STOPPED;
                    if (callbackHandler != null) {
                        Message msg = new Message();
                        msg.what = 2000;
                        msg.arg1 = (int) extra;
                        callbackHandler.sendMessage(msg);
                    }
                    resetPlayer();
                    break;
                case 51:
                    Logger.log("SelfMediaPlayerAdapter.java", 0, 10, "MediaPlayerMgr",
                            "mNativeCallback handle EV_PLAYER_URL_ERROR ");
                    if (playerState != PlayerState.PREPARING) {
                        Logger.log("SelfMediaPlayerAdapter.java", 0, 10, "MediaPlayerMgr",
                                "mNativeCallback handle EV_PLAYER_URL_ERROR state error : "
                                        + String.valueOf(playerState));
                        break;
                    }
                    playerState = PlayerState.STOPPED;
                    if (callbackHandler != null) {
                        Message msg = new Message();
                        msg.what = 2011;
                        msg.arg1 = (int) extra;
                        callbackHandler.sendMessage(msg);
                    }
                    resetPlayer();
                    break;
                case 10:
                case 52:
                case 53:
                case 54:
                // Unlike the decoder callback, these errors are ignored outside PREPARING and are
                // all reported as code 2012.
                case 56: {
                    Logger.log("SelfMediaPlayerAdapter.java", 0, 10, "MediaPlayerMgr",
                            "mNativeCallback handle EV_PLAYER_OPEN_FAILED ");
                    if (playerState != PlayerState.PREPARING) {
                        Logger.log("SelfMediaPlayerAdapter.java", 0, 10, "MediaPlayerMgr",
                                "mNativeCallback handle EV_PLAYER_OPEN_FAILED state error : "
                                        + String.valueOf(playerState));
                        break;
                    }
                    playerState = PlayerState.STOPPED;
                    if (callbackHandler != null) {
                        Message msg = new Message();
                        msg.arg1 = (int) extra;
                        msg.what = 2012;
                        callbackHandler.sendMessage(msg);
                    }
                    resetPlayer();
                }
                    break;
                // Relayed without arg2, so the EventHandler records error code 0 for a switch
                // requested here.
                case EV_CHANGE_PLAYER: {
                    Logger.log("SelfMediaPlayerAdapter.java", 0, 10, "MediaPlayerMgr",
                            "mNativeCallback handle EV_PLAYER_HW_DEC_FAIL ");
                    Message msg = new Message();
                    msg.what = EV_CHANGE_PLAYER;
                    msg.arg1 = (int) extra;
                    if (eventHandler != null) {
                        eventHandler.sendMessage(msg);
                    }
                }
                    break;
                default:
                    Logger.log("SelfMediaPlayerAdapter.java", 0, 10, "MediaPlayerMgr",
                            "mNativeCallback handle unknow msg: " + what);
                    break;
            }
        }
    };

    /**
     * Runs at most one pending action per surface creation, in the order start, recover, update
     * view, each after 50 ms through ThreadUtils; its flag is cleared first, so a later surface
     * creation does not repeat it.
     */
    private IVideoViewBase.IVideoViewCallBack surfaceCallBack = new IVideoViewBase.IVideoViewCallBack() {
        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            Logger.log("SelfMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr",
                    "onSurfaceCreated, mIsNeedStart: " + needStartOnSurface
                    + ", misNeedReopen: " + needReopenOnSurface + ", isNeedUpdateView: " + needUpdateView);
            if (needStartOnSurface) {
                needStartOnSurface = false;
                ThreadUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            startPlayback();
                        } catch (Exception e) {
                            Logger.logException("MediaPlayerMgr", e);
                        }
                    }
                }, 50);
                
            } else if (needReopenOnSurface) {
                needReopenOnSurface = false;
                ThreadUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recoverAfterPrepared();
                    }
                }, 50);
                
            } else if (needUpdateView) {
                needUpdateView = false;
                ThreadUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    	// The decoder may have been reset during the 50 ms delay, hence the null
                    	// check.
                    	if (decPlayer != null) {
                    		decPlayer.updateVideoView(videoView);
                    	}
                    }
                }, 50);
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder) {
        }

        @Override
        public void onSurfaceDestory(SurfaceHolder holder) {
        }
    };

    /**
     * Names for the four known decoder types, used only in log messages.
     */
    private void initDecoderNames() {
    	this.decoderNames.put(1, "DecoderType_Software");
    	this.decoderNames.put(2, "DecoderType_OMX");
    	this.decoderNames.put(3, "DecoderType_StageFright");
    	this.decoderNames.put(4, "DecoderType_MediaCodec");
    }

    /**
     * Looks up a readable name, falling back to the id: type 7 gives "Unknown(id=7)".
     */
    private String describeDecoder(SparseArray<String> collection, final int decoderType) {
    	return collection.indexOfKey(decoderType) >= 0 ? collection.get(decoderType) : "Unknown(id=" + decoderType + ")";
    }
    
	@Override
	public int getFirstDecoderType() {		
		return this.firstDecoderType;
	}
	
    @Override
    public int getCurrentDecoderType() {
        return this.currentDecoderType;
    }

    @Override
    public int getStrategyCode() {        
        return this.strategyCode;
    }	
	
	@Override
	public int getErrorCode() {
		return errorCode;
	}

	@Override
	public void setStartPosition(long pos) {
		
	}

	/**
	 * Takes effect at the next open(), where buildDecoderList reads it.
	 */
	@Override
	public void setForceSoftware(boolean forced) {
		this.forceSoftware = forced;
	}

	/**
	 * Percentage of the duration covered by position plus buffered length, truncated: position
	 * 30000 and buffered 20000 over duration 100000 give 50; an unknown duration of 0 gives 0.
	 */
	@Override
	public int getPlayProgress() {
		final long buffered = getBufferedLength() + getCurrentPosition();
		final long duration = getDuration();
		return duration == 0 ? 0 : (int)(100 * buffered / duration);
	}

	/**
	 * The value is stored for decoders created later, applied to the current decoder if any, and
	 * true is returned even when that call throws.
	 */
	@Override
	public boolean setMuted(boolean mute) {
		this.isMuted = mute;
	    try {
			if(decPlayer!=null) {
			    decPlayer.setMuted(this.isMuted);	
			}
	    }catch(Exception ex) {}

        return true;
	}

	/**
	 * Stored for decoders created later and applied to the current one if present; exceptions from
	 * the decoder are swallowed.
	 */
	@Override
	public void setLoopback(boolean loopback) {
		this.isLoopback = loopback;
		try {
			if(decPlayer != null) {
				Logger.log("SelfMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr",
				        "setLoopback, isLoopback: " + this.isLoopback);
			    decPlayer.setLoopback(this.isLoopback);
			} else {
				Logger.log("SelfMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr",
				        "setLoopback, player null, isLoopback: " + this.isLoopback);
			}
	     }catch(Exception ex) {}
	}

	/**
	 * Returns false when no decoder exists, without storing the option for later.
	 */
	@Override
	public boolean setOption(final String key, final String value, int type) {
		if(decPlayer == null) {
			return false;
		}
		return decPlayer.setOption(key, value, type);
	}

	/**
	 * Returns null until a decoder exists.
	 */
	@Override
	public String[] getAudioTracks() {
		if(decPlayer == null) {
			return null;
		}
		return decPlayer.getAudioTracks();
	}

	@Override
	public boolean selectAudioTrack(int index) {
		if(decPlayer == null) {
			return false;
		}
		return decPlayer.selectAudioTrack(index);
	}

	@Override
	public String[] getSubtitleTracks() {
		if(decPlayer == null) {
			return null;
		}
		return decPlayer.getSubtitleTracks();
	}

	@Override
	public boolean selectSubtitleTrack(int index) {
		if(decPlayer == null) {
			return false;
		}
		return decPlayer.selectSubtitleTrack(index);
	}

	@Override
	public boolean isMuted() {
		return this.isMuted;
	}

	/**
	 * Returns the native stream dump decoded as UTF-8 and trimmed, or null when there is no native
	 * player, no data or an exception.
	 */
	@Override
	public String getStreamDumpInfo()
	{
		String result = null;
		if (nativePlayer != null) {
			try {
				byte[] info = nativePlayer.getStreamDumpInfo(this.playerHandle);
				if(info != null) {
					result = new String(info, "UTF-8").trim();
					if(!TextUtils.isEmpty(result)) {
						Logger.log("SelfMediaPlayerAdapter.java", 0, 20, "MediaPlayerMgr",
						        "getStreamDumpInfo()=" + result);
					}					
				}
			} catch(Exception ignore) {
				Logger.logException("MediaPlayerMgr", ignore);
			}
		} 
		return result;
	}
}
