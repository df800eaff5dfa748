package com.tencent.httpproxy.facade;

import java.util.Map;

/**
 * Task-level API, implemented by PlayManager or DownloadFacade as chosen in ProxyFactory.getProxy.
 * The start methods return an int, and the other calls identify a task by an int id.
 */
public interface ProxyFacade {

    public int startLocalTask(String contentID, String url, String fileName, int mode, String userAgent);

    public int startTask(int type, int offset, int sizeType, String clientIP, String url, int priority,
                         boolean enableP2P, String userAgent, int sizeOrLength, int speed, String videoID);

    /**
     * Unlike the other start methods, this one declares a checked exception that callers must
     * handle.
     */
    public int startTaskWithHeaders(int type, String clientIP, String url, String fileName, boolean enableP2P,
    boolean isLive, String videoID, int strategy, Map<String, String> httpHeaders) throws Exception;

    public void stopTask(int dataID);

    public void pauseTask(int dataID);

    public int getTaskStatus(int dataID, int meType);

    public int getErrorCode(int dataID);

    public boolean isComplete(int taskID);

    public long getDownloadedBytes(int dataID);

    public long getTotalBytes(int dataID);

    public void removeTask(int dataID);

    public String getFileName(int dataID, boolean isUTF8);

    public String getProxyUrl(String url) throws Exception;;

    public String getUrl(int dataID, boolean removeGUID);

    public String[] getFilePaths(int dataID);

    public VideoInfo getTaskInfo(int taskId);

    public M3u8Info getM3u8Info(int dataID);

    public void init(String externalDir, String internalDir, String serverConfig, String knowledgeConfig);

    public void setUserAgent(String userAgent);

    public int getState();

    public void setControl(DownloadControl control);

    public void setCallback(ProxyCallback callback);
}
