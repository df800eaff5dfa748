/*
 * Sets up the download proxy once per process. init records a user id and a Context. initDowload
 * then finds a Context, the cache and internal download directories, the app key and a p2p config,
 * and starts the proxy. It also gives the download facade a Looper and pushes device and app user
 * data to it. All of this state is static and shared by every caller. setServerConfig stores the
 * proxy section of a server JSON and forwards the full text to the component manager.
 */
package com.tencent.httpproxy.api;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.tencent.httpproxy.HttpProxy;
import com.tencent.qqlive.mediaplayer.config.ContextHolder;
import com.tencent.qqlive.mediaplayer.config.HttpProxyConfig;
import com.tencent.qqlive.mediaplayer.config.PlayerConfig;
import com.tencent.qqlive.mediaplayer.logic.PlatformUtil;
import com.tencent.qqlive.mediaplayer.utils.DeviceInfo;
import com.tencent.qqlive.mediaplayer.utils.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pi.android.FileSystem;

public class DownloadConfig
{
  private static final String TAG = "";
  private static boolean isInit = false;
  /**
   * Read only when getLocalInit runs, so init must come before the first successful initDowload
   * for the id to be sent; otherwise the empty default is sent.
   */
  public static String UIN = "";
  private static Context mContext = null;
  private static HandlerThread handlerThread = null;
  private static Thread thread;
  
  /**
   * Only stores the values; initDowload falls back to ContextHolder only when no Context was given
   * here.
   */
  public static void init(Context context, String uin)
  {
    UIN = uin;
    mContext = context;
  }
  
  /**
   * The lock plus the isInit check run the setup at most once; if no Context can be found, nothing
   * happens and isInit stays false, so a later call tries again.
   */
  public static synchronized void initDowload()
  {
    if (!isInit)
    {
      if (mContext == null) {
        mContext = ContextHolder.getContext();
      }
      if (mContext != null)
      {
        File cacheDir = null;
        File internalDir = null;
        // A failed directory lookup is swallowed, and that path reaches getLocalInit as null.
        try
        {
          cacheDir = FileSystem.getProperCacheDirectory(mContext, "download");
          internalDir = FileSystem.getInternalDirectory(mContext, "download");
        }
        catch (Throwable t)
        {
          t.printStackTrace();
        }
        String appkey = HttpProxyConfig.getAppKey(mContext);
        String p2pcfg = HttpProxyConfig.getP2pConfig(mContext);
        // A null or blank stored config is replaced by a default and read back, so initProxy
        // always gets the stored value.
        if ((p2pcfg == null) || ("".equals(p2pcfg.trim())))
        {
          // no stored p2p config yet: store the default and read it back
          HttpProxyConfig.saveP2pConfig(mContext, "{\"force_none_p2p\":0,\"use_new_p2p\":0}");
          p2pcfg = HttpProxyConfig.getP2pConfig(mContext);
        }
        LogUtil.log(null, 434, 30, "", "download-->QQLiveDownloader::initDownloadDir()" + cacheDir + internalDir + appkey);
        HttpProxy.initProxy(appkey, p2pcfg, mContext);
        if (handlerThread == null)
        {
          handlerThread = new HandlerThread("DownloadFacadeHandlerThread");
          handlerThread.setPriority(5);
          handlerThread.start();
        }
        Looper looper;
        // HandlerThread.getLooper waits for the started thread to prepare its Looper and returns
        // null only if the thread is not alive; then the main Looper, and after it the caller's
        // Looper, is used, and if neither exists only a log line records it.
        if ((handlerThread != null) && ((looper = handlerThread.getLooper()) != null))
        {
          HttpProxy.getDownloadFacade().initHandler(looper);
        }
        else
        {
          // fall back to the main looper, then to the current thread's looper
          looper = Looper.getMainLooper();
          if (looper != null)
          {
            HttpProxy.getDownloadFacade().initHandler(looper);
          }
          else
          {
            looper = Looper.myLooper();
            if (looper != null) {
              HttpProxy.getDownloadFacade().initHandler(looper);
            } else {
              LogUtil.log("DownloadConfig", 0, 10, "", "Download init, handler is not init");
            }
          }
        }
        if (mContext == null) {
          mContext = ContextHolder.getContext();
        }
        if (mContext != null) {
          // A failure here is only logged and isInit is still set, so the user data step is not
          // repeated on later calls.
          try
          {
            getLocalInit(cacheDir != null ? cacheDir.getAbsolutePath() : null, internalDir != null ? internalDir
              .getAbsolutePath() : null, appkey, UIN, mContext);
          }
          catch (Throwable e)
          {
            Log.i("debug", e.toString());
          }
          isInit = true;
        }
      }
    }
  }
  
  public static boolean IsInit()
  {
    return isInit;
  }
  
  public static void setServerConfig(String content, Context context)
  {
    try
    {
      // Only content with a top-level httpproxy_config key is acted on; the two-argument
      // JSONObject constructor copies just that key, so the saved text drops the other sections.
      JSONObject jsonObj = new JSONObject(content);
      if (jsonObj.has("httpproxy_config"))
      {
        String[] names = { "httpproxy_config" };
        JSONObject jsonSimple = new JSONObject(jsonObj, names);
        String strContent = jsonSimple.toString();
        HttpProxyConfig.saveHttpProxyConfig(context, strContent);
        
        IComponentManager componentManager = FactoryManager.getComponentManager();
        // This is null until the SDK is authorized, and then the content is not forwarded.
        if (componentManager != null) {
          componentManager.setServerConfig(content, null, context);
        }
      }
    }
    catch (JSONException e)
    {
      LogUtil.log(null, 0, 10, "", e.getMessage());
      e.printStackTrace();
    }
  }
  
  /**
   * Sends identity entries through the facade's init, then sends play_capacity_level separately
   * through setUserData. In the entries shown, values converted from numbers carry 1 as the first
   * argument and text values carry 0.
   */
  private static void getLocalInit(String dir, String innerdir, String appkey, String qq, Context context)
  {
    LogUtil.log("PlayerApplication.java", 68, 50, "", "InitChannelInfo.");
    ArrayList<UserDataClass> userDatas = new ArrayList<UserDataClass>();
    userDatas.add(new UserDataClass(0, "QQ", qq));
    Configuration config = context.getResources().getConfiguration();
    // Configuration.mnc and mcc are 0 when undefined, and are then sent as "0".
    int mnc = config.mnc;
    userDatas.add(new UserDataClass(1, "MNC", Integer.toString(mnc)));
    
    int mcc = config.mcc;
    userDatas.add(new UserDataClass(1, "MCC", Integer.toString(mcc)));
    
    userDatas.add(new UserDataClass(0, "platform", PlatformUtil.getPlatform()));
    userDatas.add(new UserDataClass(0, "sdtfrom_online", PlatformUtil.getSdtfrom()));
    userDatas.add(new UserDataClass(0, "app_private_key", PlatformUtil.getPrivateKey()));
    userDatas.add(new UserDataClass(0, "device_id", Settings.System.getString(context.getContentResolver(), "android_id")));
    userDatas.add(new UserDataClass(0, "os_version", Build.VERSION.RELEASE));
    
    userDatas.add(new UserDataClass(0, "app_version_name", DeviceInfo.getAppVersionName(context)));
    userDatas.add(new UserDataClass(1, "app_version_code", Integer.toString(DeviceInfo.getAppVersionCode(context, context.getPackageName()))));
    userDatas.add(new UserDataClass(1, "network_type", Integer.toString(DeviceInfo.getNetworkType(context))));
    
    userDatas.add(new UserDataClass(0, "mac", DeviceInfo.getMacAddress(context)));
    userDatas.add(new UserDataClass(0, "device_model", Build.MODEL));
    
    userDatas.add(new UserDataClass(1, "ckey_version", String.valueOf(PlayerConfig.settings.ckeyVersion)));
    
    int playCapacityLevel = PlayerConfig.settings.playCapacityLevel;
    // A level of 0 or below counts as unset; with settings.playCapacityLevel = 0, the value comes
    // from DeviceInfo.getPlayCapacityLevel.
    if (playCapacityLevel <= 0) {
      playCapacityLevel = DeviceInfo.getPlayCapacityLevel();
    }
    HttpProxy.getDownloadFacade().init(dir, innerdir, appkey, userDatas);
    
    List<UserDataClass> list = new ArrayList<UserDataClass>();
    list.add(new UserDataClass(1, "play_capacity_level", Integer.toString(playCapacityLevel)));
    HttpProxy.getDownloadFacade().setUserData(list);
  }
}
