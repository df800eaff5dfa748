/*
 * Connects a VideoPlayManager to one active IVideoUIController, picked from a keyed table whose
 * key 0 holds the default CVideoViewController built in the constructor. Once chosen, the
 * controller is bound to the manager and given this object's listeners, so taps, seek drags,
 * volume swipes, lock, float, full-screen and danmu clicks come back here and become manager
 * calls. A Handler drives two messages: SHOW_PROGRESS refreshes the seek bar and time each second
 * while polling is on and no drag is active, and FADE_OUT hides the controller after a timeout
 * while playing. registerManager must precede show and the click and touch listeners, which use
 * the manager directly, and onPrepared must precede meaningful progress, which needs the cached
 * duration.
 */
package com.tencent.news.videopluginapplication.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LongSparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.SeekBar;

import com.tencent.news.dynamicload.pluginInterface.video.IVideoUIController;
import com.tencent.news.dynamicload.pluginInterface.video.OnControllerVisibleChangedListener;
import com.tencent.news.dynamicload.pluginInterface.video.OnSubmitDanmuListener;
import com.tencent.news.dynamicload.pluginInterface.video.VideoPluginClient;
import com.tencent.news.videopluginapplication.Application;
import com.tencent.news.videopluginapplication.player.utils.Log;

import java.util.Formatter;

public class PlayerControllerExcutor {

    /**
     * Null until registerManager; members that dereference it without a check need that call
     * first.
     */
    protected VideoPlayManager mVideoPlayManager;
    private OnControllerVisibleChangedListener mOnControllerChangedListener;
    /**
     * Set by show, cleared by hide, and passed to the controller's applyScreenType so it can lay
     * itself out.
     */
    protected boolean mShowing = false;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch; while set, setProgress does
     * nothing and the SHOW_PROGRESS loop stops rescheduling itself.
     */
    private boolean mDragging = false;
    private final static int SHOW_PROGRESS = 1;
    /**
     * Only read here, by isMainPageController.
     */
    protected int mControllerType;

    /**
     * Shared buffer behind mFormatter, so stringForTime clears it before each format; use it from
     * one thread only.
     */
    private StringBuilder mTimeStrBuilder = new StringBuilder();
    private Formatter mFormatter = new Formatter(mTimeStrBuilder);
    protected static int durationWidth;
    /**
     * Key 0 holds the default controller from the constructor; custom controllers go under the
     * keys passed to registUIController, and a repeated key replaces the earlier entry.
     */
    private LongSparseArray<IVideoUIController> mCustomController = new LongSparseArray<IVideoUIController>();
    private long mBeginVideoPos = 0;
    /**
     * The active controller; nearly every forwarding method below does nothing while it is null.
     */
    IVideoUIController mUIController = null;
    /**
     * When false and the view state is 3001, the touch listener returns false and does not consume
     * the event.
     */
    public boolean mCanHanldeEvent = true;
    /**
     * Set when a swipe changes the volume so that the following ACTION_UP does not toggle the
     * controller; cleared on ACTION_DOWN.
     */
    private boolean mIgnoreShowController = false;

    private final static int MOVE_IDLE = 0;
    private final static int MOVE_AUDIO = 1;
    private final static int MOVE_SEEK = 2;
    private float downX;
    private float downY;
    private float endY;
    private float endX;
    /**
     * Once a gesture passes the touch slop in view state 3002 it can be locked into MOVE_AUDIO;
     * reset on ACTION_DOWN and ACTION_UP.
     */
    private int mMovingState = MOVE_IDLE;
    /**
     * Integer.MIN_VALUE means no pending seek; ACTION_UP seeks to any other value and restores the
     * sentinel.
     */
    private int mTargetPos = Integer.MIN_VALUE;
    /**
     * -1 until onPrepared and again after onStop. With -1, any non-negative position exceeds it,
     * so setProgress clamps the position to -1, leaves the bar at 0 and formats the time as 00:00.
     */
    private long mDuration = -1;
    /**
     * Read once at class load from the application context, so Application.getInstance() must be
     * ready before this class is first used.
     */
    private final static float TOUCH_SLOP = ViewConfiguration.get(Application.getInstance())
            .getScaledTouchSlop();
    /**
     * Local mirror of the danmu state: toggled by the danmu button, overwritten by setHasDanmu,
     * cleared by reset.
     */
    private boolean isDanmuPlaying = false;
    /**
     * Player status captured when the danmu input is opened.
     */
    private int prePlayStatus;
    private final static int FADE_OUT = 0;
    /**
     * Total duration text cached by onPrepared; null before that and after onStop.
     */
    private String mDurationEnd;
    private float startX;
    private float startY;
    /**
     * Starts at 3001; the float button stores 3003 here when it moves from 3003 to 3002.
     */
    private int preViewState = 3001;

    /**
     * Stores the default controller under key 0 without making it active; mUIController stays null
     * until setControllerType or registUIController runs.
     */
    public PlayerControllerExcutor(Context mContext) {
        CVideoViewController con = new CVideoViewController(mContext);
        mCustomController.put(0, con);
    }

    public void setOnControllerChangedListener(OnControllerVisibleChangedListener listener){
        mOnControllerChangedListener = listener;
    }

    /**
     * 判断当前控制条 显示类型, 是否是主Feed页的详情页
     */
    private boolean isMainPageController(){
        // Used by the float and full-screen buttons to decide whether the global full-screen flag
        // in VideoPluginClient changes too.
        return mControllerType == 4007 ||mControllerType == 4008;
    }

    /**
     * Static, so one value is shared by all instances; this class only reads it.
     */
    public static int getDurationWidth() {
        return durationWidth;
    }

    /**
     * Maps playback onto a 0–1000 scale: duration 200000 ms and position 50000 ms give 250; a
     * buffer percentage of 40 is sent as 400 to fit the same scale. The clamped position it
     * returns lets the handler align its next tick.
     */
    public long setProgress() {
        if (mVideoPlayManager == null || mDragging) {
            return 0;
        }

        long position = mVideoPlayManager.getCurrentPosition();

        if (position > mDuration) {
            position = mDuration;
        }

        long pos = 0;
        if (mDuration > 0) {
            pos = 1000 * position / mDuration;
        }

        int percent = mVideoPlayManager.getBufferPercentage();

        if (mUIController != null) {
            mUIController.setSeekBarProgress(pos, percent * 10);
            if (mShowing) {
                mUIController.TimeLine(stringForTime(position), mDurationEnd);
            }
        }

        return position;
    }

    /**
     * Hours appear only when non-zero: 3725000 ms gives 1:02:05, while 125000 ms gives 02:05. The
     * returned String is a copy, so the next call's reset does not change it.
     */
    private String stringForTime(long timeMs) {
        mTimeStrBuilder.setLength(0);
        long totalSeconds = timeMs / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;

        if (hours > 0) {
            mFormatter.format("%d:%02d:%02d", hours, minutes, seconds);
        } else {
            mFormatter.format("%02d:%02d", minutes, seconds);
        }

        return mTimeStrBuilder.toString();
    }

    public boolean isShowing() {
        return mShowing;
    }

    public void setShowing(boolean show) {
        mShowing = show;
    }

    /**
     * Passes layout to the controller with the current mShowing, then notifies the listener; show
     * and hide notify once more, so a listener can get the same value twice per call.
     */
    public void setControllerMode(int viewMode) {
        Log.i("lscroll", "controller set to " + viewMode);
        if (mUIController != null) {
            // 控制条自己处理显示信息
            mUIController.applyScreenType(viewMode, mShowing);
        }
        if (mOnControllerChangedListener != null) {
            mOnControllerChangedListener.onChanged(mShowing);
        }
    }

    public void updateControllerType() {
        // Only the default controller type supports this call; custom controllers are skipped.
        if (mUIController != null && mUIController instanceof CVideoViewController) {
            ((CVideoViewController) mUIController).updateControllerType();
        }
    }

    /**
     * Key 0 is reserved for the default controller. A controller that is not a View is ignored,
     * because bringToFront and reset cast it to View. A registered controller becomes active at
     * once but gets no manager binding or listeners until setControllerType is called with its
     * key.
     */
    public void registUIController(int key, IVideoUIController uicontroller) {
        if (key == 0) {
            throw new IllegalArgumentException(" it is not allow to use key 0 "
                    + "as controller key, 0 is for default controller");
        }

        if (uicontroller != null && uicontroller instanceof View) {
            mUIController = uicontroller;
            mCustomController.put(key, uicontroller);
            mUIController.setPlayButton(7001);
        }
    }

    /**
     * Does nothing until a manager is registered. Clears a drag only if the controller was
     * showing. FADE_OUT also ends up here.
     */
    public void hide() {

        if (mVideoPlayManager == null) {
            return;
        }

        if (mShowing) {
            mShowing = false;
            mDragging = false;
        }

        setControllerMode(mVideoPlayManager.getViewState());

        if (mOnControllerChangedListener != null) {
            mOnControllerChangedListener.onChanged(false);
        }
    }

    /**
     * The play button follows the manager's state; 7003 appears in the same cases where
     * doPauseResume stops instead of pausing.
     */
    public final void updatePausePlay() {
        if (mVideoPlayManager == null || mUIController == null) {
            return;
        }

        if (mVideoPlayManager.isPlaying()) {
            if (mVideoPlayManager.fixTextureBug() || mVideoPlayManager.inBlackList()) {
                mUIController.setPlayButton(7003);
            } else {
                mUIController.setPlayButton(7002);
            }
        } else {
            mUIController.setPlayButton(7001);
        }
    }

    public final void show() {
        // Uses sDefaultTimeout, 5000 ms.
        show(sDefaultTimeout);
    }

    protected void show(long timeout) {

        if (!mShowing) {
            mShowing = true;
        }

        // setProgress runs before any drag flag is set, so the bar shows the current position when
        // the controller appears.
        setProgress();
        setControllerMode(mVideoPlayManager.getViewState());
        // Removing first keeps just one SHOW_PROGRESS in the queue from this call.
        mHandler.removeMessages(SHOW_PROGRESS);
        mHandler.sendEmptyMessage(SHOW_PROGRESS);

        // A timeout of 0 schedules no new fade and leaves any queued FADE_OUT in place.
        if (timeout != 0) {
            // The message is obtained before removeMessages; it is not queued yet, so the removal
            // cannot drop it.
            Message msg = mHandler.obtainMessage(FADE_OUT);
            mHandler.removeMessages(FADE_OUT);
            // A fade is queued only while playing, so a paused controller stays up.
            if (mVideoPlayManager.isPlaying())
                mHandler.sendMessageDelayed(msg, timeout);
        }

        if (mOnControllerChangedListener != null) {
            mOnControllerChangedListener.onChanged(true);
        }

    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            long pos;
            switch (msg.what) {
                case FADE_OUT:
                    if (mVideoPlayManager != null && mVideoPlayManager.isPlaying())
                        hide();
                    break;
                case SHOW_PROGRESS:

                    pos = setProgress();
                    // Polling stops rescheduling during a drag or after stopPolling; startPolling
                    // and show start it again.
                    if (!mDragging && mPolling) {
                        msg = obtainMessage(SHOW_PROGRESS);
                        // Aligns the next tick with the next whole second of playback: position
                        // 12345 ms gives a delay of 655 ms. At position -1 the delay is 1001 ms.
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                    }
                    break;
            }
        }
    };

    /**
     * A type in the 4000s, such as 4007, selects the default controller and passes it the full
     * type; any other type is looked up as a registUIController key. The manager bound here may
     * still be null; registerManager binds it again.
     */
    public void setControllerType(int controllerType) {

        if (controllerType / 1000 == 4) { // 4xxx 使用默认的控制条
            mUIController = mCustomController.get(0);

            if (mUIController != null) {
                ((CVideoViewController) mUIController).setControllerType(controllerType);
            }
        } else {
            mUIController = mCustomController.get(controllerType);
        }
        if (mUIController != null) {
            mUIController.bindLogicalController(mVideoPlayManager);
            // Hands every interaction listener to the active controller; the argument order is
            // fixed by IVideoUIController.setListener.
            mUIController.setListener(mPauseListener, mFloatListener, mFullScreenListener,
                    mLockScreenListener, mSeekListener, mVolumeListener, mExitListener,
                    defTouchListener, defDanmuListener, writeDanmuListener,closeWriteDanmuListener,submitDanmuListener,defBack);
        }
    }

    private long sDefaultTimeout = 5000;

    /**
     * Works on the same 0–1000 scale that setProgress writes.
     */
    protected SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        private int mProgress = -1;

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            // An hour-long timeout keeps the controller up during the drag. show runs before
            // mDragging is set, so its setProgress still updates the bar, and the SHOW_PROGRESS it
            // queued is removed just below.
            show(3600000);

            mDragging = true;
            mHandler.removeMessages(SHOW_PROGRESS);
            // A touch released without a move seeks to where the thumb stands.
            mProgress = bar.getProgress();
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            // Changes made by setSeekBarProgress during polling arrive with fromuser false and
            // must not replace the drag target.
            if (!fromuser)
                return;

            if (mVideoPlayManager == null) {
                return;
            }
            mProgress = progress;

            if (mUIController != null && mShowing) {
                long duration = mVideoPlayManager.getDuration();

                // Duration 200000 ms at progress 250 gives 50000 ms, shown as 00:50.
                long newposition = (duration * mProgress) / 1000;
                mUIController.TimeLine(stringForTime(newposition), mDurationEnd);
            }

        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            // Cleared first so the setProgress and show calls below update the bar and polling
            // again.
            mDragging = false;

            long duration = mVideoPlayManager.getDuration();
            long newposition = (duration * mProgress) / 1000;

            // seekTo takes an int, so the position is narrowed.
            mVideoPlayManager.seekTo((int) newposition);

            if (mUIController != null) {
                mUIController.TimeLine(stringForTime((int) newposition), mDurationEnd);
            }

            setProgress();
            updatePausePlay();
            show(sDefaultTimeout);

            mHandler.sendEmptyMessage(SHOW_PROGRESS);
        }
    };

    protected SeekBar.OnSeekBarChangeListener mVolumeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (mVideoPlayManager != null) {
                // The raw seek bar value is forwarded as the volume level.
                mVideoPlayManager.adjustSystemVolumn(progress);
                Log.v("Controller", "run here");
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // No fade while the volume thumb is held.
            mHandler.removeMessages(FADE_OUT);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // After release the 5000 ms fade restarts, whether or not playback is running.
            Message msg = mHandler.obtainMessage(FADE_OUT);
            mHandler.removeMessages(FADE_OUT);
            mHandler.sendMessageDelayed(msg, sDefaultTimeout);

        }

    };

    protected View.OnClickListener mPauseListener = new View.OnClickListener() {
        public void onClick(View v) {
            // The report is sent after the toggle, so "0" means playback is now running and "1"
            // means it is not.
            doPauseResume();
            //埋点
            VideoPluginClient.reportFloatOperate(mVideoPlayManager.getVid(), mVideoPlayManager.isPlaying() ? "0" : "1");
        }
    };

    protected View.OnClickListener mFloatListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 3003 goes to 3002 and is remembered in preViewState, with the global full-screen
            // flag set for main-page types; 3001 goes to 3003; any other state is ignored.
            if (mVideoPlayManager.getViewState() == 3003) {
                if (isMainPageController()) {
                    VideoPluginClient.setGlobalVideoFullScreen(true);
                }

                preViewState = 3003;
                mVideoPlayManager.setViewState(3002);
                VideoPluginClient.reportFloatOperate(mVideoPlayManager.getVid(), "2");
            } else if (mVideoPlayManager.getViewState() == 3001) {
                mVideoPlayManager.setViewState(3003);
            }
        }
    };

    protected View.OnClickListener mFullScreenListener = new View.OnClickListener() {
        public void onClick(View v) {
            // 3002 goes back to 3001 and clears the global flag for main-page types. 3001 goes to
            // 3002 only if a main-page controller is allowed to switch mode; other states are
            // ignored.
            if (mVideoPlayManager.getViewState() == 3002) {

                if (isMainPageController()) {
                    VideoPluginClient.setGlobalVideoFullScreen(false);
                }
                mVideoPlayManager.setViewState(3001);
            } else if (mVideoPlayManager.getViewState() == 3001) {

                if (isMainPageController()) {
                    if (!VideoPluginClient.getGlobalVideoCanSwitchMode()) {
                        return;
                    }
                    VideoPluginClient.setGlobalVideoFullScreen(true);
                }
                mVideoPlayManager.setViewState(3002);
            }
        }
    };

    protected View.OnClickListener mExitListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Only a host Activity is finished; any other context leaves the click without effect.
            Context mContext = mVideoPlayManager.mContext;
            if (mContext instanceof Activity) {
                ((Activity) mContext).finish();
            }
        }
    };

    protected View.OnClickListener mLockScreenListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Flips the manager's lock and shows the new state on the button.
            boolean isLock = mVideoPlayManager.getLockScreen();
            mVideoPlayManager.setLockScreen(!isLock);
            if (mUIController != null) {
                mUIController.setLockScreenBtnState(!isLock);
            }
        }
    };

    public void stopPolling() {
        // Clearing the flag stops the handler from rescheduling; removing the message stops a tick
        // that is already queued.
        mPolling = false;
        mHandler.removeMessages(SHOW_PROGRESS);
    }

    public void startPolling() {
        // Starts one immediate tick, which reschedules itself while mPolling stays true.
        mPolling = true;

        mHandler.removeMessages(SHOW_PROGRESS);
        mHandler.sendEmptyMessage(SHOW_PROGRESS);
    }

    /**
     * Declared here but, like every field, initialised before the constructor body runs.
     */
    private boolean mPolling = false;

    public void stopHandler() {
        // Clears both message types and any posted callbacks on mHandler, but leaves mPolling
        // unchanged.
        mHandler.removeCallbacksAndMessages(null);
    }

    protected void doStopStart() {
        if (mVideoPlayManager.isPlaying()) {
            mVideoPlayManager.stop();
        } else {
            mVideoPlayManager.start();
        }
    }

    protected void doPauseResume() {
        if (mUIController == null || mVideoPlayManager == null) {
            return;
        }

        // While playing, stop is used instead of pause when fixTextureBug or inBlackList is true,
        // with icon 7003; the icons match updatePausePlay.
        if (mVideoPlayManager.isPlaying()) {
            if (mVideoPlayManager.fixTextureBug() || mVideoPlayManager.inBlackList()) {
                mVideoPlayManager.stop();
                mUIController.setPlayButton(7003);
            } else {
                mVideoPlayManager.pause();
                mUIController.setPlayButton(7001);
            }
        } else {
            mVideoPlayManager.start();
            mUIController.setPlayButton(7002);
        }
    }

    public boolean shouldHandleTouchEvent() {
        // 拖动中、控制条已显示、全屏或播放广告时处理事件
        return mDragging ||
                mShowing ||
                mVideoPlayManager.getViewState() == 3002 ||
                mVideoPlayManager.isPlayingAD();
    }

    private View.OnTouchListener defTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Records the gesture origin before any early return, so later MOVE and UP events
            // compare against this press even if this DOWN is not consumed.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downX = event.getX();
                downY = event.getY();
                startX = event.getX();
                startY = event.getY();
                endX = event.getX();
                endY = event.getY();

                mBeginVideoPos = mVideoPlayManager.getCurrentPosition();
                mIgnoreShowController = false;
                // A gesture whose up event never came (cancelled or intercepted) leaves no mode.
                mMovingState = MOVE_IDLE;
            }

            // 当前状态禁止处理事件时不消费
            if (!mCanHanldeEvent && mVideoPlayManager.getViewState() == 3001) {
                return false;
            }

            if (mVideoPlayManager != null) {
                // The manager sees each event first; if it consumes one, including ACTION_UP, none
                // of the handling below runs, so no tap toggle happens.
                boolean intercepted = mVideoPlayManager.onTouchEvent(event, false, 0, 0);
                Log.v("videotouch", "plugin video intercepted:" + intercepted);
                if (intercepted) {
                    return true;
                }
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    startX = event.getX();
                    startY = event.getY();
                    endX = event.getX();
                    endY = event.getY();

                    mBeginVideoPos = mVideoPlayManager.getCurrentPosition();
                    mIgnoreShowController = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // 只有在 全屏状态下可以操作声音
                    float tempY = endY;
                    endX = event.getX();
                    endY = event.getY();
                    if (mVideoPlayManager.getViewState() == 3002) {

                        float disX = Math.abs(endX - startX);
                        float disY = Math.abs(endY - tempY);
                        float percent;

                        if (mMovingState == MOVE_IDLE) {
                            if (disX > TOUCH_SLOP || disY > TOUCH_SLOP) {

                                // Audio mode is chosen when vertical movement is at least the
                                // horizontal one: disX 5 and disY 20 with a slop of 16 select
                                // MOVE_AUDIO. A mainly horizontal move leaves the state idle.
                                if (!(disX > disY && !mVideoPlayManager.isLive()) && disY >= disX) {
                                    mMovingState = MOVE_AUDIO;
                                }
                            } else {
                                // While still within slop, the anchor goes back to startY, so
                                // vertical movement keeps adding up from the press point until it
                                // passes the slop.
                                endY = startY;
                                break;
                            }
                        }

                        if (mMovingState == MOVE_AUDIO) {
                            // The step must exceed 2% of the screen height: on a 1920 px screen,
                            // 39 px in one counted step gives one volume change.
                            percent = Math.abs(endY - tempY) / VideoPluginClient.getScreenHeight();
                            if (percent > 0.02) {

                                if (endY < tempY) {
                                    //音量上调操作
                                    mVideoPlayManager.adjustVolumeByKeyEvent(true);
                                    mIgnoreShowController = true;
                                    return true;

                                } else if (endY > tempY) {
                                    //音量下调操作
                                    mVideoPlayManager.adjustVolumeByKeyEvent(false);
                                    mIgnoreShowController = true;
                                    return true;

                                } else if (endY == tempY) {
                                    //音量不变
                                    mIgnoreShowController = true;
                                    return true;
                                }
                            } else {
                                // Small steps keep the old anchor, so they add up until one passes
                                // the threshold.
                                endY = tempY;
                                break;
                            }
                        }
                    }
                    // MOVE events are left unconsumed outside view state 3002 and for horizontal
                    // moves that have passed the slop.
                    return false;
                case MotionEvent.ACTION_UP:
                    mMovingState = MOVE_IDLE;

                    // Applies a pending seek target, if any, and restarts progress updates.
                    if (mTargetPos != Integer.MIN_VALUE) {
                        mDragging = false;
                        mVideoPlayManager.seekTo(mTargetPos);
                        mHandler.removeMessages(SHOW_PROGRESS);
                        mHandler.sendEmptyMessage(SHOW_PROGRESS);
                        mTargetPos = Integer.MIN_VALUE;
                    }

                    // A tap means the last MOVE position, not the UP position, stayed within slop
                    // of the press on both axes and no volume change happened.
                    if (Math.abs(endY - downY) <= TOUCH_SLOP && Math.abs(endX - downX) <= TOUCH_SLOP
                            && !mIgnoreShowController) {
                        if (!mShowing) {
                            show();
                        } else {
                            hide();
                        }
                    }
                    break;
            }

            // Consuming ACTION_DOWN keeps the following MOVE and UP events coming to this
            // listener.
            return true;
        }

    };


    private View.OnClickListener defDanmuListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (mVideoPlayManager != null) {
                mVideoPlayManager.updateUserInfo();
            }

            int status = mVideoPlayManager.getMediaPlayerStatus();

            // 仅在播放器状态为 4 或 5 时切换弹幕
            if (status == 4 || status == 5) {
                // 如果弹幕视频正在播放
                if (isDanmuPlaying) {
                    mVideoPlayManager.stopPlayDanmu();
                    isDanmuPlaying = false;

                }
                // 如果弹幕视频没有播放
                else {
                    mVideoPlayManager.startPlayDanmu();
                    isDanmuPlaying = true;

                }
            }

            if (mUIController != null) {
                mUIController.onDanmuStatusChanged(isDanmuPlaying);
            }
        }
    };

    private View.OnClickListener writeDanmuListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (mVideoPlayManager != null) {
                mVideoPlayManager.onWrittingDanmu();

                prePlayStatus = mVideoPlayManager.getMediaPlayerStatus();
            }

            // A new local Handler that hides the field, so stopHandler does not cancel this
            // delayed display of the input bar.
            Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // 显示弹幕输入条
                    if (mUIController != null) {
                        mUIController.onInputDanmuStatusChanged(true);
                    }
                }
            }, 100);

        }
    };

    private View.OnClickListener closeWriteDanmuListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mUIController != null) {
                mUIController.onInputDanmuStatusChanged(false);
            }
        }
    };

    private OnSubmitDanmuListener submitDanmuListener = new OnSubmitDanmuListener() {

        @Override
        public void onSubmitDanmu(String danmuString, boolean needResumeVideo) {
            if (mVideoPlayManager != null) {
                // The content is sent together with the cookie string from VideoPluginClient.
                mVideoPlayManager.addDanmuContent(VideoPluginClient.getCookieStr(), danmuString);
            }

        }
    };

    private View.OnClickListener addDanmuListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

        }
    };

    private View.OnClickListener defBack = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mVideoPlayManager != null) {
                // The controller's back button goes to the manager's back-key handling.
                mVideoPlayManager.onBackKeyUp();
            }

        }
    };

    void bringToFront() {
        // The cast assumes the active controller is a View, which registUIController enforces for
        // custom controllers. The receiver registered here is unregistered by reset.
        if (mUIController != null) {
            ((View) mUIController).bringToFront();

            mUIController.registerReceiver();
        }
    }

    /**
     * Hides and stops the active controller, unregisters its receiver, clears the danmu state and
     * stops polling, but keeps the controller selected.
     */
    void reset() {
        if (mUIController != null) {
            ((View) mUIController).setVisibility(View.GONE);
            mUIController.onStop();
            mUIController.unregisterReceiver();
            isDanmuPlaying = false;
            mUIController.onDanmuStatusChanged(isDanmuPlaying);
        }
        stopPolling();
    }

    public void setVolumeProgressAndThumb(int streamVolume) {
        if (mUIController != null) {
            mUIController.setVolumeProgressAndThumb(streamVolume);
        }

    }

    /**
     * Forgets the duration, so the next playback needs onPrepared again; unlike reset, it leaves
     * the receiver registered and the view visible.
     */
    public void onStop() {
        if (mUIController != null) {
            mUIController.onStop();
        }
        stopPolling();
        mDuration = -1;
        mDurationEnd = null;
    }

    public void setPlayButton(int playIcon) {
        if (mUIController != null) {
            mUIController.setPlayButton(playIcon);
        }
    }

    public void setLockScreenBtnState(boolean isLock) {
        if (mUIController != null) {
            mUIController.setLockScreenBtnState(isLock);
        }
    }

    public void setVisibility(int visible) {
        if (mUIController != null && mUIController instanceof View) {
            ((View) mUIController).setVisibility(visible);
        }
    }

    public void setDefxList(int currentDef, String[] defs) {
        if (mUIController != null) {
            // Forwards under the controller's setDefList name.
            mUIController.setDefList(currentDef,defs);
        }
    }

    public void setTitle(String title) {
        if (mUIController != null) {
            mUIController.setTitle(title);
        }
    }

    public void setupVolumeBar(int maxVolume, int currentVolume) {
        if (mUIController != null) {
            mUIController.setupVolumeBar(maxVolume, currentVolume);
        }
    }

    /**
     * Only the active controller is bound here; others are bound when setControllerType selects
     * them.
     */
    public void registerManager(VideoPlayManager mManager) {
        mVideoPlayManager = mManager;
        if (mUIController != null) {
            mUIController.bindLogicalController(mVideoPlayManager);
        }
    }

    /**
     * Caches the duration once it is known: 95000 ms gives 01:35, which setProgress and the seek
     * listener show as the end time.
     */
    public void onPrepared() {
        mDuration = mVideoPlayManager.getDuration();
        mDurationEnd = stringForTime(mDuration);
    }

    public void setRemoteConfig(boolean isSupport,boolean isSupportRecomend){
        if (mUIController != null){
            mUIController.setRemoteConfig(isSupport,isSupportRecomend);
        }
    }

    /**
     * The danmu flag changes only when a controller is active; otherwise both arguments are
     * ignored.
     */
    public void setHasDanmu(boolean isSuccess,boolean isPlaying) {
        if(mUIController != null){
            mUIController.setHasDanmu(isSuccess);
            isDanmuPlaying = isPlaying;
            mUIController.onDanmuStatusChanged(isDanmuPlaying);
        }
    }

    public int getPreViewState() {
        return preViewState;
    }

    public void setPreViewState(int preViewState) {
        this.preViewState = preViewState;
    }

    public void onActivityResume() {
        // Only the default controller type receives this call.
        if (mUIController != null && mUIController instanceof CVideoViewController) {
            ((CVideoViewController)mUIController).onActivityResume();
        }
    }

    /**
     * The mute state and current volume go straight to the active controller, if any.
     */
    public void setMuteState(boolean isMuted,int currentVolume) {
        if (mUIController != null) {
            mUIController.setMuteState(isMuted,currentVolume);
        }
    }
}
