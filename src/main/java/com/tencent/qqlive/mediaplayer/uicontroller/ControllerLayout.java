/*
 * Hosts the player's on-screen controls as a FrameLayout and chooses which child views it shows
 * from the global UIconfig scheme and its mHaveController switch. The constructor records the
 * config and scheme and builds a style controller for the common and recommend schemes. Later
 * calls rebuild that controller, replace it with a loading view when play info arrives, or, when
 * the controls are hidden, swap it for recommendation or limit views. Many methods call
 * removeAllViews before attaching, so the newest group replaces the old one, while the limit style
 * view is detached and re-attached instead. Recommendations come from the listener's
 * RecommendInfo; when none exists yet, only the listener's request state is updated.
 */
package com.tencent.qqlive.mediaplayer.uicontroller;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.qqlive.mediaplayer.config.UIconfig;
import com.tencent.qqlive.mediaplayer.config.UIconfig.CONFIG;
import com.tencent.qqlive.mediaplayer.config.UIconfig.SCHEME;
import com.tencent.qqlive.mediaplayer.recommend.RecommendInfo;
import com.tencent.qqlive.mediaplayer.uicontroller.UIControllerListener.RECOMMANDSTATE;
import com.tencent.qqlive.mediaplayer.uicontroller.dlna.base.DlnaView;
import com.tencent.qqlive.mediaplayer.uicontroller.dlna.base.DlnaViewFactory;
import com.tencent.qqlive.mediaplayer.uicontroller.limit.base.LimitController;
import com.tencent.qqlive.mediaplayer.uicontroller.limit.base.LimitControllerFactory;
import com.tencent.qqlive.mediaplayer.uicontroller.recommendController.base.NewRecommendController;
import com.tencent.qqlive.mediaplayer.uicontroller.recommendController.base.RecommendController;
import com.tencent.qqlive.mediaplayer.uicontroller.recommendController.base.RecommendControllerFactory;
import com.tencent.qqlive.mediaplayer.uicontroller.style.base.LimitStyleController;
import com.tencent.qqlive.mediaplayer.uicontroller.style.base.StyleController;
import com.tencent.qqlive.mediaplayer.uicontroller.style.base.StyleControllerFactory;
import com.tencent.qqlive.mediaplayer.utils.ThreadUtils;

public class ControllerLayout extends FrameLayout {

    /**
     * Main control bar. It is built in createController, rebuilt on every rebuildViews under the
     * limit scheme, or created lazily by showController; any of these may leave it null.
     */
    private StyleController styleController;

    /**
     * Replaced by a new instance on every setPlayInfo.
     */
    private LoadingView loadingView;

    /**
     * The play info fields are written by setPlayInfo and read back inside its UI-thread Runnable
     * to build the LoadingView.
     */
    private int videoType;

    private int sourceType;

    private int playMode;

    private String videoId;

    private Object extraInfo;

    private DlnaView dlnaView;

    /**
     * Created with flag true by setControllerVisible (limit scheme, with a task) and with false by
     * initLimitController; removeLimitView detaches it.
     */
    private LimitController limitController;

    /**
     * Used instead of recommendController when mUseNewRecommend is set; it is also the second
     * handler asked in dealTouch.
     */
    private NewRecommendController newRecommendController;
    /**
     * Created lazily by showLimitView and then reused, so later calls detach and re-attach the
     * same instance.
     */
    private LimitStyleController limitStyleController;


    private Context context;
    /**
     * Null until setmActivityContext is called; it reaches the style controller only on the next
     * rebuildViews.
     */
    private Context activityContext;
    private UIControllerListener listener;

    private RecommendController recommendController;

    /**
     * Both values are copied from UIconfig once, in the constructor, so a later change to
     * UIconfig.mScheme does not switch this layout's branches; mHaveController, however, is read
     * live from UIconfig.mCurrentConfig in every method.
     */
    private CONFIG currentConfig;
    private SCHEME scheme;

    public ControllerLayout(Context context, UIControllerListener listener) {
        super(context);
        this.context = context;
        this.currentConfig = UIconfig.mCurrentConfig;
        this.scheme = UIconfig.mScheme;
        this.listener = listener;

        // Runs after context, scheme and listener are assigned, because createController reads all
        // three.
        createController(listener);
    }

    /**
     * 根据配置信息创建相应控制器
     */
    private void createController(UIControllerListener listener) {
        /**
         * 总开关
         */
        if (UIconfig.mCurrentConfig.mHaveController) {

            // The common and recommend schemes build the same controller, with arguments false and
            // true. The limit scheme gets none here; its controller is created by rebuildViews.
            if (scheme == SCHEME.COMMON_STYLE) {
                styleController = (StyleController) StyleControllerFactory
                        .createStyleController(context, listener, false, true);
                // 初始化单独有对该类型播放有影响的控制器
                if (styleController != null)

                {
                    styleController.attachTo(this);
                }

            }

            if (scheme == SCHEME.RECOMMAND_STYLE) {
                styleController = (StyleController) StyleControllerFactory
                        .createStyleController(context, listener, false, true);
                // 初始化单独有对该类型播放有影响的控制器
                if (styleController != null) {

                    styleController.attachTo(this);
                }

            }

            if (scheme == SCHEME.LIMIT_STYPE) {
            }
        }
    }

    /**
     * 重建所有控制器
     */
    public void rebuildViews() {

        // Each scheme branch clears all children first, then re-attaches a controller, so
        // recommendation, limit or loading views added earlier are dropped.
        if (scheme == SCHEME.COMMON_STYLE) {

            removeAllViews();

            if (styleController != null && UIconfig.mCurrentConfig.mHaveController) {
                styleController.attachTo(this);

                // Reset is skipped only when a listener with video info of type 1 exists. For
                // example, a null listener, missing info or type 2 all lead to reset, while type 1
                // keeps the controller's current state.
                if (listener == null || listener.getVideoInfoUI() == null
                        || listener.getVideoInfoUI().getType() != 1) {
                    styleController.reset();
                }

                styleController.setActivityContext(activityContext);
            }
        }
        if (scheme == SCHEME.RECOMMAND_STYLE) {

            removeAllViews();

            if (styleController != null && UIconfig.mCurrentConfig.mHaveController) {
                styleController.attachTo(this);

                if (listener == null || listener.getVideoInfoUI() == null
                        || listener.getVideoInfoUI().getType() != 1) {
                    styleController.reset();
                }
                styleController.setActivityContext(activityContext);
            }
        }
        // Unlike the other schemes, this one builds a fresh controller on each call with arguments
        // true and false, replacing the previous instance.
        if (scheme == SCHEME.LIMIT_STYPE) {

            removeAllViews();
            if (UIconfig.mCurrentConfig.mHaveController) {
                styleController = (StyleController) StyleControllerFactory
                        .createStyleController(context, listener, true, false);
                {
                    if (styleController != null) {
                        styleController.attachTo(this);
                    }
                }
                if (listener == null || listener.getVideoInfoUI() == null
                        || listener.getVideoInfoUI().getType() != 1) {
                    if (styleController != null) {
                        styleController.reset();
                    }
                }
                if (styleController != null) {
                    styleController.setActivityContext(activityContext);
                }
            }

        }
    }

    /**
     * 控制器是否显示
     *
     * @param isShow      控制器是否显示
     * @param bIsHaveTask 是否有对应的任务
     */
    public void setControllerVisible(boolean isShow, boolean bIsHaveTask) {

        // A true isShow, like the false case under the common scheme, only dismisses the style
        // controller, with the same type-1 exemption.
        if (isShow) {
            if (styleController != null && UIconfig.mCurrentConfig.mHaveController) {

                if (listener == null || listener.getVideoInfoUI() == null
                        || listener.getVideoInfoUI().getType() != 1) {
                    if (styleController != null) {
                        styleController.dismiss();
                    }
                }

            }

        } else {
            if (scheme == SCHEME.COMMON_STYLE) {
                if (styleController != null && UIconfig.mCurrentConfig.mHaveController) {

                    if (listener == null || listener.getVideoInfoUI() == null
                            || listener.getVideoInfoUI().getType() != 1) {
                        if (styleController != null) {
                            styleController.dismiss();
                        }
                    }

                }
            }
            // Recommend scheme: dismiss and clear the controls, then show a recommendation if info
            // is ready; otherwise drive the listener's request state.
            if (scheme == SCHEME.RECOMMAND_STYLE) {

                if (styleController != null && UIconfig.mCurrentConfig.mHaveController) {
                    styleController.dismiss();
                    removeAllViews();
                }
                if (listener != null) {
                    RecommendInfo recommendInfo = listener.getRecommendInfo();
                    if (recommendInfo != null) {
                        if (UIconfig.mCurrentConfig.mUseNewRecommend) {
                            newRecommendController = (NewRecommendController) RecommendControllerFactory.
                                    createNewRecommendController(context, recommendInfo, listener);

                            if (newRecommendController != null) {
                                newRecommendController.addViewTo(this);
                            }
                        } else {
                            recommendController = (RecommendController) RecommendControllerFactory.
                                    createRecommendController(context, recommendInfo, listener);

                            if (recommendController != null) {
                                recommendController.addViewTo(this);
                            }
                        }

                    } else {

                        // NO_REQUEST triggers preLoading and marks the state NEED_REQUEST;
                        // REQUESTING is marked JUST_NEED_SHOW; any other state is left unchanged
                        // and nothing is shown.
                        RECOMMANDSTATE recommandState = listener.getRecommandState();
                        if (recommandState == RECOMMANDSTATE.NO_REQUEST) {
                            listener.preLoading();
                            listener.setNeedShow(RECOMMANDSTATE.NEED_REQUEST);
                        } else if (recommandState == RECOMMANDSTATE.REQUESTING) {
                            listener.setNeedShow(RECOMMANDSTATE.JUST_NEED_SHOW);
                        }

                    }

                }
            }
            if (scheme == SCHEME.LIMIT_STYPE) {
                // With a task, the style views are cleared and a limit controller, created with
                // flag true, becomes the only added child.
                if (bIsHaveTask) {
                    if (styleController != null && UIconfig.mCurrentConfig.mHaveController) {

                        if (listener == null || listener.getVideoInfoUI() == null
                                || listener.getVideoInfoUI().getType() != 1) {
                            if (styleController != null) {
                                styleController.dismiss();
                            }
                        }
                        removeAllViews();
                    }

                    limitController = (LimitController) LimitControllerFactory
                            .create(context, listener, true);

                    if (limitController != null) {
                        limitController.attachTo(this);
                    }
                } else {// 没有对应的任务
                    // Without a task, the layout falls back to a recommendation as the recommend
                    // scheme does. When RecommendInfo is null, however, nothing is requested and
                    // the layout stays empty.
                    if (styleController != null && UIconfig.mCurrentConfig.mHaveController) {

                        if (listener == null || listener.getVideoInfoUI() == null
                                || listener.getVideoInfoUI().getType() != 1) {
                            if (styleController != null) {
                                styleController.dismiss();
                            }
                        }
                        removeAllViews();
                    }
                    // 显示推荐

                    if (listener != null) {
                        RecommendInfo recommendInfo = listener.getRecommendInfo();
                        if (recommendInfo != null) {
                            if (UIconfig.mCurrentConfig.mUseNewRecommend) {
                                newRecommendController = (NewRecommendController) RecommendControllerFactory.
                                        createNewRecommendController(context, recommendInfo, listener);

                                if (newRecommendController != null) {
                                    newRecommendController.addViewTo(this);
                                }
                            } else {
                                recommendController = (RecommendController) RecommendControllerFactory.
                                        createRecommendController(context, recommendInfo, listener);

                                if (recommendController != null) {
                                    recommendController.addViewTo(this);
                                }
                            }

                        }
                    }

                }

            }

        }
    }

    /**
     * 设置播放信息
     *
     * @param videoType  视频类型
     * @param sourceType 视频源类型
     * @param playMode   播放模式
     * @param videoId    视频ID
     * @param extraInfo  额外参数
     */
    public void setPlayInfo(final int videoType, final int sourceType, final int playMode,
            final String videoId, final Object extraInfo) {
        // The fields are set on the calling thread, while the Runnable reads them later. If a
        // second call lands before the first Runnable runs, both Runnables build views from the
        // second call's values.
        this.videoType = videoType;
        this.sourceType = sourceType;
        this.playMode = playMode;
        this.videoId = videoId;
        this.extraInfo = extraInfo;

        // All view changes are done inside the Runnable given to ThreadUtils.runOnUiThread; only
        // the field writes happen directly.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (UIconfig.mCurrentConfig.mHaveController) {

                    if (styleController != null) {
                        styleController.dismiss();
                    }

                    // Clears controls, recommendations and any earlier loading view, so the new
                    // LoadingView is the only child.
                    removeAllViews();
                    loadingView = new LoadingView(context, ControllerLayout.this.videoType,
                            ControllerLayout.this.sourceType, ControllerLayout.this.playMode,
                            ControllerLayout.this.videoId, ControllerLayout.this.extraInfo, listener);
                    addView(loadingView);

                }

            }
        });

    }


    // 推荐，乐播相关
    private Boolean groupAttached = false;

    /**
     * Setting groupAttached makes showLimitView and hideLimitView do nothing until hideBannerView
     * clears it.
     */
    public void showBannerView(ViewGroup group) {
        groupAttached = true;
        // A new DlnaView is made on each call and passed to the style controller cast to View.
        // setListener and setDlnaState use dlnaView directly, so this method must have run before
        // them.
        dlnaView = DlnaViewFactory.
                create(context, listener, group);

        if (limitStyleController != null) {
            limitStyleController.setViewVisibility(View.GONE);
        }

        if (styleController != null) {
            styleController.addBannerView((View) dlnaView);
            styleController.setBannerShown(true);
        }
    }

    /**
     * Clears the flag and the banner-shown state but keeps dlnaView, so setDlnaState still reaches
     * it.
     */
    public void hideBannerView() {
        groupAttached = false;
        if (styleController != null)
            styleController.setBannerShown(false);
    }

    /**
     * 展示推荐信息
     */
    public void showRecommend(RecommendInfo recommendInfo) {

        // A null RecommendInfo does nothing. Unlike setControllerVisible, this adds the view
        // without clearing the existing children first.
        if (recommendInfo != null) {
            if (UIconfig.mCurrentConfig.mUseNewRecommend) {
                newRecommendController = (NewRecommendController) RecommendControllerFactory.
                        createNewRecommendController(context, recommendInfo, listener);

                if (newRecommendController != null) {
                    newRecommendController.addViewTo(this);
                }
            } else {
                recommendController = (RecommendController) RecommendControllerFactory.
                        createRecommendController(context, recommendInfo, listener);

                if (recommendController != null) {
                    recommendController.addViewTo(this);
                }
            }
        }
    }

    // 付费相关

    @Override
    public boolean onTouchEvent(android.view.MotionEvent event) {
        // Adds no handling of its own; player touch handling goes through dealTouch.
        return super.onTouchEvent(event);
    }

    /**
     * 初始化付费相关UI控制器
     */
    public void initLimitController() {
        // The limit controller is created with flag false but not attached here. hideLimitView
        // then hides, stops and detaches any limit style view, and the following block attaches it
        // again, so it ends attached but GONE and stopped.
        limitController = (LimitController) LimitControllerFactory
                .create(context, listener, false);

        hideLimitView();

        if (limitStyleController != null)

        {
            limitStyleController.attachTo(this);
        }
    }

    /**
     * 显示付费信息
     */
    public void showLimitView() {
        // Skipped while a banner group is attached. The style controller is created on the first
        // call only if the factory returns one.
        if (UIconfig.mCurrentConfig.mHaveController && !groupAttached) {
            if (limitStyleController == null) {
                limitStyleController = (LimitStyleController) StyleControllerFactory
                        .createLimitStyleController(context);
            }
            if (limitStyleController != null) {
                limitStyleController.detachFrom(this);
                limitStyleController.attachTo(this);
                limitStyleController.setViewVisibility(VISIBLE);
                limitStyleController.start();
            }
        }
    }

    public void hideLimitView() {
        // Needs an existing limit style controller. The steps run in order: hide the view, stop
        // it, then detach it.
        if (UIconfig.mCurrentConfig.mHaveController && !groupAttached && limitStyleController != null) {
            limitStyleController.setViewVisibility(GONE);

            limitStyleController.stop();
            limitStyleController.detachFrom(this);
        }
    }

    /**
     * Detaches only limitController; the limit style view is handled by hideLimitView.
     */
    public void removeLimitView() {
        if (limitController != null) {
            limitController.detachFrom(this);
        }
    }

    /**
     * 隐藏相应控制器
     */
    public void hideController() {
        // Only changes visibility and leaves the view attached, so showController can bring it
        // back without rebuilding.
        if (UIconfig.mCurrentConfig.mHaveController) {
            if (styleController != null) {
                styleController.setViewVisibility(GONE);
            }
        }
    }

    /**
     * 显示相应控制器
     */
    public void showController(boolean bIsHaveTask) {
        if (UIconfig.mCurrentConfig.mHaveController) {
            // The first call creates and attaches a controller with the given task flag and does
            // not set its visibility; later calls update the flag and make the existing one
            // visible.
            if (styleController == null) {
                styleController = (StyleController) StyleControllerFactory
                        .createStyleController(context, listener, false, bIsHaveTask);
                if (styleController != null) {
                    styleController.attachTo(this);
                }
            } else {
                styleController.setHaveTask(bIsHaveTask);

                styleController.setViewVisibility(VISIBLE);
            }

        }
    }

    public void setListener(UIControllerListener listener) {
        this.listener = listener;
        // Neither field is null-checked, so both styleController and dlnaView (from
        // showBannerView) must already exist.
        styleController.setListener(listener);
        dlnaView.setListener(listener);
    }

    public void setDlnaState(int mDLNAState) {
        // Like setListener, this requires showBannerView to have created dlnaView.
        dlnaView.setDlnaState(mDLNAState);
    }

    public void resetController() {
        if (styleController != null)
            styleController.reset();
    }

    public void setmActivityContext(Context context) {
        this.activityContext = context;

    }

    public boolean dealTouch(MotionEvent ev) {
        // The style controller is asked first; newRecommendController sees the event only if that
        // returns false. recommendController is never consulted.
        return (styleController != null && styleController.dealTouch(ev))
                || newRecommendController != null && newRecommendController.dealTouch(ev);
    }

    /**
     * Forwarded only when a style controller exists; resumeController mirrors this.
     */
    public void pauseController() {
        if (styleController != null)
            styleController.pause();
    }

    public void resumeController() {
        if (styleController != null)
            styleController.resume();
    }


}
