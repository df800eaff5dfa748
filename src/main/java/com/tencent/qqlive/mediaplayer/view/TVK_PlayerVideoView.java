/*
 * Hosts three stacked, full-size rendering children, two VideoSurfaceViews and one GLRenderView,
 * and exposes the one picked by displayViewId (1, 2 or 3) to the player through IVideoViewBase.
 * chooseDisplayView and resetView change the pick by showing that child and hiding the other two.
 * Most other calls branch on displayViewId and touch only that child. Each child's SurfaceHolder
 * callback reports to onSurfaceEvent, which keeps the three ready flags and forwards events to the
 * registered callbacks only for the shown child. Size, surface and holder queries answer only once
 * the selected child's surface exists, and frame drawing and render start and stop reach only the
 * GL view.
 */
package com.tencent.qqlive.mediaplayer.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.qqlive.mediaplayer.bullet.api.IBulletManager;
import com.tencent.qqlive.mediaplayer.opengl.GLRenderView;
import com.tencent.qqlive.mediaplayer.renderview.SurfaceHolderVideoView;
import com.tencent.qqlive.mediaplayer.renderview.VideoSurfaceView;
import com.tencent.qqlive.mediaplayer.utils.Logger;

/**
 * PlayerEngine内部视图类
 */
public class TVK_PlayerVideoView extends FrameLayout implements IVideoViewBase, SurfaceHolderVideoView{
  /**
   * Set by onSurfaceEvent from the surface callbacks: true after the surface is created or
   * changed, false once it is destroyed. Most queries read it together with displayViewId, so they
   * only touch a child whose surface exists.
   */
  boolean mainReady = false;    //  主视图是否准备好?
  boolean secondReady = false;    //  辅助视图是否准备好?
  boolean thirdReady = false;
  boolean defaultDisplay = true;    //  是否显示默认视图
  /**
   * Which child is shown: 1 main, 2 secondary, 3 GL view. It starts at 1, but initViews hides none
   * of the children; only chooseDisplayView or resetView change their visibility.
   */
  int displayViewId = 1;

  private VideoSurfaceView surfaceViewMain;    //  主视图
  private VideoSurfaceView surfaceViewSecondary;     //  辅助视图
  /**
   * The only child that receives prepareRender, stopRender, drawFrame, onPaused and onResume.
   */
  GLRenderView renderView;   //  自渲染视图
  //  视图回调
  IVideoViewBase.ViewCallback viewCallback;
  private Context context;

  public TVK_PlayerVideoView(Context context) {
    super(context);
    this.context = context;
    initViews(false, false);
  }

  public TVK_PlayerVideoView(Context context, AttributeSet attributeSet) {
    this(context, attributeSet, 0);
  }
  
  public TVK_PlayerVideoView(Context context, AttributeSet attributeSet, int style) {
    super(context, attributeSet, style);
    // Keeps the application context, not the inflating one, for the children created in initViews.
    this.context = context.getApplicationContext();
    initViews(false, false);
  }
  
  /**
   * Passes both flags unchanged to each child's constructor; the other constructors pass false for
   * both.
   */
  public TVK_PlayerVideoView(Context context, boolean error_retry, boolean enableAutoReconnect) {
	  super(context);
	  this.context = context;
	  initViews(error_retry, enableAutoReconnect);
  }

  /**
   * 初始化显示视图
   */
  private void initViews(boolean error_retry, boolean enableAutoReconnect) {
	int width = ViewGroup.LayoutParams.MATCH_PARENT;
	int height = ViewGroup.LayoutParams.MATCH_PARENT;
    // The frame fills its parent, and each child fills the frame and is centred.
    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
    FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(width, height);
    frameLayoutParams.gravity = Gravity.CENTER;
    surfaceViewMain = new VideoSurfaceView(context, error_retry, enableAutoReconnect);
    surfaceViewSecondary = new VideoSurfaceView(context, error_retry, enableAutoReconnect);
    renderView = new GLRenderView(context, error_retry, enableAutoReconnect);

    // Each holder gets its own callback carrying a fixed id, so onSurfaceEvent knows which ready
    // flag to set. The callback fields are set by their initializers before this constructor body
    // runs, so they are not null here.
    surfaceViewMain.getHolder().addCallback(mainCallback);
    surfaceViewSecondary.getHolder().addCallback(secondaryCallback);
    renderView.getHolder().addCallback(tertiaryCallback);
    setLayoutParams(layoutParams);
    // Ends with an opaque black background behind the children.
    Drawable d = new ColorDrawable(0);
    setBackground(d);
    setBackgroundColor(0xFF000000);
    // Added in the order main, secondary, GL, so the GL view is last among the children.
    addView(surfaceViewMain, frameLayoutParams);
    addView(surfaceViewSecondary, frameLayoutParams);
    addView(renderView, frameLayoutParams);
  }

  /**
   * 暂停自渲染视图
   */
  @Override
  public void onPaused() {
    if (renderView != null) renderView.onPause();
  }

  /**
   * 恢复自渲染视图
   */
  @Override
  public void onResume() {
    if (renderView != null) renderView.onResume();
  }


  /**
   * 设置视图回调
   * @param callback IVideoViewBase.ViewCallback
   */
  @Override
  public void setViewCallBack(IVideoViewBase.ViewCallback callback){
	  viewCallback = callback;
  }

  /**
   * Surface是否准备好
   * @return boolean
   */
  @Override
  public boolean isSurfaceReady() {
    // Only the shown child counts. For example, with displayViewId 2 and secondReady true the
    // result is true even if mainReady is false.
    return (displayViewId == 1 && mainReady) ||
        (displayViewId == 2 && secondReady)
        || (displayViewId == 3 && thirdReady);
  }

  /**
   * 选择视图
   * @param viewID 视图ID
   * @throws Exception
   */
  @Override
  public void chooseDisplayView(int viewID) throws Exception {
    defaultDisplay = false;
    displayViewId = viewID;

    Logger.log("TVK_PlayerVideoView.java", 0, 40, "MediaPlayerMgr", "chooseDisplayView, viewID: " + viewID);

    if (viewID == 1) {
      // The chosen child's holder format is set to TRANSPARENT before it is shown. The other two
      // get GONE, so they take no space in layout.
      if (surfaceViewMain.getHolder() != null) surfaceViewMain.getHolder().setFormat(PixelFormat.TRANSPARENT);
      surfaceViewMain.setVisibility(VISIBLE);
      surfaceViewSecondary.setVisibility(GONE);
      renderView.setVisibility(GONE);
    }
    else if (viewID == 2) {
      if (surfaceViewSecondary.getHolder() != null) surfaceViewSecondary.getHolder().setFormat(PixelFormat.TRANSPARENT);
      surfaceViewSecondary.setVisibility(VISIBLE);
      surfaceViewMain.setVisibility(GONE);
      renderView.setVisibility(GONE);
    }
    else if (viewID == 3) {
      if (renderView.getHolder() != null) renderView.getHolder().setFormat(PixelFormat.TRANSPARENT);
      renderView.setVisibility(VISIBLE);
      surfaceViewSecondary.setVisibility(GONE);
      surfaceViewMain.setVisibility(GONE);
    }
    else {
      // Any id outside 1 to 3, such as 0 or 4, throws.
      throw new Exception("chooseView failed, not contain this view");
    }
  }

  /**
   * 设置视图固定大小
   * @param width  视图宽度
   * @param height 视图高度
   */
  @Override
  public void setFixedSize(int width, int height) {
    // Only a ready, shown child is resized; otherwise nothing happens. Only the main view also
    // fixes its holder's buffer size, and the GL view gets no layout request here.
    if (displayViewId == 1 && mainReady) {
      surfaceViewMain.setVideoSize(width, height);
      surfaceViewMain.getHolder().setFixedSize(width, height);
      surfaceViewMain.requestLayout();
    }
    else if (displayViewId == 2 && secondReady) {
      surfaceViewSecondary.setVideoSize(width, height);
      surfaceViewSecondary.requestLayout();
    }
    else if (displayViewId == 3 && thirdReady) {
      renderView.setVideoSize(width, height);
    }
  }

  /**
   * 准备渲染
   */
  @Override
  public void prepareRender() {
    // Only the GL view has a render step to prepare; for views 1 and 2 nothing happens.
    if (displayViewId == 1) {}
    else if (displayViewId == 2) {}
    else if (displayViewId == 3) {
      renderView.prepareRender();
    }
  }
  
  /**
   * 停止渲染
   */
  @Override
  public void stopRender() {
    // Like prepareRender, only the GL view is stopped.
    if (displayViewId == 1) {}
    else if (displayViewId == 2) {
    }
    else if (displayViewId == 3) {
      renderView.stopRender();
    }
  }

  /**
   * 获取视图持有者
   * @return SurfaceHolder
   */
  @Override
  public SurfaceHolder getSurfaceHolder() {
    // Stays null when the shown child's surface is not ready, and also for view 3, whose branch
    // assigns nothing. So getRenderObject returns null while the GL view is shown.
    SurfaceHolder holder = null;
    if (displayViewId == 1 && mainReady) {
      holder = surfaceViewMain.getHolder();
    }
    if (displayViewId == 2 && secondReady) {
      holder = surfaceViewSecondary.getHolder();
    }
    else if (displayViewId == 3 && thirdReady) {
    }
    return holder;
  }

  /**
   * 获取Java层Surface对象
   * @return Surface
   */
  @Override
  public Surface getSurface() {
    // Unlike getSurfaceHolder, view 3 does yield its holder's Surface. The result is null until
    // the selected child is ready.
    Surface surface = null;
    if (displayViewId == 1 && mainReady) {
      surface = surfaceViewMain.getHolder().getSurface();
    }
    if (displayViewId == 2 && secondReady) {
      surface = surfaceViewSecondary.getHolder().getSurface();
    }
    else if (displayViewId == 3 && thirdReady) {
      surface = renderView.getHolder().getSurface();
    }
    return surface;
  }

  /**
   * 设置X-Y坐标轴
   * @param orientation 方向
   */
  @Override
  public void setXYaxis(int orientation) {
    // All three children take the orientation, so a later switch keeps it. Only the shown child
    // gets a layout pass, whether or not its surface is ready.
    surfaceViewMain.setXYaxis(orientation);
    surfaceViewSecondary.setXYaxis(orientation);
    renderView.setXYaxis(orientation);

    if (displayViewId == 1) {
      surfaceViewMain.requestLayout();
    }
    if (displayViewId == 2) {
      surfaceViewSecondary.requestLayout();
    }
    else if (displayViewId == 3) {
      renderView.requestLayout();
    }
  }

  /**
   * 设置视图比例
   * @param scaleType  比例类型
   * @param imgWidth   视图宽度
   * @param imgHeight  视图高度
   */
  @Override
  public void setScaleParam(int scaleType, int imgWidth, float imgHeight) {
    // Every child stores the scale parameters, but only a ready, shown child is laid out again.
    surfaceViewMain.setScaleParam(scaleType, imgWidth, imgHeight);
    surfaceViewSecondary.setScaleParam(scaleType, imgWidth, imgHeight);
    renderView.setScaleParam(scaleType, imgWidth, imgHeight);

    if (displayViewId == 1 && mainReady) {
      surfaceViewMain.requestLayout();
    }
    if (displayViewId == 2 && secondReady) {
      surfaceViewSecondary.requestLayout();
    }
    else if (displayViewId == 3 && thirdReady) {
      // 处理一下画面缩放时的焦点
      if (scaleType == 0 && imgWidth == 0) {
        // When scale type and width are both 0, the GL view gets a second call whose first two
        // arguments are its own centre. For example, a 1080 by 608 view then gets
        // setScaleParam(540, 304, imgHeight).
        renderView.setScaleParam(renderView.getWidth()/2, renderView.getHeight()/2, imgHeight);
      }
      renderView.requestLayout();
    }
  }

  /**
   * 绘制Frame
   *
   * @param imgy       Frame y
   * @param imgu       Frame u
   * @param imgv       Frame v
   * @param width      Frame 宽度
   * @param height     Frame 高度
   * @param uvStride   Frame 步长
   * @param degree     Frame 角度
   * @param forcePause Boolean
   */
  @Override
  public void drawFrame(byte[] imgy, byte[] imgu, byte[] imgv, int width, int height,
    int uvStride, int degree, float speed, boolean forcePause) {
    // Frames are passed on only to the GL view; frames sent while view 1 or 2 is shown go nowhere.
    if (displayViewId == 1) {}
    else if (displayViewId == 2) {}
    else if (displayViewId == 3) {
      renderView.drawFrame(imgy, imgu, imgv, width, height, uvStride, degree, speed, forcePause);
    }
  }

  /**
   * 获取视图宽度
   * @return
   */
  @Override
  public int getViewWidth() {
    // Returns 0 until the shown child is ready, the same as for a child of zero width.
    int width = 0;
    if (displayViewId == 1 && mainReady) {
      width = surfaceViewMain.getWidth();
    }
    else if (displayViewId == 2 && secondReady) {
      width = surfaceViewSecondary.getWidth();
    }
    else if (displayViewId == 3 && thirdReady) {
      width = renderView.getWidth();
    }
    return width;
  }

  /**
   * 获取视图高度
   * @return
   */
  @Override
  public int getViewHeight() {
    // Gated like getViewWidth: 0 until the shown child is ready.
    int height = 0;
    if (displayViewId == 1 && mainReady) {
      height = surfaceViewMain.getHeight();
    }
    else if (displayViewId == 2 && secondReady) {
      height = surfaceViewSecondary.getHeight();
    }
    else if (displayViewId == 3 && thirdReady) {
      height = renderView.getHeight();
    }

    return height;
  }

  /**
   * 重置视图
   */
  @Override
  public void resetView() {
    // Switches between the two surface views: 1 goes to 2, 2 goes to 1, and 3 goes back to 1, each
    // with the same format and visibility steps as chooseDisplayView. Any other id leaves
    // everything as it is.
    if (displayViewId == 1) {
      displayViewId = 2;
      if (surfaceViewSecondary.getHolder() != null) surfaceViewSecondary.getHolder().setFormat(PixelFormat.TRANSPARENT);
      surfaceViewSecondary.setVisibility(VISIBLE);
      surfaceViewMain.setVisibility(GONE);
      renderView.setVisibility(GONE);
    }
    else if (displayViewId == 2) {
      displayViewId = 1;
      if (surfaceViewMain.getHolder() != null) surfaceViewMain.getHolder().setFormat(PixelFormat.TRANSPARENT);
      surfaceViewMain.setVisibility(VISIBLE);
      surfaceViewSecondary.setVisibility(GONE);
      renderView.setVisibility(GONE);
    }
    else if (displayViewId == 3)  {
      displayViewId = 1;
      if (surfaceViewMain.getHolder() != null) surfaceViewMain.getHolder().setFormat(PixelFormat.TRANSPARENT);
      surfaceViewMain.setVisibility(VISIBLE);
      renderView.setVisibility(GONE);
      surfaceViewSecondary.setVisibility(GONE);
    }
  }

  /**
   * 获取视图组宽度
   * @return int
   */
  @Override
  public int getViewGroupWidth() {
    // The frame's own size, read whether or not any surface is ready.
    return getWidth();
  }

  /**
   * 获取视图组高度
   * @return int
   */
  @Override
  public int getViewGroupHeith() {
    return getHeight();
  }

  /**
   * The bullet manager is accepted and nothing is done with it.
   */
  @Override
  public void initDanma(IBulletManager bulletManager) {

  }

  /**
   * This host has no TextureView children, so there is none to return.
   */
  @Override
  public View getTextureView() {
    return null;
  }

  /**
   * These initializers run before any constructor body, so initViews can register them. Each one
   * fixes the id of the child it serves.
   */
  private SurfaceHolder.Callback mainCallback = new SurfaceCallbackMain(this);

  private SurfaceHolder.Callback secondaryCallback = new SurfaceCallbackSecondary(this);

  private SurfaceHolder.Callback tertiaryCallback = new SurfaceCallbackTertiary(this);

  /**
   * Listeners that onSurfaceEvent dispatches to, together with viewCallback.
   */
  private final ViewCallBackList viewCallBacks = new ViewCallBackList();

  @Override
  public void addViewCallBack(IVideoViewCallBack callback) {
    viewCallBacks.addIfAbsent(callback);
  }

  @Override
  public void removeViewCallBack(IVideoViewCallBack callback) {
    viewCallBacks.remove(callback);
  }

  @Override
  public Object getRenderObject() {
    // Returns the SurfaceHolder, so it is null while the GL view is shown or before the shown
    // child is ready.
    return getSurfaceHolder();
  }

  /**
   * A child's surface came, changed or went: its ready flag follows, and the callbacks hear of the
   * displayed child only.
   */
  void onSurfaceEvent(int viewId, SurfaceHolder holder, int event) {
    // Created and changed both mark the child ready; only destroyed clears it. Any id other than 1
    // or 2 sets thirdReady. Events from hidden children still update their flag, so a later switch
    // sees their current state.
    boolean ready = event != ViewCallBackList.DESTROYED;
    if (viewId == 1) mainReady = ready;
    else if (viewId == 2) secondReady = ready;
    else thirdReady = ready;
    if (viewId == displayViewId) {
      viewCallBacks.dispatch(viewCallback, holder, event);
    }
  }

  /**
   * Binds one child's holder events to a fixed id and forwards all three kinds to onSurfaceEvent.
   * The format and size from surfaceChanged are not passed on.
   */
  static class SurfaceCallback implements SurfaceHolder.Callback {
    private final TVK_PlayerVideoView view;
    private final int viewId;

    SurfaceCallback(TVK_PlayerVideoView view, int viewId) {
      this.view = view;
      this.viewId = viewId;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
      view.onSurfaceEvent(viewId, holder, ViewCallBackList.CREATED);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
      view.onSurfaceEvent(viewId, holder, ViewCallBackList.CHANGED);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
      view.onSurfaceEvent(viewId, holder, ViewCallBackList.DESTROYED);
    }
  }

  /**
   * Fix the ids 1, 2 and 3 to match the child whose holder each is added to in initViews.
   */
  static class SurfaceCallbackMain extends SurfaceCallback {
    SurfaceCallbackMain(TVK_PlayerVideoView view) {
      super(view, 1);
    }
  }

  static class SurfaceCallbackSecondary extends SurfaceCallback {
    SurfaceCallbackSecondary(TVK_PlayerVideoView view) {
      super(view, 2);
    }
  }

  static class SurfaceCallbackTertiary extends SurfaceCallback {
    SurfaceCallbackTertiary(TVK_PlayerVideoView view) {
      super(view, 3);
    }
  }
}
