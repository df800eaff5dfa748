/*
 * Forwards verbose, info and error lines unchanged to SLog and returns whatever SLog returns.
 */
package com.tencent.news.videopluginapplication.player.utils;

/**
 * The plug-in's log wrapper: lines go to SLog, so they show only in debug mode.
 */
public class Log {

	public static int v(String tag, String msg) {
		return SLog.v(tag, msg);
	}

	public static int i(String tag, String msg) {
		return SLog.i(tag, msg);
	}

	public static int e(String tag, String msg) {
		return SLog.e(tag, msg);
	}
}
