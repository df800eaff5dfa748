/*
 * Declares what a download proxy engine offers, keyed by integer task or player ids: starting and
 * stopping on-demand, live and URL tasks, preparing MP4 or HLS playback, building play URLs, and
 * reporting progress, errors and info. FacadeFactory obtains implementations by reflection, and
 * PlayManager forwards its facade calls to them.
 */
package com.tencent.httpproxy;

import android.os.Looper;

import com.tencent.httpproxy.api.PlayState;
import com.tencent.httpproxy.api.UserDataItem;
import com.tencent.httpproxy.facade.DownloadControl;
import com.tencent.httpproxy.facade.M3u8Info;
import com.tencent.httpproxy.facade.ProxyCallback;
import com.tencent.httpproxy.facade.VideoInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface ProxyEngine {
	void initHandler(Looper looper);

	int init(String downloadDir, String cacheDir, String serverConfig,
			ArrayList<UserDataItem> userData);

	int setLiveLibraryPath(String path);

	/**
	 * PlayManager passes the parsed play start and end times as times and timee, with -1 for timee
	 * when no end is given.
	 */
	int startPlayTV(int task_id, String videoId, String videoFormat,
			boolean isHlsTask, String xml, long drmId, long times, long timee,
			int taskType);

	void prepareHLS(int task_id);

	void prepareMP4(int task_id);

	/**
	 * PlayManager forwards errors here only when ProxyInitializer.mergeConfig is set.
	 */
	void setPlayDataError(int task_id, int errorCode);

	int startLivePlay(String strPlayInfo, String ccsUrl, String userInfo,
			int flvBufTime, String strCarrierOption);

	void stopLivePlay(int playerId);

	String getCurrentPlayCDNURL();

	void SetPlayTime(int playerId, int beginTs, int endTs);

	String[] buildPlayURLHLSBack(int playerId);

	String[] buildPlayURLMP4Back(int playerId);

	public String buildPlayURLMP4(int playerId, boolean parallel);

	public String buildCaptureImageURLMP4(int playerId, boolean parallel);

	void stopPlay(int task_id);

	int getErrorCode(int playerId);

	M3u8Info getTimecostReport(int playerId);

	void SetGuid(int playerId, String guid);

	void SetIsCharge(int playerId, boolean isCharge);

	int StartPlayByUrl(int task_id, int play_state, int state, String url,
			String format, int BasePlayTime, String carrierParam);

	String startPlayMutliPlay(String playInfo);

	int startPlayEx_V5(int task_id, String platform, String vid,
			String formatString, boolean isHlsTask, boolean useEpisode,
			String memoryFile, int useCache, Map<String, String> mTXHeaders);

	/**
	 * FacadeFactory reports this as the current or P2P version, with an empty string when no
	 * engine is found.
	 */
	String getVersion();

	VideoInfo getVideoInfo(int task_id);

	void pushEvent(int eventType);

	PlayState getDownloadRecord(String vids);

	boolean isLocalVideo(int task_id);

	long getCurrentOffset(int task_id);

	long getTotalOffset(int task_id);

	int GetDownloadSpeed(int task_id, int type);

	/*
	 * 初始化日志，日志最大大小
	 */
	public boolean initLogClient(int iLogLevel, long fileSize);

	public void setPlayListener(DownloadControl listener);

	void setAdvDownloadListener(ProxyCallback adv);

	/**
	 * PlayManager returns this value unchanged from getState.
	 */
	int getDWType();

	void setCookie(String cookie);

	void setUserData(List<UserDataItem> dataList);

	void setOpenApi(String appId, String userId, String openId, String token);
}
