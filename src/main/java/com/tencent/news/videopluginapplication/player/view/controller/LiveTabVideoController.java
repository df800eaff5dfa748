/*
 * Drives the player overlay for a live-tab video. It inflates a layout holding play controls, two
 * seek bars, time labels, a top toolbar, a definition picker, a danmu bar and a pager of
 * selectable videos, then shows or hides them for each screen state. The host binds an
 * IVideoLogicalController and wires handlers through setListener, and player commands such as
 * switching definition or video go back through that controller. applyScreenType stores mViewState
 * and isShowing before routing to the float, full or inner layout helper, and those helpers then
 * read both fields. Mute handling works on the system music stream through AudioManager and keeps
 * a saved volume across calls. Several paths use mLogicalController without a null check, so
 * bindLogicalController has to run before screen changes, definition clicks or mute icon
 * refreshes.
 */
package com.tencent.news.videopluginapplication.player.view.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.support.v4.view.ViewPager;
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

import com.tencent.news.dynamicload.bridge.DLBoss;
import com.tencent.news.dynamicload.bridge.image.DLDecodeOption;
import com.tencent.news.dynamicload.bridge.image.DLImageView;
import com.tencent.news.dynamicload.bridge.image.DLRoundedAsyncImageViewProxy;
import com.tencent.news.dynamicload.exportView.VerticalSeekBar;
import com.tencent.news.dynamicload.pluginInterface.video.IVideoLogicalController;
import com.tencent.news.dynamicload.pluginInterface.video.IVideoUIController;
import com.tencent.news.dynamicload.pluginInterface.video.OnSubmitDanmuListener;
import com.tencent.news.dynamicload.pluginInterface.video.QLoginCallback;
import com.tencent.news.dynamicload.pluginInterface.video.VideoPluginClient;
import com.tencent.news.model.pojo.BroadCast;
import com.tencent.news.model.pojo.DanmuConfig;
import com.tencent.news.model.pojo.ImageType;
import com.tencent.news.model.pojo.VideoPublisher;
import com.tencent.news.videopluginapplication.Application;
import com.tencent.news.videopluginapplication.R;
import com.tencent.news.videopluginapplication.copy.PropertiesSafeWrapper;
import com.tencent.news.videopluginapplication.player.adapter.DefinitionListAdapter;
import com.tencent.news.videopluginapplication.player.adapter.VideoPagerAdapter;
import com.tencent.news.videopluginapplication.player.manager.VideoPlayManager;
import com.tencent.news.videopluginapplication.player.model.ShareItem;
import com.tencent.news.videopluginapplication.player.utils.SLog;
import com.tencent.news.videopluginapplication.player.utils.Version;
import com.tencent.news.videopluginapplication.player.view.DefinitionView;
import com.tencent.news.videopluginapplication.player.view.SharePanelView;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Implements IVideoUIController for the player, QLoginCallback so a successful login can send a
 * pending danmu, and DefinitionChangedListener so picks made in DefinitionView reach the logical
 * controller.
 */
public class LiveTabVideoController extends RelativeLayout implements IVideoUIController, QLoginCallback, DefinitionView.DefinitionChangedListener {
  private IVideoLogicalController mLogicalController;
  private Context mContext;
  RelativeLayout mControllerMain;
  ImageView mControllerMask;
  ImageButton mFloatRecoveryButton;
  ImageButton mFloatPlay;
  ImageButton mPauseButton;
  private ImageButton mFloatButton;
  ImageButton mFullScreenButton;
  ImageView mMuteIcon;
  private ImageView mGuidCover = null;
  private RelativeLayout mCoverLayout = null;
  private TextView mStick = null;
  private ImageView mLockScreenBtn = null;
  private SeekBar mProgress;//正常播放seekbar 0 - 1000
  private SeekBar mImmerseSeekBar;//沉浸式seekbar
  private TextView mEndTime;
  private TextView mCurrentTime;
  private RelativeLayout mMainController = null;
  private LinearLayout mControllerFloat;
  private VerticalSeekBar mVolume;
  private LinearLayout mVolumeLayout;
  private ImageButton mVolumnButton;
  private LinearLayout mBottomControllerBar;
  /**
   * Read by applyInnerScreen, which shows the float button only when this is true and the
   * controller is shown; setFloatable stores it even when the button is absent.
   */
  private boolean mCanFloat = false;
  private boolean mCanRecover = false;
  /**
   * Set by setIfHideLockBtn; applyFullScreen shows the lock button only while this is false.
   */
  private boolean mHideLockScreen = false;
  /**
   * True only after setDefList accepted a list of two or more entries; it gates both the bottom
   * and the top definition buttons.
   */
  private boolean mHasDefinition = false;
  private boolean mIsLive = false;
  private boolean mShowTitle = false;
  /**
   * Set to true by controller types 4006, 4009, 5001 and 5003 and to false by 5002; other types
   * keep the earlier value. setListener reads it to wire the full-screen button to the exit
   * handler, and alwaysAllowGestures returns it.
   */
  private boolean mFullOnly = false;
  private boolean mInnerGestureAudioEnable = true;
  /**
   * Read by applyFullScreen and applyInnerScreen to decide whether the danmu input stays
   * untouched; resetDanmuInputLayout clears it after a submit.
   */
  private boolean isWrittingDanmu = false;
  FrameLayout mControllerlive;
  /**
   * Last state passed to applyScreenType; alwaysShowDanmu, switchMuteIcon and isShowTopController
   * read it after the layout helpers run.
   */
  int mViewState;
  View.OnClickListener mCpClickListener;

  /**
   * Chooses what loginSuccess does; only LOGIN_TO_SUBMIT_DANMU has an action.
   */
  private int loginToDo = LOGIN_TO_SUBMIT_DANMU;
  private boolean isDanmuOn = false;//控制器是否显示弹幕
  private boolean hasDanmu = false;//是否配置了弹幕;

  private boolean allowDanmu = true;//是否配置了打开弹幕
  private boolean allowRecommend = true;//推荐功能（暂时没用）
  private TextView danmuInput;//输入框
  private ImageButton danmuSwitch;//弹幕开关
  private LinearLayout danmuLayout;
  private LinearLayout switchBarControlLayout;
  private FrameLayout danmuContainer;
  private FrameLayout fakeDanmuContainer;
  private BroadcastReceiver danmuReceiver;
  private View mDanmuLayout;

  private ImageButton fenpingButton;

  private ViewPager mVideoPager;
  private FrameLayout mVideoSelectPage;
  private VideoPagerAdapter mVideoPagerAdapter;
  ImageButton mMuteButton;
  private ImageView topMuteIcon;
  private ImageView topVideoIcon;
  private View.OnClickListener mMuteListener;
  private DLImageView topCpHeadIcon;
  private TextView topPvCount;
  private RelativeLayout topToolbarLayout;
  private TextView topToolTitle;
  private TextView topMatchInfo;
  private ImageButton topToolBack;
  private ImageView topToolShare;
  private TextView topDefinitionBtn;
  private LinearLayout mTipLayout;
  protected TextView mDefinitionText;
  protected DefinitionView mDefinitionView;
  protected FrameLayout mDefinitionButton;
  protected ListView mDefinitionLayout;
  private String mCurrentVid;
  protected DefinitionListAdapter mAdapter;
  private static final int LOGIN_TO_SUBMIT_DANMU = 0;
  /**
   * Last value given to setControllerType; alwaysShowDanmu, applyInnerScreen, applyTopAndBottom
   * and isShowTopController branch on it.
   */
  private int mControllerType;
  private static final int sDefaultTimeout = 5000;
  private String danmuString;
  AudioManager mAudioManager;

  /**
   * Music volume to restore on unmute; -1 means nothing saved, and 0 makes setMuteState fall back
   * to a default volume.
   */
  private int mSavedUnMuteVolume = -1;
  /**
   * Set by setVideoList when more than one video is offered; applyFullScreen only shows the split
   * button while it is true.
   */
  private boolean mCanShowFenpingButton = false;
  /**
   * Pixel margins and dot drawables applied to each page dot that setVideoList builds.
   */
  int mTipsBottomHeight;
  int mResIdBottomOval;
  int mResIdBottomOvalSelected;
  int mTipsMargin; //前后间距 (单位: px)

  /**
   * The page dot now drawn with the selected drawable; setSelectedState swaps it back to the plain
   * one before marking the next.
   */
  private View viewSelected;
  List<BroadCast> mArrayList = new ArrayList<BroadCast>();
  private VideoPublisher mPublisher;
  private String mPvCount;
  /**
   * Bound to the thread that builds the view; it runs TimeLine's delayed label measurement.
   */
  Handler mHandler = new Handler();
  /**
   * Starts at "-1" so the first real end time passed to TimeLine always counts as new.
   */
  String endTimeLine = "-1";
  boolean measured = false;

  /**
   * Registered by registerReceiver for volume-change broadcasts; its onReceive body is empty.
   */
  BroadcastReceiver mAudioReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
  };

  /**
   * Opens the share panel, then reapplies the current screen state with the controller hidden so
   * the panel is not covered by the controls.
   */
  private View.OnClickListener defShareClick = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
        if(sharePanelView != null){
            sharePanelView.setVisibility(View.VISIBLE);
            applyScreenType(mViewState, false);
        }
    }
  };

  private SharePanelView sharePanelView;

  /**
   * Forwards a picked share item to mShareClickListener as the panel view tagged with the item's
   * shareId, or passes null when no item came back; nothing happens before setOnShareClick has set
   * a listener.
   */
  private SharePanelView.OnShareClick onShareClick = new SharePanelView.OnShareClick() {
      @Override
      public void onClick(ShareItem shareItem) {
          if(mShareClickListener != null){
              if(shareItem != null){
                  sharePanelView.setTag(shareItem.shareId);
                  mShareClickListener.onClick(sharePanelView);
              }else{
                  mShareClickListener.onClick(null);
              }
          }
      }
  };

  private OnSubmitDanmuListener mSubmitDanmuListener;
  /**
   * Relay handed to the danmu input dialog; it forwards to the listener stored by setListener, so
   * a dialog opened before setListener has nothing to deliver to.
   */
  public OnSubmitDanmuListener danmuListener = new OnSubmitDanmuListener() {
  @Override
  public void onSubmitDanmu(String text, boolean needResumeVideo) {
    if(mSubmitDanmuListener != null){
      mSubmitDanmuListener.onSubmitDanmu(text, needResumeVideo);
    }
  }
  };
  /**
   * Mirrors the showController flag of the last applyScreenType call; applyTopAndBottom acts only
   * while it is true and onDanmuStatusChanged reuses it.
   */
  boolean isShowing = false;
  /**
   * Each constructor goes straight to initView, so every view field is bound before any other
   * method runs.
   */
  public LiveTabVideoController(Context context) {
    super(context);
    initView(context);
  }

  public LiveTabVideoController(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  public LiveTabVideoController(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initView(context);
  }

  /**
   * A null or empty title leaves the previous text in place.
   */
  public void setTitle(String title) {
    if (!TextUtils.isEmpty(title)) {
        topToolTitle.setText(title);
    }
  }

  public void setupPublisher(VideoPublisher publisher, String pv) {
    mPublisher = publisher;
    mPvCount = pv;
    setCpInfo();
  }

  /**
   * Loads the publisher icon as a square of video_cp_head_width pixels, center-cropped and
   * rounded, with setting_head_icon as placeholder, or hides the icon when there is none. The view
   * count shows the given text, except that null or "0" both show "1"; "25" shows "25".
   */
  private void setCpInfo(){
      if (mPublisher != null && !TextUtils.isEmpty(mPublisher.icon)) {
          topCpHeadIcon.setVisibility(View.VISIBLE);
          DLDecodeOption mDecodeOption = new DLDecodeOption();
          int imageWidth = mContext.getResources().getDimensionPixelOffset(R.dimen.video_cp_head_width);
          mDecodeOption.width = imageWidth;
          mDecodeOption.height = imageWidth;
          mDecodeOption.centerCrop = true;
          mDecodeOption.isRoundCorner = true;
          mDecodeOption.isRoundInBitmap = true;
          DLRoundedAsyncImageViewProxy itemImgProxy = new DLRoundedAsyncImageViewProxy(mContext, topCpHeadIcon, null);
          itemImgProxy.setDecodeOption(mDecodeOption);
          itemImgProxy.setCornerRadius(R.dimen.video_cp_head_radius);
          itemImgProxy.setUrl(mPublisher.icon, ImageType.SMALL_IMAGE, R.drawable.setting_head_icon);
      } else {
          topCpHeadIcon.setVisibility(View.GONE);
      }

      if (mPvCount != null && !"0".equals(mPvCount)) {
          topPvCount.setVisibility(View.VISIBLE);
          topPvCount.setText(mPvCount);
      } else {
          topPvCount.setVisibility(View.VISIBLE);
          topPvCount.setText("1");
      }

      // The live marker in the toolbar follows the last setLive value.
      if(mIsLive){
          topVideoIcon.setVisibility(View.VISIBLE);
      }else{
          topVideoIcon.setVisibility(View.GONE);
      }
  }
  /**
   * Accepts the list only when it has at least two entries, index points inside it and the
   * platform check passes; otherwise both definition views are hidden and mHasDefinition is
   * cleared. With {"sd","hd"} and index 1 the picker is filled and both labels read "hd"; index 2
   * or a one-entry list is rejected.
   */
  public void setDefList(int index, String[] deflist) {
    if (deflist == null || deflist.length <= 1 || index < 0 || index >= deflist.length || !Version.hasIceCreamSandwich()) {
      mHasDefinition = false;
      mDefinitionButton.setVisibility(View.GONE);
      mDefinitionView.setVisibility(View.GONE);
      return;
    }

    mDefinitionView.setDefinitionChangedListener(this);
    mDefinitionView.setDefList(index, deflist);
    mDefinitionView.setVisibility(View.GONE);
    mHasDefinition = true;

    // The click handler is built once and reused, so later calls only rebind it to the two
    // buttons.
    if(mDefinitionClickListener == null){
      mDefinitionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          int playerStatus = mLogicalController.getPlayerStatus();
          // Taps are ignored unless the player reports paused or playing, so the picker cannot
          // open while loading or stopped.
          if (playerStatus != VideoPlayManager.PLAYER_STATE_PAUSED && playerStatus != VideoPlayManager.PLAYER_STATE_PLAYING) {
            return;
          }

          applyScreenType(mLogicalController.getViewState(), false);
          mDefinitionView.setVisibility(View.VISIBLE);

          // When the player can pause, the picker records whether playback was running and pauses
          // it through the pause button; applyFloatScreen and applyInnerScreen later click that
          // button again to resume when isPause is set.
          if (mLogicalController.canPause()) {
            mDefinitionView.setPaused(playerStatus == VideoPlayManager.PLAYER_STATE_PLAYING);
            mDefinitionView.setPauseButton(mPauseButton);
            if (mDefinitionView.isPause()) {
              SLog.i("CVideoViewController", "to pause");
              mPauseButton.performClick();
            }
          }

          // The pause button stays hidden while the picker is open; applyFloatScreen and
          // applyInnerScreen make it visible again.
          mPauseButton.setVisibility(View.GONE);
        }
      };
    }

    mDefinitionButton.setOnClickListener(mDefinitionClickListener);
    topDefinitionBtn.setOnClickListener(mDefinitionClickListener);
    mDefinitionText.setText(deflist[index]);
    topDefinitionBtn.setText(deflist[index]);
    // The bottom button is shown at once only in state 3002, the value applyScreenType routes to
    // applyFullScreen; other states leave its visibility to the layout helpers.
    if (mLogicalController.getViewState() == 3002) {
      mDefinitionButton.setVisibility(View.VISIBLE);
    }
  }

  /**
   * The bar's maximum is set now, while its starting progress is posted to the UI thread.
   */
  public void setupVolumeBar(int maxVolume, final int streamVolume) {
    if(mVolume != null) {
      mVolume.setMax(maxVolume);
      Application.getInstance().runOnUIThread(new Runnable() {
        @Override
        public void run() {
          mVolume.setProgressAndThumb(streamVolume, false);
        }
      });
      mVolume.bringToFront();
    }

    if (mVolumnButton != null) {
      // Each tap first reloads the bar from the player's current stream volume, which needs the
      // bound controller to be a VideoPlayManager, then toggles the popup.
      mVolumnButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          mVolume.setProgressAndThumb(((VideoPlayManager) mLogicalController).getStreamVolume());
          if (mVolumeLayout.getVisibility() == View.VISIBLE) {
            mVolumeLayout.setVisibility(View.GONE);
          } else {
            // Before the first layout the popup has no width, so it is measured here to give the
            // bar a measured width for the margin below.
            if (mVolumeLayout.getWidth() == 0) {
              mVolumeLayout.measure(MeasureSpec.makeMeasureSpec(
                  Integer.MAX_VALUE, MeasureSpec.AT_MOST),
                  MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE, MeasureSpec.AT_MOST));
            }
            RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) mVolumeLayout.getLayoutParams();

            // Lines the bar's centre up with the button's. With a 1080 px wide controller, button
            // right edge 1000, bar width 60 and button width 40, the margin is 1080 - 1000 - 10 =
            // 70, putting the bar at 950 to 1010 around the button's centre of 980.
            rl.rightMargin = getWidth() - mVolumnButton.getRight()
                - (mVolume.getMeasuredWidth() - mVolumnButton.getWidth()) / 2;

            mVolumeLayout.setLayoutParams(rl);
            mVolumeLayout.setVisibility(View.VISIBLE);
            // Opening the volume popup closes the definition list so the two do not overlap.
            mDefinitionLayout.setVisibility(View.GONE);
          }
        }
      });
    }
  }

  public void setFullScreenClickListener(OnClickListener listener) {
    mFullScreenButton.setOnClickListener(listener);
  }

  /**
   * Value 7001 sets the play icons, 7002 the pause icons and 7003 the stop icons on both buttons;
   * any other value leaves the icons unchanged.
   */
  public void setPlayButton(int playState) {
    VideoPluginClient.isNightTheme();

    switch (playState) {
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
   * curr must not be null, since its length is read. When end differs from the stored end time,
   * the end label is released to wrap_content and the stored value updated.
   */
  public void TimeLine(String curr, String end) {
    mEndTime.setText(end);
    if(end != null && !end.equals(endTimeLine)){
      endTimeLine = end;
      // a new end time is measured afresh before the labels are pinned again
      measured = false;
      ViewGroup.LayoutParams endTimeParams = mEndTime.getLayoutParams();
      endTimeParams.width = LayoutParams.WRAP_CONTENT;
      mEndTime.setLayoutParams(endTimeParams);
    }

    // A change in text length, such as "9:59" to "10:00", or a label not yet laid out, releases
    // the current-time label to wrap_content so the next delayed task measures it afresh.
    if(curr.length() != mCurrentTime.getText().toString().length() || mCurrentTime.getWidth() == 0){
      SLog.v("devtag", "measured false");
      measured = false;
      ViewGroup.LayoutParams currentTimeParams = mCurrentTime.getLayoutParams();
      currentTimeParams.width = LayoutParams.WRAP_CONTENT;
      mCurrentTime.setLayoutParams(currentTimeParams);
    }
    mCurrentTime.setText(curr);

    mCurrentTime.invalidate();

    // Pins both time labels to their measured size a second after each new end time, so the
    // text does not change the bar layout on every tick. measured is set at once so only one
    // delayed task is posted per cycle; onStop clears it so the next playback measures again.
    if(end != null && !TextUtils.isEmpty(end) && endTimeLine != null && endTimeLine.equals(end) && !measured){
      // fix the time labels to their measured size once layout has settled
      mHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
          SLog.v("devtag", "measured already");
          // Reads the sizes the labels reached at wrap_content and writes them back as fixed
          // layout sizes.
          int mCurrentTimeWidth = mCurrentTime.getWidth();
          int mCurrentTimeHeight = mCurrentTime.getHeight();
          int endTimeWidth = mEndTime.getWidth();
          int endTimeHeight = mEndTime.getHeight();
          ViewGroup.LayoutParams currentTimeParams = mCurrentTime.getLayoutParams();
          currentTimeParams.width = mCurrentTimeWidth;
          currentTimeParams.height = mCurrentTimeHeight;
          mCurrentTime.setLayoutParams(currentTimeParams);
          ViewGroup.LayoutParams endTimeParams = mEndTime.getLayoutParams();
          endTimeParams.width = endTimeWidth;
          endTimeParams.height = endTimeHeight;
          mEndTime.setLayoutParams(endTimeParams);
          measured = true;
          SLog.v("devtag", "endtime width:"+endTimeParams.width + "  endtimeHeight:"+endTimeParams.height + "  currentTimeWith:"+mCurrentTimeWidth + " currentHeight:"+mCurrentTimeHeight);
        }
      }, 1000);
      measured = true;
    }
  }

  public void setSeekBarProgress(long pos, long secondary) {
    // Both bars have a max of 1000 from initView, so pos and secondary are on that scale. Values
    // are cast to int, and SeekBar clamps anything above the max.
    mProgress.setProgress((int) pos);
    mImmerseSeekBar.setProgress((int) pos);
    mProgress.setSecondaryProgress((int) secondary);
    mImmerseSeekBar.setSecondaryProgress((int) secondary);
  }

  /**
   * Live mode hides the normal seek bar and both time labels; mControllerlive is hidden in both
   * branches. mIsLive is also read by the layout helpers, alwaysShowDanmu and setCpInfo.
   */
  public void setLive(boolean live) {
    mIsLive = live;
    if (mIsLive) {
      mProgress.setVisibility(View.INVISIBLE);
      mCurrentTime.setVisibility(View.GONE);
      mEndTime.setVisibility(View.GONE);
      mControllerlive.setVisibility(View.GONE);
    } else {
      mProgress.setVisibility(View.VISIBLE);
      mCurrentTime.setVisibility(View.VISIBLE);
      mEndTime.setVisibility(View.VISIBLE);
      mControllerlive.setVisibility(View.GONE);
    }
  }

  public void setFloatable(boolean floatable) {
    if (mFloatButton != null) {
      if (floatable) {
        mFloatButton.setVisibility(View.VISIBLE);
      } else {
        mFloatButton.setVisibility(View.GONE);
      }
    }
    mCanFloat = floatable;
  }

  public void setRecoverable(boolean recoverable) {
    if (mFloatRecoveryButton != null) {
      if (recoverable) {
        mFloatRecoveryButton.setVisibility(View.VISIBLE);
      } else {
        mFloatRecoveryButton.setVisibility(View.GONE);
      }
    }

    mCanRecover = recoverable;
  }

  public void addGuidCover() {
  }

  /**
   * Hiding also closes an open volume popup; showing restores only the button and leaves the popup
   * closed.
   */
  public void setIfHideVolumeButton(boolean isHide) {
    if (isHide) {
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

  /**
   * The layout is inflated into this view first because every lookup below searches it. Both seek
   * bars get a maximum of 1000, the scale setSeekBarProgress expects.
   */
  protected void initView(Context context) {
    setFocusable(true);
    mContext = context;
    LayoutInflater.from(context).inflate(R.layout.live_video_controller_layout, this, true);

    mFloatPlay = (ImageButton) findViewById(R.id.controller_float_play);
    mFloatButton = (ImageButton) findViewById(R.id.controller_thumb);
    mFloatRecoveryButton = (ImageButton) findViewById(R.id.controller_float_recovery);

    mControllerMain = (RelativeLayout) findViewById(R.id.controller_main);

    // The layout may lack this view, hence the null check; it starts visible.
    if(mControllerMain != null){
      mControllerMain.setVisibility(View.VISIBLE);
    }

    mControllerMask = (ImageView) findViewById(R.id.controller_mask);

    mControllerFloat = (LinearLayout) findViewById(R.id.video_controller_float);

    mPauseButton = (ImageButton) findViewById(R.id.controller_pause);
    mProgress = (SeekBar) findViewById(R.id.controller_progress);
    mProgress.setMax(1000);

    mVolume = (VerticalSeekBar) findViewById(R.id.controller_volume_bar);
    mVolumeLayout = (LinearLayout) findViewById(R.id.controller_volume_layout);
    mVolumnButton = (ImageButton) findViewById(R.id.controller_volume);
    mCoverLayout = (RelativeLayout) findViewById(R.id.cover_layout);

    mFullScreenButton = (ImageButton) findViewById(R.id.controller_fullscreen);
    mEndTime = (TextView) findViewById(R.id.controller_end_time);
    mCurrentTime = (TextView) findViewById(R.id.controller_current_time);
    mControllerlive = (FrameLayout) findViewById(R.id.controller_live);
    mLockScreenBtn = (ImageButton) findViewById(R.id.lock_screen_btn);
    mImmerseSeekBar = (SeekBar) findViewById(R.id.controller_progress_immerse);
    mImmerseSeekBar.setMax(1000);
    mMainController = (RelativeLayout) findViewById(R.id.video_controller_main);
    // The main control area starts invisible until applyScreenType shows it.
    if(mMainController != null){
      mMainController.setVisibility(View.INVISIBLE);
    }

    mBottomControllerBar = (LinearLayout) findViewById(R.id.controller_bar);

    mDefinitionView = (DefinitionView) findViewById(R.id.definition_view);
    mDefinitionView.setVisibility(View.GONE);
    mDefinitionButton = (FrameLayout) findViewById(R.id.controller_definition);
    mDefinitionText = (TextView) findViewById(R.id.controller_definition_text);
    mDefinitionLayout = (ListView) findViewById(R.id.controller_definition_layout);
    mAdapter = new DefinitionListAdapter(mContext);
    mAdapter.setListView(mDefinitionLayout);
    mDefinitionLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        // Taps on the current row or an out-of-range position do nothing; otherwise the switch is
        // requested first and then the row is marked current.
        if (position != mAdapter.getCurrentDefinition() && position >= 0 && position < mAdapter.getCount()) {
          mLogicalController.switchDefinition((String) mAdapter.getItem(position));
          mAdapter.setCurrentDefinition(position);
        }
      }
    });

    danmuContainer = (FrameLayout) findViewById(R.id.danmu_container);
    fakeDanmuContainer = (FrameLayout) findViewById(R.id.fake_danmu_container);
    switchBarControlLayout = (LinearLayout) findViewById(R.id.video_controller_danmu_switch_layout);
    // The danmu bar and its switch start hidden; hideInputDanmu and alwaysShowDanmu decide later
    // when they appear.
    switchBarControlLayout.setVisibility(View.GONE);
    danmuInput = (TextView) findViewById(R.id.video_controller_danmu_input);
    danmuLayout = (LinearLayout) findViewById(R.id.danmu_layout);
    danmuSwitch = (ImageButton) findViewById(R.id.danmu_switch);
    danmuSwitch.setVisibility(View.GONE);


    fenpingButton = (ImageButton) findViewById(R.id.fenping_btn);
    // Toggles the video selection page between shown and hidden, then records a click event with
    // the current vid even when the page is missing.
    fenpingButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        SLog.i("CVideoViewController", "onClick");
        if (mVideoSelectPage != null) {
          if (mVideoSelectPage.getVisibility() == View.GONE) {
            mVideoSelectPage.setVisibility(View.VISIBLE);
            SLog.i("CVideoViewController", "onClick mVideoSelectPage VISIBLE " + mVideoPagerAdapter.getArrayListSize());
          } else {
            mVideoSelectPage.setVisibility(View.GONE);
            SLog.i("CVideoViewController", "onClick mVideoSelectPage VISIBLE " + mVideoPagerAdapter.getArrayListSize());
          }
        }
        Properties pts = new PropertiesSafeWrapper();
        pts.setProperty("boss_video_vid", mCurrentVid);
        DLBoss.trackCustomEvent(Application.getInstance(), "boss_video_multiple_live_button_click", pts);
      }
    });
    fenpingButton.setVisibility(View.GONE);
    mVideoPager = (ViewPager) findViewById(R.id.video_pager);
    mVideoSelectPage = (FrameLayout) findViewById(R.id.video_select_page);
    mVideoSelectPage.setVisibility(View.GONE);
    mVideoPagerAdapter = new VideoPagerAdapter(mContext, mVideoSelectPage);
    mVideoPager.setAdapter(mVideoPagerAdapter);
    mVideoPager.setPageMargin(5);
    mVideoPager.setOnPageChangeListener(new VideoPagerOnPageChangeListener());
    mTipLayout = (LinearLayout) findViewById(R.id.tips_list_layout);
    // Only items tagged with a BroadCast react. The current vid is read before switchVideo so the
    // event records the video being left as well as the one picked.
    mVideoPagerAdapter.setOnClickSelectItemListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        Object vTag = v.getTag();
        if (vTag instanceof BroadCast) {
          String sourcevid = mCurrentVid;
          BroadCast vValue = (BroadCast) vTag;
          String selectVid = vValue.getProgid();
          switchVideo(vValue);
          Properties pts = new PropertiesSafeWrapper();
          pts.setProperty("boss_video_vid", sourcevid);
          pts.setProperty("boss_select_vid", selectVid);
          DLBoss.trackCustomEvent(Application.getInstance(), "boss_video_multiple_live_select", pts);
        }
      }
    });
    topToolbarLayout = (RelativeLayout) findViewById(R.id.video_top_toolbar);
    topToolTitle = (TextView) topToolbarLayout.findViewById(R.id.video_top_toolbar_title);
    topToolBack = (ImageButton) topToolbarLayout.findViewById(R.id.video_top_toolbar_back);
    topCpHeadIcon = (DLImageView) topToolbarLayout.findViewById(R.id.cp_head_icon);
    topMatchInfo = (TextView) topToolbarLayout.findViewById(R.id.video_top_toolbar_match_status);
    topPvCount = (TextView) topToolbarLayout.findViewById(R.id.video_top_toolbar_watch_num);
    topVideoIcon = (ImageView) topToolbarLayout.findViewById(R.id.video_icon);
    topToolShare = (ImageView) topToolbarLayout.findViewById(R.id.video_top_toolbar_share);
    sharePanelView = (SharePanelView) findViewById(R.id.share_panel);
    topDefinitionBtn = (TextView) findViewById(R.id.top_definition_text);

    // With a null context the audio manager stays null, and every mute method then does nothing.
    if (context != null) {
      mAudioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }
    mMuteButton = (ImageButton) findViewById(R.id.controller_mute);
    topMuteIcon = (ImageButton) findViewById(R.id.top_mute_icon);
    // A volume above zero means the stream is audible, so the tap mutes: at volume 7 it calls
    // setMuteState(true, 2, 7), saving 7 and setting 0; at volume 0 it calls setMuteState(false,
    // 2, 0) to restore.
    mMuteListener = new OnClickListener() {

      @Override
      public void onClick(View v) {
        if (mAudioManager != null) {
          int volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
          boolean isMute = volume > 0;
          setMuteState(isMute, 2, volume);
        }
      }
    };
    mMuteButton.setOnClickListener(mMuteListener);
    topMuteIcon.setOnClickListener(mMuteListener);
    //底部圆圈图片、点击后的图片
    mResIdBottomOval = R.drawable.item_oval;
    mResIdBottomOvalSelected = R.drawable.item_oval_selected;
    //底部tips的高度
    mTipsBottomHeight = getResources().getDimensionPixelSize(R.dimen.video_pager_tips_bottom_height);
    mTipsMargin = getResources().getDimensionPixelSize(R.dimen.video_pager_tips_margin);
  }

  /**
   * Clearing measured lets the next TimeLine call pin the labels again for the next playback.
   */
  public void onStop() {
    this.setVisibility(INVISIBLE);
    mMainController.setVisibility(INVISIBLE);
    mImmerseSeekBar.setVisibility(INVISIBLE);
    mControllerMask.setVisibility(View.GONE);
    measured = false;
    resetParams();
  }

  /**
   * Writes wrap_content into both labels' existing layout param objects, undoing the fixed sizes
   * set by TimeLine's delayed task.
   */
  public void resetParams(){
    ViewGroup.LayoutParams currentTimeParams = mCurrentTime.getLayoutParams();
    ViewGroup.LayoutParams endTimeParams = mEndTime.getLayoutParams();
    currentTimeParams.width = LayoutParams.WRAP_CONTENT;
    currentTimeParams.height = LayoutParams.WRAP_CONTENT;
    endTimeParams.width = LayoutParams.WRAP_CONTENT;
    endTimeParams.height = LayoutParams.WRAP_CONTENT;
  }

  /**
   * Registers on the application context, so unregisterReceiver has to be called to end it.
   */
  public void registerReceiver() {
    IntentFilter filter = new IntentFilter();
    filter.addAction("android.media.VOLUME_CHANGED_ACTION");
    mContext.getApplicationContext().registerReceiver(mAudioReceiver, filter);
  }

  public void unregisterReceiver() {
    try {
      // Unregistering a receiver that was never registered throws, which the empty catch absorbs.
      mContext.getApplicationContext().unregisterReceiver(mAudioReceiver);
    } catch (Exception e) {
    }
  }


    /**
     * Both seek bars share one seek handler and both play buttons share one play handler. The
     * full-screen button gets the exit handler when mFullOnly is set at call time, so
     * setControllerType has to come first for that choice to apply.
     */
    @Override
    public void setListener(View.OnClickListener defPlay, View.OnClickListener defFloat, View.OnClickListener defFull, View.OnClickListener defLock, SeekBar.OnSeekBarChangeListener defSeek, SeekBar.OnSeekBarChangeListener defVolum, View.OnClickListener defExit, View.OnTouchListener defTouch, View.OnClickListener defDanmu, View.OnClickListener defStartWriteDanmu, View.OnClickListener defCloseWriteDanmu, OnSubmitDanmuListener onSubmitDanmuListener, View.OnClickListener defBack, View.OnClickListener defFenping) {
    mImmerseSeekBar.setOnSeekBarChangeListener(defSeek);
    mProgress.setOnSeekBarChangeListener(defSeek);
    mVolume.setOnSeekBarChangeListener(defVolum);

    mFloatPlay.setOnClickListener(defPlay);
    mPauseButton.setOnClickListener(defPlay);
    mFloatButton.setOnClickListener(defFloat);


    danmuSwitch.setOnClickListener(defDanmu);
    danmuInput.setOnClickListener(defStartWriteDanmu);

    if (mFullOnly) {
      mFullScreenButton.setOnClickListener(defExit);
    } else {
      mFullScreenButton.setOnClickListener(defFull);
    }

    mFloatRecoveryButton.setOnClickListener(defFloat);
    mLockScreenBtn.setOnClickListener(defLock);

    setOnTouchListener(defTouch);
    mSubmitDanmuListener = onSubmitDanmuListener;

    topToolBack.setOnClickListener(defBack);
    topToolShare.setOnClickListener(defShareClick);
    if (sharePanelView != null ) {
        sharePanelView.setOnShareClick(onShareClick);
    }
  }

  /**
   * Stores the vid used in tracking events and lets the pager adapter mark the current video.
   */
  public void setCurrnetVid(String vid, boolean isOnClick) {
    mCurrentVid = vid;
    mVideoPagerAdapter.setCurrnetVid(mCurrentVid);
    mVideoPagerAdapter.notifyDataSetChanged();
  }

  /**
   * arrayList must not be null. At most 10 page dots are built, and none when the adapter has one
   * page or fewer; 14 videos give 10 dots with the first selected and the pager moved to page 0.
   */
  public void setVideoList(List<BroadCast> arrayList) {
    SLog.i("CVideoViewController", "setVideoList " + arrayList.size());
    mArrayList.clear();
    mArrayList.addAll(arrayList);
    mVideoPagerAdapter.setData(arrayList);
    mVideoPagerAdapter.notifyDataSetChanged();
    mTipLayout.removeAllViews();
    int mCount = mVideoPagerAdapter.getCount();
    if (mCount > 10) {
      mCount = 10;
    }
    if (mCount > 1) {
      mVideoPager.setCurrentItem(0, false);
      for (int i = 0; i < mCount; i++) {
        ImageView iv = new ImageView(mContext);
        if (i == 0) {
          iv.setImageResource(mResIdBottomOvalSelected);
          viewSelected = iv;
        } else {
          iv.setImageResource(mResIdBottomOval);
        }
        mTipLayout.addView(iv);

        // The params are read after addView because addView gives the ImageView its LinearLayout
        // params.
        LinearLayout.LayoutParams lp_iv = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lp_iv.leftMargin = mTipsMargin;
        lp_iv.rightMargin = mTipsMargin;
        lp_iv.bottomMargin = mTipsBottomHeight;
      }
    }
    // The split button depends on the list size, not on the capped dot count.
    if (arrayList.size() > 1) {
      fenpingButton.setVisibility(View.VISIBLE);
      mCanShowFenpingButton = true;
    } else {
      fenpingButton.setVisibility(View.GONE);
      mCanShowFenpingButton = false;
    }
  }

  /**
   * Pages past the last dot, such as page 12 with 10 dots, are ignored and the previous dot stays
   * selected.
   */
  private void setSelectedState(int position) {
    int mCount = mTipLayout.getChildCount();

    if (position >= 0 && position < mCount) {
      View v = mTipLayout.getChildAt(position);
      if (v != null) {
        setSelectedState(v);
      }
    }
  }

  private void setSelectedState(View v) {
    if (v != null) {
      if (viewSelected != null) {
        ((ImageView) viewSelected).setImageResource(mResIdBottomOval);
      }
      viewSelected = v;
      ((ImageView) viewSelected).setImageResource(mResIdBottomOvalSelected);
    }
  }

  /**
   * Binding also pushes the danmu configuration to the new controller.
   */
  @Override
  public void bindLogicalController(IVideoLogicalController controller) {

    mLogicalController = controller;
    bindDanmuUI();
  }


  /**
   * Builds the danmu display settings and hands them to the logical controller with the fake
   * container as the view holder; getDanmuContainer returns the other container. Nothing is pushed
   * while no controller is bound.
   */
  private void bindDanmuUI() {
    DanmuConfig danmuConfig = new DanmuConfig();
    danmuConfig.mDanmuStyle = 8;
    danmuConfig.mDisablePraised = true;//禁用弹幕上的点赞按钮
    //start, end alpha,弹幕开始出现、结束时的透明度,0-255之间
    danmuConfig.mStartAlpha = 255;
    danmuConfig.mEndAlpha = 0;
    danmuConfig.mRowSpace = getResources().getDimensionPixelOffset(R.dimen.danmu_row_space);
    //默认字体颜色
    danmuConfig.mDefaultTextColor = getResources().getColor(R.color.danmu_text_color);
    //默认字体大小
    danmuConfig.mDefaultTextSize = getResources().getDimensionPixelOffset(R.dimen.danmu_text_size);
    //弹幕背景图片
    danmuConfig.mBackgrounDrawable = getResources().getDrawable(R.drawable.danmu_background);
    danmuConfig.mSelfBackgrounDrawable = getResources().getDrawable(R.drawable.self_danmu_background);
    danmuConfig.mKeepAlive = true;
    //是否设置弹幕替代的省略号
    danmuConfig.mElipseEnd = true;
    danmuConfig.ems = "...";
    //弹幕内边距
    danmuConfig.mPaddingHorizon = getResources().getDimensionPixelOffset(R.dimen.danmu_text_padding_hor);
    danmuConfig.mPaddingVertical = getResources().getDimensionPixelOffset(R.dimen.danmu_text_padding_ver);
    //弹幕最大字符数
    danmuConfig.mMaxWidthChar = 16;

    //弹幕依据内容决定大小
    danmuConfig.mMeasureByContent = true;
    if (mLogicalController != null) {
      mLogicalController.setDanmuConfig(danmuConfig);
      mLogicalController.setDanmuViewHolder(fakeDanmuContainer);
    }
  }

  @Override
  public ViewGroup getDanmuContainer() {
    return danmuContainer;
  }

  /**
   * The switch stays disabled while the input dialog is open; onDanmuStatusChanged,
   * hideInputDanmu, alwaysShowDanmu and onActivityResume enable it again.
   */
  @Override
  public void onInputDanmuStatusChanged(boolean start) {
    if (start) {
      danmuSwitch.setEnabled(false);
      VideoPluginClient.showDialog(mContext, danmuListener);
    }
  }

  /**
   * 设置弹幕以及推荐开关
   */
  @Override
  public void setRemoteConfig(boolean isDanmu, boolean isRecommend) {
    // Only the disabled case changes views here; enabling again leaves them to the next
    // alwaysShowDanmu call.
    allowDanmu = isDanmu;
    allowRecommend = isRecommend;
    if (!allowDanmu) {
      if (danmuInput != null) {
        danmuInput.setVisibility(View.GONE);
      }
      if (danmuSwitch != null) {
        danmuSwitch.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Does nothing unless danmu is both allowed and configured; otherwise it hides the input field
   * and the switch.
   */
  private void showInputDanmu() {
    if (!allowDanmu || !hasDanmu) {
      return;
    }
    VideoPluginClient.log("wiz_danmu", "livetab showInputDanmu", null);
    if (danmuInput != null) {
        danmuInput.setVisibility(View.GONE);
    }
    if (danmuSwitch != null) {
        danmuSwitch.setVisibility(View.GONE);
    }
  }

  /**
   * Under the same gate, shows the danmu bar and switch, shows the input only while danmu is on,
   * and re-enables the switch.
   */
  private void hideInputDanmu() {
    if (!allowDanmu || !hasDanmu) {
      return;
    }
    VideoPluginClient.log("wiz_danmu", "livetab hideInputDanmu", null);
    switchBarControlLayout.setVisibility(View.VISIBLE);
    danmuSwitch.setVisibility(View.VISIBLE);
    if (isDanmuOn) {
        danmuInput.setVisibility(View.VISIBLE);
    }
    if (!danmuSwitch.isEnabled()) {
      danmuSwitch.setEnabled(true);
    }
  }

  /**
   * When danmu is off in the remote config or not set up, everything is hidden. Outside state 3002
   * it is hidden too unless the controller type is 5001 or 5003. Otherwise the input and container
   * follow isDanmuOn and the switch shows when the controller shows or danmu is on.
   */
  private void alwaysShowDanmu(boolean show) {
    if(danmuInput == null || danmuSwitch == null || danmuLayout == null || danmuContainer == null){
      return;
    }
    VideoPluginClient.log("wiz_danmu", "livetab alwaysShowDanmu show= " + show + " | allowDanmu= " + allowDanmu + " | hasDanmu= " + hasDanmu, null);
    if (!allowDanmu || !hasDanmu) {
      danmuInput.setVisibility(View.GONE);
      danmuSwitch.setVisibility(View.GONE);
      danmuContainer.setVisibility(View.GONE);
      return;
    }
    boolean isVertical = (mControllerType == 5003 || mControllerType == 5001);
    VideoPluginClient.log("wiz_danmu", "livetab alwaysShowDanmu isVertical= " + isVertical + " | is full= " + (mViewState == 3002), null);
    if (mViewState != 3002  && !isVertical) {
      danmuInput.setVisibility(View.GONE);
      danmuSwitch.setVisibility(View.GONE);
      danmuContainer.setVisibility(View.GONE);
      return;
    }
    danmuInput.setVisibility(isDanmuOn ? View.VISIBLE : View.GONE);
    danmuSwitch.setVisibility(show || isDanmuOn ? View.VISIBLE : View.GONE);
    danmuContainer.setVisibility(isDanmuOn ? View.VISIBLE : View.GONE);
    boolean alignBottom = mIsLive && mViewState == 3002;
    // With the controller shown, and not live in state 3002, the danmu block is lifted by
    // video_controller_height above the control bar; otherwise it uses the normal bottom margin.
    // Both change the existing params in place.
    if (show && !alignBottom) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) danmuLayout.getLayoutParams();
        if (params != null) {
            params.setMargins(mContext.getResources().getDimensionPixelOffset(R.dimen.danmu_layout_margin_left), 0, 0, mContext.getResources().getDimensionPixelOffset(R.dimen.video_controller_height));
        }
        danmuSwitch.setVisibility(View.VISIBLE);
    } else {
         RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) danmuLayout.getLayoutParams();
        if (params != null) {
            params.setMargins(mContext.getResources().getDimensionPixelOffset(R.dimen.danmu_layout_margin_left), 0, 0, mContext.getResources().getDimensionPixelOffset(R.dimen.danmu_layout_margin_bottom));
        }
    }

    if (!danmuSwitch.isEnabled()) {
      danmuSwitch.setEnabled(true);
    }
  }

  /**
   * Closes the definition picker and, if the picker paused playback, clicks the pause button once
   * more to resume, then hides every part of the full or inner controls.
   */
  private void applyFloatScreen(boolean showController) {
    if (mControllerMain != null) {
      mControllerMain.setVisibility(INVISIBLE);
    }
    if (mDefinitionView != null) {
      mDefinitionView.setVisibility(View.GONE);
      if (mDefinitionView.isPause()) {
        mDefinitionView.setPauseButton(null);
        mDefinitionView.setPaused(false);
        mPauseButton.performClick();
      }
      mPauseButton.setVisibility(View.VISIBLE);
    }
    if (mVideoSelectPage != null) {
      mVideoSelectPage.setVisibility(View.GONE);
    }

    if (fenpingButton != null) {
      fenpingButton.setVisibility(View.GONE);
    }
    if(switchBarControlLayout != null){
      switchBarControlLayout.setVisibility(View.GONE);
    }
    if(topToolbarLayout != null){
      topToolbarLayout.setVisibility(View.GONE);
    }
    if(mMuteIcon != null){
      mMuteIcon.setVisibility(View.GONE);
    }
    if(mControllerMask != null){
      mControllerMask.setVisibility(View.GONE);
    }

    if (showController) {
      if (mControllerFloat != null) {
        mControllerFloat.setVisibility(View.VISIBLE);
      }
      if (mMainController != null) {
        mMainController.setVisibility(View.VISIBLE);
      }
    } else {
      // The float controls are hidden when the controller is hidden only if the logical controller
      // reports sub-state 3022.
      if (mLogicalController.getViewSubState() == 3022) {
        if (mControllerFloat != null) {
          mControllerFloat.setVisibility(INVISIBLE);
        }
      }
      if (!mIsLive) {
        mImmerseSeekBar.setVisibility(View.VISIBLE);
      }
      mMainController.setVisibility(INVISIBLE);
    }
    if (mCoverLayout != null) {
      mCoverLayout.setVisibility(View.GONE);
    }
    alwaysShowDanmu(showController);
  }

  /**
   * Lays out the full-screen controls. The definition and mute buttons set here can be changed
   * again by applyTopAndBottom, which runs last.
   */
  private void applyFullScreen(boolean showController) {
    if (mImmerseSeekBar != null) {
      mImmerseSeekBar.setVisibility(View.INVISIBLE);
    }
    if (mHasDefinition && mDefinitionButton != null) {
      mDefinitionButton.setVisibility(View.VISIBLE);
    }
    if (switchBarControlLayout != null && !isWrittingDanmu) {
      VideoPluginClient.log("wiz_danmu", "livetab applyFullScreen !isWrittingDanmu set gone", null);
      if (danmuInput != null) {
        danmuInput.setVisibility(View.GONE);
      }
      if (danmuSwitch != null) {
        danmuSwitch.setVisibility(View.GONE);
      }
    }
    if (topToolbarLayout != null) {
      topToolbarLayout.setVisibility(View.GONE);
    }
    if (mFullScreenButton != null) {
      mFullScreenButton.setVisibility(View.GONE);
    }
    // In live mode the whole bottom bar is hidden, whether or not the controller is shown.
    if (mIsLive) {
      mBottomControllerBar.setVisibility(View.GONE);
    }
    if (showController) {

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

      if (switchBarControlLayout != null) {
        switchBarControlLayout.setVisibility(View.VISIBLE);
      }
      if (mCanShowFenpingButton) {
        fenpingButton.setVisibility(View.VISIBLE);
      }
      // The lock button shows only when setIfHideLockBtn has not hidden it; in that branch the
      // danmu input and switch are hidden when no danmu is configured.
      if (mLockScreenBtn != null && !mHideLockScreen) {
        if (!hasDanmu) {
          VideoPluginClient.log("wiz_danmu", "livetab applyFullScreen !hasDanmu set gone", null);
          danmuInput.setVisibility(View.GONE);
          danmuSwitch.setVisibility(View.GONE);
        }
        mLockScreenBtn.setVisibility(View.VISIBLE);
      }
      if (mVolumnButton != null) {
        mVolumnButton.setVisibility(View.GONE);
      }
      if(topToolbarLayout != null){
        topToolbarLayout.setVisibility(View.VISIBLE);
      }
      hideGlobalMuteIcon();

      if(mControllerMask != null){
        mControllerMask.setVisibility(View.GONE);
      }

      // Refreshes the toolbar's icon, view count and live marker each time the full controls
      // appear.
      if(mPublisher != null){
        setCpInfo();
      }


    } else {
      if (switchBarControlLayout != null) {
        switchBarControlLayout.setVisibility(View.GONE);
      }
      if (fenpingButton != null) {
        fenpingButton.setVisibility(View.GONE);
      }
      mMainController.setVisibility(INVISIBLE);

      mLockScreenBtn.setVisibility(View.GONE);
      if (mVolumeLayout != null) {
        mVolumeLayout.setVisibility(View.GONE);
      }

      if (isWrittingDanmu) {
        showInputDanmu();
      }
      showGlobalMuteIcon();
      if(mControllerMask != null){
        mControllerMask.setVisibility(View.GONE);
      }
    }

    if (mDefinitionLayout != null) {
      mDefinitionLayout.setVisibility(View.GONE);
    }

    addGuidCover();

    if (mCoverLayout != null) {
      mCoverLayout.setVisibility(View.GONE);
    }
    alwaysShowDanmu(showController);
    applyTopAndBottom();
  }

  /**
   * Hides the definition picker, resuming playback if the picker paused it, and hides every
   * full-screen part before showing the inner set.
   */
  private void applyInnerScreen(boolean showController) {
    if (mDefinitionView != null) {
      mDefinitionView.setVisibility(View.GONE);
      if (mDefinitionView.isPause()) {
        mDefinitionView.setPauseButton(null);
        mDefinitionView.setPaused(false);
        mPauseButton.performClick();
      }
      mPauseButton.setVisibility(View.VISIBLE);
    }
    if (mVideoSelectPage != null) {
      mVideoSelectPage.setVisibility(View.GONE);
    }

    if (fenpingButton != null) {
      fenpingButton.setVisibility(View.GONE);
    }

    if(mDefinitionButton != null){
      mDefinitionButton.setVisibility(View.GONE);
    }

    if(mLockScreenBtn != null){
      mLockScreenBtn.setVisibility(View.GONE);
    }

    if(mControllerMain != null){
      mControllerMain.setVisibility(View.VISIBLE);
    }

    if(mVolumnButton != null){
      mVolumnButton.setVisibility(View.GONE);
    }

    if(mVolumeLayout != null){
      mVolumeLayout.setVisibility(View.GONE);
    }
    if(mDefinitionLayout != null){
      mDefinitionLayout.setVisibility(View.GONE);
    }
    if(switchBarControlLayout != null){
      switchBarControlLayout.setVisibility(View.GONE);
    }
    if(topToolbarLayout != null){
      topToolbarLayout.setVisibility(View.GONE);
    }
    if(mFullScreenButton != null){
      mFullScreenButton.setVisibility(View.GONE);
    }

    if (showController) {
      mBottomControllerBar.setVisibility(View.VISIBLE);
      if (mFullScreenButton != null) {
        // The full-screen button is offered for every controller type except 5001 and 5003.
        if (mControllerType != 5003 && mControllerType != 5001) {
          mFullScreenButton.setVisibility(View.VISIBLE);
          mFullScreenButton.setImageResource(R.drawable.btn_video_full_screen);
        }
      }
      if (mMainController != null) {
        mMainController.setVisibility(View.VISIBLE);
      }
      if (mImmerseSeekBar != null) {
        mImmerseSeekBar.setVisibility(View.INVISIBLE);
      }
      if (mControllerFloat != null) {
        mControllerFloat.setVisibility(View.INVISIBLE);
      }
      if (mCanFloat) {
        if (mFloatButton != null) {
          mFloatButton.setVisibility(View.VISIBLE);
        }
      }
      // hideInputDanmu runs first, then the input is set again from isDanmuOn, so the input
      // matches the danmu state even when hideInputDanmu returned early.
      if (switchBarControlLayout != null) {
        hideInputDanmu();
        VideoPluginClient.log("wiz_danmu", "applyInnerScreen isDanmuOn= " + isDanmuOn, null);
        if (isDanmuOn) {
          danmuInput.setVisibility(View.VISIBLE);
        } else {
          danmuInput.setVisibility(View.GONE);
        }
      }
      hideGlobalMuteIcon();
      if (mControllerMask != null) {
        mControllerMask.setVisibility(View.GONE);
      }
    } else {
      if (!mIsLive) {
        mImmerseSeekBar.setVisibility(View.VISIBLE);
      }
      mMainController.setVisibility(INVISIBLE);
      if (isWrittingDanmu) {
        showInputDanmu();
      }
      showGlobalMuteIcon();
      if (mControllerMask != null) {
        mControllerMask.setVisibility(View.GONE);
      }
    }
    alwaysShowDanmu(showController);
    applyTopAndBottom();
  }


  /**
   * Acts only while the controller is shown. For type 5000 or 5002 in state 3002, definition and
   * mute move to the top toolbar and the bottom ones are hidden; otherwise mute sits at the bottom
   * and the bottom definition button shows only for types 5001 and 5003.
   */
  private void applyTopAndBottom() {
    if (isShowing) {
      if (isShowTopController()) {
        if (mHasDefinition && topDefinitionBtn != null) {
          topDefinitionBtn.setVisibility(View.VISIBLE);
        }
        topMuteIcon.setVisibility(View.VISIBLE);
        mDefinitionButton.setVisibility(View.GONE);
        mMuteButton.setVisibility(View.GONE);
      } else {
        topDefinitionBtn.setVisibility(View.GONE);
        topMuteIcon.setVisibility(View.GONE);
        if(mHasDefinition && mDefinitionButton != null) {
          boolean isVertical = (mControllerType == 5003 || mControllerType == 5001);
          mDefinitionButton.setVisibility(isVertical ? View.VISIBLE : View.GONE);
        }
        mMuteButton.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * Hides the external mute icon unless an ad is playing, when its state is left as is.
   */
  private void showGlobalMuteIcon() {
    boolean isPlayingAD = mLogicalController != null ? mLogicalController.isPlayingAD() : false;
    if (mMuteIcon != null) {
      if (!isPlayingAD) {
        mMuteIcon.setVisibility(View.GONE);
      }
    }
  }

  /**
   * The external mute icon is visible only while an ad is playing.
   */
  private void hideGlobalMuteIcon() {
    boolean isPlayingAD = mLogicalController != null ? mLogicalController.isPlayingAD() : false;
    if (mMuteIcon != null) {
      mMuteIcon.setVisibility(isPlayingAD ? View.VISIBLE : View.GONE);
    }
  }

  /**
   * Opens the volume popup if needed and moves the bar to the given volume.
   */
  public void adjustVolume(int vol) {
    if (mVolumeLayout != null && mVolume != null) {
      if (mVolumeLayout.getVisibility() != View.VISIBLE) {
        mVolumeLayout.setVisibility(View.VISIBLE);
      }
      mVolume.setProgressAndThumb(vol);
    }
  }

  @Override
  public void applyScreenType(int state, boolean showController) {
    // Both fields are stored before routing because the helpers and alwaysShowDanmu read them; a
    // state other than 3001, 3002 or 3003 is still stored but changes no views.
    mViewState = state;
    isShowing = showController;

    switch (state) {
      case 3003:
        applyFloatScreen(showController);
        break;
      case 3002:
        applyFullScreen(showController);
        updateDanmuLayout(state);
        break;
      case 3001:
        applyInnerScreen(showController);
        updateDanmuLayout(state);
        break;

      default:
        break;
    }
  }

  @Override
  public void setVolumeProgressAndThumb(int vol) {
    if (mVolume != null) {
      mVolume.setProgressAndThumb(vol);
    }
  }

  public void setLockScreenBtnState(boolean isLock) {
    if (isLock) {
      mLockScreenBtn.setImageDrawable(mContext.getResources().getDrawable(R.drawable.video_orientation_lock_selector));
    } else {
      mLockScreenBtn.setImageDrawable(mContext.getResources().getDrawable(R.drawable.video_orientation_unlock_selector));
    }
  }

  /**
   * Hiding uses INVISIBLE so the lock button keeps its space; showing also makes the danmu switch
   * bar visible.
   */
  public void setIfHideLockBtn(boolean isHide) {
    mHideLockScreen = isHide;
    if (mLockScreenBtn != null) {
      if (mHideLockScreen) {
        mLockScreenBtn.setVisibility(View.INVISIBLE);
      } else {
        switchBarControlLayout.setVisibility(View.VISIBLE);
        mLockScreenBtn.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * Re-runs the visibility settings for the current controller type.
   */
  public void updateControllerType() {
    setControllerType(mControllerType);
  }

  /**
   * Types not listed are stored with no other effect. Types 5000 to 5003 also lay out the controls
   * at once, and only some types touch mFullOnly, so 4006 followed by 4001 leaves it true.
   */
  public void setControllerType(int controllerType) {
    mControllerType = controllerType;
    switch (controllerType) {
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
        setIfHideLockBtn(true);
        break;
      case 4008:
        setLive(true);
        setFloatable(false);
        setRecoverable(true);
        setIfHideLockBtn(true);
        break;
      case 4009:
        setLive(true);
        setIfHideLockBtn(true);
        mFullOnly = true;
        break;
      case 5000:
        setLive(true);
        setIfHideLockBtn(true);
        mFullScreenButton.setVisibility(View.GONE);
        applyFullScreen(true);
        break;
      case 5001:
        setLive(true);
        setIfHideLockBtn(true);
        mFullOnly = true;
        mFullScreenButton.setVisibility(View.GONE);
        applyInnerScreen(true);
        break;
      case 5002:
        setLive(false);
        setIfHideLockBtn(true);
        mFullOnly = false;
        applyInnerScreen(true);
        break;
      case 5003:
        setLive(false);
        setIfHideLockBtn(true);
        mFullOnly = true;
        mFullScreenButton.setVisibility(View.GONE);
        applyInnerScreen(true);
        break;
      default:
        break;
    }
  }

  /**
   * Updates the switch icon, re-enables it and reapplies the danmu visibility with the last
   * controller visibility.
   */
  @Override
  public void onDanmuStatusChanged(boolean on) {
    isDanmuOn = on;
    if (on) {
      danmuSwitch.setBackgroundResource(R.drawable.write_danmu_bg);
      danmuSwitch.setImageResource(R.drawable.pic_btn_comment);
    } else {
      danmuSwitch.setBackgroundResource(R.drawable.write_danmu_bg);
      danmuSwitch.setImageResource(R.drawable.pic_btn_nocomment);
    }
    if (!danmuSwitch.isEnabled()) {
      danmuSwitch.setEnabled(true);
    }
    alwaysShowDanmu(isShowing);
  }

  /**
   * Sends the text only when it is non-empty, a login cookie exists and a submit listener is set;
   * otherwise nothing is sent and the text stays for a later try.
   */
  private void submitDanmu(boolean isByClick) {
    if (!TextUtils.isEmpty(danmuString) && !TextUtils.isEmpty(VideoPluginClient.getCookieStr()) && mSubmitDanmuListener != null) {
        mSubmitDanmuListener.onSubmitDanmu(danmuString, isByClick);
        resetDanmuInputLayout();
    }
  }

  private void resetDanmuInputLayout() {
    isWrittingDanmu = false;

  }

  /**
   * After a login the pending danmu is sent with isByClick set to true.
   */
  public void loginSuccess(String tag) {
    switch (loginToDo) {
      case LOGIN_TO_SUBMIT_DANMU:
        submitDanmu(true);
        break;
      default:
        break;
    }
  }

  public void loginFailed() {
  }

  /**
   * Returns early for states other than 3001 and 3002. For those it reads inner or full dimension
   * resources and applies only the switch bar's top and right padding, with left and bottom at 0.
   */
  public void updateDanmuLayout(int _viewState) {
    int switchBarPaddingRight = 0;
    int switchBarPaddingTop = 0;
    int inputPaddingTop = 0;
    int inputPaddingLeftAndRight = 0;
    if (_viewState != 3002
        && _viewState != 3001) {
      return;
    }
    switch (_viewState) {
      case 3001:
        switchBarPaddingRight = mContext.getResources().getDimensionPixelOffset(R.dimen.inner_danmu_switch_bar_padding_right);
        switchBarPaddingTop = mContext.getResources().getDimensionPixelOffset(R.dimen.inner_danmu_switch_bar_padding_top);
        inputPaddingTop = mContext.getResources().getDimensionPixelOffset(R.dimen.inner_danmu_input_bar_padding_top);
        inputPaddingLeftAndRight =
            mContext.getResources().getDimensionPixelOffset(R.dimen.inner_danmu_input_bar_padding_left_right);
        break;
      case 3002:
        switchBarPaddingRight = mContext.getResources().getDimensionPixelOffset(R.dimen.full_danmu_switch_bar_padding_right);
        switchBarPaddingTop = mContext.getResources().getDimensionPixelOffset(R.dimen.full_danmu_switch_bar_padding_top);
        inputPaddingTop = mContext.getResources().getDimensionPixelOffset(R.dimen.full_danmu_input_bar_padding_top);
        inputPaddingLeftAndRight =
            mContext.getResources().getDimensionPixelOffset(R.dimen.full_danmu_input_bar_padding_left_right);
        break;
      default:
        break;
    }
    switchBarControlLayout.setPadding(0, switchBarPaddingTop, switchBarPaddingRight, 0);
    switchBarControlLayout.requestLayout();
  }

  /**
   * Turning danmu off hides the switch bar at once; turning it on leaves visibility to the layout
   * helpers.
   */
  public void setHasDanmu(boolean hasDanmu) {
    this.hasDanmu = hasDanmu;
    if (!hasDanmu && switchBarControlLayout != null) {
      switchBarControlLayout.setVisibility(View.GONE);
    }
  }

  /**
   * fromWhere 2 and 3 change the volume. Muting with updateVolume 6 saves 6 and sets 0; unmuting
   * restores 6. With nothing saved or 0 saved, fromWhere 2 uses 30% of the maximum, so a maximum
   * of 15 gives Math.round(4.5) = 5, while fromWhere 3 leaves it at 0.
   */
  public void setMuteState(boolean isMute, int fromWhere, int updateVolume) {
    if (mAudioManager != null) {
      if (fromWhere == 2 || fromWhere == 3) {
        if (isMute) {
          mSavedUnMuteVolume = updateVolume;
          mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        } else if (!isMute) {
          if (mSavedUnMuteVolume != -1 && mSavedUnMuteVolume != 0) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mSavedUnMuteVolume, 0);

          } else {
            if (fromWhere == 2) {
              int defVolume = Math.round(mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.3f);
              mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, defVolume, 0);

            }
          }
        }
      }

      // A report of volume 0 from fromWhere 1 records 0, so the next unmute from fromWhere 2 falls
      // back to the default volume.
      if (fromWhere == 1 && updateVolume == 0) {
        mSavedUnMuteVolume = 0;
      }
      // The icons refresh 100 ms later, reading the volume after the change has taken effect.
      Application.getInstance().runOnUIThreadDelay(new Runnable() {
        @Override
        public void run() {
          switchMuteIcon();
        }
      }, 100);
    }
  }

  /**
   * Muting saves the current volume when it is above zero or nothing is saved yet. Unmuting acts
   * only when a value was saved, sets the music stream from the system stream volume, or from a
   * third of the music maximum when that is 0 (15 gives 5), then clears the saved value to -1.
   */
  public void setSystemMusicVolumeMute(boolean isMute) {
    if (mAudioManager != null) {
      if (isMute) {
        int nowVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (nowVolume > 0 || mSavedUnMuteVolume == -1) {
          mSavedUnMuteVolume = nowVolume;
          mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        }

      } else {
        if (mSavedUnMuteVolume != -1) {
          if (mSavedUnMuteVolume == 0) {
            mSavedUnMuteVolume = 1;
          }
          int sysVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
          if (sysVolume <= 0) {
            mSavedUnMuteVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 3;
          } else {
            mSavedUnMuteVolume = sysVolume;
          }
          mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mSavedUnMuteVolume, 0);
          mSavedUnMuteVolume = -1;
        }
      }
    }
  }

  /**
   * Reads the real music volume, so the icons match the system even when it was changed elsewhere.
   * During an ad the external icon is shown outside state 3003; otherwise it is transparent and
   * clickable only while muted.
   */
  private void switchMuteIcon() {
    if (mAudioManager != null) {
      int streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
      boolean isMute = streamVolume <= 0;
      mMuteButton.setImageResource(isMute ? R.drawable.btn_mute_mute : R.drawable.btn_mute_open);
      topMuteIcon.setImageResource(isMute ? R.drawable.btn_mute_mute : R.drawable.btn_mute_open);

      if (mMuteIcon != null) {
        boolean isPlayingAD = mLogicalController.isPlayingAD();
        if (isPlayingAD) {
          if (mViewState != 3003) {
            mMuteIcon.setVisibility(View.VISIBLE);
          }
          mMuteIcon.setImageResource(isMute ? R.drawable.btn_mute_mute : R.drawable.btn_mute_open);
          mMuteIcon.setClickable(true);
        } else {
          mMuteIcon.setImageResource(isMute ? R.drawable.btn_mute_mute : R.drawable.transparent_pic);
          mMuteIcon.setClickable(isMute);
        }
      }
    }
  }

  private void switchVideo(BroadCast bCast) {
    mLogicalController.switchVideo(bCast);
  }

  /**
   * A null view is ignored; the given icon shares the mute toggle used by the two mute buttons.
   */
  @Override
  public void setGlobalMuteIcon(ImageView smallImage) {
    if (smallImage != null) {
      mMuteIcon = smallImage;
      mMuteIcon.setOnClickListener(mMuteListener);
    }
  }

  /**
   * Only an actual change is passed on to the logical controller.
   */
  @Override
  public void onDefinitionChanged(boolean changed, int index, String def) {
    if (changed) {
      mLogicalController.switchDefinition(def);
    }
  }

  /**
   * Re-enables the danmu switch that onInputDanmuStatusChanged disabled while the input dialog was
   * open.
   */
  public void onActivityResume() {
    danmuSwitch.setEnabled(true);
  }

  /**
   * Built lazily by setDefList and shared by the bottom and top definition buttons.
   */
  private View.OnClickListener mDefinitionClickListener;

  /**
   * Only page selection is used, to move the selected dot to the new page.
   */
  private class VideoPagerOnPageChangeListener implements ViewPager.OnPageChangeListener {

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
      setSelectedState(position);
    }
  }

  View.OnClickListener mShareClickListener = null;

  public void setOnCpClickListener(OnClickListener onClickListener) {
    mCpClickListener = onClickListener;
    if (topCpHeadIcon != null) {
      topCpHeadIcon.setOnClickListener(mCpClickListener);
    }
  }

  public void setOnShareClick(OnClickListener shareListener) {
    mShareClickListener = shareListener;
  }

  /**
   * Returns mFullOnly, so full-only controller types allow gestures at all times.
   */
  public boolean alwaysAllowGestures() {
    return mFullOnly;
  }

  public void setInnerGestureEnable(boolean enable) {
    mInnerGestureAudioEnable = enable;
  }

  public boolean getInnerGestureEnable() {
    return mInnerGestureAudioEnable;
  }

  /**
   * Unlike setCpInfo, the text is shown as given, with no replacement for null or "0".
   */
  public void setPvCount(String pv) {
    mPvCount = pv;
    if (topPvCount != null) {
      topPvCount.setText(mPvCount);
    }
  }

  /**
   * An empty or null value hides the match line instead of clearing its text.
   */
  public void setMatchInfo(String matchInfo) {
    if (topMatchInfo != null) {
      if (!TextUtils.isEmpty(matchInfo)) {
        topMatchInfo.setText(matchInfo);
        topMatchInfo.setVisibility(View.VISIBLE);
      } else {
        topMatchInfo.setVisibility(View.GONE);
      }
    }
  }

  /**
   * True only for controller type 5000 or 5002 in state 3002; type 5002 in state 3001 or any other
   * type returns false.
   */
  private boolean isShowTopController() {
    boolean isLive = mControllerType == 5002;
    boolean isFree = mControllerType == 5000;
    if (isLive || isFree) {
      if (mViewState == 3002) {
        return true;
      }
      return false;
    }
    return false;
  }
}
