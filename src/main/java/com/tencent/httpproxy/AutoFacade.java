/*
 * Routes every ProxyEngine call to one of several download engines taken from FacadeFactory, so
 * callers see a single engine. init fills activeFacades with whichever engines of types 2, 1 and 4
 * exist, adding type 4 only when its native library path is found, and initializes each one.
 * Broadcast calls such as setCookie, pushEvent and the listener setters then loop over that list,
 * so before init they reach no engine. Each start method records the chosen engine in
 * facadeByPlayId under the returned play id, and most per-play calls look the id up there,
 * returning null, 0 or false when it is absent. The live, TV and URL-play methods go straight to
 * engine type 1 instead, and most methods catch Throwable and only print it.
 */
package com.tencent.httpproxy;

import android.os.Looper;
import android.text.TextUtils;

import com.tencent.httpproxy.api.PlayState;
import com.tencent.httpproxy.api.UserDataItem;
import com.tencent.httpproxy.facade.DownloadControl;
import com.tencent.httpproxy.facade.M3u8Info;
import com.tencent.httpproxy.facade.ProxyCallback;
import com.tencent.httpproxy.facade.VideoInfo;
import com.tencent.moduleupdate.UpdateLibHelper;
import com.tencent.qqlive.mediaplayer.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AutoFacade implements ProxyEngine {

    /**
     * Engines fetched in init by type: 2 here, 1 for p2pFacade and 4 for drmFacade. Each stays
     * null when FacadeFactory has no engine of that type.
     */
    private ProxyEngine nonP2pFacade = null;
    private ProxyEngine p2pFacade = null;
    private ProxyEngine reserveFacade = null;
    private ProxyEngine drmFacade = null;
    /**
     * Play id to the engine that issued it, filled by every start method that gets an engine and
     * cleared by stopPlay and stopLivePlay. This lets per-play calls reach the same engine that
     * created the id; a repeated id overwrites the earlier entry.
     */
    private Map<Integer, ProxyEngine> facadeByPlayId = new HashMap<Integer, ProxyEngine>();
    /**
     * Engines that were found and initialized, in the order type 2, 1, 4. That order decides which
     * engine wins in startPlayEx_V5 and getDownloadRecord when more than one holds a record.
     */
    private List<ProxyEngine> activeFacades = new ArrayList<ProxyEngine>();
    private boolean initialized = false;

    @Override
    public synchronized int init(String downloadDir, String cacheDir, String serverConfig, ArrayList<UserDataItem> userData) {
        // A second call logs, returns -1 and leaves the engines as they are.
        if (initialized) {
            Logger.log(null, 31, 30, "AutoFacade", "\u91cd\u590d\u521d\u59cb\u5316\u4e0b\u8f7d\u7ec4\u4ef6");
            return -1;
        } else {
            try {
                // The flag is set before any engine work, so a later call is rejected even if an
                // engine throws during this one.
                initialized = true;
                // Replaced with a new list so it holds only the engines found in this call.
                this.activeFacades = new ArrayList<ProxyEngine>();

                nonP2pFacade = FacadeFactory.getEngine(2);
                if (null != nonP2pFacade) {
                    Logger.log(null, 40, 30, "AutoFacade", "\u975eP2P\u4e0b\u8f7d\u7ec4\u4ef6\u5b9e\u4f8b\u5b58\u5728");
                    // Each engine joins the list before its own init runs. One try wraps the whole
                    // sequence, so an exception here also skips every engine after it.
                    activeFacades.add(nonP2pFacade);
                    nonP2pFacade.init(downloadDir, cacheDir, serverConfig, userData);

                    // Only the type 2 engine starts the log client: port 10002, with a size limit
                    // of 1024 * 1024 * 2 = 2,097,152. A false result is only logged.
                    boolean logServerInitedResult = nonP2pFacade.initLogClient(10002, 1024 * 1024 * 2L);
                    if (!logServerInitedResult) {
                        Logger.log(null, 434, 50, "AutoFacade", "unable to initialize log server.");
                    }
                }

                p2pFacade = FacadeFactory.getEngine(1);
                if (null != p2pFacade) {
                    Logger.log(null, 47, 30, "AutoFacade", "P2P\u4e0b\u8f7d\u7ec4\u4ef6\u5b9e\u4f8b\u5b58\u5728");
                    activeFacades.add(p2pFacade);
                    p2pFacade.init(downloadDir, cacheDir, serverConfig, userData);
                }

                drmFacade = FacadeFactory.getEngine(4);
                if (drmFacade != null) {
                    // The returned instance is not used; only the static getLibraryPath lookup
                    // below decides whether type 4 is added.
                    UpdateLibHelper.getInstance();
                    // the DRM component is only used when its native library is available
                    String libPath = UpdateLibHelper.getLibraryPath("wasabi", "libWasabiJni.so");
                    if (!TextUtils.isEmpty(libPath)) {
                        Logger.log(null, 47, 30, "AutoFacade", "DRM_PROXY\u4e0b\u8f7d\u5b9e\u4f8b\u5b58\u5728");
                        activeFacades.add(drmFacade);
                        drmFacade.init(downloadDir, cacheDir, serverConfig, userData);
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // The first call returns 0 even when an engine failed, because the catch above only prints
        // the trace.
        return 0;
    }

    @Override
    public String getVersion() {
        return null;
    }

    @Override
    public void setUserData(List<UserDataItem> userData) {
        try {
            // A null or empty list is ignored instead of being passed on to the engines.
            if (userData != null && userData.size() != 0) {
                for (int i = 0; i < activeFacades.size(); i++) {

                    ProxyEngine facade = activeFacades.get(i);
                    facade.setUserData(userData);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setCookie(String cookie) {
        try {
            // The cookie, null included, goes to every active engine in list order; if one throws,
            // the rest are skipped.
            for (int i = 0; i < activeFacades.size(); i++) {

                ProxyEngine facade = activeFacades.get(i);
                facade.setCookie(cookie);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public int startPlayEx_V5(int taskId, String platform, String vid, String format, boolean isHlsTask,
            boolean useEpisode, String memoryFile, int useCache, Map<String, String> headers) {
        // The key is vid, a dot, then format: vid "abc" with format "mp4" gives "abc.mp4". It is
        // null if either part is null, and that null key is still passed to getDownloadRecord.
        String playKey = buildPlayKey(vid, format);

        // The two DownloadFacade classes are looked up by name only to tell which engine owns a
        // record. A class that cannot be loaded leaves its reference null, and its branch below is
        // skipped.
        Class<?> proxyClassOfNonP2P = null;
        try {
            proxyClassOfNonP2P = Class.forName("com.tencent.nonp2pproxy.DownloadFacade");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        Class<?> proxyClassOfP2P = null;
        try {
            proxyClassOfP2P = Class.forName("com.tencent.p2pproxy.DownloadFacade");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        try {
            // prefer the component that already holds a download record for this video
            for (int i = 0; i < activeFacades.size(); i++) {
                ProxyEngine facade = activeFacades.get(i);

                // The first engine in activeFacades order that returns a record wins, and the
                // engines after it are not asked.
                PlayState record = facade.getDownloadRecord(playKey);
                if (null != record) {
                    // FacadeFactory's download type is set to 1 or 2 to match the class of the
                    // owning engine. It is left unchanged when the engine is an instance of
                    // neither class.
                    if (proxyClassOfP2P != null && proxyClassOfP2P.isInstance(activeFacades.get(i))) {
                        FacadeFactory.setDownloadType(1);
                    } else if (proxyClassOfNonP2P != null && proxyClassOfNonP2P.isInstance(activeFacades.get(i))) {
                        FacadeFactory.setDownloadType(2);
                    }

                    int playid = activeFacades.get(i).startPlayEx_V5(taskId, platform, vid, format, isHlsTask,
                            useEpisode, memoryFile, useCache, headers);
                    // Whatever id the engine returns is mapped to that engine, so the per-play
                    // methods below can reach it.
                    facadeByPlayId.put(playid, facade);
                    return playid;
                }
            }

            // With no record anywhere, selectEngine picks from the vid alone, with empty strings
            // for its other two arguments. A null result returns 0 and maps nothing.
            ProxyEngine facade = FacadeFactory.selectEngine("", vid, "");
            if (facade == null) {
                return 0;
            }
            int playid = facade.startPlayEx_V5(taskId, platform, vid, format, isHlsTask, useEpisode, memoryFile,
                    useCache, headers);
            facadeByPlayId.put(playid, facade);
            return playid;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // 0 is also the result when any step above throws.
        return 0;
    }

    @Override
    public String startPlayMutliPlay(String playUrl) {
        try {
            // Only the type 1 engine serves this call. With no such engine, or if it throws, the
            // call logs and returns an empty string.
            if (p2pFacade != null) {
                return p2pFacade.startPlayMutliPlay(playUrl);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        Logger.log(null, 30, 30, "AutoFacade", "\u65e0p2p\u7ec4\u4ef6\u5b9e\u4f8b\uff0c\u8fd4\u56de\u7a7a\u5b57\u7b26\u4e32");
        return "";
    }

    @Override
    public void stopPlay(int playid) {
        try {
            // Event 16 goes to every active engine before the play itself is stopped.
            pushEvent(16);
            ProxyEngine facade = facadeByPlayId.get(playid);
            if (facade != null) {
                facade.stopPlay(playid);
                // The mapping is removed only after the engine's stopPlay returns, so if that call
                // throws the entry stays.
                facadeByPlayId.remove(playid);
            } else {
                // An id with no mapping is still passed to engine type 1, fetched fresh from
                // FacadeFactory, and nothing is removed.
                ProxyEngine engine = FacadeFactory.getEngine(1);
                if (null != engine) {
                    engine.stopPlay(playid);

                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void prepareMP4(int playid) {
        try {
            // The per-play methods from here on share one pattern: find the engine that issued
            // this id and forward to it; otherwise do nothing or return a default.
            ProxyEngine facade = facadeByPlayId.get(playid);
            if (null != facade) {
                facade.prepareMP4(playid);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void prepareHLS(int playid) {
        try {
            ProxyEngine facade = facadeByPlayId.get(playid);
            if (null != facade) {
                facade.prepareHLS(playid);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public String buildPlayURLMP4(int playid, boolean isM3u8) {
        try {
            ProxyEngine facade = facadeByPlayId.get(playid);
            if (null != facade) {
                return facade.buildPlayURLMP4(playid, isM3u8);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String buildCaptureImageURLMP4(int playid, boolean isM3u8) {
        try {
            ProxyEngine facade = facadeByPlayId.get(playid);
            if (null != facade) {
                return facade.buildCaptureImageURLMP4(playid, isM3u8);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int getErrorCode(int playid) {
        try {
            ProxyEngine facade = facadeByPlayId.get(playid);
            if (null != facade) {
                return facade.getErrorCode(playid);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // 0 is returned for an unknown id or a thrown error, so the caller cannot tell either case
        // from an engine that reports 0.
        return 0;
    }

    @Override
    public VideoInfo getVideoInfo(int playid) {
        try {
            ProxyEngine facade = facadeByPlayId.get(playid);
            if (null != facade) {
                VideoInfo videoInfo = facade.getVideoInfo(playid);
                if (null != videoInfo) {
                    // A non-null result is wrapped in SafeVideoInfo before it is returned; null
                    // from the engine stays null.
                    return new SafeVideoInfo(videoInfo);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public boolean isLocalVideo(int playid) {
        try {
            ProxyEngine facade = facadeByPlayId.get(playid);
            if (null != facade) {
                return facade.isLocalVideo(playid);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public long getCurrentOffset(int playid) {
        try {
            ProxyEngine facade = facadeByPlayId.get(playid);
            if (null != facade) {
                return facade.getCurrentOffset(playid);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return 0;
    }

    @Override
    public long getTotalOffset(int playid) {
        try {
            ProxyEngine facade = facadeByPlayId.get(playid);
            if (null != facade) {
                return facade.getTotalOffset(playid);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return 0;
    }

    @Override
    public void pushEvent(int event) {
        try {
            for (int i = 0; i < activeFacades.size(); i++) {
                ProxyEngine facade = activeFacades.get(i);
                facade.pushEvent(event);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public PlayState getDownloadRecord(String vids) {
        try {
            PlayState record = null;
            // Engines are asked in activeFacades order, and the first non-null record is returned
            // wrapped in DownloadRecordWrapper, whose getters catch their own errors.
            for (int i = 0; i < activeFacades.size(); i++) {
                ProxyEngine facade = activeFacades.get(i);
                try {
                    // An engine that throws is skipped and the search moves on. record is still
                    // null at that point, because any earlier non-null record has already been
                    // returned.
                    record = facade.getDownloadRecord(vids);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                if (null != record) {
                    return new DownloadRecordWrapper(record);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public void setAdvDownloadListener(ProxyCallback adv) {
        try {
            for (int i = 0; i < activeFacades.size(); i++) {
                ProxyEngine facade = activeFacades.get(i);
                facade.setAdvDownloadListener(adv);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setPlayListener(DownloadControl listener) {
        try {
            for (int i = 0; i < activeFacades.size(); i++) {
                ProxyEngine facade = activeFacades.get(i);
                facade.setPlayListener(listener);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public M3u8Info getTimecostReport(int playid) {
        try {
            ProxyEngine facade = facadeByPlayId.get(playid);
            if (null != facade) {
                return facade.getTimecostReport(playid);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String getCurrentPlayCDNURL() {
        return "";
    }

    private String buildPlayKey(String vid, String format) {
        if (null == vid || null == format) {
            return null;
        }
        return vid + "." + format;
    }

    @Override
    public void setOpenApi(String openId, String openKey, String pf, String pfKey) {
        try {
            for (int i = 0; i < activeFacades.size(); i++) {
                ProxyEngine facade = activeFacades.get(i);
                facade.setOpenApi(openId, openKey, pf, pfKey);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getDWType() {
        try {
            // The engine is chosen by the download type stored in FacadeFactory, which
            // startPlayEx_V5 sets to 1 or 2 when it finds a record. If there is no engine of that
            // type, the call logs and returns -1.
            int downloadType = FacadeFactory.getDownloadType();
            ProxyEngine dfCurrent = FacadeFactory.getEngine(downloadType);
            if (null == dfCurrent) {
                Logger.log(null, 1452, 30, "AutoFacade", "getOfflineFacade()\u8fd4\u56de\u4e3anull");
                return -1;
            } else {
                return dfCurrent.getDWType();
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public String[] buildPlayURLHLSBack(int playid) {

        try {
            ProxyEngine facade = facadeByPlayId.get(playid);
            if (null != facade) {
                return facade.buildPlayURLHLSBack(playid);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String[] buildPlayURLMP4Back(int playid) {
        try {
            ProxyEngine facade = facadeByPlayId.get(playid);
            if (null != facade) {
                return facade.buildPlayURLMP4Back(playid);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public void initHandler(Looper looper) {
        try {
            // Only engines of types 1 and 2 get the looper. Both are fetched straight from
            // FacadeFactory rather than from activeFacades, and the type 4 engine does not receive
            // it.
            ProxyEngine facadeP2P = FacadeFactory.getEngine(1);
            if (null != facadeP2P) {
                facadeP2P.initHandler(looper);
            }
            ProxyEngine facadeNonP2P = FacadeFactory.getEngine(2);
            if (null != facadeNonP2P) {
                facadeNonP2P.initHandler(looper);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean initLogClient(int serverPort, long maxLogSize) {
        return false;
    }

    @Override
    public void setPlayDataError(int infoType, int errorCode) {
        try {
            ProxyEngine facade = FacadeFactory.getEngine(1);
            if (null != facade) {
                facade.setPlayDataError(infoType, errorCode);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public int startPlayTV(int taskId, String vid, String format, boolean isHlsTask, String xml,
            long drmId, long playTime, long playEndTime, int taskType) {
        try {
            // The engine is stored under the returned play id, as the other starts do.
            ProxyEngine facade = FacadeFactory.getEngine(1);
            if (null != facade) {
                int playid = facade.startPlayTV(taskId, vid, format, isHlsTask, xml, drmId, playTime,
                        playEndTime, taskType);
                facadeByPlayId.put(playid, facade);
                return playid;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // This start returns -1 when there is no engine or a call throws, while startLivePlay and
        // startPlayEx_V5 return 0 in those cases.
        return -1;
    }

    @Override
    public int startLivePlay(String name, String program, String streamIds, int type, String freeuin) {
        try {
            ProxyEngine facade = FacadeFactory.getEngine(1);
            if (null != facade) {
                int playid = facade.startLivePlay(name, program, streamIds, type, freeuin);
                facadeByPlayId.put(playid, facade);
                return playid;

            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public void stopLivePlay(int playid) {
        try {
            // Always goes to engine type 1, whichever engine the id was mapped to, and then drops
            // the mapping.
            ProxyEngine facade = FacadeFactory.getEngine(1);
            if (null != facade) {
                facade.stopLivePlay(playid);
                facadeByPlayId.remove(playid);

            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public int setLiveLibraryPath(String libPath) {
        try {
            ProxyEngine facade = FacadeFactory.getEngine(1);
            if (null != facade) {
                return facade.setLiveLibraryPath(libPath);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public int StartPlayByUrl(int playType, int relocation, int terminalType, String url, String key,
            int maxFileCount, String extra) {

        // There is no try here, so an exception from FacadeFactory or the engine reaches the
        // caller. The result stays -1 when no type 1 engine exists.
        ProxyEngine facade = FacadeFactory.getEngine(1);
        int playid = -1;
        if (null != facade) {
            playid = facade.StartPlayByUrl(playType, relocation, terminalType, url, key, maxFileCount, extra);
            facadeByPlayId.put(playid, facade);
        }

        return playid;
    }

    @Override
    public void SetIsCharge(int playid, boolean isCharge) {

        ProxyEngine facade = FacadeFactory.getEngine(1);
        if (null != facade) {
            // An exception from the engine is dropped without printing anything; the same holds
            // for SetGuid, SetPlayTime and GetDownloadSpeed.
            try {
                facade.SetIsCharge(playid, isCharge);
            } catch (Throwable e) {

            }

        }
    }

    @Override
    public void SetGuid(int playid, String guid) {

        ProxyEngine facade = FacadeFactory.getEngine(1);
        if (null != facade) {
            try {
                facade.SetGuid(playid, guid);
            } catch (Throwable e) {

            }

        }
    }

    @Override
    public void SetPlayTime(int playid, int start, int end) {

        ProxyEngine facade = FacadeFactory.getEngine(1);
        if (null != facade) {
            try {
                facade.SetPlayTime(playid, start, end);
            } catch (Throwable e) {

            }

        }

    }

    @Override
    public int GetDownloadSpeed(int playid, int oneMinute) {

        ProxyEngine facade = FacadeFactory.getEngine(1);
        // The result stays -1 when there is no type 1 engine or the call throws.
        int speed = -1;
        if (null != facade) {
            try {
                speed = facade.GetDownloadSpeed(playid, oneMinute);
            } catch (Throwable e) {

            }

        }
        return speed;
    }

    
}
