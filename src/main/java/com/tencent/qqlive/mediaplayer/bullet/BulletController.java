/*
 * Drives a scrolling comment overlay on top of a media player: it fetches comments for a target
 * id, turns them into renderable items, and starts, pauses, seeks and hides the drawing view in
 * step with playback. A public start first needs a target id; when none is set it defers, and the
 * requester callback resumes it later. A 400 ms timer then posts ticks to a handler, and every
 * tenth tick asks the comment model for the batch around the player position. When that model
 * reports back, the comments are converted, some are highlighted by praise count and handed to the
 * data source. Clicks, cookies and locally posted comments feed back through the same source and
 * view.
 */
package com.tencent.qqlive.mediaplayer.bullet;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.qqlive.mediaplayer.api.TVK_DanmuConfig;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.bullet.manager.IBulletController;
import com.tencent.qqlive.mediaplayer.bullet.manager.BulletEnvironment;
import com.tencent.qqlive.mediaplayer.bullet.item.BulletItem;
import com.tencent.qqlive.mediaplayer.bullet.controller.Comment;
import com.tencent.qqlive.mediaplayer.bullet.controller.CommentList;
import com.tencent.qqlive.mediaplayer.bullet.controller.CommentOptions;
import com.tencent.qqlive.mediaplayer.bullet.data.BulletHitInfo;
import com.tencent.qqlive.mediaplayer.bullet.data.BulletSettings;
import com.tencent.qqlive.mediaplayer.bullet.data.ConfigBulletData;
import com.tencent.qqlive.mediaplayer.bullet.data.TopCommentQueue;
import com.tencent.qqlive.mediaplayer.bullet.dispatch.BulletScheduler;
import com.tencent.qqlive.mediaplayer.bullet.dispatch.BulletTextureView;
import com.tencent.qqlive.mediaplayer.bullet.dispatch.DanmakuView;
import com.tencent.qqlive.mediaplayer.bullet.logic.DanmakuClickListener;
import com.tencent.qqlive.mediaplayer.bullet.logic.DanmakuEngine;
import com.tencent.qqlive.mediaplayer.bullet.logic.DanmakuItem;
import com.tencent.qqlive.mediaplayer.bullet.protocol.jce.DMComment;
import com.tencent.qqlive.mediaplayer.config.AppContext;
import com.tencent.qqlive.mediaplayer.config.UIconfig;
import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 弹幕控制器
 */
public class BulletController implements IBulletController, CommentModel.CommentListener,
        TargetIdRequester.Callback, DanmakuClickListener {
    /**
     * Log file name and tag passed to every Logger.log call in this class.
     */
    private static final String FILENAME = "BulletController";
    private static final String TAG = "MediaPlayermgr";
    /**
     * 保存输入的cookies
     */
    private static String mCookies;
    /**
     * 定时器间隔（毫秒）
     */
    private static final int TIMER_INTERVAL = 400;
    /**
     * 每隔Timer_inteval*multiple_interval毫秒查询一次是否需要更新弹幕
     */
    private static final int MULTIPLE_INTERVAL = 10;

    /**
     * Host environment that receives comment data, clicks and target-id state, and supplies the
     * config; it is null until attachBulletEnv is called.
     */
    private BulletEnvironment mDanmuEnv;
    /**
     * Data source that builds bullets and holds the current comment list; it is created lazily by
     * loadVideo and is also the view's parser.
     */
    private ConfigBulletData mBulletSource;

    /**
     * Bound to the main looper, so the delayed hide of the praise image always runs on the UI
     * thread.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Translate-up plus fade set for the praise image, built once in loadVideo and reset before
     * each replay.
     */
    private AnimationSet maAnimationSet;
    private Animation mFadeUpAnimation;
    /**
     * DanmuView 上触摸效果的演示view
     */
    private View mPraiseAnimTv;
    /**
     * 每隔多少秒取一条最热弹幕
     */
    private final int praisedTimeInterval = 3;
    /**
     * 评论显示比例
     */
    private final float topComentRatio = 0.08f;
    /**
     * 点大于一定次数就突出显示
     */
    private final int popularInterval = 5;
    /**
     * Cleared on every loadVideo so each fresh load counts as not yet reported.
     */
    private boolean isLoadReported;
    /**
     * 有无弹幕
     */
    private boolean isHaveDanmu = true;
    /**
     * An empty target id blocks both start methods; it is filled by settargetid or by
     * onGetTargetFinshed.
     */
    private String mTargetId = "";
    private boolean mIsTryWatch = false;
    /**
     * Config taken from the attached environment; when null, submitted comments use plain bullets
     * instead of configured ones.
     */
    private TVK_DanmuConfig mDanmuConfig;
    private boolean isBulletOpenDefault;
    /**
     * Fetches and seeks always read the player position directly.
     */
    private int mCurrentTime;
    private final String BulletOpenFlag = "BulletOpenFlag";

    public enum danmuState {
        // 正在更新弹幕
        STATE_RUNNING,
        // 暂停状态
        STATE_PAUSE,
        // 初始化状态或者停止状态
        STATE_INIT
    }

    /**
     * Lifecycle of the target-id lookup. TARGETID_NEEDSTART marks a start that arrived before an
     * id existed, so onGetTargetFinshed must finish it.
     */
    public enum TargetIdState {
        TARGETID_GETTING, TARGETID_GETTED, TARGETID_NONE, TARGETID_NEEDSTART
    }


    /**
     * 上下文环境
     */
    private final Context activity;

    /**
     * 弹幕是否已经启动
     */
    private boolean isStarted;

    /**
     * 追加的弹幕view
     */
    private DanmakuView mBulletView;
    /**
     * 本层的parentview
     */
    private ViewGroup mView;
    /**
     * 是否有弹幕
     */
    private boolean hasBullet;


    /**
     * Only stores the context and creates the drawing view; no comments are loaded until a start
     * call supplies the player, the parent view and a target id.
     */
    public BulletController(Context ctx, boolean useTextureView) {
        activity = ctx;
        isStarted = false;
        hasBullet = false;
        if (useTextureView)
            mBulletView = new BulletTextureView(activity.getApplicationContext());
        else
            mBulletView = new BulletTextureView(activity.getApplicationContext());
        // Lets later loadVideo calls use TimeFormatter for display metrics and drawable loading.
        TimeFormatter.init(ctx);

    }

    /**
     * 开始加载视频弹幕
     */
    private void loadVideo() {
        // 表明弹幕数据重新加载，还没有加载过评论内容
        Logger.log(FILENAME, 0, 50, TAG, "loadVideo():hasBullet:" + hasBullet
                + ",isBulletOpen:" + "" + ",isStarted:" + isStarted + "mBulletView:"
                + ",isPortrait: " + this.toString());
        // Runs only from the private start() while mDanmuState is STATE_INIT, so each stop()
        // followed by start() reloads everything.
        isLoadReported = false;

        // Trial and full playback differ only in the style applied; both branches then reset the
        // scheduler state and request a relayout.
        if (mIsTryWatch) {
            // 试看
            BulletSettings.getInstance().setStyle(
                    BulletSettings.getInstance().trialStyle);
            BulletScheduler.State.reset();
            DanmuRequestlayout();

        } else {
            BulletSettings.getInstance().setStyle(
                    BulletSettings.getInstance().fullStyle);
            BulletScheduler.State.reset();
            DanmuRequestlayout();
        }
        // The view stays hidden until start() shows it after the load has been kicked off.
        DanmuSetvisible(View.GONE);

        // 初始化评论内容
        if (!isHaveDanmu) {
            // With no comments the view is dropped, so later seek, pause and start calls return
            // early on the null view.
            hasBullet = false;
            mBulletView = null;
            return;
        }
        isStarted = false;
        hasBullet = true;
        // The source is reused across reloads and only emptied, so the parser already handed to
        // the view stays the same object.
        if (mBulletSource == null) {
            mBulletSource = new ConfigBulletData(mDanmuConfig);
        } else {
            mBulletSource.clearList();
        }

        // Routes hits on bullets to onClick, which plays the praise animation and reports the
        // praise.
        mBulletView.setOnDanmakuClickListener(this);
        mBulletView.setParser(mBulletSource);
        if(maAnimationSet == null) {

            // Moves the image up by 50 dp, e.g. 100 px at density 2.0, while fading it out over
            // the same 1200 ms.
            TranslateAnimation t = new TranslateAnimation(
                    TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE,
                    0, TranslateAnimation.ABSOLUTE, 0,
                    TranslateAnimation.ABSOLUTE,
                    -50.0f * TimeFormatter.getDisplayMetrics(
                            AppContext.getContext()).density);
            t.setDuration(1200);
            t.setFillBefore(true);

            AlphaAnimation a = new AlphaAnimation(1.0f, 0.0f);
            a.setDuration(1200);
            maAnimationSet = new AnimationSet(true);
            maAnimationSet.addAnimation(t);
            maAnimationSet.addAnimation(a);

        }

        // The praise image is created and attached once; it is added only if a parent view was
        // already given by start(player, isLive, view).
        if (mPraiseAnimTv == null) {

            mPraiseAnimTv = new ImageView(AppContext.getContext());
            ((ImageView)mPraiseAnimTv).setImageDrawable(TimeFormatter.loadDrawable("bullet_praise.png", activity , TimeFormatter.getDisplayMetrics(AppContext.getContext()).density * 2.0f / 3.0f));

            if (mView != null) {
                // The view is added on the main thread because loadVideo can run on the thread
                // that calls the requester callback.
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        mView.addView(mPraiseAnimTv,
                                new FrameLayout.LayoutParams(
                                        ViewGroup.LayoutParams.WRAP_CONTENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT));
                        mPraiseAnimTv.setVisibility(View.GONE);
                    }
                });
            }

        }
        // The old model's listener is detached first so a late reply from a previous target cannot
        // reach onLoadCommentListFinish.
        if (dmCommentModel != null) {
            dmCommentModel.setListener(null);
            dmCommentModel = null;
        }
        dmCommentModel = new CommentModel(mTargetId, mIsLive);
        dmCommentModel.setListener(this);
        dmCommentModel.load();
        // A new post model is created on every load so praises and posts go to the current target
        // id.
        dmPostCommentModel = new PostCommentModel(mTargetId);
    }

    /**
     * 根据直播或回看返回不同的targetId
     */
    private String buildTargetid(String vid) {
        return mIsLive ? "targetid=" + vid + "&type=1" : "targetid=" + vid
                + "&type=2";
    }

    @Override
    public void seek(final long time) {
        Logger.log(FILENAME, 0, 50, TAG, "seek():hasBullet:" + hasBullet
                + ",isBulletOpen:" + "" + ",isStarted:" + isStarted
                + "mBulletView:" + ",isPortrait:" + "" + ",time:" + time);
        // Seeking is ignored until the engine has signalled onPrepared, or before a later start
        // has set isStarted.
        if (!hasBullet || !isStarted || mBulletView == null)
            return;
        mBulletView.seekTo(time);
        // Calls start(), which shows the view again and seeks it once more to the live or player
        // time.
        toggle(true);
    }

    /**
     * 启动或恢复弹幕引擎
     */
    private void start() {

        // The private start is reached from toggle(true) and seek as well, so without an id
        // nothing is loaded or shown.
        if (TextUtils.isEmpty(mTargetId))
            return;
        if(mDanmuState == danmuState.STATE_INIT)
            loadVideo();

        Logger.log(FILENAME, 0, 50, TAG, "start():hasBullet:" + hasBullet
                + ",isBulletOpen:" + "" + ",isStarted:" + isStarted
                + "mBulletView:" + ",isPortrait:" + "");
        // The model is gone after release(), when the server has closed the danmu.
        if (dmCommentModel != null)
            dmCommentModel.setMode(1);
        if (!hasBullet || mBulletView == null)
            return;
        DanmuSetvisible(View.VISIBLE);
        // On first start, the engine is started and isStarted becomes true only in onPrepared,
        // which seeks to live or player time. Later starts just seek again.
        if (!isStarted) {
            // The listener is installed before mBulletView.start() so onPrepared cannot fire
            // before it is set.
            mBulletView
                    .setCallback(new DanmakuEngine.DanmakuListener() {

                        @Override
                        public void onDanmakuEvent(DanmakuItem item) {
                        }

                        @Override
                        public void onPrepared() {
                            // isStarted turns true only here on the first run, so seek is ignored
                            // until the engine is ready.
                            BulletController.this.isStarted =true;
                            mBulletView.resume();
                            if (mIsLive) {
                                // Live streams use server time, falling back to the local clock,
                                // while on-demand playback uses the player position.
                                mBulletView.seekTo(getLiveTime());

                            } else {
                                mBulletView.seekTo(mPlayer
                                        .getCurrentPostion());
                            }
                        }
                    });
            // The engine calls onPrepared once it is ready; that callback then resumes and seeks
            // the view.
            mBulletView.start();

        } else {

            // Already running, so only the timeline is realigned to the current live or playback
            // time.
            if (mIsLive) {
                mBulletView.seekTo(getLiveTime());

            } else {
                mBulletView.seekTo(mPlayer.getCurrentPostion());
            }
            isStarted = true;

        }

    }

    /**
     * 停止弹幕引擎轮询 绘制clear帧
     *
     * @param isClear 是否需要将弹幕绘制一直清屏帧
     */
    private void stop(boolean isClear) {
        // Logs state only; the stop itself follows below.
        Logger.log(FILENAME, 0, 50, TAG, "stop():hasBullet:" + hasBullet
                + ",isBulletOpen:" + "" + ",isStarted:" + isStarted
                + "mBulletView:" + ",isClear:" + isClear + ",isPortrait:"
                + "");

        if (!hasBullet) {
            return;
        }

        if (mBulletView != null) {
            // A clear stop draws an empty frame before releasing the engine, so no stale bullets
            // stay on screen; a plain stop only pauses.
            if (isClear) {
                mBulletView.drawFrame(true);
                mBulletView.releaseEngine();
                this.isStarted = false;
            } else {
                mBulletView.pause();
            }
            if(mBulletView.getVisible() != View.GONE)
                DanmuSetvisible(View.GONE);
            // Reset in both branches, so the next start() sets the callback again and restarts the
            // engine instead of only seeking.
            this.isStarted = false;
        }
        // The list is emptied only on a full stop, so a later loadVideo starts from an empty
        // source.
        if (mBulletSource != null && isClear)
            mBulletSource.clearList();
    }

    @Override
    public void pause() {
        Logger.log(FILENAME, 0, 50, TAG, "pause():hasBullet:" + hasBullet
                + ",isBulletOpen:" + "" + ",isStarted:" + isStarted
                + "mBulletView:" + ",isPortrait:" + "");
        // Pause only halts the engine and keeps the view's visibility, unlike stop(false), which
        // also hides it.
        if (!hasBullet || mBulletView == null)
            return;
        mBulletView.pause();
    }

    /**
     * 释放弹幕相关model
     */
    private void releaseModel() {
        // Detaching the listener first stops callbacks from the old model reaching
        // onLoadCommentListFinish.
        if (dmCommentModel != null) {
            dmCommentModel.setListener(null);
            dmCommentModel = null;
        }
    }

    /**
     * 销毁弹幕引擎
     */
    public void release() {
        Logger.log(FILENAME, 0, 50, TAG, "release():hasBullet:" + hasBullet
                + ",isBulletOpen:" + "" + ",isStarted:" + isStarted
                + "mBulletView:" + ",isPortrait:" + "");
        // Returns early unless both the view and the comment model exist, so a second release does
        // nothing.
        if (mBulletView == null || dmCommentModel == null)
            return;
        mBulletView.release();
        dmCommentModel.setListener(null);
        dmCommentModel = null;
    }

    /**
     * 动画显示
     */
    @SuppressLint("NewApi")
    private void praise(final BulletHitInfo clickInfo) {
        Logger.log(FILENAME, 0, 50, TAG, "praise():hasBullet:" + hasBullet
                + ",isBulletOpen:" + "" + ",isStarted:" + isStarted
                + "mBulletView:");

        // Nothing is drawn or reported when the current target has no comments.
        if (!hasBullet)
            return;
        // The image is drawn 20 dp above the touch point, so it rises from just above the tapped
        // bullet.
        showFadeUpAnimation(
                (int) clickInfo.x,
                (int) clickInfo.y
                        - TimeFormatter
                        .dpToPx(
                                AppContext.getContext(), 20));

        // 上报点赞

        if (!TextUtils.isEmpty(AppContext.getAppId())
                || !TextUtils.isEmpty(AppContext.getAccessToken())) {
            dmPostCommentModel.praise(clickInfo.praiseId);
        }

        // 处理分层点赞
        final Object obj = clickInfo.payload;
        if (obj instanceof CommentOptions) {
            int layer = ((CommentOptions) obj).layer;
        }
    }

    /**
     * 显示fadeup动画
     *
     * @param x 横向位置
     * @param y 纵向位置
     */
    private void showFadeUpAnimation(int x, int y) {
        // Returns early until loadVideo has built both the animation and the image.
        if (maAnimationSet == null || mPraiseAnimTv == null)
            return;
        int m_locations[] = new int[2];
        mPraiseAnimTv.getLocationOnScreen(m_locations);
        // Resetting lets the same AnimationSet instance be replayed on every click.
        maAnimationSet.reset();

        FrameLayout.LayoutParams m_param = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Left and top padding act as the x and y offset inside a wrap-content frame, moving the
        // image to the click point.
        mPraiseAnimTv.setPadding(x, y, 0, 0);
        mPraiseAnimTv.setLayoutParams(m_param);
        mPraiseAnimTv.setVisibility(View.VISIBLE);
        mPraiseAnimTv.startAnimation(maAnimationSet);
        // The delay matches the 1200 ms animation length, so the image is hidden once the fade has
        // finished.
        uiHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (mPraiseAnimTv != null)
                    if (mPraiseAnimTv.getVisibility() != View.GONE)
                        mPraiseAnimTv.setVisibility(View.GONE);

            }
        }, 1200);
    }

    @SuppressLint("NewApi")
    private void changeBulletEnable(boolean b) {

    }

    /**
     * 横竖屏
     *
     * @param isPortrait
     */
    private void onOrantationChanged(boolean isPortrait) {
        Logger.log(FILENAME, 0, 50, TAG,
                "onOrantationChanged():hasBullet:" + hasBullet
                        + ",isBulletOpen:" + "" + ",isStarted:" + isStarted
                        + "mBulletView:" + ",isPortrait:" + isPortrait
                        + " " + this.toString());
        if (!hasBullet || mBulletView == null)
            return;
        if (isPortrait) {
            // 竖屏
            pause();
            DanmuSetvisible(View.GONE);
        } else {

            // 横屏

            toggle(isPortrait ? false : true);
        }

    }

    /**
     * 开启弹幕
     *
     * @param isShow 是否显示弹幕
     */
    @Override
    public void toggle(boolean isShow) {
        Logger.log(FILENAME, 0, 50, TAG, "toggle():hasBullet:"
                + hasBullet + ",isBulletOpen:" + "" + ",isStarted:"
                + isStarted + "mBulletView:" + ",isPortrait:" + ""
                + ",isStart:" + isShow);
        // false pauses the engine and hides the view but keeps the loaded comments; true runs
        // start(), which may load and show them.
        if (!isShow)
            stop(false);
        else
            start();
    }

    /**
     * Falls back to the device clock when ServerTime has not been synced and returns 0.
     */
    private long getLiveTime() {
        long time = ServerTime.getServerTime();
        return time == 0 ? System.currentTimeMillis() : time;
    }

    /**
     * Process-wide holder for login values parsed from cookie strings by setCookie.
     */
    public static class QqLoginInfo {
        private String uin;
        private String localUin;
        private String skey;
        private String lskey;
        private String openId;
        private String accessToken;
        private String vuid;
        private String sessionKey;

        private static QqLoginInfo instance;

        /**
         * Double-checked lazy creation, so every caller shares one instance.
         */
        public static QqLoginInfo getInstance() {
            if (instance == null) {
                synchronized (QqLoginInfo.class) {
                    if (instance == null)
                        instance = new QqLoginInfo();
                }
            }
            return instance;
        }

        public String getVuid() {
            return vuid;
        }

        public void setVuid(String vuid) {
            this.vuid = vuid;
        }

        public String getSessionKey() {
            return sessionKey;
        }

        public void setSessionKey(String sessionKey) {
            this.sessionKey = sessionKey;
        }

        public String getOpenId() {
            return openId;
        }

        public void setOpenId(String openId) {
            this.openId = openId;
        }

        public String getAccessToken() {
            return accessToken;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public String getUin() {
            return uin;
        }

        public void setUin(String uin) {
            this.uin = uin;
        }

        public void setLocalUin(String uin) {
            this.localUin = uin;
        }

        public String getSkey() {
            return skey;
        }

        public void setSkey(String skey) {
            this.skey = skey;
        }

        public String getLskey() {
            return lskey;
        }

        public void setLskey(String lskey) {
            this.lskey = lskey;
        }
    }

    private boolean mIsLive;

    /**
     * Replaced on each loadVideo and cleared by release(); many paths check it for null before
     * use.
     */
    private CommentModel dmCommentModel;

    /**
     * Counts timer ticks, so comments are fetched only on every MULTIPLE_INTERVAL-th tick.
     */
    private long mInteruptTick = 0;
    public static volatile boolean isready = false;

    private PostCommentModel dmPostCommentModel;
    /**
     * 根据播放器时间查询给定时间的弹幕
     *
     * @param msec         毫秒
     * @param isJudgeDelay 是否需要修正delaytime
     */
    public void checkBulletComment(long msec, boolean isReload,
                                   final boolean isJudgeDelay) {
        Log.i("debug", "checkBulletComment");
        // Nothing is fetched before a load has created the model, or after release has dropped it.
        if (dmCommentModel == null || !hasBullet) {
            return;
        }

        // Live fetches ignore msec and use the model's latest time.
        if (mIsLive) {

            dmCommentModel.loadAt(dmCommentModel.getLatestTime());

        } else {

            // With delay correction the fetch looks 3 seconds ahead, e.g. 65432 ms gives
            // loadAt(68) instead of loadAt(65).
            if (isJudgeDelay) {
                dmCommentModel
                        .loadAt(msec / 1000 + 3);
            } else {
                dmCommentModel.loadAt(msec / 1000);
            }

        }

    }

    /**
     * 是否已经ready
     */

    public boolean isOpend() {
        return isStarted;
    }

    @Override
    @SuppressLint("NewApi")
    public void start(TVK_IMediaPlayer player, boolean isLive, ViewGroup view) {

        this.mIsLive = isLive;
        this.mPlayer = player;
        this.mView = view;

        // Without a target id the start is recorded as pending, and onGetTargetFinshed will start
        // the timer and the engine later.
        if (TextUtils.isEmpty(mTargetId)) {
            mState = TargetIdState.TARGETID_NEEDSTART;
            return;
        }
        // A second start while running is ignored, so the timer is not doubled.
        if (mDanmuState == danmuState.STATE_RUNNING)
            return;
        if (mDanmuTimer != null) {
            destroyTimer();
        }

        // The timer fires right away (delay 0), so the first fetch happens on the first tick.
        startTimer();
        if(mDanmuState != danmuState.STATE_INIT)
            stop();
        start();

        // Set after start(), so the private start still saw STATE_INIT and ran loadVideo.
        mDanmuState = danmuState.STATE_RUNNING;
    }

    @Override
    public void stop() {
        // Stopping twice does nothing, because the first stop already returned the state to INIT.
        if(mDanmuState == danmuState.STATE_INIT)
            return;

        // A full clear stop; it also resets the state, so the next start reloads through
        // loadVideo.
        stop(true);
        mDanmuState = danmuState.STATE_INIT;

        if (mDanmuTimer != null) {
            destroyTimer();
        }
    }


    /**
     * Resumes only the view's engine; the timer and the state are not touched.
     */
    @Override
    public void resume() {

        if (mBulletView != null) {
            mBulletView.resume();
        }
    }


    @Override
    public View getBulletView() {
        // The cast assumes the DanmakuView implementation is an Android View, as BulletTextureView
        // is.
        return (View) mBulletView;
    }

    /**
     * 弹幕控制
     */
    private Timer mDanmuTimer;
    private danmuState mDanmuState = danmuState.STATE_INIT;
    /**
     * Posted by every timer tick so the fetch runs on the handler's thread instead of the timer
     * thread.
     */
    Runnable mTimerTaskRunnable = new Runnable() {
        @Override
        public void run() {
            updateBulletPlayMills();
        }
    };
    /**
     * Created without a looper, so it uses the looper of the thread that builds this controller;
     * it only receives the posted tick runnable.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                default:
                    break;

            }
        }
    };

    @Override
    public void addComment(String cookie, String txt) {
        // The cookie is parsed first so the login fields are set before the comment is posted.
        setCookie(cookie);
        onCommentSubmit(txt);
    }

    public void praiseComment(long id) {
    }

    private TVK_IMediaPlayer mPlayer;
    private BulletTextureView mBulletTextureView;

    /**
     * Cancels the timer and also removes any tick already posted but not yet run.
     */
    private void destroyTimer() {
        if (mDanmuTimer != null) {
            mDanmuTimer.cancel();
            mDanmuTimer = null;
            mHandler.removeCallbacks(mTimerTaskRunnable);
        }
    }

    /**
     * Does nothing when a timer already exists, so repeated calls never create a second one.
     */
    private void startTimer() {
        if (mDanmuTimer == null) {
            mDanmuTimer = new Timer("MediaPlayerManager.startTimer");
            TimerTask mDanmuTask = new TimerTask() {
                @Override
                public void run() {
                    // A task that was already queued when destroyTimer ran sees the null timer and
                    // posts nothing.
                    if (mDanmuTimer == null)
                        return;
                    mHandler.post(mTimerTaskRunnable);
                }
            };
            mDanmuTimer.schedule(mDanmuTask, 0, TIMER_INTERVAL);
        }
    }

    private TargetIdState mState = TargetIdState.TARGETID_NONE;

    private boolean mUserStart = false;

    /**
     * Runs on mHandler's thread every 400 ms; with MULTIPLE_INTERVAL 10 it fetches on ticks 0, 10,
     * 20, about every 4 seconds.
     */
    public void updateBulletPlayMills() {
        if (UIconfig.BULLET_ENABLE) {
            long pos = mPlayer.getCurrentPostion();

            // Tick 0 also matches, so the first fetch happens as soon as the timer starts.
            if (mInteruptTick % MULTIPLE_INTERVAL == 0) {
                checkBulletComment(pos, false, true);
            }

            mInteruptTick++;
        }
    }

    @Override
    public void settargetid(String targetId) {

        // Setting an id here does not run a pending start; only onGetTargetFinshed does that.
        mTargetId = targetId;
    }

    @Override
    public void requestTargetId(String vid, int mode) {
        // The request carries a one-element list holding the given vid.
        TargetIdRequester req = new TargetIdRequester();
        ArrayList<String> vidList = new ArrayList<String>();
        vidList.add(vid);
        req.request(vidList, mode);
        // Marks the lookup as in flight; onGetTargetFinshed later sets it to TARGETID_GETTED.
        mState = TargetIdState.TARGETID_GETTING;
        req.setCallback(this);
    }

    @Override
    public void onLoadCommentListFinish() {
        // Callback from CommentModel once a fetch ends; its status picks the branch: 0 converts
        // and hands over comments, 1 releases the engine, 2 disables.
        Logger.log(FILENAME, 0, 50, TAG,
                "onLoadCommentListFinish():hasBullet:" + hasBullet
                        + ",isBulletOpen:" + "" + ",isStarted:"
                        + isStarted + "mBulletView:"
                        + ",isPortrait:" + "");

        if (dmCommentModel != null) {
            if (dmCommentModel.getStatus() == 0) {
                if (dmCommentModel.getComments() != null
                        && !dmCommentModel.getComments().isEmpty()
                        && mBulletSource != null) {
                    Logger.log(FILENAME, 0, 50, TAG,
                            "onLoadCommentListFinish:" + dmCommentModel.getComments().size());
                    // For live streams, delayTimeSec is how far the first comment's time point, in
                    // seconds, lies from server time, and every point is shifted by it.
                    long delayTimeSec = 0;
                    if (mIsLive) {
                        delayTimeSec = dmCommentModel.getComments().get(0).timePoint
                                - ServerTime.getServerTime() / 1000;
                    }
                    CommentList cmtlist = new CommentList();
                    for (DMComment comment : dmCommentModel.getComments()) {
                        Comment cmt = new Comment();
                        // Comment type 4 becomes bullet type 10; other types keep the default type
                        // of a new Comment.
                        cmt.setType(comment.commentType == 4 ? 10 : cmt.getType());

                        // Type 0 comments never get an avatar, even when a head URL is present.
                        if (comment.commentType == 0 || TextUtils.isEmpty(comment.headUrl)) {
                            cmt.setHeadUrl("");
                        } else cmt.setHeadUrl(comment.headUrl);

                        // Types 1 and 2 show the nickname as a prefix, e.g. "Amy:hello", when a
                        // nickname is present.
                        if ((comment.commentType == 1
                                || comment.commentType == 2)
                                && !TextUtils.isEmpty(comment.nickName)) {
                            cmt.setContent(comment.nickName + ":" + comment.content);
                        } else {
                            cmt.setContent(comment.content);
                        }
                        cmt.setFriend(comment.friendFlag == 1);
                        cmt.setPraiseCount(comment.praiseCount);
                        cmt.setOp(comment.commentType);
                        cmt.setSelf(comment.selfFlag == 1);
                        if (!mIsLive) {
                            cmt.setTimePoint(comment.timePoint);
                        } else {
                            // Moves the first comment onto server time, e.g. first point 1000 and
                            // server 1002000 ms give delay -2, so a point of 1005 becomes 1007.
                            cmt.setTimePoint(comment.timePoint - delayTimeSec);
                        }
                        // -1 marks an uncoloured bullet; the passes below may replace it with the
                        // default highlight colour.
                        cmt.setColor(-1);
                        cmt.setCommentId(comment.commentId);
                        cmtlist.addComment(cmt);
                    }
                    List<Comment> cmtArray = cmtlist.getComments();
                    //算出大部分最热弹幕为高亮
                    if (cmtArray != null && !cmtArray.isEmpty() && cmtArray.size() > praisedTimeInterval) {
                        // Keeps 8% of the comments, at least one, e.g. 50 comments give 4 and 10
                        // comments give 1.
                        int layoutcount = (int) (cmtArray.size() * topComentRatio);
                        if (layoutcount < 1)
                            layoutcount = 1;


                        if (layoutcount > 0) {
                            TopCommentQueue<Comment> topCommentQue = new TopCommentQueue<>(layoutcount);
                            for (Comment cmt : cmtArray) {
                                if (topCommentQue.size() < layoutcount) {
                                    topCommentQue.add(cmt);
                                } else {
                                    // Swaps out the queue head when a comment has more praise, so
                                    // the queue keeps the most-praised layoutcount comments.
                                    if (topCommentQue.peek().getPraiseCount() < cmt.getPraiseCount()) {
                                        topCommentQue.poll();
                                        topCommentQue.add(cmt);
                                    }
                                }
                            }

                            for (Comment cmt : cmtArray) {
                                // A comment is coloured when it reaches the head's praise count
                                // and also has at least popularInterval (5) praises; otherwise it
                                // is reset to -1.
                                if (cmt.getPraiseCount() >= topCommentQue.peek().getPraiseCount() && cmt.getPraiseCount() >= popularInterval) {
                                    cmt.setColor(BulletSettings.getInstance().getDefaultColor());
                                } else {
                                    cmt.setColor(-1);
                                }
                            }
                        }

                        //找出峰值评论
                        Comment maxPraiseCmt = null;
                        int cmtCount = cmtArray.size();
                        for (int i = 0; i < cmtCount; i++) {
                            Comment cmt = cmtArray.get(i);
                            // Second pass: it tracks the most-praised comment in a run, and the
                            // run closes at a time point divisible by 3 once the next comment has
                            // a different point, e.g. points 1, 2, 3, 3, 4 close after the second
                            // 3.
                            long keyPoint = cmt.getTimePoint();

                            if (maxPraiseCmt == null) {
                                maxPraiseCmt = cmt;
                            } else if (maxPraiseCmt.getPraiseCount() < cmt.getPraiseCount()) {
                                maxPraiseCmt = cmt;
                            }
                            //每seconds 最热
                            if (keyPoint % praisedTimeInterval == 0
                                    && (i + 1 >= cmtCount
                                    || cmtArray.get(i + 1).getTimePoint() != cmt.getTimePoint())) {
                                // Live runs always colour their peak; on-demand runs only when the
                                // peak has at least 5 praises. The run then starts again.
                                if (maxPraiseCmt.getPraiseCount() >= popularInterval || mIsLive) {
                                    maxPraiseCmt.setColor(BulletSettings.getInstance().getDefaultColor());
                                }
                                maxPraiseCmt = null;
                            }
                        }
                    }
                    // The environment gets the same converted list the source gets below.
                    if (mDanmuEnv != null) {
                        mDanmuEnv.dispatchDanmuData(cmtlist.getComments());
                    }
                    // Handing the list to the source is what makes these comments drawable by the
                    // view.
                    mBulletSource.setComments(cmtlist);
                }
            } else if (dmCommentModel.getStatus() == 1) {

                changeBulletEnable(false);
                // Status 1 releases the view and drops the model, so later fetches return early on
                // the null model.
                release();

            } else if (dmCommentModel.getStatus() == 2) {

                // Status 2 does not release anything, so the engine and the model stay as they
                // are.
                changeBulletEnable(false);

            }

        }
    }

    /**
     * Splits the cookie string on ";" and stores each recognised field in the shared login holder;
     * a null cookie throws on split.
     */
    public void setCookie(String cookie) {
        mCookies = cookie;
        // Segments are matched by substring, not by exact key, e.g. " uin=o0123" matches "uin".
        String[] slice = cookie.split(";");
        qqlogin = QqLoginInfo.getInstance();
        for (int i = 0; i < slice.length; i++) {
            // "luin" is checked before "uin", and "lskey" before "skey", because each longer key
            // contains the shorter one and would otherwise fall into the wrong branch.
            if (slice[i].indexOf("luin") >= 0) {
                String uin = takeValueField(slice[i]);
                if (uin != null) {
                    // Strips every leading '0' or 'o', e.g. "o00123" becomes "123".
                    while (uin.startsWith("0") || uin.startsWith("o")) {
                        uin = uin.substring(1);
                    }
                    qqlogin.setLocalUin(uin);
                }
            } else if (slice[i].indexOf("lskey") >= 0) {
                qqlogin.setLskey(takeValueField(slice[i]));
            } else if (slice[i].indexOf("skey") >= 0) {
                qqlogin.setSkey(takeValueField(slice[i]));
            } else if (slice[i].indexOf("uin") >= 0) {
                String uin = takeValueField(slice[i]);
                if (uin != null) {
                    while (uin.startsWith("0") || uin.startsWith("o")) {
                        uin = uin.substring(1);
                    }
                    qqlogin.setUin(uin);
                }
            } else if (slice[i].indexOf("openid") >= 0) {
                qqlogin.setOpenId(takeValueField(slice[i]));
            } else if (slice[i].indexOf("access_token") >= 0) {
                qqlogin.setAccessToken(takeValueField(slice[i]));
            } else if (slice[i].indexOf("vuid") >= 0) {
                qqlogin.setVuid(takeValueField(slice[i]));
            } else if (slice[i].indexOf("sessionKey") >= 0) {
                qqlogin.setSessionKey(takeValueField(slice[i]));
            }
        }
    }

    /**
     * Returns the text between the first and second '=', e.g. "skey=abc" gives "abc"; with no '='
     * it returns null.
     */
    private String takeValueField(String sliceStr) {
        String[] devide = sliceStr.split("=");
        if (devide.length > 1) {
            return devide[1];
        } else {
            return null;
        }
    }

    /**
     * Draws the comment at once as the user's own bullet and then posts it with a time in seconds:
     * server time for live, player position for on-demand.
     */
    public void onCommentSubmit(String content) {
        Logger.log(FILENAME, 0, 50, TAG, "onCommentSubmit():hasBullet:"
                + hasBullet + ",isBulletOpen:" + "" + ",isStarted:"
                + isStarted + "mBulletView:" + ",isPortrait:"
                + ",content:" + content);

        if (hasBullet) {
            if (mBulletView != null) {
                if (mDanmuConfig != null && mDanmuConfig.mDanmuStyle != -1) {
                    int danmuStyle = mDanmuConfig.mDanmuStyle;
                }
                // Needs mBulletSource, which exists only after loadVideo has run.
                BulletItem danmaku = createSubmitDanma(content);
                mBulletView.addDanmaku(danmaku);
            }
            if (mIsLive) {
                dmPostCommentModel.postComment(content, getLiveTime() / 1000);
            } else {
                dmPostCommentModel.postComment(content,
                        mPlayer.getCurrentPostion() / 1000);
            }
        }
    }

    /**
     * Builds a self-authored, non-clickable bullet with priority 3, tied to the source clock so it
     * appears at the current moment.
     */
    public BulletItem createSubmitDanma(String content) {
        Comment commetCtn = new Comment();

        commetCtn.setSelf(true);
        commetCtn.setType(1);
        commetCtn.setContent(content);
        // The time point is in wall-clock milliseconds, one second ahead of now, unlike the
        // second-based points of fetched comments.
        commetCtn.setTimePoint(System.currentTimeMillis() + 1000);
        BulletItem danmaku;
        // With an environment config attached, the source builds a styled bullet; otherwise it
        // builds a plain one.
        if (mDanmuConfig != null) {
            danmaku = mBulletSource.createConfiguredBullet(commetCtn);
        } else {
            danmaku = mBulletSource.createBullet(commetCtn);
        }

        // The environment gets the new comment as a one-element list, in the same form as fetched
        // batches.
        if(mDanmuEnv != null) {
            ArrayList<Comment> list = new ArrayList<Comment>();
            list.add(commetCtn);
            mDanmuEnv.dispatchDanmuData(list);
        }

        danmaku.content = content;
        danmaku.priority = 3;
        danmaku.clickable = false;

        // Binding to the source clock places the bullet on the same timeline as the fetched
        // comments.
        danmaku.setTimeline(mBulletSource.getClock());

        return danmaku;
    }

    /**
     * Like onCommentSubmit but only draws the bullet locally; nothing is posted.
     */
    public void onCommentSubmitLocal(String content) {
        Logger.log(FILENAME, 0, 50, TAG, "onCommentSubmit():hasBullet:"
                + hasBullet + ",isBulletOpen:" + "" + ",isStarted:"
                + isStarted + "mBulletView:" + ",isPortrait:"
                + ",content:" + content);

        if (hasBullet && mBulletView != null) {
            BulletItem danmaku = createSubmitDanma(content);
            mBulletView.addDanmaku(danmaku);
        }
    }

    public void onCommentCancel() {
        Logger.log(FILENAME, 0, 50, TAG,
                "onCommentCancel():hasBullet:" + hasBullet + ",isBulletOpen:"
                        + "" + ",isStarted:" + isStarted
                        + "mBulletView:" + ",isPortrait:" + "");

    }

    private String mUin;
    private String mOpenId;
    private QqLoginInfo qqlogin;

    @Override
    public void onGetUserCfgFinish(int errcode) {

    }

    @Override
    public void SetCookies(String str) {
        // Stores the raw string and then parses it the same way as addComment(cookie, txt) and
        // setlogin.
        mCookies = str;
        setCookie(str);
    }

    @Override
    public void addComment(String content) {
        // Draws the comment locally only, unlike addComment(cookie, txt), which also posts it.
        onCommentSubmitLocal(content);
    }

    @Override
    public boolean beforeClick() {

        // Always allows the click to proceed.
        return true;
    }

    /**
     * Requester callback: stores the id, tells the environment whether comments exist, and
     * finishes a start that was deferred for lack of an id.
     */
    @Override
    public void onGetTargetFinshed(String targetId, boolean hasDanmu) {

        mTargetId = targetId;
        if (mDanmuEnv != null) {
            mDanmuEnv.notifyDanmuState(hasDanmu, targetId);
        }
        // The private start() still sees STATE_INIT here, so loadVideo runs before the state
        // becomes RUNNING.
        if (mState == TargetIdState.TARGETID_NEEDSTART) {
            startTimer();
            start();
            mDanmuState = danmuState.STATE_RUNNING;
        }
        // Set last, so a later start(player, isLive, view) is no longer treated as pending.
        mState = TargetIdState.TARGETID_GETTED;
    }

    @Override
    public void onClick(BulletHitInfo info) {
        // Tells onTouchEvent that this touch landed on a bullet.
        mIsPraised = true;
        praise(info);

        if (mDanmuEnv != null) {
            mDanmuEnv.notifyDanmuClick(null);
        }
    }

    private boolean mIsPraised = false;

    /**
     * Returns true only when the view's touch handling called onClick during this event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Cleared first so the result reflects only this touch event.
        mIsPraised = false;
        if (mBulletView != null) {
            mBulletView.handleTouch(e);
        }
        return mIsPraised;
    }

    /**
     * The uin and openid are kept in fields, and the cookie string is parsed into the shared login
     * holder.
     */
    @Override
    public void setlogin(String uin, String openid, String cookies) {

        Logger.log("bulletController", 0, 50, "Mediaplayermgr",
                "uin=" + uin + "openid=" + openid);
        mUin = uin;
        mOpenId = openid;
        mCookies = cookies;
        setCookie(cookies);
    }

    /**
     * Visibility changes are posted to the main thread because callers such as loadVideo and stop
     * can run off it.
     */
    private void DanmuSetvisible(final int visibility) {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (mBulletView != null) {
                    mBulletView.setVisible(visibility);
                }
            }
        });
    }

    /**
     * Refresh is posted to the main thread, and the null check runs at that time because loadVideo
     * may have dropped the view in between.
     */
    private void DanmuRequestlayout() {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (mBulletView != null) {
                    mBulletView.refresh();
                }
            }
        });
    }

    /**
     * Takes the environment's config and pushes it into the existing source and view; later loads
     * pass it to new sources through the constructor.
     */
    @Override
    public void attachBulletEnv(BulletEnvironment danmuEnv) {

        this.mDanmuEnv = danmuEnv;
        if (this.mDanmuEnv != null) {
            mDanmuConfig = this.mDanmuEnv.getDanmuConfig();
            if (mBulletSource != null)
                mBulletSource.setConfig(mDanmuConfig);
            if (mBulletView != null) {
                mBulletView.setDamnuConfig(mDanmuConfig);
                // Refreshes the view so the new config takes effect on screen.
                mBulletView.refresh();
            }
        } else {
            // Detaching the environment clears the config, so submitted comments fall back to
            // plain bullets.
            mDanmuConfig = null;
        }
    }

}
