/*
 * Implements a video player's on-screen controls as an inflated RelativeLayout that an
 * IVideoLogicalController drives through the IVideoUIController callbacks. The logical controller
 * is attached with bindLogicalController and queried for player status, view state, view sub-state
 * and whether an ad is playing. User input flows back to it through switchDefinition and to the
 * listeners handed over in setListener. applyScreenType swaps the visible control set between
 * inner, full-screen and floating layouts, while setControllerType fixes the live, float,
 * recovery, lock and full-only behaviour those layouts read. Mute handling reads and writes the
 * system music stream and keeps the mute icons in step through a volume-change broadcast receiver.
 * A static instance lets the static danmuListener route submitted danmu text to the registered
 * view.
 */
package com.tencent.news.videopluginapplication.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tencent.news.dynamicload.exportView.VerticalSeekBar;
import com.tencent.news.dynamicload.pluginInterface.video.IVideoLogicalController;
import com.tencent.news.dynamicload.pluginInterface.video.IVideoUIController;
import com.tencent.news.dynamicload.pluginInterface.video.OnSubmitDanmuListener;
import com.tencent.news.dynamicload.pluginInterface.video.QLoginCallback;
import com.tencent.news.dynamicload.pluginInterface.video.VideoPluginClient;
import com.tencent.news.videopluginapplication.Application;
import com.tencent.news.videopluginapplication.R;
import com.tencent.news.videopluginapplication.player.activity.DanmuInputActivity;
import com.tencent.news.videopluginapplication.player.utils.Log;
import com.tencent.news.videopluginapplication.player.view.DefinitionView;

/**
 * All three constructors call initView, so every view field is looked up from the inflated layout
 * before any other method can run. Several later methods dereference views and mLogicalController
 * without checks, so bindLogicalController must be called before screen changes, definition clicks
 * or mute-icon updates.
 */
public class CVideoViewController extends RelativeLayout implements IVideoUIController, QLoginCallback,
        DefinitionView.DefinitionChangedListener {
    private static final int sDefaultTimeout = 5000;
    ImageButton mPauseButton;
    private SeekBar mProgress;
    private TextView mEndTime, mCurrentTime;
    FrameLayout mControllerlive;
    private ImageButton mVolumnButton;
    private ImageView mGuidCover = null;
    private RelativeLayout mCoverLayout = null;
    private TextView mStick = null;
    private ImageButton mFloatButton;
    ImageButton mFloatRecoveryButton;
    ImageButton mFloatPlay;
    private LinearLayout mControllerFloat;
    private ImageView mLockScreenBtn = null;
    private TextView mTitleText;
    private SeekBar mImmerseSeekBar = null;
    private RelativeLayout mMainController = null;

    /**
     * Flags such as mCanFloat, mIsLive, mHasDefinition, mHideLockScreen and mFullOnly hold
     * configuration from setControllerType, setDefList and setLiveor the lock setters. The
     * apply*Screen methods and setListener read them later to decide which controls to show or
     * which listener to install.
     */
    private boolean mCanFloat = false;
    private boolean mCanRecover = false;
    private boolean mHideLockScreen = false;
    private boolean mHasDefinition = false;
    private boolean mIsLive = false;
    private boolean mShowTitle = false;
    private boolean mFullOnly = false;
    private boolean isWrittingDanmu = false;
    /**
     * Selects what loginSuccess does after a login. The only defined action,
     * LOGIN_TO_SUBMIT_DANMU, resubmits danmuString.
     */
    private int loginToDo = LOGIN_TO_SUBMIT_DANMU;
    private boolean isDanmuOn = false;
    private boolean hasDanmu = false;
    private boolean allowDanmu = true;
    private boolean allowRecommend = true;
    RelativeLayout mControllerMain;
    ImageButton mFullScreenButton;
    ImageView mMuteIcon, mControllerMask;
    private LinearLayout mVolumeLayout;
    ImageButton mMuteButton;
    /**
     * -1 means no volume is saved. Any other value is the music stream level that
     * setSystemMusicVolumeMute restores on unmute.
     */
    private int mSavedUnMuteVolume = -1;
    AudioManager mAudioManager;

    protected TextView mDefinitionText;

    protected DefinitionView mDefinitionView;

    protected DefinitionListAdapter mAdapter;

    protected ListView mDefinitionLayout;

    Handler mHandler = new Handler();

    protected FrameLayout mDefinitionButton;

    private OnSubmitDanmuListener mSubmitDanmuListener;

    private LinearLayout danmuSwitchBar;

    private ImageButton danmuInput;

    private ImageButton danmuSwitch;

    private RelativeLayout topToolbarLayout;

    private TextView topToolTitle;

    private ImageButton topToolBack;

    private LinearLayout mTitleBar;

    private VerticalSeekBar mVolume;

    private Context mContext;
    /**
     * Static so that the static danmuListener can reach a view. registerReceiver sets it only
     * while it is null and unregisterReceiver always clears it. As a result, a second controller
     * that registers while the first is still registered never becomes the target.
     */
    public static CVideoViewController instance = null;

    private IVideoLogicalController mLogicalController;

    private static final int LOGIN_TO_SUBMIT_DANMU = 0;

    /**
     * Holds the last danmu text passed through danmuListener. submitDanmu resends it when
     * loginSuccess runs.
     */
    private String danmuString;

    public CVideoViewController(Context context) {
        super(context);
        initView(context);
    }

    public CVideoViewController(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CVideoViewController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * A null or empty title leaves both labels unchanged. Otherwise the same prefixed text goes to
     * the inline title and to the top toolbar title, which only the full-screen layout shows.
     */
    @Override
    public void setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            String s_playing = "正在播放：" + title;
            mTitleText.setText(s_playing);
            topToolTitle.setText(s_playing);
        }
    }

    @Override
    public void setDefList(int currentDefinition, String[] definitionList) {
        // The definition controls stay hidden when the list is null or has fewer than two entries,
        // when the index is outside the list, or when Version.hasIceCreamSandwich() returns false.
        // For example, a list of one entry, or index 3 in a list of 3, both take this branch.
        if (definitionList == null || definitionList.length <= 1 || currentDefinition < 0
                || currentDefinition >= definitionList.length || !Version.hasIceCreamSandwich()) {
            mHasDefinition = false;
            mDefinitionButton.setVisibility(View.GONE);
            mDefinitionView.setVisibility(View.GONE);
        } else {
            // The picker is wired and filled but kept GONE; it only opens from the button click
            // below.
            mDefinitionView.setDefinitionChangedListener(this);
            mDefinitionView.setDefList(currentDefinition, definitionList);
            mDefinitionView.setVisibility(View.GONE);
            mHasDefinition = true;
            mDefinitionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picker opens only while the logical controller reports status 4 or 5. A
                    // click in any other status does nothing.
                    int s = mLogicalController.getPlayerStatus();
                    if (s == 5 || s == 4)
                        mDefinitionView.setVisibility(View.VISIBLE);
                }
            });
            mDefinitionText.setText(definitionList[currentDefinition]);
            // 3002 is the view state that applyScreenType routes to applyFullScreen, so the button
            // appears at once only when already full screen. Otherwise applyFullScreen shows it
            // later, because mHasDefinition is now true.
            if (mLogicalController.getViewState() == 3002)
                mDefinitionButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setupVolumeBar(final int max, final int streamVolume) {
        // The max is set immediately, but the starting progress is posted through
        // Application.getInstance().runOnUIThread. The listener installed below is replaced on
        // each call.
        if (mVolume != null) {
            mVolume.setMax(max);
            Application.getInstance().runOnUIThread(new Runnable() {

                @Override
                public void run() {
                    mVolume.setProgressAndThumb(streamVolume, false);
                }
            });
            mVolume.bringToFront();
        }
        if (mVolumnButton != null) {
            mVolumnButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Before toggling, the bar is refreshed from the current stream volume. This
                    // cast requires the bound logical controller to be a VideoPlayManager.
                    mVolume.setProgressAndThumb(((VideoPlayManager) mLogicalController).getStreamVolume());
                    if (mVolumeLayout.getVisibility() == View.VISIBLE) {
                        mVolumeLayout.setVisibility(View.GONE);
                    } else {
                        // A popup that has never been laid out reports width 0. Measuring it with
                        // unbounded AT_MOST specs gives mVolume a measured width for the margin
                        // calculation below.
                        if (mVolumeLayout.getWidth() == 0) {
                            mVolumeLayout.measure(MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE, MeasureSpec.AT_MOST),
                                    MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE, MeasureSpec.AT_MOST));
                        }
                        LayoutParams rl = (LayoutParams) mVolumeLayout.getLayoutParams();
                        // This centres the bar horizontally over the volume button. For example,
                        // with a controller width of 1000, button right 900, button width 60 and
                        // bar width 40, the margin is 1000 - 900 - (40 - 60) / 2 = 110. The bar
                        // then spans 850 to 890, centred on the button's centre at 870.
                        rl.rightMargin = getWidth() - mVolumnButton.getRight()
                                - (mVolume.getMeasuredWidth() - mVolumnButton.getWidth()) / 2;
                        mVolumeLayout.setLayoutParams(rl);
                        mVolumeLayout.setVisibility(View.VISIBLE);
                        // Opening the volume popup always closes the definition list, so the two
                        // never overlap.
                        mDefinitionLayout.setVisibility(View.GONE);
                    }

                }
            });
        }
    }

    /**
     * This replaces whichever full-screen listener setListener installed, including the
     * exitFullListener used in full-only mode.
     */
    public void setFullScreenClickListener(OnClickListener l) {
        mFullScreenButton.setOnClickListener(l);
    }

    @Override
    public void setPlayButton(int status) {
        VideoPluginClient.isNightTheme();
        // Status codes 7001, 7002 and 7003 set the play, pause and stop images on both the main
        // and floating buttons. Any other value leaves both images unchanged.
        switch (status) {
            case 7001:
                mPauseButton.setImageResource(R.drawable.btn_video_play);
                mFloatPlay.setImageResource(R.drawable.video_thumbnail_btn_play_nor);
                break;
            case 7002:
                mPauseButton.setImageResource(R.drawable.btn_video_pause);
                mFloatPlay.setImageResource(R.drawable.video_thumbnail_btn_pause_nor);
                break;
            case 7003:
                mPauseButton.setImageResource(R.drawable.btn_video_stop);
                mFloatPlay.setImageResource(R.drawable.video_thumbnail_btn_stop_nor);
                break;
        }
    }

    /**
     * endTimeLine remembers the last end time seen. measured becomes true once the time labels
     * have been pinned to a fixed size, and onStop resets it.
     */
    String endTimeLine = "-1";
    boolean measured = false;

    @Override
    public void TimeLine(String curTime, String endTime) {
        mCurrentTime.setText(curTime);
        mEndTime.setText(endTime);
        // A new end time is stored first, so the equality test below holds whenever endTime is
        // non-empty. Measurement is therefore gated only by measured.
        if (endTime != null && !endTime.equals(endTimeLine))
            endTimeLine = endTime;
        if (endTime != null && !TextUtils.isEmpty(endTime) && endTimeLine != null && endTimeLine.equals(endTime)
                && measured == false) {
            // The one-second delay lets the labels lay out with real text before their size is
            // read. Calls that arrive before the first run executes each post another run, and all
            // of these copy the then-current sizes.
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    int mCurrentTimeWidth = mCurrentTime.getWidth();
                    int mCurrentTimeHeight = mCurrentTime.getHeight();
                    int endTimeWidth = mEndTime.getWidth();
                    int endTimeHeight = mEndTime.getHeight();
                    // The measured width and height are written into the layout params, so later,
                    // wider or narrower time strings no longer resize the labels. resetParams puts
                    // WRAP_CONTENT back.
                    ViewGroup.LayoutParams currentTimeParams = mCurrentTime.getLayoutParams();
                    currentTimeParams.width = mCurrentTimeWidth;
                    currentTimeParams.height = mCurrentTimeHeight;
                    mCurrentTime.setLayoutParams(currentTimeParams);
                    ViewGroup.LayoutParams endTimeParams = mEndTime.getLayoutParams();
                    endTimeParams.width = endTimeWidth;
                    endTimeParams.height = endTimeHeight;
                    mEndTime.setLayoutParams(endTimeParams);
                    measured = true;
                    Log.v("vplayer", "endtime width:" + endTimeParams.width + "  endtimeHeight:"
                            + endTimeParams.height + "  currentTimeWith:" + mCurrentTimeWidth + " currentHeight:"
                            + mCurrentTimeHeight);
                }
            }, 1000);
        }
    }

    @Override
    public void setSeekBarProgress(long progress, long duration) {
        mProgress.setProgress((int) progress);
        mImmerseSeekBar.setProgress((int) progress);
        mProgress.setSecondaryProgress((int) duration);
        mImmerseSeekBar.setSecondaryProgress((int) duration);
    }

    /**
     * Live mode hides the progress bar, both time labels and mStick and shows the live frame.
     * Non-live mode reverses all five. mIsLive also stops the float and inner layouts from showing
     * the immerse seek bar.
     */
    public void setLive(boolean isLive) {
        mIsLive = isLive;
        if (mIsLive) {
            mProgress.setVisibility(View.INVISIBLE);
            mCurrentTime.setVisibility(View.GONE);
            mEndTime.setVisibility(View.GONE);
            mControllerlive.setVisibility(View.VISIBLE);
            mStick.setVisibility(View.GONE);
        } else {
            mProgress.setVisibility(View.VISIBLE);
            mCurrentTime.setVisibility(View.VISIBLE);
            mEndTime.setVisibility(View.VISIBLE);
            mControllerlive.setVisibility(View.GONE);
            mStick.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Besides showing or hiding the button now, mCanFloat controls whether applyInnerScreen shows
     * the float button later.
     */
    public void setFloatable(boolean isFloatable) {
        if (mFloatButton != null) {
            if (isFloatable) {
                mFloatButton.setVisibility(View.VISIBLE);
            } else {
                mFloatButton.setVisibility(View.GONE);
            }
        }
        mCanFloat = isFloatable;
    }

    public void setRecoverable(boolean isRecoverable) {
        if (mFloatRecoveryButton != null) {
            if (isRecoverable) {
                mFloatRecoveryButton.setVisibility(View.VISIBLE);
            } else {
                mFloatRecoveryButton.setVisibility(View.GONE);
            }
        }
        mCanRecover = isRecoverable;
    }

    public void addGuidCover() {
    }

    /**
     * Hiding also closes the volume popup. Showing restores only the button and leaves the popup
     * closed until the button is clicked.
     */
    public void setIfHideVolumeButton(boolean ifHide) {
        if (ifHide) {
            if (mVolumeLayout != null) {
                mVolumeLayout.setVisibility(View.GONE);
            }
            if (mVolumnButton != null) {
                mVolumnButton.setVisibility(View.GONE);
            }
        } else {
            if (mVolumnButton != null) {
                mVolumnButton.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void initView(Context context) {
        setFocusable(true);
        mContext = context;
        // The layout is attached to this view, so findViewById below searches the inflated
        // children.
        LayoutInflater.from(context).inflate(R.layout.video_controller_layout, this, true);
        mFloatPlay = (ImageButton) findViewById(R.id.controller_float_play);
        mFloatButton = (ImageButton) findViewById(R.id.controller_thumb);
        mFloatRecoveryButton = (ImageButton) findViewById(R.id.controller_float_recovery);

        mControllerMain = (RelativeLayout) findViewById(R.id.controller_main);
        if (mControllerMain != null)
            mControllerMain.setVisibility(View.VISIBLE);

        mControllerMask = (ImageView) findViewById(R.id.controller_mask);

        mControllerFloat = (LinearLayout) findViewById(R.id.video_controller_float);
        mPauseButton = (ImageButton) findViewById(R.id.controller_pause);
        mProgress = (SeekBar) findViewById(R.id.controller_progress);
        // A max of 1000 gives both progress bars a per-mille scale, which setSeekBarProgress
        // relies on.
        mProgress.setMax(1000);

        mVolume = (VerticalSeekBar) findViewById(R.id.controller_volume_bar);
        mVolumeLayout = (LinearLayout) findViewById(R.id.controller_volume_layout);
        mVolumnButton = (ImageButton) findViewById(R.id.controller_volume);
        mStick = (TextView) findViewById(R.id.controller_stick);
        mCoverLayout = (RelativeLayout) findViewById(R.id.cover_layout);
        mFullScreenButton = (ImageButton) findViewById(R.id.controller_fullscreen);
        mEndTime = (TextView) findViewById(R.id.controller_end_time);
        mCurrentTime = (TextView) findViewById(R.id.controller_current_time);
        mControllerlive = (FrameLayout) findViewById(R.id.controller_live);

        mLockScreenBtn = (ImageButton) findViewById(R.id.lock_screen_btn);

        mImmerseSeekBar = (SeekBar) findViewById(R.id.controller_progress_immerse);
        mImmerseSeekBar.setMax(1000);

        mMainController = (RelativeLayout) findViewById(R.id.video_controller_main);
        if (mMainController != null) {
            // The main controller starts invisible. It only appears once an apply*Screen call with
            // show set to true makes it visible.
            mMainController.setVisibility(View.INVISIBLE);
        }

        mTitleBar = (LinearLayout) findViewById(R.id.controller_title);

        mTitleText = (TextView) findViewById(R.id.controller_title_text);

        mDefinitionView = (DefinitionView) findViewById(R.id.definition_view);
        mDefinitionView.setVisibility(View.GONE);
        mDefinitionButton = (FrameLayout) findViewById(R.id.controller_definition);
        mDefinitionText = (TextView) findViewById(R.id.controller_definition_text);
        mDefinitionLayout = (ListView) findViewById(R.id.controller_definition_layout);
        // The adapter tracks the current definition index and is attached to the list view before
        // the click listener uses it.
        mAdapter = new DefinitionListAdapter(mContext);
        mAdapter.setListView(mDefinitionLayout);
        mDefinitionLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Clicks on the definition already selected, or on positions outside the
                        // adapter, are ignored. Otherwise the controller switches first and the
                        // adapter records the new index afterwards.
                        if (position == mAdapter.getCurrentDefinition() || position < 0
                                || position >= mAdapter.getCount()) {
                            return;
                        }
                        mLogicalController.switchDefinition((String) mAdapter.getItem(position));
                        mAdapter.setCurrentDefinition(position);
                    }
                });

        danmuSwitchBar = (LinearLayout) findViewById(R.id.video_controller_danmu_switch_layout);
        // The danmu bar and switch start hidden. setHasDanmu, setRemoteConfig and the apply*Screen
        // methods decide when they appear.
        danmuSwitchBar.setVisibility(View.GONE);
        danmuInput = (ImageButton) danmuSwitchBar.findViewById(R.id.video_controller_danmu_input);
        danmuSwitch = (ImageButton) danmuSwitchBar.findViewById(R.id.danmu_switch);
        danmuSwitch.setVisibility(View.GONE);

        topToolbarLayout = (RelativeLayout) findViewById(R.id.video_top_toolbar);
        topToolTitle = (TextView) topToolbarLayout.findViewById(R.id.video_top_toolbar_title);
        topToolBack = (ImageButton) topToolbarLayout.findViewById(R.id.video_top_toolbar_back);
        if (context != null) {
            // The application context is used so the AudioManager does not depend on the lifetime
            // of the view's context.
            mAudioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        }
        mMuteButton = (ImageButton) findViewById(R.id.controller_mute);
        // The mute button and any global mute icon share this listener, which toggles based on the
        // live stream volume. For example, a volume of 5 mutes and a volume of 0 unmutes, and both
        // go through setMuteState with -1 so the volume is actually changed.
        mMuteListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mAudioManager != null) {
                    int current = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    boolean mute = current > 0;
                    setMuteState(mute, -1);
                }
            }
        };
        mMuteButton.setOnClickListener(mMuteListener);
    }

    @Override
    public void onStop() {
        setVisibility(View.INVISIBLE);
        mMainController.setVisibility(View.INVISIBLE);
        mImmerseSeekBar.setVisibility(View.INVISIBLE);
        mControllerMask.setVisibility(View.GONE);
        mHasDefinition = false;
        mHideLockScreen = false;
        measured = false;
        resetParams();
    }

    /**
     * This writes WRAP_CONTENT back into the same param objects that TimeLine fixed to pixel
     * sizes.
     */
    public void resetParams() {
        ViewGroup.LayoutParams currentTimeParams = mCurrentTime.getLayoutParams();
        ViewGroup.LayoutParams endTimeParams = mEndTime.getLayoutParams();
        currentTimeParams.width = LayoutParams.WRAP_CONTENT;
        currentTimeParams.height = LayoutParams.WRAP_CONTENT;
        endTimeParams.width = LayoutParams.WRAP_CONTENT;
        endTimeParams.height = LayoutParams.WRAP_CONTENT;
    }

    @Override
    public void registerReceiver() {
        if (instance == null) {
            instance = this;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        mContext.getApplicationContext().registerReceiver(mAudioReceiver, filter);
    }

    /**
     * instance is cleared even if it points at another controller.
     */
    @Override
    public void unregisterReceiver() {
        instance = null;
        // Exceptions are swallowed, for example the IllegalArgumentException Android throws when
        // the receiver was never registered, so repeated calls are harmless.
        try {
            mContext.getApplicationContext().unregisterReceiver(mAudioReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    public void setListener(View.OnClickListener playListener, View.OnClickListener floatListener,
            View.OnClickListener fullListener, View.OnClickListener lockListener, SeekBar.OnSeekBarChangeListener seekListener,
            SeekBar.OnSeekBarChangeListener volumnListener, final OnClickListener exitFullListener,
            View.OnTouchListener touchListener, OnClickListener danmuSwitchListener, OnClickListener danmuInputListener,
            final OnClickListener danmuCloseWriteListener, OnSubmitDanmuListener submitDanmuListener, OnClickListener backToPreviousFullScreen) {

        mImmerseSeekBar.setOnSeekBarChangeListener(seekListener);
        mProgress.setOnSeekBarChangeListener(seekListener);
        mVolume.setOnSeekBarChangeListener(volumnListener);

        mFloatPlay.setOnClickListener(playListener);
        mPauseButton.setOnClickListener(playListener);
        mFloatButton.setOnClickListener(floatListener);
        danmuSwitch.setOnClickListener(danmuSwitchListener);
        danmuInput.setOnClickListener(danmuInputListener);
        // mFullOnly is read only at this point. setControllerType with 4006 or 4009 must therefore
        // run before setListener for the full-screen button to get exitFullListener.
        if (mFullOnly)
            mFullScreenButton.setOnClickListener(exitFullListener);
        else
            mFullScreenButton.setOnClickListener(fullListener);

        mFloatRecoveryButton.setOnClickListener(floatListener);

        mLockScreenBtn.setOnClickListener(lockListener);

        this.setOnTouchListener(touchListener);

        mSubmitDanmuListener = submitDanmuListener;
        topToolBack.setOnClickListener(backToPreviousFullScreen);
    }

    @Override
    public void bindLogicalController(IVideoLogicalController controller) {
        this.mLogicalController = controller;
    }

    @Override
    public void onInputDanmuStatusChanged(boolean status) {
        if (status) {
            danmuSwitch.setEnabled(false);
            Intent intent = new Intent(mContext, DanmuInputActivity.class);
            mContext.startActivity(intent);
        }
    }

    @Override
    public void setRemoteConfig(boolean shouldShowDanmu, boolean supportRecommend) {
        allowDanmu = shouldShowDanmu;
        allowRecommend = supportRecommend;
        if (!allowDanmu && danmuSwitchBar != null)
            danmuSwitchBar.setVisibility(View.GONE);
    }

    /**
     * Acts only when danmu is allowed and the video has danmu; it then hides the whole switch bar.
     */
    private void showInputDanmu() {
        if (allowDanmu && hasDanmu)
            danmuSwitchBar.setVisibility(View.GONE);
    }

    /**
     * Shows the switch bar and switch, shows the input button only while danmu is on, and
     * re-enables a switch disabled by onInputDanmuStatusChanged. This happens only when danmu is
     * both allowed and present.
     */
    private void hideInputDanmu() {
        if (allowDanmu && hasDanmu) {
            danmuSwitchBar.setVisibility(View.VISIBLE);
            danmuSwitch.setVisibility(View.VISIBLE);
            if (isDanmuOn)
                danmuInput.setVisibility(View.VISIBLE);
            if (!danmuSwitch.isEnabled())
                danmuSwitch.setEnabled(true);
        }
    }

    /**
     * Float mode first hides everything that belongs to the inner and full layouts. The show flag
     * then only chooses between the float controls and the immerse seek bar.
     */
    private void applyFloatScreen(boolean show) {
        if (mControllerMain != null) {
            mControllerMain.setVisibility(View.INVISIBLE);
        }

        if (mDefinitionView != null) {
            mDefinitionView.setVisibility(View.GONE);
        }
        if (danmuSwitchBar != null)
            danmuSwitchBar.setVisibility(View.GONE);
        if (topToolbarLayout != null)
            topToolbarLayout.setVisibility(View.GONE);
        hideGlobalMuteIcon();
        if (mControllerMask != null)
            mControllerMask.setVisibility(View.GONE);
        if (show) {
            if (mControllerFloat != null) {
                mControllerFloat.setVisibility(View.VISIBLE);
            }

            if (mMainController != null) {
                mMainController.setVisibility(View.VISIBLE);
            }
        } else {
            // Float controls are hidden only when the view sub-state is 3022. In other sub-states
            // they keep their current visibility while the rest is hidden.
            if (mLogicalController.getViewSubState() == 3022) {
                if (mControllerFloat != null)
                    mControllerFloat.setVisibility(View.INVISIBLE);
            }

            // The thin immerse progress bar stands in for the hidden controls, except for live
            // streams, which have no progress.
            if (!mIsLive) {
                mImmerseSeekBar.setVisibility(View.VISIBLE);
            }
            mMainController.setVisibility(View.INVISIBLE);
        }
        if (mCoverLayout != null)
            mCoverLayout.setVisibility(View.GONE);
    }

    private void applyFullScreen(boolean show) {
        // The definition button appears whenever setDefList accepted a list, whether or not the
        // controls are shown.
        if (mImmerseSeekBar != null)
            mImmerseSeekBar.setVisibility(View.INVISIBLE);
        if (mHasDefinition && mDefinitionButton != null) {
            mDefinitionButton.setVisibility(View.VISIBLE);
        }
        // While a danmu is being written, the bar is left alone here; the hide branch below calls
        // showInputDanmu for it instead.
        if (danmuSwitchBar != null && !isWrittingDanmu) {
            danmuSwitchBar.setVisibility(View.GONE);
        }
        if (topToolbarLayout != null)
            topToolbarLayout.setVisibility(View.GONE);
        if (show) {
            if (mFullScreenButton != null) {
                mFullScreenButton.setVisibility(View.VISIBLE);
                mFullScreenButton.setImageResource(R.drawable.btn_video_inner_screen);
            }
            if (mControllerFloat != null) {
                mControllerFloat.setVisibility(View.GONE);
            }

            if (mFloatButton != null) {
                mFloatButton.setVisibility(View.GONE);
            }

            if (mMainController != null) {
                mMainController.setVisibility(View.VISIBLE);
            }

            if (mControllerMain != null) {
                mControllerMain.setVisibility(View.VISIBLE);
            }
            // With the lock button allowed, the danmu bar is made visible but emptied of input and
            // switch when the video has no danmu. hideInputDanmu below can then re-show them when
            // danmu is allowed and present.
            if (mLockScreenBtn != null && !mHideLockScreen) {
                danmuSwitchBar.setVisibility(View.VISIBLE);
                if (hasDanmu == false) {
                    danmuInput.setVisibility(View.GONE);
                    danmuSwitch.setVisibility(View.GONE);
                }
                mLockScreenBtn.setVisibility(View.VISIBLE);
            }
            if (mVolumnButton != null) {
                // The volume button is hidden in full screen, as in the inner layout.
                mVolumnButton.setVisibility(View.GONE);
            }
            if (danmuSwitchBar != null) {
                hideInputDanmu();
            }
            if (topToolbarLayout != null)
                topToolbarLayout.setVisibility(View.VISIBLE);
            // hideGlobalMuteIcon keeps the icon only while an ad plays; the hide branch shows it
            // unconditionally.
            hideGlobalMuteIcon();
            if (mControllerMask != null)
                mControllerMask.setVisibility(View.VISIBLE);
        } else {
            // Hiding full-screen controls also closes the volume popup and the lock button, while
            // the mute icon and mask switch places.
            mMainController.setVisibility(View.INVISIBLE);
            mLockScreenBtn.setVisibility(View.GONE);
            if (mVolumeLayout != null)
                mVolumeLayout.setVisibility(View.GONE);
            if (isWrittingDanmu) {
                showInputDanmu();
            }
            showGlobalMuteIcon();
            if (mControllerMask != null)
                mControllerMask.setVisibility(View.GONE);
        }
        if (mDefinitionLayout != null)
            mDefinitionLayout.setVisibility(View.GONE);
        addGuidCover();
    }

    private void applyInnerScreen(boolean show) {
        // The inner layout first clears every full-screen-only control: definition, lock, volume,
        // danmu bar and top toolbar. show then chooses between the full control set and the
        // immerse bar.
        if (mCoverLayout != null)
            mCoverLayout.setVisibility(View.GONE);
        if (mDefinitionView != null) {
            mDefinitionView.setVisibility(View.GONE);
        }
        if (mDefinitionButton != null) {
            mDefinitionButton.setVisibility(View.GONE);
        }
        if (mLockScreenBtn != null)
            mLockScreenBtn.setVisibility(View.GONE);
        if (mControllerMain != null)
            mControllerMain.setVisibility(View.VISIBLE);
        if (mVolumnButton != null) {
            mVolumnButton.setVisibility(View.GONE);
        }
        if (mVolumeLayout != null)
            mVolumeLayout.setVisibility(View.GONE);
        if (mDefinitionLayout != null)
            mDefinitionLayout.setVisibility(View.GONE);
        if (danmuSwitchBar != null)
            danmuSwitchBar.setVisibility(View.GONE);
        if (topToolbarLayout != null)
            topToolbarLayout.setVisibility(View.GONE);

        if (show) {
            if (mFullScreenButton != null) {
                mFullScreenButton.setVisibility(View.VISIBLE);
                mFullScreenButton.setImageResource(R.drawable.btn_video_full_screen);
            }

            if (mMainController != null)
                mMainController.setVisibility(View.VISIBLE);
            if (mImmerseSeekBar != null)
                mImmerseSeekBar.setVisibility(View.INVISIBLE);
            if (mControllerFloat != null) {
                mControllerFloat.setVisibility(View.INVISIBLE);
            }

            if (mCanFloat && mFloatButton != null) {
                mFloatButton.setVisibility(View.VISIBLE);
            }
            // After hideInputDanmu, the input button is forced GONE and then shown only when danmu
            // is on. Its final state therefore follows isDanmuOn even if hideInputDanmu did
            // nothing.
            if (danmuSwitchBar != null) {
                hideInputDanmu();
                danmuInput.setVisibility(View.GONE);
                if (isDanmuOn)
                    danmuInput.setVisibility(View.VISIBLE);
            }
            hideGlobalMuteIcon();
            if (mControllerMask != null)
                mControllerMask.setVisibility(View.VISIBLE);
        } else {
            // As in float mode, hidden controls leave the immerse bar visible for non-live video.
            if (!mIsLive) {
                mImmerseSeekBar.setVisibility(View.VISIBLE);
            }
            mMainController.setVisibility(View.INVISIBLE);
            if (isWrittingDanmu) {
                showInputDanmu();
            }
            showGlobalMuteIcon();
            if (mControllerMask != null)
                mControllerMask.setVisibility(View.GONE);
        }
    }

    private void showGlobalMuteIcon() {
        if (mMuteIcon != null) {
            mMuteIcon.setVisibility(View.VISIBLE);
        }
    }

    private void hideGlobalMuteIcon() {
        // The icon stays visible only while the logical controller reports an ad playing. With no
        // controller bound it is hidden.
        boolean needShow = (mLogicalController != null && mLogicalController.isPlayingAD());
        if (mMuteIcon != null) {
            mMuteIcon.setVisibility(needShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 处理滑动改变音量时，音量可见
     */
    public void adjustVolume(int newProgress) {
        // Only the popup visibility and the bar position change; no AudioManager call is made
        // here.
        if (mVolumeLayout != null && mVolume != null) {
            if (mVolumeLayout.getVisibility() != View.VISIBLE) {
                mVolumeLayout.setVisibility(View.VISIBLE);
            }
            mVolume.setProgressAndThumb(newProgress);
        }
    }

    @Override
    public void applyScreenType(final int screenType, boolean show) {
        // Screen type 3001 is the inner layout, 3002 is full screen and 3003 is float. Float skips
        // updateDanmuLayout because applyFloatScreen hides the danmu bar anyway, and unknown types
        // change nothing.
        switch (screenType) {
            case 3001:
                applyInnerScreen(show);
                updateDanmuLayout(screenType);
                break;
            case 3002:
                applyFullScreen(show);
                updateDanmuLayout(screenType);
                break;
            case 3003:
                applyFloatScreen(show);
                break;
            default:
                break;
        }
    }

    @Override
    public void setVolumeProgressAndThumb(int progress) {
        if (mVolume != null)
            mVolume.setProgressAndThumb(progress);
    }

    @Override
    public void setLockScreenBtnState(boolean isLock) {
        if (isLock)
            mLockScreenBtn.setImageDrawable(mContext.getResources().getDrawable(R.drawable.video_orientation_lock_selector));
        else
            mLockScreenBtn.setImageDrawable(mContext.getResources().getDrawable(R.drawable.video_orientation_unlock_selector));
    }

    /**
     * Hiding uses INVISIBLE, so the button keeps its layout space. Showing also shows the danmu
     * bar, with its input and switch hidden when the video has no danmu, matching applyFullScreen.
     */
    public void setIfHideLockBtn(boolean hideLockBtn) {
        mHideLockScreen = hideLockBtn;
        if (mLockScreenBtn != null) {
            if (mHideLockScreen)
                mLockScreenBtn.setVisibility(View.INVISIBLE);
            else {
                danmuSwitchBar.setVisibility(View.VISIBLE);
                if (hasDanmu == false) {
                    danmuInput.setVisibility(View.GONE);
                    danmuSwitch.setVisibility(View.GONE);
                }
                mLockScreenBtn.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * mShowTitle is stored, but visibility is applied only here.
     */
    public void setTitleVisible(boolean ifVisible) {
        mShowTitle = ifVisible;
        if (mTitleBar != null) {
            if (mShowTitle) {
                mTitleBar.setVisibility(View.VISIBLE);
            } else {
                mTitleBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Holds the last type passed to setControllerType so that updateControllerType can reapply it.
     */
    private int mControllerType;

    public void updateControllerType() {
        setControllerType(mControllerType);
    }

    /**
     * Each type code applies a fixed set of the setters above, and unknown codes only store the
     * type. Settings a case does not touch keep their previous values. For example, 4005 changes
     * only live mode, and mFullOnly, once set by 4006 or 4009, stays true for the life of the
     * view.
     */
    public void setControllerType(int type) {
        mControllerType = type;
        switch (type) {
            case 4001:
                setLive(false);
                setIfHideLockBtn(true);
                break;
            case 4002:
                setLive(true);
                setIfHideLockBtn(true);
                break;
            case 4003:
                setLive(true);
                setFloatable(false);
                setRecoverable(true);
                break;
            case 4004:
                setIfHideLockBtn(true);
                setLive(false);
                setFloatable(false);
                setRecoverable(true);
                break;
            case 4005:
                setLive(false);
                break;
            case 4006:
                setLive(false);
                setFloatable(false);
                mFullOnly = true;
                setIfHideLockBtn(true);
                break;
            case 4007:
                setLive(false);
                setFloatable(false);
                setRecoverable(true);
                setTitleVisible(false);
                setIfHideLockBtn(true);
                break;
            case 4008:
                setLive(true);
                setFloatable(false);
                setRecoverable(true);
                setTitleVisible(false);
                setIfHideLockBtn(true);
                break;
            case 4009:
                setLive(true);
                setIfHideLockBtn(true);
                mFullOnly = true;
                break;
            default:
                break;
        }
    }

    @Override
    public void onDanmuStatusChanged(boolean on) {
        isDanmuOn = on;
        if (on) {
            danmuSwitch.setImageResource(R.drawable.danmu_on);
            danmuInput.setVisibility(View.VISIBLE);
        } else {
            danmuSwitch.setImageResource(R.drawable.danmu_off);
            danmuInput.setVisibility(View.GONE);
        }
    }

    /**
     * Nothing is sent when there is no text, no cookie from VideoPluginClient, or no listener.
     * After a send, the writing flag is cleared.
     */
    private void submitDanmu(boolean foucus) {
        if (TextUtils.isEmpty(danmuString) || TextUtils.isEmpty(VideoPluginClient.getCookieStr())
                || mSubmitDanmuListener == null) {
            return;
        }
        mSubmitDanmuListener.onSubmitDanmu(danmuString, foucus);
        resetDanmuInputLayout();
    }

    private void resetDanmuInputLayout() {
        isWrittingDanmu = false;
    }

    @Override
    public void loginSuccess(String s) {
        // Login success resumes the pending action. With LOGIN_TO_SUBMIT_DANMU, the saved
        // danmuString is submitted with the focus flag set.
        switch (loginToDo) {
            case LOGIN_TO_SUBMIT_DANMU:
                submitDanmu(true);
                break;
        }
    }

    @Override
    public void loginFailed() {
    }

    public void updateDanmuLayout(int state) {
        // Only inner (3001) and full (3002) states are handled; other states leave the bar
        // untouched. The chosen top and right values become the switch bar's padding, and
        // requestLayout applies them.
        if ((state == 3002 || state == 3001)) {
            int paddingTop = 0;
            int rightMargin = 0;
            int danmu_input_bar_padding_top = 0;
            int danmu_input_bar_left_right = 0;
            switch (state) {
                case 3002:
                    paddingTop = mContext.getResources().getDimensionPixelOffset(
                            R.dimen.full_danmu_switch_bar_padding_top);
                    rightMargin = mContext.getResources().getDimensionPixelOffset(
                            R.dimen.full_danmu_switch_bar_padding_right);
                    danmu_input_bar_padding_top = mContext.getResources().getDimensionPixelOffset(
                            R.dimen.full_danmu_input_bar_padding_top);
                    danmu_input_bar_left_right = mContext.getResources().getDimensionPixelOffset(
                            R.dimen.full_danmu_input_bar_padding_left_right);
                    break;
                case 3001:
                    paddingTop = mContext.getResources().getDimensionPixelOffset(
                            R.dimen.inner_danmu_switch_bar_padding_top);
                    rightMargin = mContext.getResources().getDimensionPixelOffset(
                            R.dimen.inner_danmu_switch_bar_padding_right);
                    danmu_input_bar_padding_top = mContext.getResources().getDimensionPixelOffset(
                            R.dimen.inner_danmu_input_bar_padding_top);
                    danmu_input_bar_left_right = mContext.getResources().getDimensionPixelOffset(
                            R.dimen.inner_danmu_input_bar_padding_left_right);
                    break;
            }
            danmuSwitchBar.setPadding(0, paddingTop, rightMargin, 0);
            danmuSwitchBar.requestLayout();

        }
    }

    /**
     * A static entry point that copies the text into the registered instance and forwards it to
     * that instance's listener. When no view is registered the text is dropped.
     */
    public static OnSubmitDanmuListener danmuListener = new OnSubmitDanmuListener() {

        @Override
        public void onSubmitDanmu(String danmu, boolean foucus) {
            if (instance != null) {
                instance.danmuString = danmu;
                if (instance.mSubmitDanmuListener != null)
                    instance.mSubmitDanmuListener.onSubmitDanmu(danmu, foucus);
            }
        }

    };

    @Override
    public void setHasDanmu(boolean hasDanmu) {
        this.hasDanmu = hasDanmu;
        // A value of false hides the bar now; applyFullScreen and setIfHideLockBtn also read
        // hasDanmu to hide the input and switch.
        if (hasDanmu == false) {
            if (danmuSwitchBar != null)
                danmuSwitchBar.setVisibility(View.GONE);
            else
                danmuSwitchBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setMuteState(boolean mute, int savedVolume) {
        // A non-negative savedVolume only records the level to restore and leaves the stream and
        // icons unchanged. A negative value actually mutes or unmutes and then refreshes the
        // icons.
        if (savedVolume >= 0)
            mSavedUnMuteVolume = savedVolume;
        else {
            setSystemMusicVolumeMute(mute);
            switchMuteIcon();
        }
    }

    public void setSystemMusicVolumeMute(boolean mute) {
        if (mAudioManager == null) {
            return;
        }
        // Muting saves the current level and sets the stream to 0, but only if the volume is above
        // 0 or nothing is saved yet. For example, at volume 7 muting saves 7. Muting again at 0
        // keeps the 7, so unmuting restores 7 and clears the saved value to -1.
        if (mute) {
            int current = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (current > 0 || mSavedUnMuteVolume == -1) {
                mSavedUnMuteVolume = current;
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
            }
        } else {
            if (mSavedUnMuteVolume != -1) {
                // If muting happened while already at 0 with nothing saved, 0 was stored. Unmuting
                // then restores 1 so the stream becomes audible.
                if (mSavedUnMuteVolume == 0)
                    mSavedUnMuteVolume = 1;
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mSavedUnMuteVolume, 0);
                mSavedUnMuteVolume = -1;
            }
        }
    }

    private void switchMuteIcon() {
        // The icon is derived from the actual stream volume rather than a stored flag, so changes
        // made outside this view are reflected. Outside an ad, the global icon turns transparent
        // when unmuted and is clickable only while muted.
        if (mAudioManager != null) {
            int current = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            boolean mute = (current <= 0);
            mMuteButton.setImageResource(mute ? R.drawable.btn_mute_mute : R.drawable.btn_mute_open);
            if (mMuteIcon != null) {
                if (mLogicalController.isPlayingAD()) {
                    mMuteIcon.setVisibility(View.VISIBLE);
                    mMuteIcon.setImageResource(mute ? R.drawable.icon_video_mute_mute : R.drawable.icon_video_mute_open);
                    mMuteIcon.setClickable(true);
                } else {
                    mMuteIcon.setImageResource(mute ? R.drawable.icon_video_mute_mute : R.drawable.transparent_pic);
                    mMuteIcon.setClickable(mute);
                }
            }
        }
    }

    private View.OnClickListener mMuteListener;

    /**
     * An external image shares mMuteListener with the mute button. A null argument keeps the
     * current icon.
     */
    @Override
    public void setGlobalMuteIcon(ImageView img) {
        if (img != null) {
            mMuteIcon = img;
            mMuteIcon.setOnClickListener(mMuteListener);
        }
    }

    @Override
    public void onDefinitionChanged(boolean definitionChanged, int newDef, String definition) {
        if (definitionChanged) {
            mLogicalController.switchDefinition(definition);
        }
    }

    /**
     * Volume-change broadcasts, including ones from hardware keys, refresh both mute icons. The
     * receiver only runs between registerReceiver and unregisterReceiver.
     */
    BroadcastReceiver mAudioReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent intent) {
            if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {
                switchMuteIcon();
            }
        }
    };

    /**
     * Re-enables the danmu switch that onInputDanmuStatusChanged disabled before opening the input
     * activity.
     */
    public void onActivityResume() {
        danmuSwitch.setEnabled(true);
    }
}
