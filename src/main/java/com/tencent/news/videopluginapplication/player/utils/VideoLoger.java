/*
 * A single log sink for the video SDK. Each level method writes to the platform log, then uploads
 * the same level letter, tag and text through the plugin helper, and returns 0 in every case.
 */
package com.tencent.news.videopluginapplication.player.utils;

import com.tencent.news.dynamicload.bridge.DLPluginHelper;
import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;

/**
 * 打印视频SDK日志并上报.
 */
public class VideoLoger  implements TVK_SDKMgr.OnLogListener {
	/**
	 * Created eagerly when the class loads; the private constructor keeps this the only instance.
	 */
	private static VideoLoger mIns = new VideoLoger();

	private VideoLoger() {
	}

	public static VideoLoger getInstance() {
		return mIns;
	}

	public int v(String tag, String info) {
		android.util.Log.v(tag, info);
		DLPluginHelper.uploadLog4VideoSDK("v", tag, info);
		return 0;
	}

	public int d(String tag, String info) {
		android.util.Log.d(tag, info);
		DLPluginHelper.uploadLog4VideoSDK("d", tag, info);
		return 0;
	}

	public int i(String tag, String info) {
		android.util.Log.i(tag, info);
		DLPluginHelper.uploadLog4VideoSDK("i", tag, info);
		return 0;
	}

	public int w(String tag, String info) {
		android.util.Log.w(tag, info);
		DLPluginHelper.uploadLog4VideoSDK("w", tag, info);
		return 0;
	}

	public int e(String tag, String info) {
		android.util.Log.e(tag, info);
		DLPluginHelper.uploadLog4VideoSDK("e", tag, info);
		return 0;
	}

}
