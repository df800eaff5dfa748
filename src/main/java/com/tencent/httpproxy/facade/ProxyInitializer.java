/*
 * Sets up the download engine once per process. It resolves a context, finds the download
 * directories, loads the stored configs and fills in a default override, then hands them to
 * FacadeFactory. It also gives FacadeFactory a looper from a dedicated handler thread, then sends
 * device and user data items and the live library path. Callers set the context and uin through
 * setContextAndUin before calling initDownload, and once the initialized flag is set, later
 * initDownload calls do nothing. initWithConfig works on its own: it stores the httpproxy_config
 * section taken from a JSON string.
 */
package com.tencent.httpproxy.facade;

import android.content.Context;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import com.tencent.httpproxy.FacadeFactory;
import com.tencent.httpproxy.api.UserDataItem;
import com.tencent.moduleupdate.UpdateLibHelper;
import com.tencent.qqlive.mediaplayer.config.AppContext;
import com.tencent.qqlive.mediaplayer.config.ConfigStorage;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.logic.DecoderSelector;
import com.tencent.qqlive.mediaplayer.utils.CpuUtils;
import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state is static, shared by every caller in the process.
 */
public class ProxyInitializer {
    /**
     * Set only at the end of a successful initDownload. It is read and written under the class lock.
     */
    private static boolean initialized = false;

    /**
     * Sent as the value of the first user data item in initChannelInfo; it stays an empty string
     * if setContextAndUin never ran.
     */
    public static String uin = "";
    /**
     * initDownload fills this from itself, then AppContext.getContext(), then fallbackContext; the
     * first non-null one is kept.
     */
    private static Context appContext = null;

    /**
     * When true, initChannelInfo merges the server's httpproxy_config into the native one; false
     * sends the server config unchanged.
     */
    public static boolean mergeConfig = false;
    /**
     * Created at most once; later initDownload calls reuse the running thread.
     */
    private static HandlerThread handlerThread = null;
    /**
     * Last context source that initDownload tries, after the other two come back null.
     */
    private static Context fallbackContext = null;

    /**
     * Not synchronized. Call it before initDownload, because after a successful run initDownload
     * returns at once and never reads these fields again.
     */
    public static void setContextAndUin(Context context, String qq) {
        uin = qq;
        appContext = context;
    }

    public synchronized static void initDownload() {
        // The early return stops repeat calls from running engine init again.
        if (initialized) {
            return;
        }
        if (appContext == null) {
            appContext = AppContext.getContext();
        }
        if (appContext == null) {
            appContext = fallbackContext;
        }
        // With no context it logs and leaves initialized false, so a later call can try again.
        if (appContext == null) {
            Logger.log(null, 434, 30, "", "initDowload error context is null");
            return;
        }
        File downloadDir = null;
        File cacheDir = null;
        // Either lookup may throw; the Throwable is swallowed, and a directory left null is passed
        // on to initChannelInfo as a null path.
        try {
            downloadDir = StorageUtils.getExternalDir(appContext, "download");
            cacheDir = StorageUtils.getInternalDir(appContext, "download");
        } catch (Throwable e) {
            e.printStackTrace();
        }

        String serverConfig = ConfigStorage.getServerConfig(appContext);
        String overrideConfig = ConfigStorage.getOverrideConfig(appContext);
        // A null, empty or whitespace-only override is replaced by a default with both flags 0. It
        // is then read back, so the value passed on is the one storage returns.
        if (overrideConfig == null || "".equals(overrideConfig.trim())) {
            String def = "{\"force_none_p2p\":0,\"use_new_p2p\":0}";
            ConfigStorage.setOverrideConfig(appContext, def);
            overrideConfig = ConfigStorage.getOverrideConfig(appContext);
        }
        Logger.log(null, 434, 30, "", "download-->QQLiveDownloader::initDownloadDir()"
                + downloadDir + cacheDir
                + serverConfig);
        // Configs are applied before the handler is set up and before engine init below.
        FacadeFactory.applyServerConfig(serverConfig, overrideConfig, appContext);

        // Priority 5 equals Thread.NORM_PRIORITY.
        if (handlerThread == null) {
            handlerThread = new HandlerThread("DownloadFacadeHandlerThread");
            handlerThread.setPriority(5);
            handlerThread.start();
        }

        Looper looper;
        // HandlerThread.getLooper waits until the started thread has prepared its looper, and
        // returns null only if the thread is not alive. In that case the main looper is tried,
        // then the calling thread's looper.
        if ((handlerThread != null) && (looper = handlerThread.getLooper()) != null) {
            FacadeFactory.getInstance().initHandler(looper);
        } else {
            looper = Looper.getMainLooper();
            if (looper != null) {
                FacadeFactory.getInstance().initHandler(looper);
            } else {
                looper = Looper.myLooper();
                if (looper != null) {
                    FacadeFactory.getInstance().initHandler(looper);
                } else {
                    // With no looper at all, init goes on without a handler.
                    Logger.log("DownloadConfig", 0, 10, "", "Download init, handler is not init");
                }
            }
        }
        if (appContext == null) {
            appContext = AppContext.getContext();
        }
        // initialized turns true only here, after engine init, user data and library path setup
        // have all run.
        if (appContext != null) {
            initChannelInfo(downloadDir != null ? downloadDir.getAbsolutePath() : null, cacheDir != null ? cacheDir.getAbsolutePath() : null, serverConfig, uin, appContext);
            UpdateLibHelper.getInstance();
            // The path to the native live library comes from UpdateLibHelper and is handed to
            // FacadeFactory.
            String libPath = UpdateLibHelper.getLibraryPath("p2p", "libp2plive.so");
            Logger.log("sopath ", 0, 40, "", "sopath : " + libPath);
            FacadeFactory.getInstance().setLiveLibraryPath(libPath);
            initialized = true;
        }
    }

    /**
     * Synchronized so readers see the flag as written under the same class lock.
     */
    public synchronized static boolean isInitialized() {
        return initialized;
    }

    /**
     * Not synchronized and separate from initDownload; it neither checks nor sets initialized.
     */
    public static void initWithConfig(String params, Context context) {
        try {
            JSONObject object = new JSONObject(params);
            // Input without httpproxy_config is ignored; invalid JSON is logged and nothing is
            // stored.
            if (object.has("httpproxy_config")) {
                // This constructor copies only the named key, so the stored value is an object
                // holding httpproxy_config alone.
                JSONObject target = new JSONObject(object, new String[]{"httpproxy_config"});
                ConfigStorage.setProxyConfig(context, target.toString());
                // The listener is notified only when use_proxy is on; the config is stored either
                // way.
                if (MediaPlayerConfig.PlayerConfig.use_proxy) {
                    ProxyFactory.getEventCallback().onConfigUpdate(params, null, context);
                }
            }
        } catch (JSONException e) {
            Logger.log(null, 0, 10, "", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Builds the device and user data list and chooses the server config to send, then initializes
     * the engine with the directory paths. After init it sends play_capacity_level in a separate
     * setUserData call.
     */
    private static void initChannelInfo(String downloadDirPath, String cacheDirPath, String serverConfig, String uin, Context context) {
        Logger.log("PlayerApplication.java", 68, 50, "", "InitChannelInfo.");
        ArrayList<UserDataItem> list = new ArrayList<UserDataItem>();
        list.add(new UserDataItem(0, "QQ", uin));
        Configuration configuration = context.getResources().getConfiguration();
        // Configuration reports 0 for MCC and MNC when they are undefined.
        list.add(new UserDataItem(1, "MNC", Integer.toString(configuration.mnc)));
        list.add(new UserDataItem(1, "MCC", Integer.toString(configuration.mcc)));
        list.add(new UserDataItem(1, "platform", DecoderSelector.getPlatform()));
        list.add(new UserDataItem(0, "sdtfrom_online", DecoderSelector.getSdtfrom()));
        list.add(new UserDataItem(0, "app_private_key", DecoderSelector.getAppPrivateKey()));
        list.add(new UserDataItem(0, "device_id", Settings.System.getString(context.getContentResolver(), "android_id")));
        list.add(new UserDataItem(0, "os_version", Build.VERSION.RELEASE));
        list.add(new UserDataItem(0, "app_version_name", CpuUtils.getAppVersionName(context)));
        list.add(new UserDataItem(1, "app_version_code", Integer.toString(CpuUtils.getAppVersionCode(context, context.getPackageName()))));
        list.add(new UserDataItem(1, "network_type", Integer.toString(CpuUtils.getNetworkType(context))));
        list.add(new UserDataItem(0, "mac", CpuUtils.getMacAddress(context)));
        list.add(new UserDataItem(0, "device_model", Build.MODEL));
        list.add(new UserDataItem(1, "ckey_version", String.valueOf(MediaPlayerConfig.PlayerConfig.encrypt_ver)));
        // The GUID item is filled from AppContext.getGuid().
        String guid = "";
        if (TextUtils.isEmpty(guid)) {
            guid = AppContext.getGuid();
        }
        list.add(new UserDataItem(0, "GUID", guid));
        WifiInfo wifiInfo = null;
        try {
            // Any failure while getting the Wi-Fi service or connection info is caught, and the
            // SSID and BSSID items are then left out.
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            wifiInfo = wifiManager.getConnectionInfo();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (wifiInfo != null) {
            list.add(new UserDataItem(0, "SSID", wifiInfo.getSSID()));
            list.add(new UserDataItem(0, "BSSID", wifiInfo.getBSSID()));
        }
        // A positive vod_device_level is used as is; 0 or a negative value falls back to
        // CpuUtils.getDeviceLevel(), so a config value of 0 sends the computed level.
        int playCapacityLevel = MediaPlayerConfig.PlayerConfig.vod_device_level;
        if (playCapacityLevel <= 0) {
            playCapacityLevel = CpuUtils.getDeviceLevel();
        }

        // Merge the server's httpproxy_config entries into the native httpproxy_config
        String newServerConfig = "";
        // newServerConfig falls back to serverConfig when merging is off, the native config is
        // empty, or parsing the native JSON fails.
        if (mergeConfig) {
            String nativeConfig = com.tencent.qqlive.mediaplayer.wrapper.NativeConfig.getConfig();
            if (!TextUtils.isEmpty(nativeConfig)) {
                JSONObject proxyJson = null;

                // A missing or unparseable server config leaves proxyJson null, so native entries
                // go out unmerged.
                if (!TextUtils.isEmpty(serverConfig)) {
                    try {
                        JSONObject jsonObject = new JSONObject(serverConfig);
                        if (jsonObject.has("httpproxy_config")) {
                            proxyJson = jsonObject.getJSONObject("httpproxy_config");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                try {
                    JSONObject jsonObject = new JSONObject(nativeConfig);
                    if (jsonObject.has("httpproxy_config")) {
                        JSONObject nativeJson = jsonObject.getJSONObject("httpproxy_config");
                        if (proxyJson != null) {
                            // accumulate adds keys the native section lacks, and turns an existing
                            // key's value into an array holding both. Values pass through
                            // getString, so a server {"a":1} merged into a native {} gives a
                            // native {"a":"1"}.
                            for (Iterator<String> it = proxyJson.keys(); it.hasNext(); ) {
                                String key = it.next();
                                nativeJson.accumulate(key, proxyJson.getString(key));
                            }
                        }

                        // The rebuilt object holds only httpproxy_config; other top-level keys of
                        // the native config are not sent.
                        jsonObject = new JSONObject();
                        jsonObject.put("httpproxy_config", nativeJson);
                        newServerConfig = jsonObject.toString();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    newServerConfig = serverConfig;
                }
            } else {
                newServerConfig = serverConfig;
            }
        } else {
            newServerConfig = serverConfig;
        }

        // Engine init must come before setUserData, which adds play_capacity_level on its own.
        FacadeFactory.getInstance().init(downloadDirPath, cacheDirPath, newServerConfig, list);
        List<UserDataItem> ud = new ArrayList();
        ud.add(new UserDataItem(1, "play_capacity_level", Integer.toString(playCapacityLevel)));
        FacadeFactory.getInstance().setUserData(ud);
    }
}
