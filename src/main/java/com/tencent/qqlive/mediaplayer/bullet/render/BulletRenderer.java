package com.tencent.qqlive.mediaplayer.bullet.render;

import com.tencent.qqlive.mediaplayer.bullet.item.BulletItem;

/**
 * 弹幕转换器
 *
 */
public interface BulletRenderer {

    /**
     * 测量弹幕
     *
     * @param item
     */
    void measure(BulletItem item);

    /**
     * 获得高度
     */
    int getHeight();

    /**
     * 获得缩放比例
     */
    float getScale();

    /**
     * 绘制弹幕
     *
     * @param item
     */
    void draw(BulletItem item);

    /**
     * 获得宽度
     *
     * @return
     */
    int getWidth();

    /**
     * 设置画布缩放比例
     *
     * @param scaleFactor
     */
    void setScaleDpi(float scaleFactor, int mScreenDpi);

    /**
     * 设置屏幕分辨率
     *
     * @param mRealScreenWidth
     * @param mRealScreenHeight
     */
    void setSize(int mRealScreenWidth, int mRealScreenHeight);



}
