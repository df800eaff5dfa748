/*
 * A Handler that runs one view's danmaku engine on its looper. start builds the renderer and the
 * bullet list from the parser, then frames repeat every 16 ms through the FRAME message while the
 * engine is prepared, unpaused and not released. The clock is the seeked position plus the uptime
 * elapsed since, frozen while paused, and each frame lays the items out through CommentFilter
 * before asking the view to draw. Seeks, pauses and resumes may come from other threads: the clock
 * fields are guarded by the object lock, and the flags are volatile.
 */
package com.tencent.qqlive.mediaplayer.bullet.logic;

import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;

import com.tencent.qqlive.mediaplayer.bullet.data.BaseBulletData;
import com.tencent.qqlive.mediaplayer.bullet.data.BulletHitInfo;
import com.tencent.qqlive.mediaplayer.bullet.data.BulletList;
import com.tencent.qqlive.mediaplayer.bullet.dispatch.BulletScheduler;
import com.tencent.qqlive.mediaplayer.bullet.dispatch.DanmakuView;
import com.tencent.qqlive.mediaplayer.bullet.item.BulletItem;
import com.tencent.qqlive.mediaplayer.bullet.render.CanvasRenderer;

/**
 * Runs the comments of a view on its own looper: keeps the clock (the play position, moving in
 * real time from the last seek), lays the items out each frame and has the view draw them.
 * Message 1 with a Long is a seek. It starts on the thread that feeds the comments (the main
 * thread), which alone touches the parser.
 */
public class DanmakuEngine extends Handler {
    private static final int SEEK = 1;
    private static final int FRAME = 2;
    /**
     * The frame delay is counted from the end of each frame's work, so the real period is 16 ms
     * plus the layout time.
     */
    private static final long FRAME_TIME = 16;

    public interface DanmakuListener {
        /** The engine is ready. */
        void onPrepared();

        /** The clock jumped (a seek). */
        void onDanmakuEvent(DanmakuItem timer);
    }

    public final CommentFilter drawTask = new CommentFilter();
    public final DanmakuItem timer = new DanmakuItem();

    private final DanmakuView view;
    private final boolean quitOnRelease;
    private BaseBulletData parser;
    private volatile DanmakuListener listener;
    private CanvasRenderer renderer;
    private BulletList list;
    private volatile boolean prepared;
    private volatile boolean paused;
    private volatile boolean released;
    private long basePosition;
    /**
     * For example, after a seek to 30000 at uptime 1000, position() at uptime 3500 returns 32500.
     */
    private long baseUptime = SystemClock.uptimeMillis();

    /**
     * quitOnRelease: the looper is the engine's own and ends with it.
     */
    public DanmakuEngine(Looper looper, DanmakuView view, boolean quitOnRelease) {
        super(looper);
        this.view = view;
        this.quitOnRelease = quitOnRelease;
    }

    public void setParser(BaseBulletData parser) {
        this.parser = parser;
    }

    public void setCallback(DanmakuListener listener) {
        this.listener = listener;
    }

    public void start() {
        // The view must be an android.view.View, or this cast throws ClassCastException.
        View v = (View) view;
        renderer = new CanvasRenderer();
        renderer.setSize(v.getWidth(), v.getHeight());
        if (parser != null) {
            list = parser.setRenderer(renderer).setClock(timer).getBulletList();
        }
        // prepared is set before the listener is told, so a frame asked for inside onPrepared is
        // not dropped by isRunning.
        prepared = true;
        DanmakuListener l = listener;
        if (l != null) {
            l.onPrepared();
        }
        nextFrame(0);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case SEEK:
                setProgress((Long) msg.obj);
                drawTask.clear();
                // This clears the layout shared by every engine, not only this one.
                BulletScheduler.State.reset();
                if (listener != null) {
                    listener.onDanmakuEvent(timer);
                }
                nextFrame(0);
                break;
            case FRAME:
                frame();
                break;
            default:
                break;
        }
    }

    private void nextFrame(long delay) {
        // Any frame already pending is removed first, so only one FRAME message is ever queued.
        removeMessages(FRAME);
        if (isRunning()) {
            sendEmptyMessageDelayed(FRAME, delay);
        }
    }

    private void frame() {
        if (!isRunning()) {
            return;
        }
        timer.updateTime(position());
        View v = (View) view;
        // A view with no width yet keeps the renderer's previous size.
        if (v.getWidth() > 0) {
            renderer.setSize(v.getWidth(), v.getHeight());
        }
        if (list != null) {
            drawTask.layout(renderer, list, timer);
        }
        view.drawDanmakus();
        nextFrame(FRAME_TIME);
    }

    /**
     * Draws the shown items on the view's canvas.
     */
    public void draw(Canvas canvas) {
        CanvasRenderer.clearCanvas(canvas);
        renderer.attachCanvas(canvas);
        drawTask.draw(renderer);
        // The canvas is detached after drawing, so the renderer holds no canvas between frames.
        renderer.attachCanvas(null);
    }

    private synchronized long position() {
        // While paused the clock is frozen at basePosition.
        return paused ? basePosition : basePosition + SystemClock.uptimeMillis() - baseUptime;
    }

    public synchronized void setProgress(Long position) {
        basePosition = position;
        baseUptime = SystemClock.uptimeMillis();
        timer.updateTime(position);
    }

    public void pause() {
        synchronized (this) {
            // The position is captured before paused is set, because position() stops counting
            // once paused is true.
            basePosition = position();
            paused = true;
        }
        removeMessages(FRAME);
    }

    public void resume() {
        synchronized (this) {
            if (paused) {
                // Moving baseUptime to now leaves the paused time out; paused at 32500 and resumed
                // 10 s later, the clock goes on from 32500.
                baseUptime = SystemClock.uptimeMillis();
                paused = false;
            }
        }
        nextFrame(0);
    }

    public boolean isRunning() {
        return prepared && !paused && !released;
    }

    public void release() {
        released = true;
        removeCallbacksAndMessages(null);
        drawTask.clear();
        if (quitOnRelease) {
            // quitSafely lets messages already due run before the looper ends; it applies only
            // when the looper belongs to the engine.
            getLooper().quitSafely();
        }
    }

    /**
     * A local comment, shown from now.
     */
    public void addDanmaku(BulletItem item) {
        item.setTimeline(timer);
        // The item starts at the current clock, so the next layout finds it already due.
        item.setStartTime(timer.currentTime);
        drawTask.add(item);
    }

    public boolean handleClick(DanmakuClickListener listener, float x, float y) {
        BulletItem item = drawTask.hit(x, y);
        if (item == null) {
            return false;
        }
        // The hit item's commentId and tag become the praiseId and payload; beforeClick is not
        // consulted here.
        listener.onClick(new BulletHitInfo(x, y, item.commentId, item.tag));
        return true;
    }
}
