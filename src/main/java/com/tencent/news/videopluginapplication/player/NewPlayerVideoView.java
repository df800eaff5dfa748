/*
 * Hosts a video player surface inside a FrameLayout, with a cover view, a player controller view
 * and a mute icon stacked above it, and shows or hides them as playback moves through loading,
 * prepared, started, reset and complete. It tracks one of three view states (small, full screen,
 * floating) and moves between them by requesting activity orientations. When a request changes
 * orientation, setViewState returns early and onConfigurationChanged finishes the switch, using
 * the controller's remembered previous state. A nested orientation listener turns device tilt into
 * orientation requests while playback runs and rotation is unlocked. Most calls are forwarded to
 * PlayerControllerExcutor and VideoPlayManager, so registerManager must run before any method that
 * uses mManager.
 */
package com.tencent.news.videopluginapplication.player;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.news.dynamicload.exportView.CoverView;
import com.tencent.news.dynamicload.pluginInterface.video.IVideoUIController;
import com.tencent.news.dynamicload.pluginInterface.video.OnControllerVisibleChangedListener;
import com.tencent.news.dynamicload.pluginInterface.video.OnPlayListener;
import com.tencent.news.dynamicload.pluginInterface.video.VideoPluginClient;
import com.tencent.news.videopluginapplication.Application;
import com.tencent.news.videopluginapplication.R;
import com.tencent.news.videopluginapplication.player.utils.Log;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;
import com.tencent.qqlive.mediaplayer.view.TVK_PlayerVideoView;
import com.tencent.qqlive.mediaplayer.view.TVK_PlayerVideoView_Scroll;

public class NewPlayerVideoView extends FrameLayout {

    private String TAG = getClass().getSimpleName();
    /**
     * View state codes passed to the cover and the controller; setViewState and
     * onConfigurationChanged switch between them.
     */
    private static final int VIEW_STATE_SMALL_SCREEN = 3001;
    private static final int VIEW_STATE_FULL_SCREEN = 3002;
    private static final int VIEW_STATE_FLOAT_SCREEN = 3003;
    private static final int VIEW_SUB_STATE_DEFASDEF_1 = 3021;


    protected Context mContext;
    private TVK_PlayerVideoView mNormalPleyerView;
    private TVK_PlayerVideoView_Scroll mScrollPlayerView;
    private PlayerControllerExcutor mInnerController;//播放器的内部controller
    /**
     * Read by onInit to choose which player view to create, and by getCurrentVideoView to choose
     * which field to return.
     */
    private boolean mScrollable = false;
    private OnPlayListener mListener;//VideoPlayManager回调
    private VideoPlayManager mManager;
    private CoverView mCover;//cover view
    private boolean mIsPaused = false;
    /**
     * Starts small and is assigned only in setViewState and onConfigurationChanged.
     */
    private int mViewState = VIEW_STATE_SMALL_SCREEN;
    private int mViewSubState = VIEW_SUB_STATE_DEFASDEF_1;
    private OrientationEventListenerEx mOrientationListener;
    /**
     * True when rotation is unlocked; setLockScreen stores the inverse of its argument, and
     * onInit, setViewState and the orientation listener check it before rotating.
     */
    private boolean mEnableChangeOrientation = false; //在小屏和全屏之间来回切换
    /**
     * Sent to the manager through setXYaxis only in small screen; full screen sends 0 instead, as
     * onStart, setViewState and getXYaxis show.
     */
    private int mXYaxis = 0;
    /**
     * When false, onBackKeyUp leaves full screen alone and reports the key as not consumed.
     */
    private boolean mChangeState = true;
    private boolean allowDanmu = true;
    private boolean allowRecommend = true;

    /**
     * Set by hideUIElements so that recoverUIElement restores only what was showing before.
     */
    private boolean mNeedRecoverController = false;
    private boolean mNeedRecoverCover = false;

    private ImageView mGlobalMuteIndicatorIcon;

    public NewPlayerVideoView(Context context, AttributeSet attrs,
                              int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public NewPlayerVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NewPlayerVideoView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // Measures children even when they are GONE, so a hidden cover still counts toward this
        // layout's size.
        setMeasureAllChildren(true);
        initView();
        // The orientation listener and controller below are built from this context, and
        // setViewState and the listener later cast it to Activity.
        this.mContext = context;
        mOrientationListener = new OrientationEventListenerEx(mContext);
        mInnerController = new PlayerControllerExcutor(context);
        setBackgroundColor(mContext.getResources().getColor(R.color.black));
    }

    private void initView(){
    }

    private void initGlobalMuteIndicatorIcon(){
        // Created lazily by attachController; mContext is already set because this runs only after
        // init.
        mGlobalMuteIndicatorIcon = new ImageView(mContext);
        mGlobalMuteIndicatorIcon.setImageResource(R.drawable.icon_video_mute_mute);
        mGlobalMuteIndicatorIcon.setScaleType(ImageView.ScaleType.CENTER);

        // Anchored bottom-left, with its height taken from the video controller height resource
        // and its left margin from its own dimension.
        LayoutParams lp = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT,
                Gravity.LEFT | Gravity.BOTTOM
        );
        lp.width = mContext.getResources()
                .getDimensionPixelOffset(R.dimen.controller_mute_icon_width);
        lp.height = mContext.getResources()
                .getDimensionPixelOffset(R.dimen.video_controller_height);
        int leftPadding = mContext.getResources()
                .getDimensionPixelOffset(R.dimen.controller_mute_icon_left_margin);
        lp.setMargins(
                leftPadding, 0, 0, 0);
        addView(mGlobalMuteIndicatorIcon, lp);
    }

    /**
     * 设置是否支持小屏左右滚动
     *
     * @param scrollable
     */
    public void setScrollable(boolean scrollable) {
        this.mScrollable = scrollable;
    }

    public IVideoViewBase getCurrentVideoView() {
        // Returns the field that matches the current flag, which stays null until onInit has
        // created that kind of view; callers here null-check the result.
        return mScrollable ? mScrollPlayerView : mNormalPleyerView;
    }


    public void registerManager(VideoPlayManager manager) {
        this.mManager = manager;
        // The inner controller gets the same manager; switchController, onStart, setViewState and
        // onBackKeyUp all dereference mManager.
        mInnerController.registerManager(mManager);
    }

    public void setCover(CoverView cover) {
        this.mCover = cover;
    }

    private void attachController() {
        if (mInnerController != null) {
            if (mInnerController.mUIController != null) {
                View controllerView = (View) mInnerController.mUIController;
                // Adding a view that already has a parent throws IllegalStateException, so the
                // controller view is attached only once and starts invisible.
                if (controllerView.getParent() == null) {
                    LayoutParams lpController = new LayoutParams(
                            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    addView(controllerView, lpController);
                    controllerView.setVisibility(INVISIBLE);
                }

                // The mute icon is created once and handed to the current UI controller on every
                // attach, so a newly switched controller also gets it.
                if(mGlobalMuteIndicatorIcon==null) {
                    initGlobalMuteIndicatorIcon();
                }
                mInnerController.mUIController.setGlobalMuteIcon(mGlobalMuteIndicatorIcon);
            }
        }
    }

    /**
     * @param type
     */
    public void switchController(int type) {
        // Switching is ignored while the manager reports playback state; without a registered
        // manager this line throws NullPointerException.
        if (null != mInnerController && !mManager.IsInPlayBackState()) {
            mInnerController.setControllerType(type);
            attachController();
        } else {
            Log.e("PlayerVideoView",
                    "switch controller 在错误的状态进行调用，忽略掉");
        }
    }

    /**
     * 设置成loading状态，即初始化所有控件的状态
     */
    public void setLoading() {
        // Loading raises the cover and shows its image, progress bar and duration, with the play
        // button hidden.
        if (mCover != null) {
            mCover.bringToFront();
            mCover.setVisibility(VISIBLE);
            mCover.setPlayButtonState(false, mViewState);
            mCover.setCoverImageState(true);
            mCover.setProgressBarState(true);
            mCover.setDurationState(true);
            mCover.setCoverState(mViewState);
        }
    }

    public void hideLoading() {
        if (mCover != null) {
            // Reverse of setLoading: the cover is hidden and its image, progress bar and duration
            // are switched off.
            mCover.setVisibility(GONE);
            mCover.setProgressBarState(false);
            mCover.setCoverImageState(false);
            mCover.setDurationState(false);
            mCover.setPlayButtonState(false, mViewState);
            mCover.setCoverState(mViewState);
        }
    }

    public void restartLoading() {
        if (mCover != null) {
            // Same as setLoading, but the cover image stays hidden, so only the progress bar and
            // duration show.
            setLoading();
            mCover.setCoverImageState(false);
        }
    }

    public void onReset() {
        if (mCover != null) {
            // Shows the cover's play button and resets the controller, so the view is ready to
            // play again.
            mCover.setVisibility(VISIBLE);
            mCover.setPlayButtonState(true, mViewState);

            // cover和progressBar 提到自身最上层，因为progressbar使用动画，所以多提一次
            // 避免遮挡
            mCover.setCoverState(mViewState);
            mCover.bringToFront();
            mCover.onReset();
        }
        if (mInnerController != null) {
            mInnerController.reset();
        }
    }

    public void onVideoComplete(){
        if(mInnerController!=null){
            // Unlike onReset, completion resets only the controller and leaves the cover as it is.
            mInnerController.reset();
        }
    }

    public void setCoverState(int viewState){
        if(mCover!=null){
            mCover.setCoverState(viewState);
        }
    }

    public void setCoverImage(Bitmap bmp) {
        if (mCover != null) {
            mCover.setCoverImage(bmp);
        }
    }

    public void showCover() {
        if (mCover != null) {
            mCover.setVisibility(VISIBLE);
            mCover.setCoverImageState(true);
            mCover.setCoverState(mViewState);//更新为当前的视图状态
            mCover.bringToFront();
        }
    }

    public void showProgress() {
        if (mCover != null) {
            mCover.setVisibility(VISIBLE);
            mCover.setProgressBarState(true);
            //使用动画的时候，永远放到最上层
            mCover.bringToFront();
        }
        if(mInnerController!=null){
            // The controller is raised after the cover, so it ends up above the animated progress
            // bar.
            mInnerController.bringToFront();
        }
    }

    public void hideCover() {
        if (mCover != null) {
            mCover.setCoverImageState(false);
        }
    }

    public void applyTheme(){
    }

    public void setCanHandleTouchEvent(boolean canHandle){
        // Writes the flag straight into the controller; mInnerController is set in init and never
        // cleared.
        mInnerController.mCanHanldeEvent = canHandle;
    }

    public boolean shouldHandleTouch(){
        return mInnerController.shouldHandleTouchEvent();
    }

    public void toggleController() {
        if (null != mInnerController) {
            if (mInnerController.isShowing()) {
                mInnerController.hide();
            } else {
                mInnerController.show();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Portrait arrives when leaving full screen, and the controller's remembered state decides
        // whether to land in small or floating screen. For floating, the remembered state is reset
        // to small. mViewState is set before setViewState runs, so that method's orientation
        // checks pass straight through. A remembered full state is only logged.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if(mInnerController.getPreViewState() == VIEW_STATE_SMALL_SCREEN) {
                mViewState = VIEW_STATE_SMALL_SCREEN;
                setViewState(VIEW_STATE_SMALL_SCREEN);
            } else if(mInnerController.getPreViewState() == VIEW_STATE_FLOAT_SCREEN) {
                mInnerController.setPreViewState(VIEW_STATE_SMALL_SCREEN);
                mViewState = VIEW_STATE_FLOAT_SCREEN;
                setViewState(VIEW_STATE_FLOAT_SCREEN);
            } else {
                VideoPluginClient.uploadLogE("screen", "bad viewState preState is full");
            }
        } else {
            // Landscape means full screen: the state it came from is remembered so that back or
            // portrait can return there. A second landscape change while already full keeps the
            // earlier memory and only logs.
            if(mViewState != VIEW_STATE_FULL_SCREEN) {
                mInnerController.setPreViewState(mViewState);
            } else {
                VideoPluginClient.uploadLogE("screen", "oritentation full called twice");
            }
            mViewState = VIEW_STATE_FULL_SCREEN;
            setViewState(VIEW_STATE_FULL_SCREEN);
        }
        super.onConfigurationChanged(newConfig);
    }

    public void setOnControllerVisibleListener(OnControllerVisibleChangedListener onControllerVisibleChanged) {
        if(null != mInnerController) {
            mInnerController.setOnControllerChangedListener(onControllerVisibleChanged);
        }
    }

    public void hideUIElements() {
        if (mInnerController.mUIController != null) {
            View controllerView = (View) mInnerController.mUIController;
            // Records whether the controller was visible before hiding it.
            mNeedRecoverController = controllerView.getVisibility() == View.VISIBLE;
            controllerView.setVisibility(View.INVISIBLE);
        }
        if (mCover != null) {
            // Also records the play button state; both flags keep their values until the next
            // hideUIElements.
            mNeedRecoverCover = mCover.getPlayButtonState();
            mCover.setPlayButtonState(false, mViewState);
        }
    }

    public void recoverUIElement() {
        if (mInnerController.mUIController != null) {
            if(mNeedRecoverController) {
                View controllerView = (View) mInnerController.mUIController;
                controllerView.setVisibility(View.VISIBLE);
            }
        }
        if (mCover != null && mNeedRecoverCover) {
            mCover.setPlayButtonState(true, mViewState);
        }
    }

    public void hideProgress() {
        if (mCover != null) {
            mCover.setProgressBarState(false);
        }
    }

    public void onActivityPaused() {
        if (getCurrentVideoView() != null) {
            getCurrentVideoView().onPaused();
        }
    }

    public void onActivityResume() {
        if (getCurrentVideoView() != null) {
            // mIsPaused is cleared only when a video view exists.
            mIsPaused = false;
            getCurrentVideoView().onResume();
            if (mInnerController != null) {
                mInnerController.onActivityResume();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // In floating state the event is always reported as handled, so the rest of the gesture
        // keeps coming to this view even where no child took it.
        boolean canHandle = super.dispatchTouchEvent(event);
        return canHandle || mViewState == VIEW_STATE_FLOAT_SCREEN;
    }

    public void onStop() {
        if (mInnerController != null) {
            mInnerController.onStop();
        }
        if (mOrientationListener != null) {
            // Stops tilt handling; onInit turns it back on if rotation is unlocked and the view is
            // not floating.
            mOrientationListener.disable();
        }
    }

    public void onInit(boolean isSwitchDef) {
        // A definition switch keeps the existing player view. Any other init removes both previous
        // player views and creates a fresh one of the kind chosen by setScrollable.
        if (!isSwitchDef) {
            if(mScrollPlayerView!=null||mNormalPleyerView!=null) {
                removeView(mScrollPlayerView);
                removeView(mNormalPleyerView);
            }
            LayoutParams lpVideoView = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            lpVideoView.setMargins(0, 0, 0, 0);
            if (mScrollable) {
                mScrollPlayerView = new TVK_PlayerVideoView_Scroll(mContext);
                mScrollPlayerView.setBackgroundColor(mContext.getResources().getColor(R.color.black));
                addView(mScrollPlayerView, lpVideoView);
            } else {
                mNormalPleyerView = new TVK_PlayerVideoView(mContext);
                mNormalPleyerView.setBackgroundColor(mContext.getResources().getColor(R.color.black));
                addView(mNormalPleyerView, lpVideoView);
            }
            // The new video view was added last, so the cover is raised back above it.
            if (mCover != null) {
                mCover.bringToFront();
            }
        }


        // Rotation tracking resumes only when unlocked and not floating; after onRelease the
        // listener is null and stays off.
        if (mEnableChangeOrientation && mViewState!=VIEW_STATE_FLOAT_SCREEN ) {
            if(mOrientationListener!=null) {
                mOrientationListener.enable();
            }
        }
    }

    /**
     * 视频第一次播放等
     */
    public void onStart() {
        // Small screen passes the stored value and other states pass 0, matching getXYaxis.
        if (mViewState == VIEW_STATE_SMALL_SCREEN) {
            mManager.setXYaxis(mXYaxis);
        } else {
            mManager.setXYaxis(0);
        }

        hideLoading();

        if (mInnerController != null) {
            // The manager's two checks pick which play button code the controller gets.
            if(mManager.fixTextureBug() || mManager.inBlackList()){
                mInnerController.setPlayButton(7003);
            } else {
                mInnerController.setPlayButton(7002);
            }
            mInnerController.startPolling();
            mInnerController.bringToFront();
        }

        // Runs last so that the mute icon ends up above the controller raised just before.
        setupMuteStateAndIcon();
    }

    private void setupMuteStateAndIcon(){
        if(mContext!=null) {
            AudioManager mAudioManager = (AudioManager) mContext.getApplicationContext()
                    .getSystemService(Context.AUDIO_SERVICE);
            // A music stream volume of 0 or below counts as muted; -1 is passed as the volume
            // argument.
            int curVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            setMuteState(curVolume <= 0, -1);

            if(mGlobalMuteIndicatorIcon!=null) {
                mGlobalMuteIndicatorIcon.bringToFront();
            }
        }
    }


    /**
     * 进入全屏，需要将约宿放到小于0的地方。然后在全屏时候，再设置为0
     *
     * @param state
     */
    public void setViewState(int state) {
        // Nothing happens unless the context is an Activity, since switching depends on
        // orientation requests.
        if (mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            switch (state) {
                case VIEW_STATE_FULL_SCREEN: {
                    // Example: going from small to full while in portrait requests landscape and
                    // returns. onConfigurationChanged then remembers small, sets mViewState to
                    // full and calls back here, where this check fails and the manager gets axis 0
                    // and mini view true. If the activity already requests landscape, the switch
                    // completes here without passing through onConfigurationChanged.
                    if (mViewState == VIEW_STATE_FLOAT_SCREEN || mViewState == VIEW_STATE_SMALL_SCREEN) {
                        // 当前界面可能是竖屏
                        if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            return;//这里将逻辑交给onConfigurationChanged处理
                        }
                    }
                    mManager.setXYaxis(0);
                    mManager.setMiniView(true);
                }
                break;
                case VIEW_STATE_SMALL_SCREEN:
                    // 从全屏切入的时候需要设置，悬浮切入的时候不需设置
                    if (mViewState == VIEW_STATE_FULL_SCREEN
                            && activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        return;//这里将逻辑交给onConfigurationChanged处理
                    }
                    // Only a return from floating notifies the listener, and rotation tracking is
                    // turned back on there because the floating state turned it off.
                    if(mListener != null && mViewState == VIEW_STATE_FLOAT_SCREEN) {
                        if(mEnableChangeOrientation &&
                                mManager.IsInPlayBackState() &&
                                mOrientationListener!=null) {
                            mOrientationListener.enable();
                        }
                        mListener.onStatusChanged(state);
                    }
                    mManager.setXYaxis(mXYaxis);
                    mManager.setMiniView(true/*上一个不是悬浮窗*/);
                    break;
                case VIEW_STATE_FLOAT_SCREEN:
                    if (mViewState == VIEW_STATE_FULL_SCREEN) {
                        if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ) {
                            // onConfigurationChanged restores the remembered state, so floating
                            // is remembered in place of where full screen was entered from.
                            mInnerController.setPreViewState(VIEW_STATE_FLOAT_SCREEN);
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            return;//这里将逻辑交给onConfigurationChanged处理
                        }
                    }

                    // Floating always notifies the listener, then turns tilt tracking off; the
                    // listener would ignore tilt in this state anyway.
                    if(mListener!=null){
                        mListener.onStatusChanged(state);
                    }

                    mManager.setMiniView(false/*上一个是悬浮窗*/);
                    if(mOrientationListener!=null){
                        mOrientationListener.disable();
                    }


                    break;
                default:
                    break;
            }
            // Reached only when no orientation request was needed; the new state is then passed to
            // the controller and the cover.
            mViewState = state;
            mInnerController.setControllerMode(mViewState);
            /** 在切换界面的时候才需处理这个逻辑 */
            setCoverState(mViewState);
        }
    }

    public boolean isFullscreen() {
        return mViewState == VIEW_STATE_FULL_SCREEN;
    }

    public void setViewSubState(int state) {
        this.mViewSubState = state;
    }

    public void setLockScreen(boolean lockScreen) {
        // Locking disables tilt tracking at once. Unlocking enables it even when floating, though
        // the listener itself ignores tilt while floating.
        mEnableChangeOrientation = !lockScreen;
        if (mOrientationListener != null) {
            if (mEnableChangeOrientation) {
                mOrientationListener.enable();
            } else {
                mOrientationListener.disable();
            }
        }
        if (null != mInnerController) {
            mInnerController.setLockScreenBtnState(lockScreen);
        }
    }

    public boolean getLockScreen() {
        return !mEnableChangeOrientation;
    }

    public int getXYaxis() {
        // Full screen always reports 0; the stored value is kept for the return to small screen.
        return mViewState == VIEW_STATE_FULL_SCREEN ? 0 : mXYaxis;
    }

    public void setXYaxis(int XYaxis) {
        this.mXYaxis = XYaxis;
    }

    public void setVolumeProgressAndThumb(int Progress) {
        if (mInnerController != null) {
            mInnerController.setVolumeProgressAndThumb(Progress);
        }
    }

    /**
     * 视频缓冲完毕
     */
    public void onPrepared() {
        // The cover's overlay parts are all turned off, though the cover itself is not set GONE
        // here, and the controller is refreshed for the current state and raised.
        if (mCover != null) {
            mCover.setProgressBarState(false);
            mCover.setDurationState(false);
            mCover.setPlayButtonState(false, mViewState);
            mCover.setCoverImageState(false);
            mCover.setCoverState(mViewState);
        }

        if (mInnerController != null) {
            mInnerController.onPrepared();
            mInnerController.setControllerMode(mViewState);
            mInnerController.updateControllerType();
            mInnerController.setVisibility(View.VISIBLE);
            mInnerController.bringToFront();
        }
    }

    public void setDefinition(int current, String[] strings) {
        if(mInnerController!=null) {
            mInnerController.setDefxList(current, strings);
        }
    }

    public void setTitle(String title) {
        if (mInnerController != null) {
            mInnerController.setTitle(title);
        }
    }

    public boolean onBackKeyUp() {
        boolean consume;
        // The manager decides first. Otherwise, full screen (when setChangeState allows it)
        // returns to the remembered floating or small state and consumes the key; in all other
        // cases the key is not consumed.
        if (mManager.dealBackKeyUp()) {
            consume = true;
        } else {
            if (mViewState == VIEW_STATE_FULL_SCREEN && mChangeState) {
                if(mInnerController.getPreViewState() == VIEW_STATE_FLOAT_SCREEN) {
                    setViewState(VIEW_STATE_FLOAT_SCREEN);
                } else {
                    setViewState(VIEW_STATE_SMALL_SCREEN);
                }
                consume = true;
            } else {
                consume = false;
            }
        }
        return consume;
    }

    public int getViewState() {
        return mViewState;
    }

    public int getViewSubState() {

        return mViewSubState;
    }


    public void onPaused() {

    }

    public void onRelease() {

        // Drops the listener and disables and discards the orientation listener; after this,
        // neither onInit nor setLockScreen can turn rotation back on.
        this.mListener = null;
        if (mInnerController != null) {
            mInnerController.stopHandler();
        }

        if(mOrientationListener!=null){
            mOrientationListener.disable();
            mOrientationListener = null;
        }
    }

    public void registerFloatInnerListener(OnPlayListener listener) {

        this.mListener = listener;
    }


    public void initVolumeViews(int maxVolume, int currentVolume) {
        mInnerController.setupVolumeBar(maxVolume, currentVolume);
    }

    /**
     * Turns raw tilt angles into activity orientation requests while playback runs.
     */
    class OrientationEventListenerEx extends OrientationEventListener {

        /**
         * Last orientation this listener requested, so each band triggers only one request. It
         * starts at 1, the value of SCREEN_ORIENTATION_PORTRAIT, so holding portrait at the start
         * requests nothing.
         */
        private int mState=1;

        public OrientationEventListenerEx(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {

            // 如果用户已经设置不自动旋转视频就不再自动旋转
            try {
                // No rotation before playback is initialised, while floating, or when system
                // auto-rotate is off; if the setting is missing, the exception is swallowed and
                // rotation goes ahead.
                if( mManager.InInitedState() || mViewState == VIEW_STATE_FLOAT_SCREEN){
                    return;
                } else if (Settings.System.getInt(Application.getInstance().getContentResolver(),
                        Settings.System.ACCELEROMETER_ROTATION) == 0){
                    return;
                }

            } catch (Settings.SettingNotFoundException e) {
                // Do nothing
            }

            if (mEnableChangeOrientation) {
                if (mManager.IsInPlayBackState()) {
                    Log.i("orientation",""+orientation);
                    // Bands: 0–30 or 330 and above is portrait, 270–300 is landscape and 60–120 is
                    // reverse landscape; angles between bands change nothing. The unknown reading
                    // of -1 (device lying flat) matches no band. Example: 290 requests landscape
                    // once, a later 310 leaves it as it is, and 20 then requests portrait.
                    if ((orientation >= 0 && orientation <= 30) || (orientation >= 330)) {
                        if (mState != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                        Log.i("orientation","pori"+orientation);
                            ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            mState = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                        }
                    } else if ((orientation >= 270) && (orientation <= 300)) {
                        if (mState != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                            Log.i("orientation","land"+orientation);
                            ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            mState = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                        }
                    } else if ((orientation >= 60) && (orientation <= 120)) {
                        if (mState != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                            Log.i("orientation", "rland" + orientation);
                            ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                            mState = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                        }
                    }
                }
            }
        }
    }

    public void setChangeState(boolean allow) {
        this.mChangeState = allow;
    }

    /**
     * 所有自定义的controller都会来这里
     * @param controller
     */
    void setController(int type,IVideoUIController controller) {
        if(controller!=null){
            mInnerController.registUIController(type,controller);
        }
        mInnerController.setControllerType(type);

        attachController();
    }

    public void registerCusController(int playType, IVideoUIController controller){
        // Only registers; unlike setController, it neither switches type nor attaches.
        mInnerController.registUIController(playType,controller);
    }

    public void setRemoteConfig(boolean allowDanmu, boolean allowRecommend){
        // Kept here as well as forwarded to the controller.
        this.allowDanmu=allowDanmu;
        this.allowRecommend = allowRecommend;
        if(mInnerController!=null) {
            mInnerController.setRemoteConfig(allowDanmu, allowRecommend);
        }
    }

    public void setHasDanmu(boolean hasDanmu,boolean isDanmuOn){
        if(mInnerController!=null){
            mInnerController.setHasDanmu(hasDanmu,isDanmuOn);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In full screen the volume keys are consumed and routed to the manager; other keys and
        // other states fall through to the default handling.
        if(mViewState == VIEW_STATE_FULL_SCREEN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP: {
                    // up
                    if(mManager!=null) {
                        mManager.adjustVolumeByKeyEvent(true);
                    }
                }
                return true;
                case KeyEvent.KEYCODE_VOLUME_DOWN: {
                    // down
                    if(mManager!=null) {
                        mManager.adjustVolumeByKeyEvent(false);
                    }
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setMuteState(boolean mute,int volume){
        if(mInnerController!=null) {
            mInnerController.setMuteState(mute, volume);
        }
    }

    public void setShowing(boolean isShowing){
        if(mInnerController!=null){
            mInnerController.setShowing(isShowing);
        }
    }
}
