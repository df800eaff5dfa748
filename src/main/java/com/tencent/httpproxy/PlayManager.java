/*
 * Implements the player's ProxyFacade calls by forwarding them to the shared engine from
 * FacadeFactory.getInstance, after making sure ProxyInitializer has run. startTaskWithHeaders
 * takes one of two paths. When ProxyInitializer.mergeConfig is set, a new DownloadManager fetches
 * the play info and calls back into an adapter that starts the engine through startPlayTV.
 * Otherwise the engine's startPlayEx_V5 is called directly. The cookie, open API credentials and
 * control listener are cached in fields so the adapter and each new DownloadManager see the latest
 * values, and several calls catch any Throwable and return a default.
 */
package com.tencent.httpproxy;

import android.text.TextUtils;

import com.tencent.httpproxy.facade.DownloadControl;
import com.tencent.httpproxy.facade.M3u8Info;
import com.tencent.httpproxy.facade.ProxyCallback;
import com.tencent.httpproxy.facade.ProxyFacade;
import com.tencent.httpproxy.facade.ProxyInitializer;
import com.tencent.httpproxy.facade.VideoInfo;
import com.tencent.qqlive.mediaplayer.download.DownloadManager;
import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.wrapper.PlayerWrapper;

import java.util.HashMap;
import java.util.Map;

public class PlayManager implements ProxyFacade {
    private static String logFileName = "PlayManager.java";
    private static String logModule = "androidP2P";
    /**
     * Assigned once in the constructor; every call below assumes it is non-null.
     */
    private ProxyEngine engine = null;
    private String cookie = "";

    private String openApiAppId = "";
    private String openApiUserId= "";
    private String openApiOpenId = "";
    private String openApiToken = "";
    /**
     * Set by setControl; the merged-path adapter forwards status, speed, range and size queries to
     * it, and getters answer 0 while it is null.
     */
    private DownloadControl playListener = null;

    public PlayManager()
    {
        if(!ProxyInitializer.isInitialized())
        {
            ProxyInitializer.initDownload();
        }

        engine = FacadeFactory.getInstance();
    }

	@Override
	public int startTaskWithHeaders(int task_id, String platform, String vid,
			String formatString, boolean isHlsTask, boolean useEpisode,
			String memoryFile, int useCache, Map<String, String> headers)
			throws Exception {
		int result = 0;

		// Neither start path runs when the player library is unavailable; a bare Exception is
		// thrown instead.
		if (!PlayerWrapper.isAvailable()) {
			throw new Exception();
		}

		if (ProxyInitializer.mergeConfig) {
			DownloadManager mDownloadManager = new DownloadManager();

			// The adapter captures task_id, vid, formatString, isHlsTask and headers, so a later
			// setTask call starts the engine with this request's values.
			mDownloadManager.setPlayListener(new DownloadControl() {

				@Override
				public void setTask(int drmId, VideoInfo task) {
					String playXml = task.getXml();

					if (TextUtils.isEmpty(playXml))
						playXml = "";

					// Defaults apply when a header is missing or unparsable: start 0, end -1, task
					// type 0. Example: a play_start_time of "abc" fails to parse, the error is
					// printed and playTime stays 0.
					long playTime = 0;
					long playEndTime = -1;
					int tvTaskType = 0;
					if (headers != null) {
						// 起播时间
						String cbp = headers.get("play_start_time");
						// 终点时间
						String cep = headers.get("play_end_time");
						// 回看任务类型
						String tasktype = headers.get("tv_task_type");

						if (!TextUtils.isEmpty(cbp)) {
							try {
								playTime = Long.parseLong(cbp);
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
						}

						if (!TextUtils.isEmpty(cep)) {
							try {
								playEndTime = Long.parseLong(cep);
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
						}

						if (!TextUtils.isEmpty(tasktype)) {
							try {
								tvTaskType = Integer.parseInt(tasktype);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					engine.startPlayTV(task_id, vid, formatString, isHlsTask,
							playXml, drmId,
							playTime, playEndTime, tvTaskType);
				}

				@Override
				public void setSpeed(int speed) {
					if (playListener != null)
						playListener.setSpeed(speed);
				}

				@Override
				public void setPriority(int priority) {
					if (playListener != null)
						playListener.setPriority(priority);
				}

				@Override
				public void setCount(int count) {
					// do nothing
				}

				@Override
				public void setPath(String path) {
					// do nothing
				}

				@Override
				public void setName(String name) {
					// do nothing
				}

				@Override
				public void setRange(int from, int to) {
					if (playListener != null)
						playListener.setRange(from, to);
				}

				@Override
				public void setStatus(int status) {
					if (playListener != null)
						playListener.setStatus(status);
				}

				@Override
				public void setTag(String tag) {
					// do nothing
				}

				@Override
				public long getOffset() {
					if (playListener != null) {
						return playListener.getOffset();
					}
					return 0;
				}

				@Override
				public long getTotal() {
					if (playListener != null) {
						return playListener.getTotal();
					}
					return 0;
				}

				@Override
				public int getStatus() {
					if (playListener != null) {
						return playListener.getStatus();
					}
					return 0;
				}

				@Override
				public long getSize() {
					if (playListener != null) {
						return playListener.getSize();
					}
					return 0;
				}

				@Override
				public void setLimit(int errorCode, int httpCode) {
					// The error reaches the engine only when a listener is set.
					if (playListener != null) {
						playListener.setLimit(errorCode, httpCode);
						setPlayDataError(task_id, errorCode);
					}
				}

				@Override
				public void setHeader(String name, String value) {

				}

			});
			// 设置cookie
			mDownloadManager.setCookie(cookie);
			// 设置openapi
			mDownloadManager.setOpenApi(openApiAppId, openApiUserId, openApiOpenId,
					openApiToken);

			// Adds otype to the caller's own map; with no headers, a new map carries only that
			// key.
			if (headers == null) {
				Map<String, String> mTXHeaders = new HashMap<String, String>();
				mTXHeaders.put("otype", "xml"); // 设置Get内容类型, 默认xml
				result = mDownloadManager.startPlay(task_id, platform, vid, formatString,
						isHlsTask, useEpisode, memoryFile, useCache, mTXHeaders);
			} else {
				headers.put("otype", "xml"); // 设置Get内容类型, 默认xml
				result = mDownloadManager.startPlay(task_id, platform, vid, formatString,
						isHlsTask, useEpisode, memoryFile, useCache, headers);
			}
		} else {
            Logger.log(logFileName, 68, 40, logModule, "startPlay vid:" + vid + ", useCacheFlag:" + useCache);

			// The direct path passes headers unchanged, possibly null, and adds no otype.
			result = engine.startPlayEx_V5(task_id, platform, vid, formatString,
					isHlsTask, useEpisode, memoryFile, useCache, headers);
		}

		return result;
	}

	@Override
	public String getProxyUrl(String playInfo) throws Exception {
		if (!PlayerWrapper.isAvailable()) {
			throw new Exception();
		}

		return engine.startPlayMutliPlay(playInfo);
	}

	@Override
	public void stopTask(int dataId) {
		engine.stopPlay(dataId);
	}

	@Override
	public void prepareTask(int dataId) {
		// Any Throwable is swallowed, so preparing an unknown or failing task does nothing.
		try
		{
			VideoInfo mVideoInfo = null;
			mVideoInfo = engine.getVideoInfo(dataId);
			if (mVideoInfo!=null) {
				int type = mVideoInfo.getDownloadType();
				// Types 1, 4 and 5 are prepared as MP4 and 3 as HLS; any other type, or a null
				// info, does nothing.
				switch (type) {
				case 1:
				case 4:
				case 5:
					engine.prepareMP4(dataId);
					break;
				case 3:
					engine.prepareHLS(dataId);
					break;
				default:
					break;
				}
			}
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}

	}

	@Override
	public String getUrl(int dataId, boolean onlyLocalP2PHttp) {
		String url = "";
		// An exception is printed and the empty string returned.
		try {
			url = engine.buildPlayURLMP4(dataId, onlyLocalP2PHttp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}

	@Override
	public String getCaptureImageUrl(int dataId, boolean onlyLocalP2PHttp) {
		return engine.buildCaptureImageURLMP4(dataId, onlyLocalP2PHttp);
	}

	@Override
	public String[] getFilePaths(int dataId) {
		VideoInfo mVideoInfo = null;
		String[] playbackURLs = null;
		// Uses the same type split as prepareTask; returns null for an unknown task or a type
		// other than 1, 3, 4 or 5.
		mVideoInfo = engine.getVideoInfo(dataId);
		if (mVideoInfo != null) {
			int type = mVideoInfo.getDownloadType();
			switch (type) {
			case 1:
			case 4:
			case 5:
				playbackURLs = engine.buildPlayURLMP4Back(dataId);
				break;
			case 3:
				playbackURLs = engine.buildPlayURLHLSBack(dataId);
				break;
			default:
				break;
			}
		}
		return playbackURLs;
	}

	@Override
	public int getErrorCode(int dataId) {
		return engine.getErrorCode(dataId);
	}

	@Override
	public VideoInfo getTaskInfo(int dataId) {
		return engine.getVideoInfo(dataId);
	}

	@Override
	public boolean isComplete(int dataId) {
		return engine.isLocalVideo(dataId);
	}

	@Override
	public long getDownloadedBytes(int dataId) {
		return engine.getCurrentOffset(dataId);
	}

	@Override
	public long getTotalBytes(int dataId) {
		return engine.getTotalOffset(dataId);
	}

	@Override
	public void setCallback(ProxyCallback adv) {
		engine.setAdvDownloadListener(adv);
	}

	@Override
	public void setControl(DownloadControl listener) {
		// Kept here as well as passed to the engine, so the merged-path adapter can forward to it.
		playListener = listener;
		engine.setPlayListener(listener);
	}

	@Override
	public M3u8Info getM3u8Info(int dataId) {
		return engine.getTimecostReport(dataId);
	}

	@Override
	public void setCookie(String cookie) {
		this.cookie = cookie;
		engine.setCookie(cookie);
	}

	@Override
	public void init(String appId, String userId, String openId, String token) {
		this.openApiAppId = appId;
		this.openApiUserId = userId;
		this.openApiOpenId = openId;
		this.openApiToken = token;
		engine.setOpenApi(appId, userId, openId, token);
	}

	@Override
	public int getState() {
		return engine.getDWType();
	}

	public int setPlayDataError(int task_id, int errorCode)
	{
		try
		{
			// Always returns 0; the engine hears of the error only on the merged path, and any
			// failure is printed.
			if(ProxyInitializer.mergeConfig){
				engine.setPlayDataError(task_id, errorCode);
			}

		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}

		return 0;
	}

	@Override
	public int startLiveTask(String strPlayInfo, String ccsUrl,
			String userInfo, int flvBufTime, String strCarrierOption) {
		int result = 0;
		// If the engine throws, the throwable is dropped and 0 is returned.
		try
		{
			result = engine.startLivePlay(strPlayInfo, ccsUrl, userInfo, flvBufTime, strCarrierOption);
		}
		catch (Throwable e)
		{
		}

		return result;
	}

	@Override
	public void stopLiveTask(int dataId) {
		try
		{
			engine.stopLivePlay(dataId);
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}

	}


	@Override
	public int startTask(int task_id, int play_state, int state, String url,
			String format, int BasePlayTime,
			boolean isCharge, String guid, int beginTs, int endTs, String carrierParam) {
		int result = 0;
		try
		{
			// 设置播放地址
			result = engine.StartPlayByUrl(task_id, play_state, state, url, format,
				BasePlayTime, carrierParam);
			// Runs after StartPlayByUrl so the charge flag, guid and time window apply to the task
			// just started; a throw at any of the four steps makes the result -1, even after a
			// successful start.
			engine.SetIsCharge(task_id, isCharge);
			engine.SetGuid(task_id, guid);

			engine.SetPlayTime(task_id, beginTs, endTs);
		}
		catch (Throwable e)
		{
			result = -1;
		}

		return result;

	}

	@Override
	public int getDownloadSpeed(int task_id, int command) {
		int result = 0;

		try
		{
			// -1 means the engine threw; otherwise the engine's value is logged and returned.
			result = engine.GetDownloadSpeed(task_id, command);
			Logger.log(null, 30, 40, "PlayManager", "jdoe GetDownloadSpeed dataid:"+task_id+",type:"+command + ",speed:"+result);
		}
		catch (Throwable e)
		{
			result = -1;
		}

		return result;

	}


}
