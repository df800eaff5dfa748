/*
 * Texture-based counterpart of the surface host: three stacked TextureView children, two
 * VideoTextureViews and a RenderTextureView, are selected by displayViewId 4, 5 or 6, and only the
 * selected one is visible. chooseDisplayView maps the ids 1 to 3 onto 4 to 6 and switches
 * visibility. Queries and resizing act only on the selected child once its ready flag is set. Each
 * child's SurfaceTextureListener reports to onTextureEvent, which keeps the ready flags and
 * forwards events for the shown child to the registered callbacks without a SurfaceHolder. Frame
 * drawing and render start and stop reach only the RenderTextureView.
 */
package com.tencent.qqlive.mediaplayer.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.qqlive.mediaplayer.bullet.api.IBulletManager;
import com.tencent.qqlive.mediaplayer.renderview.RenderTextureView;
import com.tencent.qqlive.mediaplayer.renderview.SurfaceTextureVideoView;
import com.tencent.qqlive.mediaplayer.renderview.VideoTextureView;

/**
 * PlayerEngine内部视图类
 */
public class TVK_PlayerVideoView_Scroll extends FrameLayout implements IVideoViewBase, SurfaceTextureVideoView{
  private VideoTextureView textureViewMain = null;    //  主视图
  private VideoTextureView textureViewSecondary = null;     //  辅助视图
  RenderTextureView textureViewTertiary = null;   //  自渲染视图
  //  视图回调
  IVideoViewBase.ViewCallback viewCallback = null;
  /**
   * Set by onTextureEvent: true once the SurfaceTexture is available or resized, false after it is
   * destroyed.
   */
  boolean mainReady = false;    //  主视图是否准备好?
  boolean secondReady = false;    //  辅助视图是否准备好?
  boolean thirdReady = false; //  第三个视图是否准备好
  /**
   * Starts on the main texture view, which initViews leaves as the only visible child. Here the
   * ids are 4 to 6.
   */
  int displayViewId = 4;
  private Context context;

  public TVK_PlayerVideoView_Scroll(Context context){
    super(context);
    this.context = context;
    // TextureView exists only from API 14. Below that no children are created and the view fields
    // stay null.
    if (Build.VERSION.SDK_INT >= 14) {
      initViews();
    }
  }

  public TVK_PlayerVideoView_Scroll(Context context, AttributeSet attributeSet) {
    this(context, attributeSet, 0);
  }

  public TVK_PlayerVideoView_Scroll(Context context, AttributeSet attributeSet, int style) {
    super(context, attributeSet, style);
    // Keeps the application context for the children created in initViews.
    this.context = context.getApplicationContext();

    if (Build.VERSION.SDK_INT >= 14) {
      initViews();
    }
  }

  /**
   * 初始化视频显示视图
   */
  private void initViews(){
    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    frameLayoutParams.gravity = Gravity.CENTER;

    setLayoutParams(layoutParams);
    setBackgroundColor(0xFF000000);

    // Each child gets its listener before it is added to the frame. The listener fields are set by
    // their initializers before any constructor body runs, so they are not null here.
    textureViewMain = new VideoTextureView(context);
    textureViewMain.setSurfaceTextureListener(mainListener);

    textureViewSecondary = new VideoTextureView(context);
    textureViewSecondary.setSurfaceTextureListener(secondaryListener);

    textureViewTertiary = new RenderTextureView(context);
    textureViewTertiary.setSurfaceTextureListener(tertiaryListener);
    // Only the main view, the one selected by default, starts visible; chooseDisplayView shows
    // another.
    textureViewSecondary.setVisibility(View.GONE);
    textureViewTertiary.setVisibility(View.GONE);

    // Added in the order main, secondary, render view, so the render view is last among the
    // children.
    addView(textureViewMain, frameLayoutParams);
    addView(textureViewSecondary, frameLayoutParams);
    addView(textureViewTertiary, frameLayoutParams);
  }

  /**
   * Does nothing, and neither does onResume; no child is paused or resumed.
   */
  @Override
  public void onPaused() {
  }

  @Override
  public void onResume() {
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
   * 是否准备好渲染
   * @return boolean
   */
  @Override
  public boolean isSurfaceReady() {
    // For example, before any chooseDisplayView call this is true only once the main view's
    // texture is available.
    return (displayViewId == 4 && mainReady) ||
        (displayViewId == 5 && secondReady)
        || (displayViewId == 6 && thirdReady);
  }

  /**
   * 选择视图
   * @param viewID 视图ID
   * @throws Exception
   */
  @Override
  public void chooseDisplayView(int viewID) throws Exception {
    // The players choose 1, 2 or 3, the ids of the SurfaceView-based view; here they are 4, 5, 6.
    if (viewID >= 1 && viewID <= 3) viewID += 3;
    // For example, chooseDisplayView(2) stores 5 and shows the secondary view, while 0 or 7
    // reaches the exception.
    displayViewId = viewID;
    if (viewID == 4) {
      // The chosen child is marked opaque and given full alpha each time it is shown; the others
      // get GONE.
      textureViewMain.setVisibility(View.VISIBLE);
      textureViewMain.setOpaque(true);
      textureViewMain.setAlpha(1.0f);
      textureViewSecondary.setVisibility(View.GONE);
      textureViewTertiary.setVisibility(View.GONE);
    }
    else if (viewID == 5) {
      textureViewSecondary.setVisibility(View.VISIBLE);
      textureViewSecondary.setOpaque(true);
      textureViewSecondary.setAlpha(1.0f);
      textureViewMain.setVisibility(View.GONE);
      textureViewTertiary.setVisibility(View.GONE);
    }
    else if (viewID == 6) {
      textureViewTertiary.setVisibility(View.VISIBLE);
      textureViewTertiary.setOpaque(true);
      textureViewTertiary.setAlpha(1.0f);
      textureViewSecondary.setVisibility(View.GONE);
      textureViewMain.setVisibility(View.GONE);
    }
    else {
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
    // The two video texture views also get their SurfaceTexture's default buffer size set to the
    // new size, while the render view only gets the size and a layout pass. A child that is not
    // ready is not touched, so getSurfaceTexture is read only after it became available.
    if (displayViewId == 4 && mainReady) {
      textureViewMain.setVideoSize(width, height);
      textureViewMain.requestLayout();
      textureViewMain.getSurfaceTexture().setDefaultBufferSize(width, height);
    }
    else if (displayViewId == 5 && secondReady) {
      textureViewSecondary.setVideoSize(width, height);
      textureViewSecondary.requestLayout();
      textureViewSecondary.getSurfaceTexture().setDefaultBufferSize(width, height);
    }
    else if (displayViewId == 6 && thirdReady) {
      textureViewTertiary.setVideoSize(width, height);
      textureViewTertiary.requestLayout();
    }
  }

  /**
   * 准备渲染
   */
  @Override
  public void prepareRender() {
    // Only the render view has a render step to prepare.
    if (displayViewId == 4) {
    }
    else if (displayViewId == 5) {
    }
    else if (displayViewId == 6) {
      textureViewTertiary.prepareRender();
    }
  }
  
  /**
   * 停止渲染
   */
  @Override
  public void stopRender() {
    // Only the render view is stopped; ids 4 and 5 do nothing.
    if (displayViewId == 4) {
    }
    else if (displayViewId == 5) {
    }
    else if (displayViewId == 6) {
      textureViewTertiary.stopRender();
    }
  }

  /**
   * 获取视图持有者
   * @return null
   */
  @Override
  public SurfaceHolder getSurfaceHolder() {
    // Texture children have no SurfaceHolder; callers get a Surface from getSurface or the
    // SurfaceTexture from getRenderObject.
    return null;
  }

  /**
   * 获取Java层Surface对象
   * @return Surface
   */
  @Override
  public Surface getSurface() {
    // Each call wraps the SurfaceTexture in a new Surface, so two calls give two distinct Surface
    // objects over the same texture. The result is null until the shown child is ready.
    Surface surface = null;
    if (displayViewId == 4 && mainReady) {
      surface = new Surface(textureViewMain.getSurfaceTexture());
    }
    else if (displayViewId == 5 && secondReady) {
      surface = new Surface(textureViewSecondary.getSurfaceTexture());
    }
    else if (displayViewId == 6 && thirdReady) {
      surface = new Surface(textureViewTertiary.getSurfaceTexture());
    }

    return surface;
  }

  /**
   * 获取视图TextureView
   */
  @Override
  public View getTextureView() {
    // Ignores readiness: the selected child is returned even before its SurfaceTexture exists.
    if (displayViewId == 4) {
      return textureViewMain;
    }
    if (displayViewId == 5) {
      return textureViewSecondary;
    }
    if (displayViewId == 6) {
      return textureViewTertiary;
    }
    return null;
  }

  /**
   * 获取视图宽度
   * @return
   */
  @Override
  public int getViewWidth() {
    int width = 0;

    // Returns 0 until the shown child is ready, the same as for a child of zero width.
    if (displayViewId == 4 && mainReady) {
      width = textureViewMain.getWidth();
    }
    else if (displayViewId == 5 && secondReady) {
      width = textureViewSecondary.getWidth();
    }
    else if (displayViewId == 6 && thirdReady) {
      width =  textureViewTertiary.getWidth();
    }
    return width;
  }

  /**
   * 获取视图高度
   * @return
   */
  @Override
  public int getViewHeight() {
    int height = 0;

    // Gated like getViewWidth: 0 until the shown child is ready.
    if (displayViewId == 4 && mainReady) {
      height =  textureViewMain.getHeight();
    }
    else if (displayViewId == 5 && secondReady) {
      height =  textureViewSecondary.getHeight();
    }
    else if (displayViewId == 6 && thirdReady) {
      height =  textureViewTertiary.getHeight();
    }

    return height;
  }

  /**
   * 获取视图组宽度
   * @return int
   */
  @Override
  public int getViewGroupWidth(){
    // The frame's own size, read whether or not any texture is ready.
    return getWidth();
  }

  /**
   * 获取视图组高度
   * @return
   */
  @Override
  public int getViewGroupHeith(){
    return getHeight();
  }

  /**
   * 设置视图X，Y轴
   * @param orientation 方向
   */
  @Override
  public void setXYaxis(int orientation) {
    // All three children take the orientation, so a later switch keeps it. Only the shown child
    // gets a layout pass.
    textureViewMain.setXYaxis(orientation);
    textureViewSecondary.setXYaxis(orientation);
    textureViewTertiary.setXYaxis(orientation);

    if (displayViewId == 4) {
      textureViewMain.requestLayout();
    }
    else if (displayViewId == 5) {
      textureViewSecondary.requestLayout();
    }
    else if (displayViewId == 6) {
      textureViewTertiary.requestLayout();
    }
  }

  /**
   * 设置视图缩放比例
   * @param scaleType  缩放类型
   * @param imgWidth   视图宽度
   * @param imgHeight  视图高度
   */
  @Override
  public void setScaleParam(int scaleType, int imgWidth, float imgHeight) {
    // All three children store the parameters. Unlike the surface-based host, no layout is
    // requested here and no centre point is computed.
    textureViewMain.setScaleParam(scaleType, imgWidth, imgHeight);
    textureViewSecondary.setScaleParam(scaleType, imgWidth, imgHeight);
    textureViewTertiary.setScaleParam(scaleType, imgWidth, imgHeight);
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
    // Frames are passed on only to the render view; frames sent while view 4 or 5 is shown go
    // nowhere.
    if (displayViewId == 4) {
    }
    else if (displayViewId == 5) {
    }
    else if (displayViewId == 6) {
      textureViewTertiary.drawFrame(imgy, imgu, imgv, width, height, uvStride, degree, speed, forcePause);
    }
  }

  /**
   * 重置View
   */
  @Override
  public void resetView() {
    // Does nothing: the shown view and displayViewId stay as chosen.
    return;
  }

  /**
   * 初始化弹幕
   * @param bulletManager
   */
  @Override
  public void initDanma(IBulletManager bulletManager){
    // The bullet manager is accepted and nothing is done with it.
    return;
  }

  /**
   * Each listener carries the fixed id of the child it is set on in initViews.
   */
  private TextureView.SurfaceTextureListener mainListener = new TextureListenerMain(this);

  private TextureView.SurfaceTextureListener secondaryListener = new TextureListenerSecondary(this);

  private TextureView.SurfaceTextureListener tertiaryListener = new TextureListenerTertiary(this);

  /**
   * Listeners that onTextureEvent dispatches to, together with viewCallback.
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

  /**
   * The displayed texture view's SurfaceTexture, null until it is available.
   */
  @Override
  public Object getRenderObject() {
    View view = getTextureView();
    // Also null when displayViewId is none of 4 to 6, because getTextureView then returns null.
    return view == null ? null : ((TextureView) view).getSurfaceTexture();
  }

  /**
   * A child's texture came, changed or went: its ready flag follows, and the callbacks hear of
   * the displayed child only.
   */
  void onTextureEvent(int viewId, int event) {
    // Available and size-changed both mark the child ready; only destroyed clears it. Any id other
    // than 4 or 5 sets thirdReady. The holder passed on is always null, since textures have no
    // SurfaceHolder.
    boolean ready = event != ViewCallBackList.DESTROYED;
    if (viewId == 4) mainReady = ready;
    else if (viewId == 5) secondReady = ready;
    else thirdReady = ready;
    if (viewId == displayViewId) {
      viewCallBacks.dispatch(viewCallback, null, event);
    }
  }

  /**
   * Binds one child's texture events to a fixed id and forwards them to onTextureEvent without the
   * texture or its size.
   */
  static class TextureListener implements TextureView.SurfaceTextureListener {
    private final TVK_PlayerVideoView_Scroll view;
    private final int viewId;

    TextureListener(TVK_PlayerVideoView_Scroll view, int viewId) {
      this.view = view;
      this.viewId = viewId;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
      view.onTextureEvent(viewId, ViewCallBackList.CREATED);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
      view.onTextureEvent(viewId, ViewCallBackList.CHANGED);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
      view.onTextureEvent(viewId, ViewCallBackList.DESTROYED);
      // Returning true lets the TextureView release the SurfaceTexture itself after the destroyed
      // event.
      return true;
    }

    /**
     * Per-frame updates are not reported, so callbacks see only available, size-changed and
     * destroyed events.
     */
    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
  }

  /**
   * Fix the ids 4, 5 and 6 to match the main, secondary and render views, the same ids
   * chooseDisplayView maps 1 to 3 onto.
   */
  static class TextureListenerMain extends TextureListener {
    TextureListenerMain(TVK_PlayerVideoView_Scroll view) {
      super(view, 4);
    }
  }

  static class TextureListenerSecondary extends TextureListener {
    TextureListenerSecondary(TVK_PlayerVideoView_Scroll view) {
      super(view, 5);
    }
  }

  static class TextureListenerTertiary extends TextureListener {
    TextureListenerTertiary(TVK_PlayerVideoView_Scroll view) {
      super(view, 6);
    }
  }
}
