/*
 * Mutable holder of three public settings, enabled, layer and fixed, all set by the constructor.
 */
package com.tencent.qqlive.mediaplayer.bullet.controller;

/**
 * 数据设置类
 *
 */
public class CommentOptions {

	public boolean enabled;

	public int layer;

	public boolean fixed;

	public CommentOptions(boolean enabled,int layer,boolean fixed){
		this.enabled = enabled;
		this.layer = layer;
		this.fixed = fixed;
	}

}
