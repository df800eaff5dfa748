/*
 * Base for renderers that expose one typed value through getValue and setValue.
 */
package com.tencent.qqlive.mediaplayer.bullet.render;

/**
 * 持有泛型值的弹幕转换器基类
 *
 */
public abstract class ValueHolder<T> implements BulletRenderer {

    abstract public T getValue();

    abstract public void setValue(T value);

}
