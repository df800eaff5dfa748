/*
 * Task-level API for playback and download. Callers start VOD or live tasks, and each start method
 * returns an int. They then query speed, bytes, error codes, URLs, file paths and task info by an
 * int ID, and stop tasks. ProxyFactory.getProxy and getDownloader return implementations, and
 * init, setCookie, setControl and setCallback configure an instance.
 */
package com.tencent.httpproxy.facade;

import java.util.Map;

public interface ProxyFacade {

    public int startLiveTask(String strPlayInfo, String ccsUrl, String userInfo, int flvBufTime, String strCarrierOption);

    /**
     * Takes a task_id supplied by the caller; startLiveTask has no such argument.
     */
    public int startTask(int task_id, int play_state, int state, String url, String format, int BasePlayTime,
                         boolean isCharge, String guid, int beginTs, int endTs, String carrierParam);

    /**
     * This and getProxyUrl are the only members declaring throws Exception, so callers must catch
     * or propagate it.
     */
    public int startTaskWithHeaders(int task_id, String platform, String vid, String formatString, boolean isHlsTask,
    boolean useEpisode, String memoryFile, int useCache, Map<String, String> headers) throws Exception;

    public void stopTask(int dataID);

    public void stopLiveTask(int dataID);

    public int getDownloadSpeed(int dataID, int command);

    public int getErrorCode(int dataID);

    public boolean isComplete(int taskID);

    public long getDownloadedBytes(int dataID);

    public long getTotalBytes(int dataID);

    public void prepareTask(int dataID);

    public String getCaptureImageUrl(int dataID, boolean onlyLocalP2PHttp);

    public String getProxyUrl(String url) throws Exception;;

    public String getUrl(int dataID, boolean onlyLocalP2PHttp);

    public String[] getFilePaths(int dataID);

    public VideoInfo getTaskInfo(int taskId);

    public M3u8Info getM3u8Info(int dataID);

    public void init(String appId, String userId, String openId, String token);

    public void setCookie(String cookie);

    public int getState();

    public void setControl(DownloadControl control);

    public void setCallback(ProxyCallback callback);
}
