/*
 * Builds a player's control overlay as a RelativeLayout and switches its views between the layouts
 * for screen types 3001, 3002 and 3003 whenever applyScreenType is called. Each constructor calls
 * initView, which inflates the layout, finds the views and wires the internal click handlers. The
 * host then passes in listeners through setListener and a logical controller through
 * bindLogicalController, which later clicks use to query player state, switch definition and
 * switch video. mViewState and isShowing are set by applyScreenType and read afterwards by the
 * danmu, top-bar, share and mute-icon code. Volume and mute go straight through the system
 * AudioManager music stream, and a volume-change receiver keeps the mute icons in step.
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
import com.tencent.news.dynamicload.exportView.VerticalSeekBar;
import com.tencent.news.dynamicload.pluginInterface.video.IVideoLogicalController;
import com.tencent.news.dynamicload.pluginInterface.video.IVideoUIController;
import com.tencent.news.dynamicload.pluginInterface.video.OnSubmitDanmuListener;
import com.tencent.news.dynamicload.pluginInterface.video.QLoginCallback;
import com.tencent.news.dynamicload.pluginInterface.video.VideoPluginClient;
import com.tencent.news.model.pojo.BroadCast;
import com.tencent.news.model.pojo.DanmuConfig;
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
 * Besides the UI controller role, the login callback routes a successful login into a danmu
 * submit, and the definition listener forwards picker changes to the logical controller.
 */
public class DefaultVideoViewController extends RelativeLayout implements IVideoUIController , QLoginCallback,
		DefinitionView.DefinitionChangedListener {
	/**
	 * The only login follow-up loginSuccess acts on; loginToDo starts with this value and is not
	 * changed in this class.
	 */
	private static final int LOGIN_TO_SUBMIT_DANMU = 0;
	private static final int sDefaultTimeout = 5000;
	private ImageView mGuidCover = null;
	private RelativeLayout mCoverLayout = null;
	private Context mContext;
	private TextView mStick = null;
	protected TextView mDefinitionText;
	private TextView topDefinitionBtn;
	ImageButton mPauseButton;
	ImageButton mFullScreenButton;
	private TextView mCurrentTime;
	private TextView mEndTime;
	private ImageButton mFloatButton;
	ImageButton mMuteButton;
	private SeekBar mProgress;
	private SeekBar mImmerseSeekBar = null;
	private VerticalSeekBar mVolume;
	private LinearLayout mVolumeLayout;
	private ImageButton mVolumnButton;
	ImageButton mFloatPlay;
	private VideoPagerAdapter mVideoPagerAdapter;
	private LinearLayout mBottomControllerBar;
	ImageButton mFloatRecoveryButton;
	private LinearLayout mControllerFloat;
	private ImageView mLockScreenBtn = null;
	RelativeLayout mControllerMain;
	ImageView mControllerMask;
	private RelativeLayout mMainController = null;
	/**
	 * mCanFloat is read by applyInnerScreen to decide whether the float button appears;
	 * mHideLockScreen keeps applyFullScreen from showing the lock button and is cleared by onStop.
	 */
	private boolean mCanFloat = false, mCanRecover = false,
			mHideLockScreen = false;
	FrameLayout mControllerlive;
	/**
	 * True only after setDefList accepts a list; it gates both definition buttons and is cleared
	 * again by onStop.
	 */
	private boolean mHasDefinition = false;

	/**
	 * Set by setLive; when true the progress bar, time labels and immerse seek bar stay hidden,
	 * and full screen also hides the bottom bar.
	 */
	private boolean mIsLive = false;
	private boolean mShowTitle = false;

	private FrameLayout danmuContainer;
	protected FrameLayout mDefinitionButton;
	protected DefinitionView mDefinitionView;
	protected ListView mDefinitionLayout;
	private View mDanmuLayout;
	private TextView danmuInput;
	private LinearLayout danmuLayout;
	private ImageButton danmuSwitch;
	private LinearLayout switchBarControlLayout;
	private ImageButton fenpingButton;
	private LinearLayout mTipLayout;
	private FrameLayout mVideoSelectPage;
	private ViewPager mVideoPager;
	private int mControllerType;
	/**
	 * Set only by controller types 4006 and 4009 and never cleared here. setListener reads it when
	 * called, so setControllerType must run first for the full-screen button to get the exit
	 * listener.
	 */
	private boolean mFullOnly = false;
	private RelativeLayout topToolbarLayout;
	private TextView topToolTitle;
	private ImageButton topToolBack;
	private ImageView topToolShare;
	private ImageView topMuteIcon;

	private String danmuString;
	private boolean isWrittingDanmu = false;
	private int loginToDo = LOGIN_TO_SUBMIT_DANMU;
	/**
	 * Set by onDanmuStatusChanged; decides whether the danmu input and the danmu container are
	 * visible.
	 */
	private boolean isDanmuOn = false;
	/**
	 * hasDanmu and allowDanmu must both be true before any danmu control can be shown.
	 */
	private boolean hasDanmu = false;
	private boolean allowDanmu = true;
	private boolean allowRecommend = true;
	AudioManager mAudioManager; 
	/**
	 * Music stream volume saved before a mute, or -1 when nothing is saved; 0 marks a mute
	 * recorded at zero volume.
	 */
	private int mSavedUnMuteVolume = -1;
	/**
	 * True only when the last setVideoList call got more than one item; applyFullScreen uses it to
	 * bring the button back.
	 */
	private boolean mCanShowFenpingButton = false;
	private String mCurrentVid;
	ImageView mMuteIcon;

	protected DefinitionListAdapter mAdapter;
	private OnSubmitDanmuListener mSubmitDanmuListener;
	private View.OnClickListener mMuteListener;
	private IVideoLogicalController mLogicalController;
	/**
	 * Private copy of the last list passed to setVideoList, so later changes to the caller's list
	 * do not reach it.
	 */
	List<BroadCast> mArrayList = new ArrayList<BroadCast>();
	Handler mHandler = new Handler();
	/**
	 * Last end time seen by TimeLine. It starts as "-1" so the first real end text counts as new
	 * and starts a measuring round.
	 */
	String endTimeLine = "-1";

	/**
	 * The indicator dot now drawn with the selected image; setSelectedState swaps its image back
	 * before marking a new dot.
	 */
	private View viewSelected;
	int mResIdBottomOval;
	int mResIdBottomOvalSelected;

	int mTipsBottomHeight;
	int mTipsMargin;

	private String mPvCount;
	private VideoPublisher mPublisher;
	View.OnClickListener mCpClickListener;

	/**
	 * Refreshes the mute icons whenever the system reports a volume change. It only runs between
	 * registerReceiver and unregisterReceiver.
	 */
	BroadcastReceiver mAudioReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {
				switchMuteIcon();
			}
		}
	};

	/**
	 * Handed to the input dialog by onInputDanmuStatusChanged. It forwards to the listener given
	 * in setListener, and the text is dropped if none was given.
	 */
	public OnSubmitDanmuListener danmuListener = new OnSubmitDanmuListener() {
		@Override
		public void onSubmitDanmu(String danmu, boolean resumeVideo) {
			if (mSubmitDanmuListener != null) {
				mSubmitDanmuListener.onSubmitDanmu(danmu, resumeVideo);
			}
		}
	};

	@Override
	public void setVideoList(List<BroadCast> arrayList) {
		SLog.i("CVideoViewController", "setVideoList " + arrayList.size());
		mArrayList.clear();
		mArrayList.addAll(arrayList);
		mVideoPagerAdapter.setData(arrayList);
		mVideoPagerAdapter.notifyDataSetChanged();
		mTipLayout.removeAllViews();
		int itemSize = mVideoPagerAdapter.getCount();
		if (itemSize > 10)
		{
			itemSize = 10;
		}
		if (itemSize > 1) {
			// Going back to page 0 without animation matches the first dot, which the loop marks
			// as selected.
			mVideoPager.setCurrentItem(0, false);
			for (int i = 0; i < itemSize; i++) {
				ImageView iv = new ImageView(mContext);

				if (i == 0) {
					iv.setImageResource(mResIdBottomOvalSelected);
					viewSelected = iv;
				} else {
					iv.setImageResource(mResIdBottomOval);
				}

				// The dot is added first because addView gives it LinearLayout params; only then
				// can the cast below succeed and the margins be set.
				mTipLayout.addView(iv);
				LinearLayout.LayoutParams lp_iv = (LinearLayout.LayoutParams) iv
						.getLayoutParams();
				lp_iv.leftMargin = mTipsMargin;
				lp_iv.rightMargin = mTipsMargin;
				lp_iv.bottomMargin = mTipsBottomHeight;
			}
		}
		if (arrayList.size() > 1) {
			fenpingButton.setVisibility(View.VISIBLE);
			mCanShowFenpingButton = true;
		} else {
			fenpingButton.setVisibility(View.GONE);
			mCanShowFenpingButton = false;
		}
	}

	/**
	 * Ignores positions that have no dot. For example, with 10 dots, selecting page 12 of 15
	 * leaves the last marked dot unchanged.
	 */
	private void setSelectedState(final int position) {
		int itemSize = mTipLayout.getChildCount();
		if (position < 0 || position >= itemSize) {
			return;
		}
		View v = mTipLayout.getChildAt(position);
		if (v == null) {
			return;
		}
		setSelectedState(v);
	}

	/**
	 * Keeps exactly one dot selected: the old one gets the normal image before v gets the selected
	 * image.
	 */
	private void setSelectedState(View v) {
		if (v == null) {
			return;
		}
		if (viewSelected != null) {
			((ImageView) viewSelected).setImageResource(mResIdBottomOval);
		}
		viewSelected = v;
		((ImageView) viewSelected)
				.setImageResource(mResIdBottomOvalSelected);
	}

	private class VideoPagerOnPageChangeListener implements
			ViewPager.OnPageChangeListener {

		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		/**
		 * Only page selection matters; scrolling callbacks are not used.
		 */
		public void onPageSelected(int position) {
			setSelectedState(position);
		}

		public void onPageScrollStateChanged(int state) {

		}
	}

	/**
	 * Every constructor ends in initView, so all views and listeners exist as soon as construction
	 * finishes.
	 */
	public DefaultVideoViewController(Context context) {
		super(context);
		initView(context);
	}

	public DefaultVideoViewController(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public DefaultVideoViewController(Context context, AttributeSet attrs,
									  int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	@Override
	public void setTitle(String title) {
		if (!TextUtils.isEmpty(title)) {
				topToolTitle.setText(title);
		}
	}

	@Override
	public void setupPublisher(VideoPublisher videoPublisher, String pvCount) {
		mPublisher = videoPublisher;
		mPvCount = pvCount;

		setCpInfo();
	}
	
	private void setCpInfo() {
	}

	@Override
	public void setDefList(int defIndex, String[] definitions) {
		if (definitions == null || definitions.length <= 1
				|| defIndex < 0 || defIndex >= definitions.length || !Version.hasIceCreamSandwich()) {
			mHasDefinition = false;
			mDefinitionButton.setVisibility(View.GONE);
			topDefinitionBtn.setVisibility(View.GONE);
			mDefinitionView.setVisibility(View.GONE);
			return;
		}

		mDefinitionView.setDefinitionChangedListener(this);
		mDefinitionView.setDefList(defIndex, definitions);
		// The picker stays hidden until a definition button is clicked.
		mDefinitionView.setVisibility(View.GONE);

		mHasDefinition = true;
		
		// Created once and reused, so later calls to setDefList only re-attach the same listener.
		if(mDefinitionClickListener == null) {
			mDefinitionClickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads player state on every click, so a logical controller must already be
					// bound.
					int playerStatus = mLogicalController
							.getPlayerStatus();
					// the definition picker only opens in player states 4 and 5
					if (playerStatus != VideoPlayManager.PLAYER_STATE_PAUSED
							&& playerStatus != VideoPlayManager.PLAYER_STATE_PLAYING) {
						return;
					}
					// Applies the current screen type again with its controls hidden before the
					// picker is shown over it.
					applyScreenType(mLogicalController.getViewState(), false);
					mDefinitionView.setVisibility(View.VISIBLE);

					// When playback is running and can pause, the picker remembers that it paused
					// the video and clicks the pause button. applyInnerScreen and applyFloatScreen
					// later click it again to resume.
					if (mLogicalController.canPause()) {
						mDefinitionView
								.setPaused(playerStatus == VideoPlayManager.PLAYER_STATE_PLAYING);
						mDefinitionView.setPauseButton(mPauseButton);
						if (mDefinitionView.isPause()) {
							SLog.i("CVideoViewController", "to pause");
							mPauseButton.performClick();
						}
					}
					// The pause button stays hidden while the picker is open; applyInnerScreen and
					// applyFloatScreen make it visible again.
					mPauseButton.setVisibility(View.GONE);
				}
			};
		}
		
		mDefinitionButton.setOnClickListener(mDefinitionClickListener);
		topDefinitionBtn.setOnClickListener(mDefinitionClickListener);

		// Both labels show the chosen entry; the check below dereferences mLogicalController, so
		// setDefList also needs a bound controller.
		mDefinitionText.setText(definitions[defIndex]);
		topDefinitionBtn.setText(definitions[defIndex]);

		// 3002: full screen
		if (mLogicalController.getViewState() == 3002) {
			mDefinitionButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void setupVolumeBar(int streamMaxVolume, int streamVolume) {
		if (mVolume != null) {
			mVolume.setMax(streamMaxVolume);
			final int thumbPos = streamVolume;
			Application.getInstance().runOnUIThread(new Runnable() {
				@Override
				public void run() {
					mVolume.setProgressAndThumb(thumbPos, false);
				}
			});
			mVolume.bringToFront();
		}

		if (mVolumnButton != null) {
			// Each call replaces the volume button's listener, which toggles the volume bar.
			mVolumnButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Casts the logical controller to VideoPlayManager, so any other
					// implementation makes this click fail with ClassCastException.
					mVolume.setProgressAndThumb(
							((VideoPlayManager) mLogicalController).getStreamVolume());
					if (mVolumeLayout.getVisibility() == View.VISIBLE) {
						mVolumeLayout.setVisibility(View.GONE);
					} else {
						// A layout that has never been laid out has width 0, so it is measured
						// here to get a usable measured width for the margin below.
						if (mVolumeLayout.getWidth() == 0) {
							mVolumeLayout.measure(MeasureSpec.makeMeasureSpec(
									Integer.MAX_VALUE,
									MeasureSpec.AT_MOST), MeasureSpec
									.makeMeasureSpec(Integer.MAX_VALUE,
											MeasureSpec.AT_MOST));
						}

						// center the volume bar above the volume button
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mVolumeLayout
								.getLayoutParams();
						// Example: parent width 1080, button right 1000, bar measured width 40 and
						// button width 60 give 1080 - 1000 - (40 - 60) / 2 = 90.
						params.rightMargin = getWidth()
								- mVolumnButton.getRight()
								- (mVolume.getMeasuredWidth() - mVolumnButton
										.getWidth()) / 2;
						mVolumeLayout.setLayoutParams(params);
						mVolumeLayout.setVisibility(View.VISIBLE);
						// Opening the volume bar also closes the definition list.
						mDefinitionLayout.setVisibility(View.GONE);
					}
				}
			});
		}
	}

	public void setFullScreenClickListener(OnClickListener fullscreenListener) {
		mFullScreenButton.setOnClickListener(fullscreenListener);
	}

	@Override
	public void setPlayButton(int curPlayState) {
		VideoPluginClient.isNightTheme();
		switch (curPlayState) {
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
			default:
				break;
		}
	}

	/**
	 * Assumes cur is non-null, because its length is read. The labels are kept at WRAP_CONTENT
	 * until an end time is known, then pinned to their measured size one second later; a new end
	 * time is measured again.
	 */
	@Override
	public void TimeLine(final String cur, final String end) {
		// The end label gets the new text on every call; only a changed end value releases its
		// width back to WRAP_CONTENT.
		mEndTime.setText(end);
		if (end != null && !end.equals(endTimeLine)) {
			endTimeLine = end;
			// a new end time is measured afresh before the labels are pinned again
			measured = false;
			ViewGroup.LayoutParams endTimeParams = mEndTime.getLayoutParams();
			endTimeParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			mEndTime.setLayoutParams(endTimeParams);
		}
		// A change in text length, such as "9:59" becoming "10:00" (4 to 5 characters), or a label
		// not laid out yet, releases the width so the label can grow.
		if (cur.length() != mCurrentTime.getText().toString().length()
				|| mCurrentTime.getWidth() == 0) {
			SLog.v("limoli", "measured false");
			measured = false;
			ViewGroup.LayoutParams currentTimeParams = mCurrentTime
					.getLayoutParams();
			currentTimeParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			mCurrentTime.setLayoutParams(currentTimeParams);
		}

		mCurrentTime.setText(cur);
		mCurrentTime.invalidate();
		// Starts a measuring round only when the end time is known and the labels are not pinned
		// yet.
		if (end != null && !TextUtils.isEmpty(end) && endTimeLine != null
				&& endTimeLine.equals(end) && !measured) {

			// pin the measured sizes so the time labels stop resizing while playing
			mHandler.postDelayed(new Runnable() {
				public void run() {

					SLog.v("limoli", "measured already");
					int currentTimeWith = mCurrentTime.getWidth();
					int currentHeight = mCurrentTime.getHeight();
					int endTimeWidth = mEndTime.getWidth();
					int endtimeHeight = mEndTime.getHeight();
					ViewGroup.LayoutParams currentTimeParams = mCurrentTime
							.getLayoutParams();
					currentTimeParams.width = currentTimeWith;
					currentTimeParams.height = currentHeight;
					mCurrentTime.setLayoutParams(currentTimeParams);

					ViewGroup.LayoutParams endTimeParams = mEndTime
							.getLayoutParams();
					endTimeParams.width = endTimeWidth;
					endTimeParams.height = endtimeHeight;
					mEndTime.setLayoutParams(endTimeParams);
					measured = true;
					SLog.v("limoli", "endtime width:" + endTimeParams.width
							+ "  endtimeHeight:" + endTimeParams.height
							+ "  currentTimeWith:" + currentTimeWith
							+ " currentHeight:" + currentHeight);
				}
			}, 1000);
			// Set at once as well, so ticks during that second do not post more runnables.
			measured = true;
		}
	}

	/**
	 * Shared by TimeLine and its posted runnable, and cleared by onStop.
	 */
	boolean measured = false;

	@Override
	public void setSeekBarProgress(long progress, long secondary) {
		mProgress.setProgress((int) progress);
		mImmerseSeekBar.setProgress((int) progress);
		mProgress.setSecondaryProgress((int) secondary);
		mImmerseSeekBar.setSecondaryProgress((int) secondary);
	}

	/**
	 * The live frame is hidden in both branches; only the progress bar and time labels depend on
	 * the flag.
	 */
	public void setLive(boolean isLive) {

		mIsLive = isLive;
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

	/**
	 * A null float button only skips the view change; the flag is stored either way.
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
	 * Passing false shows only the button; the volume bar opens later through the button's click
	 * handler.
	 */
	public void setIfHideVolumeButton(boolean flag) {
		if (flag) {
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
	 * The layout is inflated into this view first, because every findViewById below looks inside
	 * it.
	 */
	protected void initView(Context context) {
		setFocusable(true);
		this.mContext = context;
		LayoutInflater.from(context).inflate(R.layout.video_controller_layout,
				this, true);

		mFloatPlay = (ImageButton) findViewById(R.id.controller_float_play);
		mFloatButton = (ImageButton) findViewById(R.id.controller_thumb);
		mFloatRecoveryButton = (ImageButton) findViewById(R.id.controller_float_recovery);

		mControllerMain = (RelativeLayout) findViewById(R.id.controller_main);
		if (mControllerMain != null) {
			mControllerMain.setVisibility(View.VISIBLE);
		}

		mControllerMask = (ImageView) findViewById(R.id.controller_mask);
		mControllerFloat = (LinearLayout) findViewById(R.id.video_controller_float);
		mPauseButton = (ImageButton) findViewById(R.id.controller_pause);
		mProgress = (SeekBar) findViewById(R.id.controller_progress);
		// Fixes the scale that setSeekBarProgress values are read against.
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
		if (mMainController != null) {
			// The main controller starts hidden until applyScreenType shows it.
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
		mDefinitionLayout
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Taps on the current definition, or on positions outside the adapter, are
						// ignored.
						if (position != mAdapter.getCurrentDefinition()
								&& position >= 0
								&& position < mAdapter.getCount()) {
							mLogicalController.switchDefinition((String) mAdapter.getItem(position));
							mAdapter.setCurrentDefinition(position);
						}
					}
				});

		danmuContainer = (FrameLayout) findViewById(R.id.danmu_container);
		switchBarControlLayout = (LinearLayout) findViewById(R.id.video_controller_danmu_switch_layout);
		switchBarControlLayout.setVisibility(View.GONE);
		danmuInput = (TextView) findViewById(R.id.video_controller_danmu_input);
		danmuLayout = (LinearLayout) findViewById(R.id.danmu_layout);
		danmuSwitch = (ImageButton) findViewById(R.id.danmu_switch);
		danmuSwitch.setVisibility(View.GONE);
		fenpingButton = (ImageButton) findViewById(R.id.fenping_btn);
		fenpingButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SLog.i("CVideoViewController", "onClick");
				if (mVideoSelectPage != null) {
					if (mVideoSelectPage.getVisibility() == View.GONE) {
						mVideoSelectPage.setVisibility(View.VISIBLE);
						SLog.i("CVideoViewController",
								"onClick mVideoSelectPage VISIBLE "
										+ mVideoPagerAdapter
												.getArrayListSize());
					} else {
						mVideoSelectPage.setVisibility(View.GONE);
						SLog.i("CVideoViewController",
								"onClick mVideoSelectPage VISIBLE "
										+ mVideoPagerAdapter
												.getArrayListSize());
					}
				}
				Properties pts = new PropertiesSafeWrapper();
				pts.setProperty("boss_video_vid", mCurrentVid);
				DLBoss.trackCustomEvent(Application.getInstance(),
						"boss_video_multiple_live_button_click", pts);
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
		// Pager items carry their BroadCast as the view tag; taps on views with any other tag do
		// nothing.
		mVideoPagerAdapter.setOnClickSelectItemListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				Object obj = view.getTag();
				if (obj instanceof BroadCast) {
					// The playing vid is read before switchVideo, so the event records where the
					// switch started from.
					String sourceVid = mCurrentVid;
					BroadCast vValue = (BroadCast) obj;
					String selectedVid = vValue.getProgid();
					switchVideo(vValue);
					Properties pts = new PropertiesSafeWrapper();
					pts.setProperty("boss_video_vid", sourceVid);
					pts.setProperty("boss_select_vid", selectedVid);
					DLBoss.trackCustomEvent(Application.getInstance(),
							"boss_video_multiple_live_select", pts);
				}
			}

		});

		topToolbarLayout = (RelativeLayout) findViewById(R.id.video_top_toolbar);
		topToolTitle = (TextView) topToolbarLayout
				.findViewById(R.id.video_top_toolbar_title);
		topToolBack = (ImageButton) topToolbarLayout
				.findViewById(R.id.video_top_toolbar_back);
		topToolShare = (ImageView) topToolbarLayout
				.findViewById(R.id.video_top_toolbar_share);
		sharePanelView = (SharePanelView) findViewById(R.id.share_panel);

		topDefinitionBtn = (TextView) findViewById(R.id.top_definition_text);
		// With a null context no AudioManager is obtained, and every mute and volume method then
		// does nothing.
		if (context != null) {
			mAudioManager = (AudioManager) context.getApplicationContext()
					.getSystemService(Context.AUDIO_SERVICE);
		}

		mMuteButton = (ImageButton) findViewById(R.id.controller_mute);
		topMuteIcon = (ImageButton) findViewById(R.id.top_mute_icon);

		// Volume above zero means this tap mutes and zero means it unmutes. The listener is shared
		// by both mute buttons and by any global icon passed to setGlobalMuteIcon.
		mMuteListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mAudioManager != null) {
					int curVolume = mAudioManager
							.getStreamVolume(AudioManager.STREAM_MUSIC);
					boolean isMute = curVolume > 0;
					// action 2: mute toggled by a button
					setMuteState(isMute, 2, curVolume);
				}
			}
		};

		mMuteButton.setOnClickListener(mMuteListener);
		topMuteIcon.setOnClickListener(mMuteListener);


		// Dot images and spacing are resolved once and reused by setVideoList and
		// setSelectedState.
		mResIdBottomOval = R.drawable.item_oval;
		mResIdBottomOvalSelected = R.drawable.item_oval_selected;

		mTipsBottomHeight = getResources().getDimensionPixelSize(
				R.dimen.video_pager_tips_bottom_height);

		mTipsMargin = getResources().getDimensionPixelSize(
				R.dimen.video_pager_tips_margin);
	}

	@Override
	public void onStop() {
		this.setVisibility(View.INVISIBLE);
		mMainController.setVisibility(View.INVISIBLE);
		mImmerseSeekBar.setVisibility(View.INVISIBLE);
		setSeekBarProgress(0, 0);
		mControllerMask.setVisibility(View.GONE);
		mHasDefinition = false;
		mHideLockScreen = false;
		measured = false;
		resetParams();
		
	}

	/**
	 * Changes the LayoutParams objects in place without setLayoutParams, so the sizes apply the
	 * next time these views are laid out.
	 */
	public void resetParams() {
		ViewGroup.LayoutParams currentTimeParams = mCurrentTime
				.getLayoutParams();
		ViewGroup.LayoutParams endTimeParams = mEndTime.getLayoutParams();
		currentTimeParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		currentTimeParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		endTimeParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		endTimeParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
	}

	/**
	 * Registered on the application context; each call must be matched by unregisterReceiver.
	 */
	public void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
		mContext.getApplicationContext().registerReceiver(mAudioReceiver, intentFilter);
	}

	/**
	 * Unregistering a receiver that is not registered throws IllegalArgumentException; the catch
	 * makes extra calls harmless.
	 */
	public void unregisterReceiver() {
		try {
			mContext.getApplicationContext().unregisterReceiver(mAudioReceiver);
		} catch (Exception e) {
		}
	}

	@Override
	public void setListener(OnClickListener playListener,
			OnClickListener floatListener, OnClickListener fullScreenListener,
			OnClickListener lockScreenListener, SeekBar.OnSeekBarChangeListener seekBarListener,
			SeekBar.OnSeekBarChangeListener valumeSeekBarListener,
			OnClickListener exitListener, OnTouchListener constrlTouchListener,
			OnClickListener danmuListener, OnClickListener StartWriteDanmuListener,
			OnClickListener CloseWriteDanmuListener, OnSubmitDanmuListener submitDanmuListener,
			OnClickListener backListener, OnClickListener fenpingListener) {
		mImmerseSeekBar.setOnSeekBarChangeListener(seekBarListener);
		mProgress.setOnSeekBarChangeListener(seekBarListener);
		mVolume.setOnSeekBarChangeListener(valumeSeekBarListener);
		mFloatPlay.setOnClickListener(playListener);
		mPauseButton.setOnClickListener(playListener);
		mFloatButton.setOnClickListener(floatListener);
		danmuSwitch.setOnClickListener(danmuListener);
		danmuInput.setOnClickListener(StartWriteDanmuListener);

		if (mFullOnly) {
			mFullScreenButton.setOnClickListener(exitListener);
		} else {
			mFullScreenButton.setOnClickListener(fullScreenListener);
		}
		mFloatRecoveryButton.setOnClickListener(floatListener);
		mLockScreenBtn.setOnClickListener(lockScreenListener);

		this.setOnTouchListener(constrlTouchListener);

		mSubmitDanmuListener = submitDanmuListener;
		topToolBack.setOnClickListener(backListener);
		// The share icon always opens the internal share panel; the host's share listener comes in
		// through setOnShareClick.
		topToolShare.setOnClickListener(defShareClick);

		if (sharePanelView != null) {
			sharePanelView.setOnShareClick(onShareClick);
		}
	}

	/**
	 * Shows the share panel, then applies the current screen type again with its controls hidden.
	 */
	private View.OnClickListener defShareClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (sharePanelView != null) {
				sharePanelView.setVisibility(View.VISIBLE);
				applyScreenType(mViewState, false);
			}
		}
	};
	private SharePanelView sharePanelView;
	/**
	 * Puts the chosen item's shareId on the panel's tag and passes the panel, so the host listener
	 * reads the id from the tag; a null item is passed on as a null view.
	 */
	private SharePanelView.OnShareClick onShareClick = new SharePanelView.OnShareClick() {
		@Override
		public void onClick(ShareItem item) {
			if (mShareClickListener != null) {
				if (item != null) {
					sharePanelView.setTag(item.shareId);
					mShareClickListener.onClick(sharePanelView);
				} else {
					mShareClickListener.onClick(null);
				}
			}
		}
	};

	@Override
	public void setCurrnetVid(String vid, boolean fromSwitch) {
		mCurrentVid = vid;
		mVideoPagerAdapter.setCurrnetVid(vid);
		mVideoPagerAdapter.notifyDataSetChanged();
	}

	@Override
	public void bindLogicalController(IVideoLogicalController helper) {
		this.mLogicalController = helper;
		bindDanmuUI();
	}

	private void bindDanmuUI() {
		// A new danmu config is built on every bind; if the controller is null it is built but not
		// delivered.
		DanmuConfig config = new DanmuConfig();
		config.mDanmuStyle = 8;
		config.mDisablePraised = true;
		config.mStartAlpha = 255;
		config.mEndAlpha = 0;
		config.mRowSpace = getResources().getDimensionPixelOffset(
				R.dimen.danmu_row_space);
		config.mDefaultTextColor = getResources().getColor(
				R.color.danmu_text_color);
		config.mDefaultTextSize = getResources().getDimensionPixelOffset(
				R.dimen.danmu_text_size);
		config.mBackgrounDrawable = getResources().getDrawable(
				R.drawable.danmu_background);
		config.mSelfBackgrounDrawable = getResources().getDrawable(
				R.drawable.self_danmu_background);
		config.mKeepAlive = true;
		config.mElipseEnd = true;
		config.ems = "...";
		config.mPaddingHorizon = getResources().getDimensionPixelOffset(
				R.dimen.danmu_text_padding_hor);
		config.mPaddingVertical = getResources().getDimensionPixelOffset(
				R.dimen.danmu_text_padding_ver);
		config.mMaxWidthChar = 16;
		config.mMeasureByContent = true;

		if (mLogicalController != null) {
			mLogicalController.setDanmuConfig(config);
			mLogicalController.setDanmuViewHolder(danmuContainer);
		}
	}

	@Override
	public ViewGroup getDanmuContainer() {
		return danmuContainer;
	}

	@Override
	public void onInputDanmuStatusChanged(boolean startWriting) {
		if (startWriting) {
			danmuSwitch.setEnabled(false);
			VideoPluginClient.showDialog(mContext, danmuListener);
		}
	}

	@Override
	public void setRemoteConfig(boolean danmuOn, boolean recommendOn) {
		this.allowDanmu = danmuOn;
		this.allowRecommend = recommendOn;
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
	 * Hides both the input and the switch, and only when danmu is both allowed and present.
	 */
	private void showInputDanmu() {
		if (allowDanmu && hasDanmu) {
			if (danmuInput != null) {
				danmuInput.setVisibility(GONE);
			}
			if (danmuSwitch != null) {
				danmuSwitch.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Shows the switch bar and the switch, plus the input when danmu is on, all subject to the
	 * same two flags.
	 */
	private void hideInputDanmu() {
		if (allowDanmu && hasDanmu) {
			switchBarControlLayout.setVisibility(View.VISIBLE);
			danmuSwitch.setVisibility(View.VISIBLE);
			if (isDanmuOn) {
				danmuInput.setVisibility(View.VISIBLE);
			}
			if (!danmuSwitch.isEnabled()) {
				danmuSwitch.setEnabled(true);
			}
		}
	}

	/**
	 * Does nothing unless all four views exist. Because it runs last in the apply methods, it has
	 * the final say on danmu visibility there.
	 */
	private void alwaysShowDanmu(boolean show) {
		if (danmuInput != null && danmuSwitch != null && danmuLayout != null
				&& danmuContainer != null) {

			String isDanmuOnInfo = "default alwaysShowDanmu show= " + show + 
					" | allowDanmu= " + allowDanmu + " | hasDanmu= " + hasDanmu + " | isDanmuOn= " + isDanmuOn;
			VideoPluginClient.log("wiz_danmu", isDanmuOnInfo, null);
			
			// danmu is only shown in full screen (3002)
			if (!allowDanmu || !hasDanmu || mViewState != 3002) {
				danmuInput.setVisibility(View.GONE);
				danmuSwitch.setVisibility(View.GONE);
				danmuContainer.setVisibility(View.GONE);

			} else {
				// Example: danmu allowed and present, danmu off and show true gives a hidden
				// input, a visible switch and a hidden container.
				danmuInput.setVisibility(isDanmuOn ? View.VISIBLE : View.GONE);
				danmuSwitch.setVisibility(show || isDanmuOn ? View.VISIBLE: View.GONE);
				danmuContainer.setVisibility(isDanmuOn ? View.VISIBLE : View.GONE);

				// This branch only runs in full screen, so in practice this is true exactly for
				// live video.
				boolean isAlignBottom = (mIsLive && mViewState == 3002);

				// With the controls showing, the bottom margin equals the controller height, which
				// lifts the danmu row above the bar; otherwise it uses the danmu bottom margin.
				if (show && !isAlignBottom) {
					LayoutParams params = (LayoutParams) danmuLayout.getLayoutParams();
					if (params != null) {
						params.setMargins(mContext.getResources().getDimensionPixelOffset(
								R.dimen.danmu_layout_margin_left), 0, 0, 
								mContext.getResources().getDimensionPixelOffset(R.dimen.video_controller_height));
					}
					danmuSwitch.setVisibility(View.VISIBLE);
				} else {
					LayoutParams params = (LayoutParams) danmuLayout.getLayoutParams();
					if (params != null) {
						params.setMargins(mContext.getResources().getDimensionPixelOffset(
								R.dimen.danmu_layout_margin_left), 0, 0, 
								mContext.getResources().getDimensionPixelOffset(R.dimen.danmu_layout_margin_bottom));
					}
				}
				if (!danmuSwitch.isEnabled()) {
					danmuSwitch.setEnabled(true);
				}
			}
		}
	}

	/**
	 * Applies the settings shared by both states first, then the shown or hidden branch.
	 * alwaysShowDanmu and applyTopAndBottom run last, so their choices win.
	 */
	private void applyFullScreen(boolean show) {
		if (mImmerseSeekBar != null) {
			mImmerseSeekBar.setVisibility(View.INVISIBLE);
		}
		if (mHasDefinition && mDefinitionButton != null) {
			mDefinitionButton.setVisibility(View.VISIBLE);
		}
		if (switchBarControlLayout != null) {
			if (!isWrittingDanmu) {
				if (danmuInput != null) {
					danmuInput.setVisibility(View.GONE);
				}
				if (danmuSwitch != null) {
					danmuSwitch.setVisibility(View.GONE);
				}
			}
		}
		if (topToolbarLayout != null) {
			topToolbarLayout.setVisibility(GONE);
		}

		if (mFullScreenButton != null) {
			mFullScreenButton.setVisibility(View.GONE);
		}
		if (mIsLive) {
			mBottomControllerBar.setVisibility(View.GONE);
		}

		if (show) {
			if (mControllerFloat != null) {
				mControllerFloat.setVisibility(View.GONE);
			}
			if (mFloatButton != null) {
				mFloatButton.setVisibility(View.GONE);
			}
			if (mMainController != null) {
				mMainController.setVisibility(VISIBLE);
			}
			if (mControllerMain != null) {
				mControllerMain.setVisibility(VISIBLE);
			}

			if (switchBarControlLayout != null) {
				switchBarControlLayout.setVisibility(View.VISIBLE);
			}
			if (mCanShowFenpingButton) {
				fenpingButton.setVisibility(View.VISIBLE);
			}
			// When the lock button is shown and no danmu exists, the danmu controls are hidden as
			// well.
			if (mLockScreenBtn != null && !mHideLockScreen) {
				if (!hasDanmu) {
					danmuInput.setVisibility(View.GONE);
					danmuSwitch.setVisibility(View.GONE);
				}
				mLockScreenBtn.setVisibility(View.VISIBLE);
			}
			if (mVolumnButton != null) {
				mVolumnButton.setVisibility(View.GONE);
			}

			if (topToolbarLayout != null) {
				topToolbarLayout.setVisibility(View.VISIBLE);
			}
			hideGlobalMuteIcon();

			if (mControllerMask != null) {
				mControllerMask.setVisibility(View.GONE);
			}
			if (mPublisher != null) {
				setCpInfo();
			}
		} else {
			if (switchBarControlLayout != null) {
				switchBarControlLayout.setVisibility(View.GONE);
			}
			if (fenpingButton != null) {
				fenpingButton.setVisibility(View.GONE);
			}
			// Unlike the other views, this line and the next have no null check.
			mMainController.setVisibility(View.INVISIBLE);
			mLockScreenBtn.setVisibility(View.GONE);
			if (mVolumeLayout != null) {
				mVolumeLayout.setVisibility(GONE);
			}
			if (isWrittingDanmu) {
				showInputDanmu();
			}
			showGlobalMuteIcon();
			if (mControllerMask != null) {
				mControllerMask.setVisibility(View.GONE);
			}
		}

		if (mDefinitionLayout != null) {
			mDefinitionLayout.setVisibility(GONE);
		}

		addGuidCover();

		if (mCoverLayout != null) {
			mCoverLayout.setVisibility(View.GONE);
		}
		
		alwaysShowDanmu(show);
		
		applyTopAndBottom();
	}

	/**
	 * Closing the picker here clicks the pause button again if the picker had paused the video,
	 * which resumes playback.
	 */
	private void applyInnerScreen(boolean show) {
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

		if (mDefinitionButton != null) {
			mDefinitionButton.setVisibility(View.GONE);
		}

		if (mLockScreenBtn != null) {
			mLockScreenBtn.setVisibility(View.GONE);
		}
		if (mControllerMain != null) {
			mControllerMain.setVisibility(View.VISIBLE);
		}
		if (mVolumnButton != null) {
			mVolumnButton.setVisibility(View.GONE);
		}
		if (mVolumeLayout != null) {
			mVolumeLayout.setVisibility(GONE);
		}

		if (mDefinitionLayout != null) {
			mDefinitionLayout.setVisibility(GONE);
		}
		if (switchBarControlLayout != null) {
			switchBarControlLayout.setVisibility(GONE);
		}

		if (topToolbarLayout != null) {
			topToolbarLayout.setVisibility(GONE);
		}
		if (mFullScreenButton != null) {
			mFullScreenButton.setVisibility(View.GONE);
		}

		if (show) {
			mBottomControllerBar.setVisibility(View.VISIBLE);
			// Controller types 5001 and 5003 never show the full-screen button; applyTopAndBottom
			// shows the bottom definition button for those same types.
			if (mFullScreenButton != null && mControllerType != 5003
					&& mControllerType != 5001) {
				mFullScreenButton.setVisibility(View.VISIBLE);
				mFullScreenButton.setImageResource(R.drawable.btn_video_full_screen);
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
			if (mCanFloat && mFloatButton != null) {
				mFloatButton.setVisibility(View.VISIBLE);
			}

			if (switchBarControlLayout != null) {
				hideInputDanmu();
				// The input is hidden first and shown again only when danmu is on.
				danmuInput.setVisibility(View.GONE);
				if (isDanmuOn) {
					danmuInput.setVisibility(View.VISIBLE);
				}
			}

			hideGlobalMuteIcon();
			if (mControllerMask != null) {
				mControllerMask.setVisibility(View.GONE);
			}
		} else {
			// While the controls are hidden, the immerse seek bar stands in as progress, except
			// for live video.
			if (!mIsLive) {
				mImmerseSeekBar.setVisibility(View.VISIBLE);
			}
			mMainController.setVisibility(View.INVISIBLE);

			if (isWrittingDanmu) {
				showInputDanmu();
			}
			showGlobalMuteIcon();
			if (mControllerMask != null) {
				mControllerMask.setVisibility(View.GONE);
			}
		}

		
		alwaysShowDanmu(show);
		
		applyTopAndBottom();
	}

	/**
	 * Does nothing unless the controls are showing. In full screen the definition and mute
	 * controls move to the top bar; elsewhere the bottom mute shows, and the bottom definition
	 * button shows only for types 5001 and 5003 when definitions exist.
	 */
	private void applyTopAndBottom() {
		 if(isShowing) {
		 if(isShowTopController()) {
			 if(mHasDefinition && topDefinitionBtn != null) {
		 topDefinitionBtn.setVisibility(VISIBLE);
		 }
		 topMuteIcon.setVisibility(VISIBLE);
		 
		 mDefinitionButton.setVisibility(View.GONE);
		 mMuteButton.setVisibility(View.GONE);
		 } else {
		 topDefinitionBtn.setVisibility(View.GONE);
		 topMuteIcon.setVisibility(View.GONE);
		 
		 if(mHasDefinition && mDefinitionButton != null) {
		 boolean noFullButton = ((mControllerType ==
		 5003 || mControllerType
		 == 5001));			
		 mDefinitionButton .setVisibility(noFullButton ? View.VISIBLE : View.GONE);			 
		 }
		
		 mMuteButton.setVisibility(View.VISIBLE);
		 }

		 }
		
	}

	/**
	 * The show argument is ignored. The same picker-resume step as applyInnerScreen runs here, and
	 * the sub-state check below needs a bound logical controller.
	 */
	private void applyFloatScreen(boolean show) {
		// the floating window always starts with its controller hidden
		boolean showController = false;

		if (mControllerMain != null) {
			mControllerMain.setVisibility(View.INVISIBLE);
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

		if (switchBarControlLayout != null) {
			switchBarControlLayout.setVisibility(View.GONE);
		}

		if (topToolbarLayout != null) {
			topToolbarLayout.setVisibility(GONE);
		}


		if (mMuteIcon != null) {
			mMuteIcon.setVisibility(View.GONE);
		}
		if (mControllerMask != null) {
			mControllerMask.setVisibility(View.GONE);
		}
		if (mLockScreenBtn != null) {
			mLockScreenBtn.setVisibility(View.GONE);
		}

		if (showController) {
			if (mControllerFloat != null) {
				mControllerFloat.setVisibility(View.VISIBLE);
			}
			if (mMainController != null) {
				mMainController.setVisibility(View.VISIBLE);
			}
		} else {
			// Only sub-state 3022 sets the float controller to INVISIBLE; otherwise it keeps its
			// current visibility.
			if (mLogicalController.getViewSubState() == 3022 && mControllerFloat != null) {
				mControllerFloat.setVisibility(View.INVISIBLE);
			}
			if (!mIsLive) {
				mImmerseSeekBar.setVisibility(View.VISIBLE);
			}
			mMainController.setVisibility(View.INVISIBLE);
		}
		if (mCoverLayout != null) {
			mCoverLayout.setVisibility(View.GONE);
		}
		
		alwaysShowDanmu(showController);
	}


	/**
	 * Hides the global mute icon unless an ad is playing, in which case it is left as it is.
	 */
	private void showGlobalMuteIcon() {
		boolean isAd_Play = mLogicalController != null && mLogicalController.isPlayingAD();
		 if (mMuteIcon != null  && !isAd_Play) {
				mMuteIcon.setVisibility(View.GONE);
			}
	}

	/**
	 * Makes the global icon visible only while an ad is playing, and hides it otherwise.
	 */
	private void hideGlobalMuteIcon() {
		boolean isAd_Play = mLogicalController != null && mLogicalController.isPlayingAD();
		if (mMuteIcon != null) {
			mMuteIcon.setVisibility(isAd_Play ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Opens the volume bar if needed and moves its thumb to the given value.
	 */
	public void adjustVolume(int adjustVolumeValue) {
		if (mVolumeLayout != null && mVolume != null) {
			if (mVolumeLayout.getVisibility() != View.VISIBLE) {
				mVolumeLayout.setVisibility(View.VISIBLE);
			}
			mVolume.setProgressAndThumb(adjustVolumeValue);
		}
	}

	/**
	 * Last type passed to applyScreenType; read by alwaysShowDanmu, isShowTopController,
	 * switchMuteIcon and the share click.
	 */
	int mViewState;

	@Override
	public void applyScreenType(int type, boolean show) {
		mViewState = type;
		isShowing = show;
		// 3001: inner window, 3002: full screen, 3003: floating window
		switch (type) {
		case 3002:
			applyFullScreen(show);
			updateDanmuLayout(type);
			break;
		case 3001:
			applyInnerScreen(show);
			updateDanmuLayout(type);
			break;
		case 3003:
			applyFloatScreen(show);
			break;
		default:
			break;
		}

	}

	@Override
	public void setVolumeProgressAndThumb(int streamVolume) {
		if (mVolume != null) {
			mVolume.setProgressAndThumb(streamVolume);
		}
	}

	@Override
	public void setLockScreenBtnState(boolean lock) {
		if (lock) {
			mLockScreenBtn.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.video_orientation_lock_selector));
		} else {
			mLockScreenBtn.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.video_orientation_unlock_selector));
		}
	}

	/**
	 * INVISIBLE keeps the button's space in the layout; showing the button also makes the switch
	 * bar visible.
	 */
	public void setIfHideLockBtn(boolean hide) {
		mHideLockScreen = hide;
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
	 * Applies the stored type again; mFullOnly keeps its value whatever the type.
	 */
	public void updateControllerType() {
		setControllerType(mControllerType);
	}

	/**
	 * Each known type applies a fixed mix of live, float, recover and lock settings, and types
	 * 4006 and 4009 also set mFullOnly. Unknown types are stored without any view changes.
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
		default:
			break;
		}
	}

	@Override
	public void onDanmuStatusChanged(boolean status) {
		isDanmuOn = status;
		if (status) {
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
	 * Needs non-empty text and a non-empty cookie string. With no submit listener nothing is sent
	 * and the writing flag stays as it is.
	 */
	private void submitDanmu(boolean needResumeVideo) {
		if (TextUtils.isEmpty(danmuString)
				|| TextUtils.isEmpty(VideoPluginClient.getCookieStr())) {
			return;
		}
		if (mSubmitDanmuListener != null) {
			mSubmitDanmuListener.onSubmitDanmu(danmuString, needResumeVideo);
			resetDanmuInputLayout();
		}
	}

	private void resetDanmuInputLayout() {
		isWrittingDanmu = false;
	}

	/**
	 * Submits with resumeVideo set to true, since submitting the pending danmu is the only
	 * follow-up handled.
	 */
	public void loginSuccess(String loginInfo) {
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
	 * Only the top and right padding of the switch bar change; the inner and full-screen dimension
	 * sets differ, and other types are ignored.
	 */
	public void updateDanmuLayout(int type) {

		if (type == 3002
				|| type == 3001) {

			int danmuSwitchBarPaddingRight = 0;
			int danmuSwitchBarPaddingTop = 0;

			switch (type) {
			case 3001:
				danmuSwitchBarPaddingRight = mContext
						.getResources()
						.getDimensionPixelOffset(
								R.dimen.inner_danmu_switch_bar_padding_right);
				danmuSwitchBarPaddingTop = mContext.getResources()
						.getDimensionPixelOffset(
								R.dimen.inner_danmu_switch_bar_padding_top);

				mContext.getResources().getDimensionPixelOffset(
								R.dimen.inner_danmu_input_bar_padding_top);

				mContext.getResources()
						.getDimensionPixelOffset(
								R.dimen.inner_danmu_input_bar_padding_left_right);
				break;
			case 3002:
				danmuSwitchBarPaddingRight = mContext
						.getResources()
						.getDimensionPixelOffset(
								R.dimen.full_danmu_switch_bar_padding_right);
				danmuSwitchBarPaddingTop = mContext.getResources()
						.getDimensionPixelOffset(
								R.dimen.full_danmu_switch_bar_padding_top);
				mContext.getResources()
						.getDimensionPixelOffset(
								R.dimen.full_danmu_input_bar_padding_top);
				mContext.getResources()
						.getDimensionPixelOffset(
								R.dimen.full_danmu_input_bar_padding_left_right);
				break;
			default:
				break;
			}
			switchBarControlLayout.setPadding(0, danmuSwitchBarPaddingTop, danmuSwitchBarPaddingRight, 0); 
			switchBarControlLayout.requestLayout();
		}
	}

	@Override
	public void setHasDanmu(boolean flag) {
		hasDanmu = flag;
		if (!hasDanmu) {
			if (switchBarControlLayout != null) {
				switchBarControlLayout.setVisibility(GONE);
			}
		}
	}

	@Override
	public void setMuteState(boolean isMute, int muteAction,
			int muteVolume) {
		if (mAudioManager != null) {
			// actions 2 and 3 change the volume, action 1 only records a zero volume
			if (muteAction == 2 || muteAction == 3) {
				if (isMute) {
					mSavedUnMuteVolume = muteVolume;
					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
				} else if (!isMute) {
					if (mSavedUnMuteVolume == -1 || mSavedUnMuteVolume == 0) {
						if (muteAction == 2) {
							int default_unmute_volume = Math.round(mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.3f) ;
							mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, default_unmute_volume, 0);	
						}
					} else {
						mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mSavedUnMuteVolume, 0);
					}
				}
			}
			if (muteAction == 1 && muteVolume == 0) {
				mSavedUnMuteVolume = 0;
			}
			// The icons are refreshed 100 ms later, from the stream volume read at that time.
			Application.getInstance().runOnUIThreadDelay(new Runnable() {
				@Override
				public void run() {
					switchMuteIcon();
				}
			}, 100);
		}
	}

	/**
	 * Muting saves the current volume only if it is above zero or nothing is saved yet, so muting
	 * twice does not overwrite a saved level with 0. Unmuting works only when something is saved.
	 */
	public void setSystemMusicVolumeMute(boolean isMute) {
		if (mAudioManager != null) {
			if (isMute) {
				int curVolume = mAudioManager
						.getStreamVolume(AudioManager.STREAM_MUSIC);
				if(curVolume > 0 || mSavedUnMuteVolume == -1) {
					mSavedUnMuteVolume = curVolume;
					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
				}

			} else if (mSavedUnMuteVolume != -1){
				if(mSavedUnMuteVolume == 0) {
					mSavedUnMuteVolume = 1;
				}
				
				// The music stream is restored to the system stream's volume, or to a third of the
				// maximum if that is zero. For example, a maximum of 15 and a silent system stream
				// give 5; the saved value then goes back to -1.
				int curSystemMainVolume = mAudioManager
						.getStreamVolume(AudioManager.STREAM_SYSTEM);
				if(curSystemMainVolume <= 0) {
					mSavedUnMuteVolume = (mAudioManager
							.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 3);
				} else {
					mSavedUnMuteVolume = curSystemMainVolume ;
				}
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mSavedUnMuteVolume, 0);
				mSavedUnMuteVolume = -1 ;
			}
		}
	}

	/**
	 * Redraws both mute buttons from the music stream volume. The global icon code dereferences
	 * the logical controller, so that controller must be bound once an icon is set.
	 */
	private void switchMuteIcon() {
		if (mAudioManager != null) {
			int curVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			boolean ismute = (curVolume <= 0);

			mMuteButton.setImageResource(ismute ? R.drawable.btn_mute_mute
					: R.drawable.btn_mute_open);
			topMuteIcon.setImageResource(ismute ? R.drawable.btn_mute_mute
					: R.drawable.btn_mute_open);
			if (mMuteIcon != null) {
				// During an ad the icon shows mute or open and stays clickable, except that it is
				// not made visible in the floating window. Otherwise it is transparent while sound
				// is on and clickable only when muted.
				if (mLogicalController.isPlayingAD()) {
					// 3003: floating window
					if (mViewState != 3003) {
						mMuteIcon.setVisibility(View.VISIBLE);
					}

					mMuteIcon
							.setImageResource(ismute ? R.drawable.btn_mute_mute
									: R.drawable.btn_mute_open);
					mMuteIcon.setClickable(true);
				} else {
					mMuteIcon
							.setImageResource(ismute ? R.drawable.btn_mute_mute
									: R.drawable.transparent_pic);
					mMuteIcon.setClickable(ismute);
				}
			}
		}
	}

	private void switchVideo(BroadCast vValue) {
		mLogicalController.switchVideo(vValue);
	}
	
	@Override
	public void setGlobalMuteIcon(ImageView muteIcon) {
		if (muteIcon != null) {
			mMuteIcon = muteIcon;
			mMuteIcon.setOnClickListener(mMuteListener);
		}
	}

	@Override
	public void onDefinitionChanged(boolean changed, int index, String def) {
		if (changed) {
			mLogicalController.switchDefinition(def);
		}
	}

	private OnClickListener mDefinitionClickListener;

	/**
	 * Re-enables the danmu switch that onInputDanmuStatusChanged disabled.
	 */
	public void onActivityResume() {
		danmuSwitch.setEnabled(true);

	}

	public void setPvCount(String pvCount) {
	}

	public void setOnCpClickListener(OnClickListener cpClickListener) {
	}

	@Override
	public void setOnShareClick(OnClickListener onShareClick) {
		mShareClickListener = onShareClick;
	}

	OnClickListener mShareClickListener = null;

	/**
	 * Whether the last applyScreenType call asked for the controls to show.
	 */
	boolean isShowing = false;

	@Override
	public boolean alwaysAllowGestures() {
		return mFullOnly;
	}

	/**
	 * Starts enabled; the setter and getter only store and return it.
	 */
	private boolean mInnerGestureAudioEnable = true;

	public void setInnerGestureEnable(boolean audioEnable) {
		mInnerGestureAudioEnable = audioEnable;
	}

	@Override
	public boolean getInnerGestureEnable() {
		return mInnerGestureAudioEnable;
	}
	
	/**
	 * The top controller is used in full screen only.
	 */
	private boolean isShowTopController() {
		return mViewState == 3002;
	}
}
