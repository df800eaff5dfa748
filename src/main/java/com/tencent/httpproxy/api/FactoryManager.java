/*
 * Hands out process-wide play, download and component managers, each created lazily under the
 * class lock. It also passes getvinfo lookups by key straight to HttpProxy. The integer constants
 * are plain codes, and DEFAULT has the same value as NONP2P.
 */
package com.tencent.httpproxy.api;

import com.tencent.httpproxy.ComponentManagerImpl;
import com.tencent.httpproxy.DownloadManagerImpl;
import com.tencent.httpproxy.HttpProxy;
import com.tencent.httpproxy.PlayManagerImpl;
import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;
import com.tencent.qqlive.mediaplayer.config.PlayerConfig;
import com.tencent.qqlive.mediaplayer.vinfo.PlayManagerProvider;

public class FactoryManager
{
  public static final int ALL = 5;
  public static final int DRM_PROXY = 4;
  public static final int JAVA_DW_LIB = 3;
  public static final int P2P = 1;
  public static final int NONP2P = 2;
  public static final int DEFAULT = 2;
  public static final int PLAY = 101;
  public static final int DOWNLOAD = 102;
  private static IPlayManager playManager;
  private static IDownloadManager downloadManager;
  private static IComponentManager componentManager;
  
  public static IGetvinfoCGI getvinfo(int key)
  {
    return HttpProxy.getGetvinfoCgi(key);
  }
  
  public static synchronized IPlayManager getPlayManager()
  {
    if (playManager == null) {
      // The choice is fixed by the first call, so later changes to enableHttpProxy or proxy
      // support do not swap the implementation.
      if ((PlayerConfig.settings.enableHttpProxy) && (HttpProxy.isSupported())) {
        playManager = new PlayManagerImpl();
      } else {
        playManager = PlayManagerProvider.createPlayManager();
      }
    }
    return playManager;
  }
  
  public static synchronized IDownloadManager getDownloadManager()
  {
    if (downloadManager == null) {
      downloadManager = new DownloadManagerImpl();
    }
    return downloadManager;
  }
  
  public static synchronized IComponentManager getComponentManager()
  {
    // Returns null while TVK_SDKMgr.isAuthorized is false; each call retries until it becomes
    // true.
    if ((componentManager == null) && 
      (TVK_SDKMgr.isAuthorized())) {
      componentManager = new ComponentManagerImpl();
    }
    return componentManager;
  }
}
