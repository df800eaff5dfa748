/*
 * Implements ProxyFacade for builds without a download engine. Each startTaskWithHeaders makes a
 * DownloadManager, files it under a fresh id in mTasks, and lets it fetch video info on its own
 * thread. getTaskInfo, getUrl and getErrorCode then read that manager until stopTask removes it.
 * The control, cookie and open-API values are copied into each manager when it is made, so they
 * must be set before a task starts. startTaskAndWait turns the asynchronous start into a blocking
 * call by installing a latch-based control.
 */
package com.tencent.qqlive.mediaplayer.download;

import com.tencent.httpproxy.facade.DownloadControl;
import com.tencent.httpproxy.facade.M3u8Info;
import com.tencent.httpproxy.facade.ProxyCallback;
import com.tencent.httpproxy.facade.ProxyFacade;
import com.tencent.httpproxy.facade.VideoInfo;
import com.tencent.qqlive.mediaplayer.logic.DecoderSelector;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The ProxyFacade without a download engine: a vid is asked of the video-info server
 * (DownloadManager) and played straight from the URL it answers. Each task reports to the
 * DownloadControl set when it started. Live, offline and by-URL tasks need an engine and do
 * nothing here.
 */
public class DownloadFacade implements ProxyFacade {
    /**
     * The upper bound on startTaskAndWait's wait. DownloadManager's own connect and read timeouts
     * are 10 s each, so a network failure normally answers well before this.
     */
    private static final long WAIT_MS = 30000;
    private static DownloadFacade mInstance = null;

    /**
     * Guarded by the instance lock. Entries live until stopTask, so a task's answer stays readable
     * after it arrives.
     */
    private final Map<Integer, DownloadManager> mTasks = new HashMap<Integer, DownloadManager>();
    /**
     * Ids start at 1 and only grow, so 0 and negative ids are never handed out.
     */
    private int mNextId = 1;
    private DownloadControl mControl = null;
    private String mCookie = "";
    private String mOpenApiAppId = "";
    private String mOpenApiUserId = "";
    private String mOpenApiId = "";
    private String mOpenApiToken = "";

    public static synchronized DownloadFacade getInstance() {
        if (mInstance == null) {
            mInstance = new DownloadFacade();
        }
        return mInstance;
    }

    /**
     * The SDK player's call, off the UI thread: asks proxy (ProxyFactory.getProxy()) for vid in
     * definition and waits for the answer. Returns the task id; then getErrorCode(id) is 0 or the
     * error, getTaskInfo(id) the answer (null when none could be read; its getVideoInfo() is the
     * TVK_NetVideoInfo, for an error answer too) and getUrl(id, false) the play URL.
     */
    public static int startTaskAndWait(ProxyFacade proxy, String vid, String definition) throws Exception {
        Answered answered = new Answered();
        int id;
        // Locking on proxy keeps setControl and the start together, so no other caller can swap
        // the control in between. DownloadFacade's synchronized methods take the same lock, and
        // the start copies the control into the new task, so each waiting caller keeps its own
        // latch.
        synchronized (proxy) {
            proxy.setControl(answered);
            // Mode 0, no HLS, no episode, no memory file, cache 0 and no headers. With
            // DownloadFacade this call returns as soon as the request thread starts, before any
            // answer arrives.
            id = proxy.startTaskWithHeaders(0, DecoderSelector.getPlatform(), vid, definition, false, false, null, 0,
                    null);
        }
        // Either callback counts down, so an error answer also ends the wait and only a timeout
        // throws. On a timeout the task is stopped first, so a late answer is not delivered to the
        // abandoned latch.
        if (!answered.latch.await(WAIT_MS, TimeUnit.MILLISECONDS)) {
            proxy.stopTask(id);
            throw new Exception("no answer for " + vid);
        }
        // The task stays registered, and its answer readable, until the caller calls stopTask(id).
        return id;
    }

    @Override
    public int startTaskWithHeaders(int mode, String platform, String vid, String format, boolean isHls,
            boolean useEpisode, String memoryFile, int useCache, Map<String, String> headers) throws Exception {
        // The manager is built outside the lock; only reading the shared settings and taking the
        // id need it.
        DownloadManager manager = new DownloadManager();
        int id;
        synchronized (this) {
            manager.setPlayListener(mControl);
            manager.setCookie(mCookie);
            manager.setOpenApi(mOpenApiAppId, mOpenApiUserId, mOpenApiId, mOpenApiToken);
            // The task is registered before its request starts, so the id can be looked up as soon
            // as an answer arrives on the worker thread.
            id = mNextId++;
            mTasks.put(id, manager);
        }
        Map<String, String> params = new HashMap<String, String>();
        if (headers != null) {
            params.putAll(headers);
        }
        // Put in last, so it overrides any otype in the caller's headers: {"otype":"json"} is sent
        // as otype=xml, the only form DownloadManager parses.
        params.put("otype", "xml");
        // startPlay puts only vid, format, platform and these params into the request; the other
        // arguments are passed on unused.
        return manager.startPlay(id, platform, vid, format, isHls, useEpisode, memoryFile, useCache, params);
    }

    private synchronized DownloadManager getTask(int id) {
        return mTasks.get(id);
    }

    @Override
    public VideoInfo getTaskInfo(int id) {
        DownloadManager manager = getTask(id);
        return manager == null ? null : manager.getVideoInfo();
    }

    @Override
    public String getUrl(int id, boolean onlyLocalP2PHttp) {
        VideoInfo info = getTaskInfo(id);
        // A null answer and a null url element both map to an empty string, so this never returns
        // null.
        return info == null || info.getPlayURL() == null ? "" : info.getPlayURL();
    }

    @Override
    public int getErrorCode(int id) {
        DownloadManager manager = getTask(id);
        // An unknown or already stopped id reads as 0, the same as a success. getTaskInfo returns
        // null for such an id.
        return manager == null ? 0 : manager.getErrorCode();
    }

    @Override
    public void stopTask(int id) {
        DownloadManager manager;
        synchronized (this) {
            // Removed under the lock and stopped outside it. After this the id reads as unknown
            // and the manager makes no further callback.
            manager = mTasks.remove(id);
        }
        if (manager != null) {
            manager.stop();
        }
    }

    /**
     * No proxy: the URL plays as it is.
     */
    @Override
    public String getProxyUrl(String url) {
        return url;
    }

    @Override
    public synchronized void setControl(DownloadControl control) {
        // Only tasks started later pick this up; a running manager keeps the control it was given.
        mControl = control;
    }

    @Override
    public synchronized void setCookie(String cookie) {
        mCookie = cookie;
    }

    @Override
    public synchronized void init(String appId, String userId, String openId, String token) {
        mOpenApiAppId = appId;
        mOpenApiUserId = userId;
        mOpenApiId = openId;
        mOpenApiToken = token;
    }

    /**
     * The answer has no backup URLs.
     */
    @Override
    public String[] getFilePaths(int id) {
        return null;
    }

    @Override
    public int startLiveTask(String playInfo, String url, String userInfo, int bufferTime, String carrier) {
        return -1;
    }

    @Override
    public int startTask(int id, int playState, int state, String url, String format, int basePlayTime,
            boolean isCharge, String guid, int beginTs, int endTs, String carrier) {
        return -1;
    }

    @Override
    public void stopLiveTask(int id) {
    }

    @Override
    public int getDownloadSpeed(int id, int command) {
        return 0;
    }

    @Override
    public boolean isComplete(int id) {
        return false;
    }

    @Override
    public long getDownloadedBytes(int id) {
        return 0;
    }

    @Override
    public long getTotalBytes(int id) {
        return 0;
    }

    @Override
    public void prepareTask(int id) {
    }

    @Override
    public String getCaptureImageUrl(int id, boolean onlyLocalP2PHttp) {
        return "";
    }

    @Override
    public M3u8Info getM3u8Info(int id) {
        return null;
    }

    /**
     * -1: no engine.
     */
    @Override
    public int getState() {
        return -1;
    }

    @Override
    public void setCallback(ProxyCallback callback) {
    }

    /**
     * Opens the latch on the answer, setTask or setLimit.
     */
    private static class Answered implements DownloadControl {
        /**
         * There is one latch per startTaskAndWait call. A count of 1 means the first of setTask or
         * setLimit releases the waiter, and any later call changes nothing.
         */
        final CountDownLatch latch = new CountDownLatch(1);

        @Override
        public void setTask(int drmId, VideoInfo info) {
            // The info is not kept here; the waiter reads it back through getTaskInfo(id).
            latch.countDown();
        }

        @Override
        public void setLimit(int errorCode, int httpCode) {
            latch.countDown();
        }

        @Override
        public void setPath(String path) {
        }

        @Override
        public void setName(String name) {
        }

        @Override
        public void setTag(String tag) {
        }

        @Override
        public void setCount(int count) {
        }

        @Override
        public void setSpeed(int speed) {
        }

        @Override
        public void setPriority(int priority) {
        }

        @Override
        public void setStatus(int status) {
        }

        @Override
        public void setHeader(String name, String value) {
        }

        @Override
        public void setRange(int start, int end) {
        }

        @Override
        public long getTotal() {
            return 0;
        }

        @Override
        public long getSize() {
            return 0;
        }

        @Override
        public long getOffset() {
            return 0;
        }

        @Override
        public int getStatus() {
            return 0;
        }
    }
}
