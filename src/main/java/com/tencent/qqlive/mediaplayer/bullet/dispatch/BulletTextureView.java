/*
 * Shows danmaku (scrolling comments) on a transparent TextureView and relays engine and click
 * events to listeners the owner sets. The surface callbacks set the volatile surfaceReady flag and
 * the static BulletController.isready, and every drawing path checks surfaceReady before locking
 * the canvas. seekTo, resume and reset create the DanmakuEngine lazily through start(), which runs
 * it on a new HandlerThread looper. drawDanmakus renders one frame under the view's monitor, and
 * release tears down the engine, the shared DanmakuManager contents and the frame history.
 */
package com.tencent.qqlive.mediaplayer.bullet.dispatch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;

import com.tencent.qqlive.mediaplayer.api.TVK_DanmuConfig;
import com.tencent.qqlive.mediaplayer.bullet.BulletController;
import com.tencent.qqlive.mediaplayer.bullet.TimeFormatter;
import com.tencent.qqlive.mediaplayer.bullet.data.BaseBulletData;
import com.tencent.qqlive.mediaplayer.bullet.data.BulletSettings;
import com.tencent.qqlive.mediaplayer.bullet.logic.CommentFilter;
import com.tencent.qqlive.mediaplayer.bullet.logic.DanmakuClickListener;
import com.tencent.qqlive.mediaplayer.bullet.logic.DanmakuEngine;
import com.tencent.qqlive.mediaplayer.bullet.logic.DanmakuItem;
import com.tencent.qqlive.mediaplayer.bullet.logic.DanmakuManager;
import com.tencent.qqlive.mediaplayer.bullet.item.BulletItem;
import com.tencent.qqlive.mediaplayer.bullet.render.CanvasRenderer;
import com.tencent.qqlive.mediaplayer.config.AppContext;

import java.util.LinkedList;
import java.util.Locale;

@SuppressLint({ "NewApi" })
public class BulletTextureView
  extends TextureView
  implements TextureView.SurfaceTextureListener, DanmakuView, DanmakuEngine.DanmakuListener
{
  // Static, so it is shared by all instances; when true, drawStats overlays frame time, fps and
  // engine counters on each drawn frame.
  public static boolean showStats = false;
  private DanmakuClickListener clickListener;
  private TVK_DanmuConfig config;
  private DanmakuEngine.DanmakuListener callback;
  private HandlerThread drawingThread;
  private DanmakuEngine engine;
  // Timestamps of recently drawn frames for the fps estimate; created lazily by drawStats and
  // trimmed to 50 entries by getFps.
  private LinkedList<Long> frameTimes;
  private BaseBulletData parser;
  // Volatile because the surface callbacks write it on the UI thread while drawDanmakus may read
  // it from the drawing thread.
  private volatile boolean surfaceReady;
  
  public BulletTextureView(Context context)
  {
    super(context);
    init(context);
  }
  
  private void init(Context context)
  {
    // A non-opaque TextureView lets transparent pixels show the content behind it, so only the
    // comments cover it.
    setOpaque(false);
    setSurfaceTextureListener(this);
  }
  
  @Override
  public void addDanmaku(BulletItem item)
  {
    if (this.engine != null) {
      this.engine.addDanmaku(item);
    }
  }
  
  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    // Only ACTION_DOWN is handled, and only when an engine and listener exist, the user id or
    // token is non-empty, clicks are enabled in settings and beforeClick() agrees; otherwise false
    // is returned and the touch goes elsewhere.
    if ((event.getAction() == MotionEvent.ACTION_DOWN) && (this.engine != null) && (this.clickListener != null) && ((!TextUtils.isEmpty(AppContext.getUserId())) || (!TextUtils.isEmpty(AppContext.getUserToken()))) && (BulletSettings.getInstance().isClickEnabled()) && ((this.clickListener == null) || (this.clickListener.beforeClick()))) {
      return this.engine.handleClick(this.clickListener, event.getX(), event.getY());
    }
    return false;
  }
  
  public BaseBulletData getParser()
  {
    return this.parser;
  }
  
  @Override
  public void setDamnuConfig(TVK_DanmuConfig danmuConfig)
  {
    this.config = danmuConfig;
    
    if (this.config != null)
    {
      // These renderer flags are static, so a config applied to one view changes stroke and shadow
      // for every view.
      CanvasRenderer.strokeText = danmuConfig.mOpenTextStroke;
      CanvasRenderer.shadowEnabled = danmuConfig.mOpenTextShadow;
    }
  }
  
  @Override
  public int getVisible()
  {
    return getVisibility();
  }
  
  @Override
  protected void onAttachedToWindow()
  {
    setVisibility(View.VISIBLE);
    setOpaque(false);
    super.onAttachedToWindow();
  }
  
  @Override
  protected void onMeasure(int widthSpec, int heightSpec)
  {
    int textLines = 1;
    int maxWidthChars = -1;
    int width = View.MeasureSpec.getSize(widthSpec);
    int widthMode = View.MeasureSpec.getMode(widthSpec);
    int heightMode = View.MeasureSpec.getMode(heightSpec);
    int measureHeight = View.MeasureSpec.getSize(heightSpec);
    
    // -1 means "not configured"; config lines are used only when mMeasureByContent is set,
    // otherwise BulletSettings supplies the count.
    int lines = -1;
    if (this.config != null)
    {
      if (this.config.mMeasureByContent)
      {
        maxWidthChars = this.config.mMaxWidthChar;
        lines = this.config.mLines;
      }
      textLines = this.config.mTextLines;
    }
    float lineHeight = CanvasRenderer.measureTextHeight(textLines);
    if (lines == -1) {
      lines = BulletSettings.getInstance().getLines();
    }
    // Width shrinks only under an AT_MOST spec with a character limit; a default text size of -1
    // falls back to the settings size. E.g. a 24 px character and a limit of 10 give
    // min(parentWidth, 240).
    if ((maxWidthChars != -1) && (widthMode == View.MeasureSpec.AT_MOST))
    {
      TextPaint paint = CanvasRenderer.textPaint;
      // This sets the size on the shared static textPaint, not a local copy.
      paint.setTextSize(this.config.mDefaultTextSize == -1.0D ? BulletSettings.getInstance().getTextSize() : this.config.mDefaultTextSize);
      // Width is limited to the configured number of wide characters
      width = Math.min(width, (int)(paint.measureText("\u5751") * maxWidthChars));
    }
    // E.g. 3 lines at 20 px, paddings 5 and 5, and an outline of 2 give 72 px; AT_MOST caps it at
    // the parent size, EXACTLY takes the parent size, and UNSPECIFIED keeps 72.
    int height = (int)(lines * lineHeight + BulletSettings.getInstance().getTopPadding() + BulletSettings.getInstance().getBottomPadding() + CanvasRenderer.outlineWidth);
    switch (heightMode)
    {
    case View.MeasureSpec.AT_MOST: 
      height = Math.min(measureHeight, height);
      break;
    case View.MeasureSpec.EXACTLY: 
      height = measureHeight;
      break;
    default: 
      break;
    }
    setMeasuredDimension(width, height);
  }
  
  @Override
  public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height)
  {
    this.surfaceReady = true;
    // Static flag shared through BulletController, so it tracks whichever surface changed last.
    BulletController.isready = true;
    setOpaque(false);
    // Clears the new surface so no stale pixels remain before the first danmaku frame.
    drawFrame(false);
  }
  
  @Override
  public boolean onSurfaceTextureDestroyed(SurfaceTexture surface)
  {
    this.surfaceReady = false;
    BulletController.isready = false;
    // Returning true lets the TextureView release the SurfaceTexture.
    return true;
  }
  
  @Override
  public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height)
  {
    // A resize does not touch surfaceReady; it sets the shared flag and clears the canvas at the
    // new size.
    BulletController.isready = true;
    setOpaque(false);
    drawFrame(false);
  }
  
  @Override
  public void onSurfaceTextureUpdated(SurfaceTexture surface)
  {
    this.surfaceReady = true;
  }
  
  @Override
  public void pause()
  {
    if (this.engine != null) {
      this.engine.pause();
    }
  }
  
  public void reset()
  {
    // Dropping the engine first makes the seek below build a fresh one through start().
    releaseEngine();
    rewind();
  }
  
  @Override
  public void resume()
  {
    if (this.engine != null)
    {
      this.engine.resume();
      return;
    }
    // With no engine, resuming means building one and seeking to 0.
    reset();
  }
  
  public void rewind()
  {
    seekTo(0L);
  }
  
  @Override
  public void seekTo(long position)
  {
    if (this.engine == null) {
      start();
    } else {
      // Clears pending messages on the engine's handler so earlier seeks or queued work do not run
      // after this seek.
      this.engine.removeCallbacksAndMessages(null);
    }
    // Message code 1 carries the target position as a Long; start() above ensures engine is
    // non-null here.
    this.engine.obtainMessage(1, Long.valueOf(position)).sendToTarget();
  }
  
  @Override
  public void setCallback(DanmakuEngine.DanmakuListener callback)
  {
    this.callback = callback;
  }
  
  @Override
  public void setOnDanmakuClickListener(DanmakuClickListener clickListener)
  {
    this.clickListener = clickListener;
  }
  
  @Override
  public void setParser(BaseBulletData parser)
  {
    this.parser = parser;
  }
  
  @Override
  public void setProgress(Long progressTime)
  {
    if (this.engine != null) {
      this.engine.setProgress(progressTime);
    }
  }
  
  @Override
  public boolean isSurfaceReady()
  {
    return this.surfaceReady;
  }
  
  @Override
  public void drawFrame(boolean force)
  {
    // The same monitor guards engine.draw in drawDanmakus, so a clear and a frame draw never
    // interleave; the force argument is unused.
    synchronized (this)
    {
      if (isSurfaceReady())
      {
        Canvas canvas = lockCanvas();
        if (canvas != null)
        {
          CanvasRenderer.clearCanvas(canvas);
          try
          {
            unlockCanvasAndPost(canvas);
          }
          catch (Throwable e) {}
        }
      }
    }
  }
  
  @Override
  public boolean isShown()
  {
    // Overrides View.isShown: true only with a live engine, a ready surface and a running engine,
    // whatever the view's visibility.
    return this.engine != null && isSurfaceReady() ? this.engine.isRunning() : false;
  }
  
  @Override
  public void release()
  {
    releaseEngine();
    // DanmakuManager is a singleton, so this clears its shared content for all users, not just
    // this view.
    DanmakuManager.getInstance().clear();
    if (this.frameTimes != null) {
      this.frameTimes.clear();
    }
  }
  
  @Override
  public void releaseEngine()
  {
    if (this.engine != null)
    {
      this.engine.release();
      this.engine = null;
    }
    if (this.drawingThread != null) {
      // Only the reference is dropped; createLooper quits a previous thread only while it is still
      // referenced here.
      this.drawingThread = null;
    }
  }
  
  /**
   * Draws one frame of danmakus and returns the time spent in milliseconds,
   * 0 when the surface is not ready and -1 when the view is not shown.
   */
  @Override
  public long drawDanmakus()
  {
    // 0 means nothing was attempted; -1 tells the caller the view is not shown.
    if (!this.surfaceReady) {
      return 0L;
    }
    if (!isShown()) {
      return -1L;
    }
    long startTime = System.currentTimeMillis();
    try
    {
      Canvas canvas = lockCanvas();
      if (canvas != null)
      {
        try
        {
          if (this.engine != null)
          {
            synchronized (this)
            {
              this.engine.draw(canvas);
            }
            drawStats(canvas, startTime);
          }
        }
        catch (Throwable e) {}
        // The surface may be destroyed while drawing, so the canvas is posted only if it is still
        // ready.
        if (this.surfaceReady) {
          unlockCanvasAndPost(canvas);
        }
      }
    }
    catch (Throwable e) {}
    return System.currentTimeMillis() - startTime;
  }
  
  @Override
  public void onPrepared()
  {
    if (this.callback != null) {
      this.callback.onPrepared();
    }
  }
  
  @Override
  public void onDanmakuEvent(DanmakuItem item)
  {
    if (this.callback != null) {
      this.callback.onDanmakuEvent(item);
    }
  }
  
  @Override
  public void setVisible(int visible)
  {
    setVisibility(visible);
  }
  
  @Override
  public void start()
  {
    if (this.engine == null) {
      this.engine = new DanmakuEngine(createLooper(0), this, true);
    }
    this.engine.setParser(this.parser);
    this.engine.setCallback(this);
    this.engine.start();
  }
  
  @Override
  public void refresh()
  {
    requestLayout();
  }
  
  protected Looper createLooper(int type)
  {
    // Default priority for the named thread; each case below adjusts name and priority.
    int priority = 10;
    if (this.drawingThread != null)
    {
      // Any earlier drawing thread is stopped before a new one is made, including when the main
      // looper is returned.
      this.drawingThread.quit();
      this.drawingThread = null;
    }
    String threadName = "DFM Drawing thread";
    switch (type)
    {
    // start() uses type 0: a thread with priority 5 and the suffix 5 on its name.
    case 0: 
      threadName = "DFM Drawing thread" + 5;
      priority = 5;
      break;
    case 1: 
      // Type 1 runs the engine on the UI thread and creates no HandlerThread.
      return Looper.getMainLooper();
    case 2: 
      threadName = "DFM Drawing thread" + 10;
      break;
    case 3: 
      threadName = "DFM Drawing thread" + 1;
      priority = 1;
      break;
    default: 
      priority = 5;
      break;
    }
    this.drawingThread = new HandlerThread(threadName, priority);
    // Errors on the drawing thread are ignored
    this.drawingThread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
    {
      @Override
      public void uncaughtException(Thread thread, Throwable e) {}
    });
    this.drawingThread.start();
    // getLooper blocks until the new thread has prepared its looper.
    return this.drawingThread.getLooper();
  }
  
  private void drawStats(Canvas canvas, long startTime)
  {
    if (showStats)
    {
      if (this.frameTimes == null) {
        this.frameTimes = new LinkedList();
      }
      long currentTime = System.currentTimeMillis() - startTime;
      // E.g. 16 ms at 60 fps gives "16 MS, fps 60.00"; engine counters are appended only when the
      // engine and its drawTask exist.
      String statBuilder = String.format(Locale.getDefault(), "%02d MS, fps %.2f", new Object[] { Long.valueOf(currentTime), Float.valueOf(getFps()) });
      if ((this.engine != null) && (this.engine.drawTask != null))
      {
        CommentFilter commentFilter = this.engine.drawTask;
        if ((commentFilter.buffer != null) && (commentFilter.danmakuList != null)) {
          // ct is the formatted value and ctm the raw value of timer.currentTime / 1000; sz and bs
          // are the danmaku list and buffer sizes.
          CanvasRenderer.drawDebugText(canvas, statBuilder + ", ct " + TimeFormatter.format(this.engine.timer.currentTime / 1000L) + ", ctm " + this.engine.timer.currentTime / 1000L + ", sz " + commentFilter.danmakuList.size() + ", bs " + commentFilter.buffer.size());
        } else {
          CanvasRenderer.drawDebugText(canvas, statBuilder + ", ct " + TimeFormatter.format(this.engine.timer.currentTime / 1000L) + ", ctm " + this.engine.timer.currentTime / 1000L + ", sz 0" + ", bs 0");
        }
      }
    }
  }
  
  private float getFps()
  {
    long currentTime = System.currentTimeMillis();
    this.frameTimes.addLast(Long.valueOf(currentTime));
    // The span is measured before trimming, so it covers up to 51 timestamps while the count used
    // below is at most 50.
    float dtime = (float)(currentTime - this.frameTimes.getFirst().longValue());
    if (this.frameTimes.size() > 50) {
      this.frameTimes.removeFirst();
    }
    float fps = 0.0F;
    if (dtime > 0.0F) {
      // E.g. 50 stored frames over a 1000 ms span give 50 * 1000 / 1000 = 50 fps; a zero span
      // (first frame) yields 0.
      fps = this.frameTimes.size() * 1000 / dtime;
    }
    return fps;
  }
  
  @Override
  public boolean handleTouch(MotionEvent motionEvent)
  {
    // Routes touches through the same click rules as onTouchEvent.
    return onTouchEvent(motionEvent);
  }
}
