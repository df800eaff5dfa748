/*
 * Singleton adapter that receives the player SDK's log callbacks and writes each one to
 * android.util.Log at the same level, returning 0 every time.
 */
package com.tencent.news.videopluginapplication.player;

import android.util.Log;

import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;

public class VideoLoger implements TVK_SDKMgr.OnLogListener{
	private VideoLoger(){}
	
	/**
	 * Created eagerly when the class loads, so getInstance always returns this one instance.
	 */
	private static VideoLoger mIns=new VideoLoger();
	
	public static VideoLoger getInstance(){
		return mIns;
	}

	@Override
	public int v(String tag, String info) {
		Log.v(tag, info);
		return 0;
	}

	@Override
	public int d(String tag, String info) {
		Log.d(tag, info);
		return 0;
	}

	@Override
	public int i(String tag, String info) {
		Log.i(tag, info);
		return 0;
	}

	@Override
	public int w(String tag, String info) {
		Log.w(tag, info);
		return 0;
	}

	@Override
	public int e(String tag, String info) {
		Log.e(tag, info);
		return 0;
	}

}
