package com.tencent.news.videopluginapplication.player.view.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LongSparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.tencent.news.dynamicload.bridge.DLTipsToast;
import com.tencent.news.dynamicload.bridge.videoprogress.VideoProgressManager;
import com.tencent.news.dynamicload.pluginInterface.video.IVideoUIController;
import com.tencent.news.dynamicload.pluginInterface.video.OnControllerVisibleChangedListener;
import com.tencent.news.dynamicload.pluginInterface.video.OnSubmitDanmuListener;
import com.tencent.news.dynamicload.pluginInterface.video.VideoPluginClient;
import com.tencent.news.model.pojo.BroadCast;
import com.tencent.news.model.pojo.VideoParams;
import com.tencent.news.model.pojo.VideoPublisher;
import com.tencent.news.videopluginapplication.Application;
import com.tencent.news.videopluginapplication.player.manager.VideoPlayManager;
import com.tencent.news.videopluginapplication.player.utils.SLog;
import com.tencent.news.videopluginapplication.player.view.NewPlayerVideoView;

import java.util.Formatter;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * 视频控制器逻辑控制器类
 * 
 */
public class PlayerControllerExcutor {

    /**
     * Read when the class loads, so the Application instance must already exist.
     */
    private static final float TOUCH_SLOP = ViewConfiguration.get(Application.getInstance()).getScaledTouchSlop();
    private float downX;
    private float downY;
    private float startX;
    private float startY;
    private float endX;
    private float endY;
    protected int mControllerType; //控制器类型
    private OnControllerVisibleChangedListener mOnControllerChangedListener;

    private static final int FADE_OUT = 0;
    private static final int SHOW_PROGRESS = 1;
    protected static int durationWidth = 0;
    //当前控制条是否被显示
    protected boolean mShowing = false;
    //是否正在拖动进度条
    private boolean mDragging = false;
    protected VideoPlayManager mVideoPlayManager; //播放引擎类
    private StringBuilder mTimeStrBuilder = new StringBuilder(); //用来生成时间字符串
    private Formatter mFormatter = new Formatter(mTimeStrBuilder); //用来生成时间字符串
    // 自定义的控制器 map
    private LongSparseArray<IVideoUIController> mCustomController = new LongSparseArray<IVideoUIController>();
    private long mBeginVideoPos = 0;

    public IVideoUIController mUIController = null;
    public boolean mCanHanldeEvent = true; //是否处理手势
    private boolean mIgnoreShowController = false;

    private static final int MOVE_IDLE = 0;// 未定义操作
    private static final int MOVE_AUDIO = 1;// 声音
    private static final int MOVE_SEEK = 2; // 进度

    private int mMovingState = MOVE_IDLE;
    private long mTargetPos = Long.MIN_VALUE;
    private long mDuration = -1;
    //是否正在播放弹幕
    private boolean isDanmuPlaying = false;
    private int preViewState = 3001;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            long pos;
            switch (msg.what) {
                case FADE_OUT:
                    // The controller only fades while playing. A paused controller stays on
                    // screen.
                    if (mVideoPlayManager != null && mVideoPlayManager.isPlaying()) {
                        hide();
                    }
                    break;
                case SHOW_PROGRESS:
                    pos = setProgress();
                    if (!mDragging && mPolling) {
                        msg = obtainMessage(SHOW_PROGRESS);
                        // Schedules the next tick at the next whole second of playback so the
                        // clock text changes on time. For example, pos 12,340 ms gives a delay of
                        // 660 ms. When setProgress returns 0 (seeking, dragging or no manager),
                        // the delay is a full 1000 ms. The chain only continues while polling and
                        // not dragging.
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                    }
                    break;
            }
        }
    };

    public PlayerControllerExcutor(Context context) {
        // 默认控制器
        DefaultVideoViewController defaultController = new DefaultVideoViewController(context);
        // Key 0 is the default controller and key 101 is the LiveTab controller. setControllerType
        // relies on both keys.
        mCustomController.put((long) 0, defaultController);

        //Live Tab控制器
        LiveTabVideoController tabController = new LiveTabVideoController(context);
        mCustomController.put((long) 101, tabController);
    }

    public void setOnControllerChangedListener(OnControllerVisibleChangedListener l) {
        mOnControllerChangedListener = l;
    }

    private boolean isMainPageController() {
        // Only types 4007 and 4008 touch the global full-screen flag.
        return mControllerType == 4007 || mControllerType == 4008;
    }

    public static int getDurationWidth() {
        return durationWidth;
    }

    public long setProgress() {
        long position = 0;
        if (mVideoPlayManager == null || mVideoPlayManager.isSeeking() || mDragging) {
            return 0;
        }
        position = mVideoPlayManager.getCurrentPosition();
        // Position is clamped to the duration. Progress uses a 0..1000 scale, so 30,000 of 120,000
        // ms gives 250. Until onPrepared sets a positive duration, progress stays 0.
        if (position > mDuration) {
            position = mDuration;
        }
        long pos = (mDuration <= 0) ? 0 : (1000 * position / mDuration);
        int percent = mVideoPlayManager.getBufferPercentage();

        if (mUIController != null) { //自定义视频控制器不为空时，将进度保存进去
            // The buffer percentage is multiplied by 10 to match the same 0..1000 scale as the
            // progress.
            mUIController.setSeekBarProgress(pos, percent * 10);

            if (mShowing) {
                mUIController.TimeLine(stringForTime(position), mDurationEnd);
            }
        }
        VideoProgressManager.getInstance().updateProcess(position, mDuration, percent);
        return position;
    }

    private String stringForTime(long timeMs) {
        // The shared builder is cleared before each use and the result is copied out. Call this
        // only on the handler's thread. 3,725,000 ms gives "1:02:05" and 65,000 ms gives "01:05";
        // hours are not zero-padded.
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

    public void setShowing(boolean showing) {
        mShowing = showing;
    }

    public void setControllerMode(int viewMode) {
        SLog.i("lscroll", "controller set to " + viewMode);
        if (mUIController != null) {
            mUIController.applyScreenType(viewMode, mShowing);
        }
        if (mOnControllerChangedListener != null) {
            mOnControllerChangedListener.onChanged(mShowing);
        }
    }

    /**
     * <p>Title: updateControllerType</p>
     * <p>Description: 更新控制器类型</p>
     */
    public void updateControllerType() {
        if (mUIController != null && mUIController instanceof DefaultVideoViewController) {
            DefaultVideoViewController controller = (DefaultVideoViewController) mUIController;
            controller.updateControllerType();
        }
    }

    /**
     * <p>Title: registUIController</p>
     * <p>Description: 注册UI控制器</p>
     */
    public void registUIController(int controllerType, IVideoUIController controller) {
        // Key 0 is reserved for the default controller. Key 101 is not rejected, so registering it
        // replaces the LiveTab controller.
        if (controllerType == 0) {
            throw new IllegalArgumentException(" it is not allow to use key 0 as controller key, 0 is for default controller");
        } else {
            //异常判断
            if (controller == null || !(controller instanceof View)) {
                return;
            }

            // Registering a controller also makes it the active one.
            mUIController = controller;
            mCustomController.put(controllerType, controller);
            mUIController.setPlayButton(7001);
        }
    }

    /**
     * <p>Title: hide</p>
     * <p>Description: 隐藏控制条</p>
     */
    public void hide() {
        if (mVideoPlayManager == null) {  //如果没有设置相应的播放控制器，则返回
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
     * <p>Title: updatePausePlay</p>
     * <p>Description: 更新暂停按钮状态</p>
     */
    public final void updatePausePlay() {
        if (mVideoPlayManager == null) {
            return;
        }
        if (mUIController != null) {
            if (mVideoPlayManager.isPlaying()) {
                // Keep this condition in step with doPauseResume.
                if (mVideoPlayManager.fixTextureBug() || mVideoPlayManager.inBlackList()) {
                    mUIController.setPlayButton(7003);
                } else {
                    mUIController.setPlayButton(7002);
                }
            } else {
                mUIController.setPlayButton(7001);
            }
        }
    }

    private long sDefaultTimeout = 3000;

    /**
     * <p>Title: show</p>
     * <p>Description: 展示控制条</p>
     */
    public final void show() {
        show(sDefaultTimeout);
    }

    /**
     * <p>Title: show</p>
     * <p>Description: 控制器逻辑控制</p>
     */
    protected void show(long timeout) {
        if (!mShowing) {
            mShowing = true;
        }
        setProgress();

        setControllerMode(mVideoPlayManager.getViewState());

        // The pending tick is removed first so only one polling chain runs.
        mHandler.removeMessages(SHOW_PROGRESS);
        mHandler.sendEmptyMessage(SHOW_PROGRESS);
        if (timeout != 0) {
            Message msg = mHandler.obtainMessage(FADE_OUT);
            mHandler.removeMessages(FADE_OUT);
            if (mVideoPlayManager.isPlaying()) {
                mHandler.sendMessageDelayed(msg, timeout);
            }
        }

        if (mOnControllerChangedListener != null) {
            mOnControllerChangedListener.onChanged(true);
        }
    }

    /**
     * <p>Title: setControllerType</p>
     * <p>Description: 设置控制器类型</p>
     */
    public void setControllerType(int controllerType) {
        // Types are grouped by thousands. 4xxx selects the default controller (key 0) and passes
        // it the full type. 5xxx selects the LiveTab controller (key 101). Any other type is
        // looked up by its exact registered key.
        mControllerType = controllerType;
        if (controllerType / 1000 == 4) {
            mUIController = mCustomController.get((long) 0); //默认控制器
            // 主流程使用4开头的控制器类型
            if (mUIController != null) {
                // The cast assumes key 0 still holds the DefaultVideoViewController put there by
                // the constructor. registUIController cannot replace it.
                DefaultVideoViewController controller = (DefaultVideoViewController) mUIController;
                controller.setControllerType(controllerType);
            }
        } else if (controllerType / 1000 == 5) {
            mUIController = mCustomController.get((long) 101); //LiveTab控制器
            if (mVideoPlayManager != null && mVideoPlayManager.getPlayerView() != null && mVideoPlayManager.getPlayerView() instanceof NewPlayerVideoView) {
                NewPlayerVideoView playerView = (NewPlayerVideoView) mVideoPlayManager.getPlayerView();
                mUIController.setGlobalMuteIcon(playerView.getMuteIcon());
            }
            //绑定逻辑控制类
            mUIController.bindLogicalController(mVideoPlayManager);

            if (mUIController != null) {
                LiveTabVideoController controller = (LiveTabVideoController) mUIController;
                controller.setControllerType(controllerType);
            }
        } else {
            mUIController = mCustomController.get((long) controllerType);
        }

        // Controllers are re-bound and receive all listeners every time they are selected, so a
        // switch never leaves the old listeners on the new view.
        if (mUIController != null) {
            mUIController.bindLogicalController(mVideoPlayManager);
            mUIController.setListener(mPauseListener, mFloatListener, mFullScreenListener, mLockScreenListener,
                    mSeekListener, mVolumeListener, mExitListener, defTouchListener, defDanmuListener, writeDanmuListener,
                    closeWriteDanmuListener, submitDanmuListener, defBack, defFenping);
        }
    }

    /**
     * <p>Title: submitDanmuListener</p>
     * <p>Description: 弹幕发送监听器</p>
     */
    private OnSubmitDanmuListener submitDanmuListener = new OnSubmitDanmuListener() {

        @Override
        public void onSubmitDanmu(String content, boolean showDanmu) {
            if (mVideoPlayManager != null) {
                mVideoPlayManager.addDanmuContent(VideoPluginClient.getCookieStr(), content);
                if (showDanmu) {
                }
            }
        }
    };

    protected View.OnClickListener mPauseListener = new View.OnClickListener() {
        public void onClick(View v) {
            doPauseResume();
            // This runs after the toggle, so "0" reports that playback is now running.
            VideoPluginClient.reportFloatOperate(mVideoPlayManager.getVid(), mVideoPlayManager.isPlaying() ? "0" : "1");
        }
    };

    protected View.OnClickListener mFloatListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // From 3003 the state moves to 3002, and 3003 is recorded in preViewState so it can be
            // restored later. From 3001 the state moves to 3003. Other states are left unchanged.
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
            // This toggles between 3001 and 3002. Main page controllers keep the global
            // full-screen flag in step, and may refuse to enter 3002 when switching is not
            // allowed.
            if (mVideoPlayManager.getViewState() == 3002) {
                if (isMainPageController()) {
                    VideoPluginClient.setGlobalVideoFullScreen(false);
                }
                mVideoPlayManager.setViewState(3001);
            } else if (mVideoPlayManager.getViewState() == 3001) {
                if (isMainPageController()) {
                    boolean canSwitch = VideoPluginClient.getGlobalVideoCanSwitchMode();
                    if (!canSwitch) {
                        return;
                    }
                    VideoPluginClient.setGlobalVideoFullScreen(true);
                }
                mVideoPlayManager.setViewState(3002);
            }
        }
    };

    protected View.OnClickListener mExitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Context context = mVideoPlayManager.mContext;
            // The exit button only finishes the host when the manager's context is an Activity.
            // Otherwise it does nothing.
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                activity.finish();
            }
        }
    };

    protected View.OnClickListener mLockScreenListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean isLock = mVideoPlayManager.getLockScreen();
            mVideoPlayManager.setLockScreen(!isLock);
            if (null != mUIController)
                mUIController.setLockScreenBtnState(!isLock);
        }
    };

    /**
     * <p>Title: doStopStart</p>
     * <p>Description: 关闭或者重新开始</p>
     */
    protected void doStopStart() {
        if (mVideoPlayManager.isPlaying()) {
            mVideoPlayManager.stop();
        } else {
            mVideoPlayManager.start();
        }
    }

    private boolean mPolling = false;

    /**
     * <p>Title: doPauseResume</p>
     * <p>Description: 暂停或者播放</p>
     */
    protected void doPauseResume() {
        if (mUIController == null || mVideoPlayManager == null) {
            return;
        }
        if (mVideoPlayManager.isPlaying()) {
            // When fixTextureBug or inBlackList is true, the player is stopped instead of paused
            // and shows button state 7003. updatePausePlay uses the same condition, so both places
            // must change together.
            if (mVideoPlayManager.fixTextureBug() || mVideoPlayManager.inBlackList()) {
                mVideoPlayManager.stop();
                mUIController.setPlayButton(7003);
            } else {
                mVideoPlayManager.pause();
                mUIController.setPlayButton(7001);
            }
        } else {
            // 已经暂停
            mVideoPlayManager.start();
            mUIController.setPlayButton(7002);
        }
    }

    /**
     * <p>Title: shouldHandleTouchEvent</p>
     * <p>Description: 是否需要处理touch事件</p>
     */
    public boolean shouldHandleTouchEvent() {
        return mDragging || mShowing || mVideoPlayManager.getViewState() == 3002 || mVideoPlayManager.isPlayingAD();
    }

    protected SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        private int mProgress = -1;

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            show(3600000);
            mDragging = true;
            mHandler.removeMessages(SHOW_PROGRESS);
            // A touch released without a move seeks to where the thumb stands.
            mProgress = bar.getProgress();
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            if (!fromuser || mVideoPlayManager == null)
                return;
            mProgress = progress;
            if (mUIController != null && mShowing) {
                long duration = mVideoPlayManager.getDuration();
                // Seek bar progress is per mille of the duration. With 200,000 ms and progress
                // 250, the preview shows 50,000 ms as "00:50".
                long newposition = (duration * mProgress) / 1000;
                mUIController.TimeLine(stringForTime(newposition), mDurationEnd);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            // mDragging must be cleared before setProgress, otherwise setProgress returns 0
            // without updating anything.
            mDragging = false;
            long duration = mVideoPlayManager.getDuration();
            long newposition = (duration * mProgress) / 1000;
            mVideoPlayManager.seekTo((int) newposition);
            if (mUIController != null) {
                mUIController.TimeLine(stringForTime((int) newposition), mDurationEnd);
            }
            setProgress();
            updatePausePlay();
            // Restarts the progress chain and the normal auto-hide after the seek.
            show(sDefaultTimeout);

            mHandler.sendEmptyMessage(SHOW_PROGRESS);
        }
    };

    private String mDurationEnd; //结束时间

    protected SeekBar.OnSeekBarChangeListener mVolumeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (mVideoPlayManager == null)
                return;
            mVideoPlayManager.adjustSystemVolumn(progress);
            SLog.v("Controller", "run here");
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // While the volume bar is being dragged, the pending fade is cancelled. After release,
            // the fade is rescheduled whether or not the video is playing.
            mHandler.removeMessages(FADE_OUT);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            Message msg = mHandler.obtainMessage(FADE_OUT);
            mHandler.removeMessages(FADE_OUT);
            mHandler.sendMessageDelayed(msg, sDefaultTimeout);
        }
    };

    /**
     * <p>Title: getPid</p>
     * <p>Description: 获取pid</p>
     */
    private String getPid() {
        String pid = "";
        if (mVideoPlayManager != null) {
            VideoParams videoParams = mVideoPlayManager.getVideoParams();
            pid = videoParams == null ? "" : videoParams.getPid();
        }
        return pid;
    }

    /**
     * <p>Title: bringToFront</p>
     * <p>Description: 控制器置于最上层</p>
     */
    public void bringToFront() {
        if (mUIController != null) {
            ((View) mUIController).bringToFront();
        }
    }

    /**
     * <p>Title: reset</p>
     * <p>Description: 控制器重置</p>
     */
    public void reset() {
        if (mUIController != null) {
            ((View) mUIController).setVisibility(View.GONE);
            mUIController.onStop();
            // 重置弹幕
            isDanmuPlaying = false;
            mUIController.onDanmuStatusChanged(isDanmuPlaying);
        }
        stopPolling();
    }

    /**
     * <p>Title: setVolumeProgressAndThumb</p>
     * <p>Description: 设置音量进度条</p>
     */
    public void setVolumeProgressAndThumb(int volume) {
        if (mUIController != null) {
            mUIController.setVolumeProgressAndThumb(volume);
        }
    }

    public void onStop() {
        if (mUIController != null) {
            mUIController.onStop();
        }
        stopPolling();
        // After stop, the duration is unknown until the next onPrepared. Until then progress reads
        // 0 and the end time is null.
        mDuration = -1;
        mDurationEnd = null;
    }

    /**
     * <p>Title: setPlayButton</p>
     * <p>Description: 设置播放按钮状态</p>
     */
    public void setPlayButton(int type) {
        if (mUIController != null) {
            mUIController.setPlayButton(type);
        }
    }

    /**
     * <p>Title: setLockScreenBtnState</p>
     * <p>Description: 设置屏幕锁定状态</p>
     */
    public void setLockScreenBtnState(boolean isLock) {
        if (mUIController != null) {
            mUIController.setLockScreenBtnState(isLock);
        }
    }

    /**
     * <p>Title: setVideoList</p>
     * <p>Description: 设置视频列表</p>
     */
    public void setVideoList(List<BroadCast> broadList) {
        if (mUIController != null) {
            mUIController.setVideoList(broadList);
        }
    }

    /**
     * <p>Title: setCurrnetVid</p>
     * <p>Description: 设置当前视频的vid</p>
     */
    public void setCurrnetVid(String vid, boolean needClearList) {
        if (mUIController != null) {
            mUIController.setCurrnetVid(vid, needClearList);
        }
    }

    public void setVisibility(int vis) {
        if (mUIController != null && mUIController instanceof View) {
            ((View) mUIController).setVisibility(vis);
        }
    }

    /**
     * <p>Title: setDefxList</p>
     * <p>Description: 设置清晰度列表</p>
     */
    public void setDefxList(int defIndex, String[] defxList) {
        if (mUIController != null) {
            mUIController.setDefList(defIndex, defxList);
        }
    }

    /**
     * <p>Title: setTitle</p>
     * <p>Description: 设置title</p>
     */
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

    public void registerManager(VideoPlayManager playManager) {
        mVideoPlayManager = playManager;
        if (mUIController != null) {
            mUIController.bindLogicalController(mVideoPlayManager);
        }
    }

    /**
     * <p>Title: onPrepared</p>
     * <p>Description: 视频prepared</p>
     */
    public void onPrepared() {
        // Must run before progress or time text is shown, because the duration and end time string
        // are cached here.
        mDuration = mVideoPlayManager.getDuration();
        mDurationEnd = stringForTime(mDuration);
    }

    /**
     * <p>Title: startPolling</p>
     * <p>Description: 开始轮询更新进度</p>
     */
    public void startPolling(boolean hideControllerImmediate) {
        mPolling = true;
        mHandler.removeMessages(SHOW_PROGRESS);
        mHandler.sendEmptyMessage(SHOW_PROGRESS);

        if (mShowing) {
            if (mOnControllerChangedListener != null) {
                mOnControllerChangedListener.onChanged(true);
            }
            // Even an immediate FADE_OUT hides the controller only while playing.
            if (hideControllerImmediate) {
                mHandler.sendEmptyMessage(FADE_OUT);
            } else {
                mHandler.removeMessages(FADE_OUT);
                mHandler.sendEmptyMessageDelayed(FADE_OUT, sDefaultTimeout);
            }
        }
    }

    /**
     * <p>Title: stopPolling</p>
     * <p>Description: 停止轮询更新进度</p>
     */
    public void stopPolling() {
        mPolling = false;
        mHandler.removeMessages(SHOW_PROGRESS);
    }

    /**
     * <p>Title: stopHandler</p>
     * <p>Description: 停止handler</p>
     */
    public void stopHandler() {
        // This drops every pending message, including the fade, and the polling flag is not
        // cleared.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * <p>Title: setRemoteConfig</p>
     * <p>Description: 设置远程配置</p>
     */
    public void setRemoteConfig(boolean mShowDanmaku, boolean mShowRecommend) {
        if (mUIController != null) {
            mUIController.setRemoteConfig(mShowDanmaku, mShowRecommend);
        }
    }

    /**
     * <p>Title: setHasDanmu</p>
     * <p>Description: 设置是否有弹幕</p>
     */
    public void setHasDanmu(boolean hasDanmu, boolean isPlaying) {
        if (mUIController != null) {
            mUIController.setHasDanmu(hasDanmu);
            this.isDanmuPlaying = isPlaying;
            mUIController.onDanmuStatusChanged(isDanmuPlaying);
        }
    }

    /**
     * <p>Title: getPreViewState</p>
     * <p>Description: 获取前一个ViewState</p>
     */
    public int getPreViewState() {
        return preViewState;
    }

    public void setPreViewState(int preViewState) {
        this.preViewState = preViewState;
    }

    /**
     * 活动者被唤醒的时候调用此函数．
     */
    public void onActivityResume() {
        if (mUIController != null && mUIController instanceof DefaultVideoViewController) {
            ((DefaultVideoViewController) mUIController).onActivityResume();
        }
    }

    /**
     * <p>Title: setMuteState</p>
     * <p>Description: 设置播放静音状态</p>
     */
    public void setMuteState(boolean mute, int action, int recoverVolume) {
        if (mUIController != null) {
            mUIController.setMuteState(mute, action, recoverVolume);
        }
    }

    /**
     * <p>Title: setupPublisher</p>
     * <p>Description: 设置发布者信息</p>
     */
    public void setupPublisher(VideoPublisher publisher, String pv) {
        if (mUIController != null) {
            mUIController.setupPublisher(publisher, pv);
        }
    }

    /**
     * <p>Title: setOnCpClickListener</p>
     * <p>Description: cp 点击监听器</p>
     */
    public void setOnCpClickListener(View.OnClickListener onClickListener) {
        if (mUIController instanceof LiveTabVideoController) {
            ((LiveTabVideoController) mUIController).setOnCpClickListener(onClickListener);
        }
    }

    /**
     * <p>Title: setOnShareClick</p>
     * <p>Description: 设置分享点击监听器</p>
     */
    public void setOnShareClick(final View.OnClickListener onShareClick) {
        if (mUIController != null) {
            mUIController.setOnShareClick(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A null view is taken as a request to hide the controller instead of being
                    // forwarded.
                    if (v == null) {
                        hide();
                    } else {
                        onShareClick.onClick(v);
                    }
                }
            });
        }
    }

    /**
     * <p>Title: setPvCount</p>
     * <p>Description: 设置观看人数</p>
     */
    public void setPvCount(String text) {
        if (mUIController instanceof LiveTabVideoController) {
            ((LiveTabVideoController) mUIController).setPvCount(text);
        }
    }

    /**
     * <p>Title: setMatchInfo</p>
     * <p>Description: 设置局间比分</p>
     */
    public void setMatchInfo(String text) {
        if (mUIController instanceof LiveTabVideoController) {
            ((LiveTabVideoController) mUIController).setMatchInfo(text);
        }
    }

    private int prePlayStatus;

    private View.OnClickListener writeDanmuListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mVideoPlayManager != null) {
                mVideoPlayManager.onWrittingDanmu();
                // The status is saved so closeWriteDanmuListener can compare against it.
                prePlayStatus = mVideoPlayManager.getMediaPlayerStatus();
                if (prePlayStatus == VideoPlayManager.PLAYER_STATE_PLAYING || prePlayStatus == VideoPlayManager.PLAYER_STATE_PAUSED) {
                }
            }
            // Posts on the calling thread's looper 100 ms later, and only then opens the input
            // state.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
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

            if (mVideoPlayManager != null) {
                if (prePlayStatus == VideoPlayManager.PLAYER_STATE_PLAYING || prePlayStatus == VideoPlayManager.PLAYER_STATE_PAUSED) {
                }
            }
        }
    };

    /**
     * <p>Title: defTouchListener</p>
     * <p>Description: 默认触摸监听器</p>
     */
    private View.OnTouchListener defTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // The gesture origin is recorded before the mCanHanldeEvent check so it is valid even
            // for gestures that are later refused.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downX = event.getX();
                downY = event.getY();
                startX = event.getX();
                startY = event.getY();
                endX = event.getX();
                endY = event.getY();
                mBeginVideoPos = mVideoPlayManager.getCurrentPosition();
                mIgnoreShowController = false;
            }

            if (!mCanHanldeEvent && mVideoPlayManager.getViewState() != 3002) {
                return false;
            }

            if (mVideoPlayManager != null) {
                boolean intercepted = mVideoPlayManager.onTouchEvent(event, false, 0, 0);
                SLog.v("touchdemo", "plugin video intercepted:" + intercepted);
                // Once the manager consumes the event, no local gesture handling happens for it.
                if (intercepted)
                    return intercepted;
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
                case MotionEvent.ACTION_UP:
                    mMovingState = MOVE_IDLE;
                    // mDragging is set here only by a horizontal seek gesture. Clearing it before
                    // the restart lets the progress chain run again.
                    if (mDragging) {
                        mDragging = false;
                        mVideoPlayManager.seekTo((int) mTargetPos);
                        mHandler.removeMessages(SHOW_PROGRESS);
                        mHandler.sendEmptyMessage(SHOW_PROGRESS);
                    }

                    // It counts as a tap only if both axes stayed within the slop of the down
                    // point and no volume step occurred. A tap toggles the controller.
                    if (Math.abs(endY - downY) <= TOUCH_SLOP && Math.abs(endX - downX) <= TOUCH_SLOP && !mIgnoreShowController) {
                        // 滑动的距离小于touchslop，当成一次普通的click
                        if (!mShowing) {
                            show();
                        } else {
                            hide();
                        }
                    }
                    break;

                case MotionEvent.ACTION_CANCEL:
                    // A gesture taken over by a parent seeks nowhere, and the next one starts idle.
                    mMovingState = MOVE_IDLE;
                    if (mDragging) {
                        mDragging = false;
                        mHandler.sendEmptyMessage(SHOW_PROGRESS);
                    }
                    break;

                case MotionEvent.ACTION_MOVE:

                    float preY = endY;

                    endX = event.getX();
                    endY = event.getY();

                    // The manager must be registered before touches arrive, because ACTION_DOWN
                    // reads its position before any null check.
                    if (mVideoPlayManager.getViewState() == 3002 || (mVideoPlayManager.getViewState() == 3001 && mUIController.getInnerGestureEnable()) || mUIController.alwaysAllowGestures()) {

                        // dx is measured from the gesture origin, so it is cumulative. dy is
                        // measured from the previous accepted sample, so it is incremental.
                        float dx = Math.abs(endX - startX);
                        float dy = Math.abs(endY - preY);

                        // The direction is chosen once per gesture. On a live stream a mostly
                        // horizontal move matches neither branch, so the state stays idle and no
                        // seek can start.
                        if (mMovingState == MOVE_IDLE) {
                            if (dx > TOUCH_SLOP || dy > TOUCH_SLOP) {

                                if (dx > dy && !mVideoPlayManager.isLive()) {
                                    mMovingState = MOVE_SEEK;
                                } else if (dy >= dx) {
                                    mMovingState = MOVE_AUDIO;
                                }
                            } else {
                                // While under the slop, endY is pulled back to startY so the next
                                // dy is still measured from the origin and small moves add up.
                                endY = startY;
                                break;
                            }
                        }

                        if (mMovingState == MOVE_AUDIO) {

                            // One volume step needs a vertical move of more than 2% of the screen
                            // height since the last step. On a 1920 px tall screen that is more
                            // than 38.4 px. Smaller moves are rolled back into preY so they
                            // accumulate.
                            double percent = Math.abs(endY - preY) / VideoPluginClient.getScreenHeight();

                            if (percent > 0.02) {
                                // Moving up (smaller y) raises the volume. Any volume step marks
                                // the gesture so ACTION_UP will not treat it as a tap.
                                if (endY < preY) {
                                    mVideoPlayManager.adjustVolumeByKeyEvent(true);
                                    mIgnoreShowController = true;

                                } else if (endY > preY) {
                                    mVideoPlayManager.adjustVolumeByKeyEvent(false);
                                    mIgnoreShowController = true;
                                } else if (endY == preY) {
                                    mIgnoreShowController = true;
                                }
                                return true;
                            } else {
                                endY = preY;
                                break;
                            }
                        }

                        if (mMovingState == MOVE_SEEK && Math.abs(endX - startX) > 0) {
                            mHandler.removeMessages(SHOW_PROGRESS);
                            mDragging = true;

                            // The target is computed from the position at ACTION_DOWN, not the
                            // live position, so repeated move events do not compound.
                            long curPos = mBeginVideoPos;
                            long targetPos = curPos;

                            // 横向滑动距离按屏宽比例换算成时长的30%
                            float change = dx / VideoPluginClient.getScreenWidth() * mDuration * 0.3f;
                            if (startX > endX) {
                                change = -change;
                            }
                            targetPos = (long) (curPos + change);
                            // The target is clamped to [0, mDuration]. Nothing seeks yet; the seek
                            // happens on ACTION_UP using mTargetPos.
                            if (targetPos < 0) {
                                targetPos = 0;
                            } else if (targetPos > mDuration) {
                                targetPos = mDuration;
                            }
                            mTargetPos = targetPos;
                            String newTime = stringForTime(targetPos);

                            long progress = 0;
                            if (mDuration > 0) {
                                progress = (1000 * targetPos / mDuration);
                            }

                            int percent = mVideoPlayManager.getBufferPercentage();
                            if (mUIController != null) { //自定义视频控制器不为空时，将进度保存进去
                                mUIController.setSeekBarProgress(progress, percent * 10);
                                if (mShowing) {
                                    mUIController.TimeLine(newTime, mDurationEnd);
                                }
                            }
                            VideoProgressManager.getInstance().updateProcess(targetPos, mDuration, percent);
                            DLTipsToast.showTextTips(newTime);
                            return true;
                        }

                    }
                    // Move events that started no gesture are not consumed, so parents can still
                    // handle them.
                    return false;
            }
            return true;
        }
    };

    /**
     * <p>Title: defDanmuListener</p>
     * <p>Description: 默认弹幕监听器</p>
     */
    private View.OnClickListener defDanmuListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mVideoPlayManager != null) {
                mVideoPlayManager.updateUserInfo();
            }
            int status = mVideoPlayManager.getMediaPlayerStatus();
            // Danmu can be toggled only in player statuses 4 or 5. In any other status the button
            // is just resynced with the current flag.
            if (status == VideoPlayManager.PLAYER_STATE_PLAYING || status == VideoPlayManager.PLAYER_STATE_PAUSED) {
                // 播放状态才可以切换弹幕
                if (isDanmuPlaying) {
                    mVideoPlayManager.stopPlayDanmu();
                    isDanmuPlaying = false;
                } else {
                    mVideoPlayManager.startPlayDanmu();
                    isDanmuPlaying = true;
                }
                reportDamnuOpenClose(isDanmuPlaying);
            }

            // 更改弹幕按钮状态
            if (mUIController != null) {
                mUIController.onDanmuStatusChanged(isDanmuPlaying);
            }

        }

        /**
         * <p>Title: reportDamnuOpenClose</p>
         * <p>Description: 弹幕操作上报</p>
         */
        private void reportDamnuOpenClose(boolean isOpen) {
            HashMap<String, String> properties = new HashMap<String, String>();
            properties.put("danmu_botton_click", isOpen ? "1" : "2");
            mVideoPlayManager.sendEventToBoss("danmu_botton_click", properties);
        }
    };

    private View.OnClickListener defFenping = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        }
    };

    private View.OnClickListener addDanmuListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        }
    };

    // 返回监听器
    private View.OnClickListener defBack = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mVideoPlayManager != null) {
                // The back-key handling runs before the full-screen back click.
                mVideoPlayManager.onBackKeyUp();
            }

            if (mVideoPlayManager != null) {
                mVideoPlayManager.onFullScreenBackClick(view);
            }
        }
    };

    public ViewGroup getDanmuContainer() {
        return mUIController != null ? mUIController.getDanmuContainer() : null;
    }
}
