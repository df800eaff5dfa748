/*
 * The lifecycle and input contract for a bullet controller. start binds it to a player, a live
 * flag and a container view; stop, pause, resume and seek follow playback, and toggle shows or
 * hides the comments. Comments, cookies, login data and target ids come in through the remaining
 * methods, and touches through onTouchEvent.
 */
package com.tencent.qqlive.mediaplayer.bullet.manager;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;

/**
 * Contract for a controller created by reflection in BulletControllerFactory. Callers get null
 * rather than an instance when bullets are off.
 */
public interface IBulletController {
	public abstract void start(TVK_IMediaPlayer player, boolean isLive, ViewGroup displayView);

	public abstract void stop();

	public abstract void pause();

	public abstract void resume();

	public abstract void seek(long position);

	public abstract void addComment(String contents);

	public abstract void toggle(boolean show);

	public abstract View getBulletView();

	public abstract void SetCookies(String cookieS);

	/**
	 * The boolean result reports whether the controller consumed the touch.
	 */
	public abstract boolean onTouchEvent(MotionEvent event);

	public abstract void setlogin(String uin, String openid, String cookies);

	public abstract void requestTargetId(String videoId, int mode);

	public abstract void settargetid(String tragetId);

	/**
	 * This overload passes a cookie alongside the comment text.
	 */
	public abstract void addComment(String cookie, String contents);
	
	/**
	 * Gives the controller the shared callbacks, container and config.
	 */
	void attachBulletEnv(BulletEnvironment env);
}
