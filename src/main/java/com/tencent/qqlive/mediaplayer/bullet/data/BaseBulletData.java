package com.tencent.qqlive.mediaplayer.bullet.data;

import com.tencent.qqlive.mediaplayer.bullet.logic.BulletFactory;
import com.tencent.qqlive.mediaplayer.bullet.logic.DanmakuItem;
import com.tencent.qqlive.mediaplayer.bullet.render.BulletRenderer;

/**
 * Base for bullet sources. The list is built lazily by createList and then reused.
 */
public abstract class BaseBulletData {
    protected DanmakuItem clock;

    protected int width;
    protected int height;
    protected float scale;
    private BulletList cachedList;
    private BulletRenderer style;

    /**
     * Copies width, height and scale from the style at call time. Later changes to the style are
     * not seen until this method is called again.
     */
    public BaseBulletData setStyle(BulletRenderer style) {
        this.style = style;
        width = style.getWidth();
        height = style.getHeight();
        scale = style.getScale();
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
     * Only a non-null list is cached. A null result is rebuilt on the next call, and markEnd is
     * called only after a successful build.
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
