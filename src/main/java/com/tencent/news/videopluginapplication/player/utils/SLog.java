package com.tencent.news.videopluginapplication.player.utils;

import android.util.Log;

import com.tencent.news.dynamicload.pluginInterface.video.VideoPluginClient;

/**
 * SLog用于快速定位问题，如需对其他类支持其功能可在该类添加方法<p>
 * NOTE:当{@link VideoPluginClient#isDebugMode}为true时输出
 */
public class SLog
{
	/**
	 * Priority constant for the println method; use Log.v.
	 */
	public static final int VERBOSE = 2;

	/**
	 * Priority constant for the println method; use Log.d.
	 */
	public static final int DEBUG = 3;

	/**
	 * Priority constant for the println method; use Log.i.
	 */
	public static final int INFO = 4;

	/**
	 * Priority constant for the println method; use Log.w.
	 */
	public static final int WARN = 5;

	/**
	 * Priority constant for the println method; use Log.e.
	 */
	public static final int ERROR = 6;

	/**
	 * Priority constant for the println method.
	 */
	public static final int ASSERT = 7;


	/**
	 * Every method here logs only when VideoPluginClient.isDebugMode() is true and returns 0
	 * otherwise. In debug mode it returns what android.util.Log returns. The priority constants
	 * above hold the same values as android.util.Log's.
	 */
	public static int v(String tag, String msg)
	{
		return !VideoPluginClient.isDebugMode() ? 0 : Log.v(tag, msg);
	}

	public static int v(String tag, String msg, Throwable tr) {
		return !VideoPluginClient.isDebugMode() ? 0 : Log.v(tag, msg, tr);
	}

	public static int d(String tag, String msg) {
		return !VideoPluginClient.isDebugMode() ? 0 : Log.d(tag, msg);
	}

	public static int d(String tag, String msg, Throwable tr)
	{
		return !VideoPluginClient.isDebugMode() ? 0 : Log.d(tag, msg, tr);
	}

	public static int i(String tag, String msg) {
		return !VideoPluginClient.isDebugMode() ? 0 : Log.i(tag, msg);
	}

	public static int i(String tag, String msg, Throwable tr) {
		return !VideoPluginClient.isDebugMode() ? 0 : Log.i(tag, msg, tr);
	}

	public static int w(String tag, String msg) {
		return !VideoPluginClient.isDebugMode() ? 0 : Log.w(tag, msg);
	}

	public static int w(String tag, String msg, Throwable tr) {
		return !VideoPluginClient.isDebugMode() ? 0 : Log.w(tag, msg, tr);
	}

	public static int e(String tag, String msg) {
		return !VideoPluginClient.isDebugMode() ? 0 : Log.e(tag, msg);
	}

	public static int e(String tag, String msg, Throwable tr) {
		return !VideoPluginClient.isDebugMode() ? 0 : Log.e(tag, msg, tr);
	}
}
