/*
 * Lazily creates and caches one process-wide instance for each of four roles: task proxy,
 * controller, event listener and downloader. Every getter is static synchronized on the class, so
 * concurrent first calls still build one instance per role. getProxy picks its implementation
 * once, from player config and a stored retry count; later config changes do not alter the cached
 * choice. getDownloader always uses DownloadFacade, whatever the config says.
 */
package com.tencent.httpproxy.facade;

import com.tencent.httpproxy.ComponentManager;
import com.tencent.httpproxy.DownloadQuery;
import com.tencent.httpproxy.FacadeFactory;
import com.tencent.httpproxy.PlayManager;
import com.tencent.httpproxy.api.ProxyController;
import com.tencent.httpproxy.api.ProxyListener;
import com.tencent.qqlive.mediaplayer.config.AppContext;
import com.tencent.qqlive.mediaplayer.config.ConfigStorage;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.download.DownloadFacade;
import com.tencent.qqlive.mediaplayer.logic.DecoderSelector;
import com.tencent.qqlive.mediaplayer.utils.BitFlagParser;
import com.tencent.qqlive.mediaplayer.utils.Logger;

public class ProxyFactory {
    /**
     * Set on the first getProxy call and never reset in this class.
     */
    private static ProxyFacade proxyInstance = null;
    private static ProxyFacade downloaderInstance;
    private static ProxyController facadeInstance;
    private static ProxyListener listenerInstance = null;

    /**
     * Uses PlayManager only when three things hold: use_proxy is on, some engine is enabled, and
     * either retry checking is off or the stored proxy_retry_times does not exceed
     * use_proxy_max_retry. In every other case it uses DownloadFacade.
     */
    public static synchronized ProxyFacade getProxy() {
        if (proxyInstance == null) {
            Logger.log("FactoryManager", "MediaPlayerConfig.PlayerConfig.use_proxy = " + MediaPlayerConfig.PlayerConfig.use_proxy);
            Logger.log("FactoryManager", "FacadeFactory.isExistP2pOrNonp2pproxy() = " + FacadeFactory.isAnyEngineEnabled());
            if (MediaPlayerConfig.PlayerConfig.use_proxy && FacadeFactory.isAnyEngineEnabled()) {
                if (DecoderSelector.checkProxyRetry) {
                    String proxyTimesString = ConfigStorage.getValue(AppContext.getContext(), "proxy_retry_times");
                    int proxyTImes = BitFlagParser.parseInt(proxyTimesString, 0);
                    Logger.log("FactoryManager", "proxyTImes = " + proxyTImes);
                    Logger.log("FactoryManager", "MediaPlayerConfig.PlayerConfig.use_proxy_max_retry = " + MediaPlayerConfig.PlayerConfig.use_proxy_max_retry);
                    // Example: with max retry 3, a stored "4" gives 4 > 3 and DownloadFacade,
                    // while a stored "3" keeps PlayManager.
                    if (proxyTImes > MediaPlayerConfig.PlayerConfig.use_proxy_max_retry) {
                        proxyInstance = DownloadFacade.getInstance();
                    } else {
                        proxyInstance = new PlayManager();
                    }
                } else {
                    proxyInstance = new PlayManager();
                }
            } else {
                proxyInstance = DownloadFacade.getInstance();
            }
        }
        return proxyInstance;
    }

    public static synchronized ProxyController getFacade() {
        if (facadeInstance == null) {
            facadeInstance = new DownloadQuery();
        }

        return facadeInstance;
    }

    public static synchronized ProxyListener getEventCallback() {
        if (listenerInstance == null) {
            listenerInstance = new ComponentManager();
        }
        return listenerInstance;
    }

    /*
   下载库接口
    */
    public static synchronized ProxyFacade getDownloader() {
        // Cached apart from proxyInstance, so this returns DownloadFacade even when getProxy chose
        // PlayManager.
        if (downloaderInstance == null) {
            downloaderInstance = DownloadFacade.getInstance();
        }
        return downloaderInstance;
    }
}
