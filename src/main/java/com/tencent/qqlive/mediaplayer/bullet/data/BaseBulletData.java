/*
 * Holds the renderer's measurements and a clock for a subclass, and builds the subclass's
 * BulletList lazily, once, through createList. Callers set the renderer and clock with the
 * chaining setters before asking for the list.
 */
package com.tencent.qqlive.mediaplayer.bullet.data;

import com.tencent.qqlive.mediaplayer.bullet.logic.BulletFactory;
import com.tencent.qqlive.mediaplayer.bullet.logic.DanmakuItem;
import com.tencent.qqlive.mediaplayer.bullet.render.BulletRenderer;

public abstract class BaseBulletData {
    protected DanmakuItem clock;

    protected int width;
    protected int height;
    protected float scale;
    private BulletList cachedList;
    private BulletRenderer renderer;

    /**
     * Copies width, height and scale from the renderer at call time. Later changes to the renderer
     * are not seen until this method is called again.
     */
    public BaseBulletData setRenderer(BulletRenderer renderer) {
        this.renderer = renderer;
        width = renderer.getWidth();
        height = renderer.getHeight();
        scale = renderer.getScale();
        return this;
    }

    public BaseBulletData setClock(DanmakuItem clock) {
        this.clock = clock;
        return this;
    }

    public DanmakuItem getClock() {
        return clock;
    }

    /**
     * Returns the cached list after the first non-null build. A null result is not cached, so the
     * next call runs createList again, and markEnd is skipped for it.
     */
    public BulletList getBulletList() {
        if (cachedList != null) {
            return cachedList;
        }
        BulletFactory.markStart();
        cachedList = createList();
        if (cachedList != null) {
            BulletFactory.markEnd();
        }
        return cachedList;
    }

    public void reset() {

    }

    protected abstract BulletList createList();
}
