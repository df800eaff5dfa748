/*
 * Stacks the TVK SDK video surface, a cover view, a controller view owned by
 * PlayerControllerExcutor and a mute indicator icon in one FrameLayout, and keeps them in step
 * with playback events passed in by VideoPlayManager. It tracks a view state of 3001, 3002 or
 * 3003. A state change runs in two phases: setViewState first requests an Activity orientation and
 * returns, and the resulting onConfigurationChanged sets mViewState and calls setViewState again
 * to finish the change. registerManager must run before touches, onStart, setViewState or the back
 * key reach this view, because mManager is used there without a null check. An inner
 * OrientationEventListener turns sensor angles into orientation requests while rotation is
 * unlocked and video is playing.
 */
package com.tencent.news.videopluginapplication.player.view;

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
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.news.dynamicload.exportView.CoverView;
import com.tencent.news.dynamicload.pluginInterface.video.IVideoUIController;
import com.tencent.news.dynamicload.pluginInterface.video.OnControllerVisibleChangedListener;
import com.tencent.news.dynamicload.pluginInterface.video.OnPlayListener;
import com.tencent.news.dynamicload.pluginInterface.video.VideoPluginClient;
import com.tencent.news.model.pojo.BroadCast;
import com.tencent.news.model.pojo.VideoPublisher;
import com.tencent.news.videopluginapplication.Application;
import com.tencent.news.videopluginapplication.R;
import com.tencent.news.videopluginapplication.player.manager.VideoPlayManager;
import com.tencent.news.videopluginapplication.player.utils.SLog;
import com.tencent.news.videopluginapplication.player.view.controller.PlayerControllerExcutor;
import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

import java.util.List;

/**
 * 封装的video player
 */
public class NewPlayerVideoView extends FrameLayout {

    /**
     * 控制器执行器
     */
    private PlayerControllerExcutor mInnerController;
    /**
     * Assigned in init after initView, then used for resources, the orientation listener and the
     * Activity casts in setViewState and the orientation listener.
     */
    protected Context mContext;
    /**
     * Null until registerManager; the same instance is shared with the controller executor.
     */
    private VideoPlayManager mManager;
    /**
     * Set by registerFloatInnerListener and cleared by onRelease; told of every move into 3003 and
     * of a move from 3003 back to 3001.
     */
    private OnPlayListener mListener;
    private String TAG = getClass().getSimpleName();
    private CoverView mCover;

    /**
     * Replaced in onInit unless a definition switch keeps the current surface.
     */
    private IVideoViewBase mQQLivePleyerView;

    /**
     * Created in init and set to null by onRelease, which is why every later use checks for null.
     */
    private OrientationEventListenerEx mOrientationListener;
    private boolean mIsPaused = false;

    // 3001 小窗，3002 全屏，3003 铺满
    private int mViewState = 3001;
    /**
     * Only stored and returned here; nothing in this class reads it to make a decision.
     */
    private int mViewSubState = 3021;

    /**
     * False until setLockScreen(false), so the orientation listener stays off by default;
     * getLockScreen returns its negation.
     */
    private boolean mEnableChangeOrientation = false;

    /**
     * Passed to the manager only in state 3001; states 3002 and 3003 pass 0 instead, and getXYaxis
     * reports 0 in full screen.
     */
    private int mXYaxis = 0;

    /**
     * When false, the back key in full screen is not consumed by leaving full screen.
     */
    private boolean mChangeState = true;

    /**
     * Ignored with an error log while the manager reports the playback state, so the controller
     * type can only change outside playback.
     */
    public void switchController(int type) {
        if (mInnerController != null && !mManager.IsInPlayBackState()) {
            mInnerController.setControllerType(type);
            attachController();
        } else {
            SLog.e("PlayerVideoView", "switch controller 在错误的状态进行调用，忽略掉");
        }
    }

    /**
     * Last remote switches, kept here as well as forwarded to the controller in setRemoteConfig.
     */
    private boolean allowDanmu = true;
    private boolean allowRecommend = true;

    public NewPlayerVideoView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Set by hideUIElements and read by recoverUIElement, so a recover only restores what a hide
     * actually took away.
     */
    private boolean mNeedRecoverController = false;
    private boolean mNeedRecoverCover = false;

    public NewPlayerVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NewPlayerVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);

    }

    /**
     * With setMeasureAllChildren(true) the FrameLayout measures GONE children too, such as the
     * cover after hideLoading. mContext is assigned before the listener and the background colour
     * need it.
     */
    private void init(Context context) {
        setMeasureAllChildren(true);
        initView();
        mContext = context;
        mOrientationListener = new OrientationEventListenerEx(mContext);
        mInnerController = new PlayerControllerExcutor(context);
        setBackgroundColor(mContext.getResources().getColor(R.color.black));
    }

    private void initView() {

    }

    public IVideoViewBase getCurrentVideoView() {
        return mQQLivePleyerView;
    }

    /**
     * Gives the controller executor the same manager, so both act on one player.
     */
    public void registerManager(VideoPlayManager videoPlayManager) {
        this.mManager = videoPlayManager;

        mInnerController.registerManager(mManager);
    }

    public ViewGroup getDanmuContainer() {
        return mInnerController.getDanmuContainer();
    }

    /**
     * The manager sees every touch first, passing true, 0, 0 as given; children get the event only
     * when the manager does not consume it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = mManager.onTouchEvent(ev, true, 0, 0);
        if (!handled) {
            handled = super.dispatchTouchEvent(ev);
        }
        return handled;
    }

    public void setCover(CoverView coverRoot) {
        this.mCover = coverRoot;
    }

    /**
     * The controller view is added full size and INVISIBLE only when it has no parent, so repeated
     * calls do not add it twice. The mute icon is created lazily on the first attach, after the
     * controller, so it sits above the controller, and each attach hands its reference to the
     * current UI controller.
     */
    private void attachController() {
        if (mInnerController != null && mInnerController.mUIController != null) {
            View controllerView = (View) mInnerController.mUIController;
            if (controllerView.getParent() == null) {
                FrameLayout.LayoutParams lpController = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                addView(controllerView, lpController);
                controllerView.setVisibility(INVISIBLE);
            }

            if (mGlobalMuteIndicatorIcon == null) {
                initGlobalMuteIndicatorIcon();
            }

            mInnerController.mUIController.setGlobalMuteIcon(mGlobalMuteIndicatorIcon);
        }
    }

    /**
     * Puts the cover in front with its image, progress bar and duration shown and the play button
     * hidden.
     */
    public void setLoading() {
        if (mCover != null) {
            mCover.bringToFront();
            mCover.setVisibility(View.VISIBLE);
            mCover.setPlayButtonState(false, mViewState);
            mCover.setCoverImageState(true);
            mCover.setProgressBarState(true);
            mCover.setDurationState(true);
            mCover.setCoverState(mViewState);
        }
    }

    /**
     * The reverse of setLoading, except the cover becomes GONE instead of being brought to front.
     */
    public void hideLoading() {
        if (mCover != null) {
            mCover.setVisibility(GONE);
            mCover.setProgressBarState(false);
            mCover.setCoverImageState(false);
            mCover.setDurationState(false);
            mCover.setPlayButtonState(false, mViewState);
            mCover.setCoverState(mViewState);
        }
    }

    public void showLoadingBlack() {
        if (mCover != null) {
        }
    }

    /**
     * Same as setLoading, but the cover image is hidden again afterwards, leaving only progress
     * and duration.
     */
    public void restartLoading() {
        if (mCover != null) {
            setLoading();
            mCover.setCoverImageState(false);
        }
    }

    /**
     * Shows the cover with its play button in front and resets both the cover and the controller,
     * ready for a fresh start.
     */
    public void onReset() {
        if (mCover != null) {
            mCover.setVisibility(View.VISIBLE);
            mCover.setPlayButtonState(true, mViewState);
            mCover.setCoverState(mViewState);
            mCover.bringToFront();
            mCover.onReset();
        }

        if (mInnerController != null) {
            mInnerController.reset();
        }
    }

    /**
     * Resets only the controller; the cover is left as it is.
     */
    public void onVideoComplete() {
        if (mInnerController != null) {
            mInnerController.reset();
        }
    }

    public void setCoverState(int viewState) {
        if (mCover != null) {
            mCover.setCoverState(viewState);
        }
    }

    public void setCoverImage(Bitmap bitmap) {
        if (mCover != null) {
            mCover.setCoverImage(bitmap);
        }
    }

    public void showCover() {
        if (mCover != null) {
            mCover.setVisibility(View.VISIBLE);
            mCover.setCoverImageState(true);
            mCover.setCoverState(mViewState);
            mCover.bringToFront();
        }
    }

    /**
     * The controller is brought forward after the cover so it stays above the cover while the
     * progress bar shows.
     */
    public void showProgress() {
        if (mCover != null) {
            mCover.setVisibility(View.VISIBLE);
            mCover.setProgressBarState(true);
            mCover.bringToFront();

        }
        if (mInnerController != null)
            mInnerController.bringToFront();
    }

    /**
     * Hides only the cover image; the cover view itself keeps its visibility.
     */
    public void hideCover() {
        if (mCover != null) {
            mCover.setCoverImageState(false);
        }
    }

    public void applyTheme() {

    }

    /**
     * Writes the executor's flag directly, so mInnerController must not be null here.
     */
    public void setCanHandleTouchEvent(boolean canHandle) {
        this.mInnerController.mCanHanldeEvent = canHandle;
    }

    public boolean shouldHandleTouch() {
        return mInnerController.shouldHandleTouchEvent();
    }

    public void toggleController() {
        if (mInnerController != null) {
            if (mInnerController.isShowing()) {
                mInnerController.hide();
            } else {
                mInnerController.show();
            }
        }
    }

    /**
     * mViewState is set before setViewState on purpose: the request-orientation branches check the
     * old state, so with the new state already stored they are skipped and setViewState runs its
     * second phase. Example: from 3001, setViewState(3002) requests landscape and returns; the
     * landscape change saves 3001 as the previous state, sets 3002, and the manager gets XY 0 and
     * mini view true. A later portrait change reads 3001 back and finishes in 3001.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.orientation
                == Configuration.ORIENTATION_PORTRAIT) {
            if (mInnerController.getPreViewState() == 3001) {
                mViewState = 3001;
                setViewState(3001);
            } else if (mInnerController.getPreViewState() == 3003) {
                // Resets the saved state to 3001, so a later full screen entered from here returns
                // to 3001 unless 3003 is saved again.
                mInnerController.setPreViewState(3001);
                mViewState = 3003;
                setViewState(3003);

            } else {
                VideoPluginClient.uploadLogE("screen", "bad viewState preState is full");
            }

        } else {

            // Saves the state to return to, but not when already 3002, so a second landscape
            // change cannot overwrite it with 3002.
            if (mViewState != 3002) {
                mInnerController.setPreViewState(mViewState);
            } else {
                VideoPluginClient.uploadLogE("screen", "oritentation full called twice");
            }

            mViewState = 3002;
            setViewState(3002);
        }

        super.onConfigurationChanged(newConfig);
    }

    public void setOnControllerVisibleListener(OnControllerVisibleChangedListener listener) {
        if (mInnerController != null) {
            mInnerController.setOnControllerChangedListener(listener);
        }
    }


    /**
     * The controller visibility is captured only when no recovery is pending, so a second hide
     * cannot record INVISIBLE over the first saved VISIBLE.
     */
    public void hideUIElements() {
        if (mInnerController.mUIController != null && !mNeedRecoverController) {
            View controllerView = (View) mInnerController.mUIController;
            mNeedRecoverController = controllerView.getVisibility() == VISIBLE;
            controllerView.setVisibility(INVISIBLE);
        }

        if (mCover != null) {
            mNeedRecoverCover = mCover.getPlayButtonState();
            mCover.setPlayButtonState(false, mViewState);
        }
    }

    /**
     * Restores the controller only if hideUIElements found it visible, then clears that flag.
     */
    public void recoverUIElement() {
        if (mInnerController.mUIController != null && mNeedRecoverController) {
            View controllerView = (View) mInnerController.mUIController;
            controllerView.setVisibility(View.VISIBLE);
            mNeedRecoverController = false;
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

    /**
     * Only the SDK surface is told; the controller is untouched.
     */
    public void onActivityPaused() {
        if (getCurrentVideoView() != null) {
            getCurrentVideoView().onPaused();

        }
    }

    /**
     * Nothing happens, not even clearing mIsPaused, until onInit has created a video surface.
     */
    public void onActivityResume() {
        if (getCurrentVideoView() != null) {
            mIsPaused = false;
            getCurrentVideoView().onResume();
            if (mInnerController != null) {
                mInnerController.onActivityResume();
            }
        }
    }


    /**
     * Disables the orientation listener so it stops requesting rotations.
     */
    public void onStop() {
        if (mInnerController != null) {
            mInnerController.onStop();
        }
        if (mOrientationListener != null) {
            mOrientationListener.disable();
        }
    }

    /**
     * With isSwitchDef true the existing surface is kept. Otherwise the old surface is removed, a
     * new one is made by the TVK proxy factory and added, and the cover is brought back above it.
     * The orientation listener is enabled only when rotation is unlocked and the state is not
     * 3003.
     */
    public void onInit(boolean isSwitchDef) {
        if (!isSwitchDef) {
            if (mQQLivePleyerView != null) {
                removeView((View) mQQLivePleyerView);
            }
            FrameLayout.LayoutParams lpVideoView = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lpVideoView.setMargins(0, 0, 0, 0);
            mQQLivePleyerView = TVK_SDKMgr.getProxyFactory().createVideoView_Scroll(mContext);

            ((View) mQQLivePleyerView).setBackgroundColor(mContext.getResources().getColor(R.color.black));
            addView((View) mQQLivePleyerView, lpVideoView);
            if (mCover != null) {
                mCover.bringToFront();
            }
        }

        if (mEnableChangeOrientation && mViewState != 3003) {
            if (mOrientationListener != null) {
                mOrientationListener.enable();
            }
        }
    }

    /**
     * Full screen and fill pass 0 as XY to the manager. The play button style is 7002 only when
     * fixTextureBug and inBlackList are both false, and 7003 otherwise. Polling starts, and the
     * controller is brought above the cover.
     */
    public void onStart(boolean hideControllerImmediate) {

        if (mViewState == 3001) {
            mManager.setXYaxis(mXYaxis);
        } else {
            mManager.setXYaxis(0);
        }

        hideLoading();
        if (mInnerController != null) {
            if (!mManager.fixTextureBug() && !mManager.inBlackList()) {
                mInnerController.setPlayButton(7002);
            } else {
                mInnerController.setPlayButton(7003);
            }

            mInnerController.startPolling(hideControllerImmediate);
            mInnerController.bringToFront();
        }

        setupMuteStateAndIcon();

    }

    private ImageView mGlobalMuteIndicatorIcon;

    /**
     * A music stream volume of 0 or less marks the controller muted, and action 4 with last volume
     * 0 is passed through as is. The icon is then brought to the top.
     */
    private void setupMuteStateAndIcon() {
        if (mContext != null) {
            AudioManager audioManager = (AudioManager) mContext.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            setMuteState((streamVolume <= 0), 4, 0);

            if (mGlobalMuteIndicatorIcon != null) {
                mGlobalMuteIndicatorIcon.bringToFront();
            }
        }
    }

    /**
     * Anchored bottom-left, sized by the mute width and controller height dimens, with only a left
     * margin.
     */
    private void initGlobalMuteIndicatorIcon() {

        mGlobalMuteIndicatorIcon = new ImageView(mContext);
        mGlobalMuteIndicatorIcon.setImageResource(R.drawable.btn_mute_mute);
        mGlobalMuteIndicatorIcon.setScaleType(ImageView.ScaleType.CENTER);

        FrameLayout.LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.BOTTOM);
        lp.width = mContext.getResources().getDimensionPixelOffset(R.dimen.controller_mute_icon_width);
        lp.height = mContext.getResources().getDimensionPixelOffset(R.dimen.video_controller_height);
        lp.setMargins(mContext.getResources().getDimensionPixelOffset(R.dimen.controller_mute_icon_left_margin), 0, 0, 0);
        addView(mGlobalMuteIndicatorIcon, lp);
    }

    /**
     * Swaps in a transparent image instead of hiding the view, so it keeps its place in the
     * layout.
     */
    public void hideMuteIcon() {
        if (mGlobalMuteIndicatorIcon != null) {
            mGlobalMuteIndicatorIcon.setImageResource(R.drawable.transparent_pic);
        }
    }

    /**
     * Does nothing, and leaves mViewState unchanged, unless mContext is an Activity. Each case
     * either requests an orientation and returns, leaving onConfigurationChanged to call back, or
     * applies the manager settings and falls through to commit the state.
     */
    public void setViewState(int viewState) {
        if (mContext instanceof Activity) {//保证context是activity
            Activity activiy = (Activity) mContext;

            switch (viewState) {
                case 3002:
                    // First phase of entering full screen from 3001 or 3003: landscape is
                    // requested unless it is already the requested orientation.
                    if ((mViewState == 3001 || mViewState == 3003) &&
                            activiy.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        activiy.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        return;
                    }

                    // Second phase, also reached directly when landscape was already requested or
                    // the state is already 3002.
                    mManager.setXYaxis(0);
                    mManager.setMiniView(true);

                    break;
                case 3003:

                    // Leaving full screen for 3003 first asks for portrait, so the state is
                    // committed only after the rotation.
                    if (mViewState == 3002 &&
                            activiy.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                        activiy.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        return;
                    }

                    // Every arrival at 3003 tells the listener, and the orientation listener is
                    // switched off while in fill mode.
                    if (mListener != null) {
                        mListener.onStatusChanged(viewState);
                    }

                    mManager.setMiniView(false);
                    if (mOrientationListener != null) {
                        mOrientationListener.disable();
                    }
                    break;
                case 3001:
                    if (mViewState == 3002 &&
                            activiy.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                        activiy.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        return;
                    }

                    // The listener hears only a move from 3003 to 3001, and the orientation
                    // listener is turned back on then if rotation is unlocked and video is
                    // playing, because entering 3003 turned it off.
                    if (mListener != null && mViewState == 3003) {

                        if (mEnableChangeOrientation) {

                            if (mManager.IsInPlayBackState() && mOrientationListener != null) {
                                mOrientationListener.enable();
                            }
                        }

                        mListener.onStatusChanged(viewState);


                    }

                    mManager.setXYaxis(mXYaxis);
                    mManager.setMiniView(true);

                    break;

            }

            // Reached only when no case returned early, so the controller and cover always see the
            // committed state.
            mViewState = viewState;
            mInnerController.setControllerMode(mViewState);
            setCoverState(mViewState);
        }
    }

    public boolean isFullscreen() {
        return mViewState == 3002;

    }

    public void setViewSubState(int viewState) {
        this.mViewSubState = viewState;
    }


    /**
     * Locking disables the orientation listener at once and unlocking enables it, whatever the
     * current view state.
     */
    public void setLockScreen(boolean isLock) {

        mEnableChangeOrientation = !isLock;
        if (mOrientationListener != null) {
            if (mEnableChangeOrientation) {
                mOrientationListener.enable();
            } else {
                mOrientationListener.disable();
            }
        }

        if (mInnerController != null) {
            mInnerController.setLockScreenBtnState(isLock);
        }
    }

    public void setVideoList(List<BroadCast> arrayList) {
        if (mInnerController != null) {
            mInnerController.setVideoList(arrayList);
        }
    }

    public void setCurrnetVid(String currnetVid, boolean needClearList) {
        if (mInnerController != null) {
            mInnerController.setCurrnetVid(currnetVid, needClearList);
        }
    }

    public boolean getLockScreen() {
        return !mEnableChangeOrientation;
    }

    /**
     * Gives 0 in full screen, matching what onStart and setViewState pass to the manager.
     */
    public int getXYaxis() {
        return mViewState != 3002 ? mXYaxis : 0;

    }

    public void setXYaxis(int XYaxis) {
        this.mXYaxis = XYaxis;
    }

    public void setVolumeProgressAndThumb(int streamVolume) {
        if (mInnerController != null) {
            mInnerController.setVolumeProgressAndThumb(streamVolume);
        }
    }

    public void onPaused() {

    }

    /**
     * Hides every cover element but leaves the cover's own visibility as it was. The controller is
     * prepared, its showing flag set, its mode and type synced to the current state, and it is
     * made visible on top.
     */
    public void onPrepared(boolean showController) {


        if (mCover != null) {
            mCover.setProgressBarState(false);
            mCover.setDurationState(false);
            mCover.setPlayButtonState(false, mViewState);
            mCover.setCoverImageState(false);
            mCover.setCoverState(mViewState);

        }
        if (mInnerController != null) {
            mInnerController.onPrepared();
            mInnerController.setShowing(showController);
            mInnerController.setControllerMode(mViewState);
            mInnerController.updateControllerType();
            mInnerController.setVisibility(VISIBLE);
            mInnerController.bringToFront();
        }
    }

    /**
     * After this the orientation listener is null, so later onInit or setLockScreen calls cannot
     * re-enable it.
     */
    public void onRelease() {
        mListener = null;
        if (mInnerController != null) {
            mInnerController.stopHandler();
        }
        if (mOrientationListener != null) {
            mOrientationListener.disable();
            mOrientationListener = null;
        }

    }

    public void registerFloatInnerListener(OnPlayListener listener) {
        mListener = listener;
    }

    public void initVolumeViews(int mAudioMax, int streamVolume) {
        mInnerController.setupVolumeBar(mAudioMax, streamVolume);
    }

    public void setDefinition(int index, String[] defxlist) {
        if (mInnerController != null) {
            mInnerController.setDefxList(index, defxlist);
        }
    }

    public void setTitle(String newTitle) {
        if (mInnerController != null) {
            mInnerController.setTitle(newTitle);
        }
    }

    public void setupPublisher(VideoPublisher videoPublisher, String pvCount) {
        if (mInnerController != null) {
            mInnerController.setupPublisher(videoPublisher, pvCount);
        }
    }

    /**
     * The manager gets the back key first. If it declines, full screen exits to 3003 when that was
     * the saved state and to 3001 otherwise. For example, with mChangeState true and a saved state
     * of 3003, the method returns true and the rotation to portrait follows. Outside full screen,
     * or with mChangeState false, it returns false.
     */
    public boolean onBackKeyUp() {
        boolean handled = false;
        if (!mManager.dealBackKeyUp()) {
            if (mViewState == 3002) {
                if (mChangeState) {
                    if (mInnerController.getPreViewState() == 3003) {
                        setViewState(3003);
                    } else {
                        setViewState(3001);
                    }
                    handled = true;
                }
            }

        } else {
            handled = true;
        }


        return handled;
    }


    public int getViewState() {
        return mViewState;
    }

    public int getViewSubState() {
        return mViewSubState;
    }

    public void setChangeState(boolean canChangeState) {
        this.mChangeState = canChangeState;
    }

    /**
     * A null controller is not registered, but the style is still selected and attached, which
     * lets the caller switch to a controller registered earlier.
     */
    public void setController(int style, IVideoUIController controller) {
        if (controller != null) {
            mInnerController.registUIController(style, controller);
        }

        mInnerController.setControllerType(style);

        attachController();
    }

    /**
     * Only registers the controller; it is neither selected nor attached until setController or
     * switchController.
     */
    public void registerCusController(int controllerType, IVideoUIController instance) {
        mInnerController.registUIController(controllerType, instance);
    }

    //弹幕推荐相关位于配置文件里面的开关

    public void setRemoteConfig(boolean danmuSwitch, boolean recommendSwitch) {
        // Cached even when the controller is null; the controller receives both switches at once
        // otherwise.
        this.allowDanmu = danmuSwitch;
        this.allowRecommend = recommendSwitch;

        if (mInnerController != null) {
            mInnerController.setRemoteConfig(allowDanmu, allowRecommend);
        }

    }

    public void setHasDanmu(boolean hasDanmu, boolean canOpenDanmu) {
        if (mInnerController != null) {
            mInnerController.setHasDanmu(hasDanmu, canOpenDanmu);
        }
    }

    /**
     * Only in full screen do the volume keys go to the manager. They are reported as handled even
     * when the manager is null; every other key goes to the parent class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (mViewState == 3002) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:

                    if (mManager != null) {
                        mManager.adjustVolumeByKeyEvent(true);
                    }
                    handled = true;
                    break;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    if (mManager != null) {
                        mManager.adjustVolumeByKeyEvent(false);
                    }

                    handled = true;
                    break;
            }
        }

        if (!handled) {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;

    }

    public void setMuteState(boolean isLocalMute, int action, int lastVolume) {
        if (mInnerController != null) {
            mInnerController.setMuteState(isLocalMute, action, lastVolume);
        }
    }

    public void setShowing(boolean showing) {
        if (mInnerController != null) {
            mInnerController.setShowing(showing);
        }
    }

    public void setOnCpClickListener(OnClickListener listener) {
        if (mInnerController != null) {
            mInnerController.setOnCpClickListener(listener);
        }
    }

    public void setOnShareClick(OnClickListener listener) {
        if (mInnerController != null) {
            mInnerController.setOnShareClick(listener);
        }
    }

    public void setPvCount(String number) {
        if (mInnerController != null) {
            mInnerController.setPvCount(number);
        }
    }

    public void setMatchInfo(String info) {
        if (mInnerController != null) {
            mInnerController.setMatchInfo(info);
        }
    }


    /**
     * mState holds the last orientation this listener requested, starting at portrait, so each
     * band triggers one request until another band is entered.
     */
    class OrientationEventListenerEx extends OrientationEventListener {
        private int mState = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        public OrientationEventListenerEx(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {

            try {
                // Rotation is ignored while the manager is in its inited state, while in 3003, or
                // when system auto-rotate is off.
                if (mManager.InInitedState() || (mViewState == 3003)) {
                    return;
                }
                int value = Settings.System.getInt(Application.getInstance().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
                if (value == 0) {
                    return;
                }
            } catch (Settings.SettingNotFoundException e) {
                // 获取不到设置时按允许转屏处理
            }

            // Besides the checks above, rotation must be unlocked and the manager must report
            // playback.
            if (mEnableChangeOrientation && mManager.IsInPlayBackState()) {

                SLog.i("orientation", "" + orientation);

                // The angle bands leave gaps (31–59, 121–269, 301–329) where nothing changes, so
                // small tilts do not flip the screen. An angle of -1, reported when the device
                // lies flat, matches no band. For example, 285 asks for landscape once, and a
                // later 200 changes nothing.
                if ((orientation >= 0 && orientation <= 30) || orientation >= 330) {//0
                    if (mState != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                        SLog.i("orientation", "pori" + orientation);
                        ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        mState = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    }
                } else if ((orientation >= 270 && orientation <= 300)) {//90
                    if (mState != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        SLog.i("orientation", "land" + orientation);
                        ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        mState = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    }

                } else if ((orientation >= 60 && orientation <= 120)) {//270

                    if (mState != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                        SLog.i("orientation", "rland" + orientation);
                        ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                        mState = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    }

                }
            }
        }
    }

    /**
     * Null until the first attachController creates the icon.
     */
    public ImageView getMuteIcon(){
        return mGlobalMuteIndicatorIcon;
    }
}
