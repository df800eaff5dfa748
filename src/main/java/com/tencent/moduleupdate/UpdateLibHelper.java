/*
 * Decides, through static state shared by all callers, whether native player libraries go through
 * ModuleManager or the plain system loader, and when to ask ModuleManager for module updates.
 * applyServerConfig reads two switches and a report setting from server JSON and saves the
 * switches to shared preferences. init later reads the switches back, fills the module-to-file map
 * and starts ModuleManager. Only a successful init sets loadSuccess, which moves loadLibrary and
 * getLibraryPath off their fallbacks. After that, update checks run for modules picked by decoder
 * level and CPU architecture, and each loadLibrary call may report the loaded version and request
 * an update.
 */
package com.tencent.moduleupdate;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.httpproxy.ProxyEngine;
import com.tencent.qqlive.mediaplayer.app.AppConfig;
import com.tencent.qqlive.mediaplayer.config.ConfigKeys;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.utils.CpuUtils;
import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.utils.PathUtils;
import com.tencent.qqlive.mediaplayer.logic.DecoderSelector;
import com.tencent.qqlive.mediaplayer.playernative.PlayerNative;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateLibHelper {
    /**
     * Created lazily by getInstance; its constructor only calls init(null), so it can only start
     * the system if a context is already stored in context or appContext.
     */
    private static UpdateLibHelper mInstance;

    //模块升级的开关
    private static boolean checkUpdateEnabled = true;

    //模块加载的开关
    private static boolean soLoadEnabled = true;

    /**
     * Passed to the reporter during init, so a value from applyServerConfig takes effect only if
     * that call comes before a successful init; missing keys leave 0.
     */
    private static int randomMtaReport = 0;

    /**
     * Set true in init when getNetworkType returns 1 and never set back to false here; together
     * with checkUpdateEnabled it gates version reporting in loadLibrary.
     */
    private static boolean wifiConnected = false;

    /**
     * Holds the first non-null context given to init; later calls never replace it once set.
     */
    private static Context context = null;

    /**
     * Fallback used by init when neither the stored context nor the argument is non-null.
     */
    private static Context appContext = null;
    /**
     * True only after ModuleManager.init returns true; decides between managed loading and the
     * system-library fallback, and gates both update-request methods.
     */
    private static boolean loadSuccess = false;
    /**
     * Set only on full success, so a failed init (no context or manager failure) can be retried by
     * calling init again.
     */
    private static boolean initialized = false;
    /**
     * Module name to the .so files it contains, filled by initModuleMap during init; before that
     * getModuleFiles returns null for every module, so update checks skip.
     */
    private static HashMap<String,List<String>> moduleFilesMap = new HashMap<String,List<String>>();

    private UpdateLibHelper() {
        init(null);
    }

    /**
     * Synchronized so concurrent first calls build a single instance.
     */
    public synchronized static UpdateLibHelper getInstance() {
        if (mInstance == null) {
            mInstance = new UpdateLibHelper();
        }
        return mInstance;
    }


    /**
     * The settings sit as a JSON string under "moduleupdate_config" that is parsed a second time.
     * Each switch turns on only when its value is exactly 1; optInt gives 0 for a missing key, so
     * {"autoUpdateLib":1} enables update checks and disables loading. Without the outer key
     * nothing changes. Parse and other errors are logged and swallowed.
     */
    public static void applyServerConfig(String strJson, Context appCon) {
        try {

            Logger.log("UpdateLibHelper.java", 0, 40, "ModuleUpdate", "json:" + strJson);
            JSONObject json = new JSONObject(strJson);
            if (json.has("moduleupdate_config")) {
                String configJson = json.optString("moduleupdate_config");
                json = new JSONObject(configJson);
                Logger.log("UpdateLibHelper.java", 0, 40, "ModuleUpdate", "json:" + configJson);
                if (1 == json.optInt("autoUpdateLib")) {
                    checkUpdateEnabled = true;
                } else {
                    checkUpdateEnabled = false;
                }
                if (1 == json.optInt("autoLoadUpdateLib")) {
                    soLoadEnabled = true;
                } else {
                    soLoadEnabled = false;
                }
                randomMtaReport = json.optInt("randomMTAReport");
                // Saved so the loadConfigFromPrefs call in a later init restores these switches;
                // ModuleManager already started keeps the switches it got from setSwitches, while
                // this class's own checks see the new values at once.
                saveConfigToPrefs(appCon, checkUpdateEnabled, soLoadEnabled);
            }
        } catch (JSONException ex) {
            Logger.log("UpdateLibHelper.java", 0, 40, "ModuleUpdate", "设置下发配置错误：" + ex.toString());
            ex.printStackTrace();
        } catch (Throwable e1) {
            Logger.log("UpdateLibHelper.java", 0, 40, "ModuleUpdate", "设置下发配置错误：" + e1.toString());
            e1.printStackTrace();
        }
    }

    /**
     * Above API 10 MODE_MULTI_PROCESS is OR-ed into every preferences open so other processes
     * reading the same file see committed changes.
     */
    private static final int mode = Build.VERSION.SDK_INT > 10 ? Context.MODE_MULTI_PROCESS : 0;

    private static SharedPreferences getPrefs(Context con, String name, int extraMode) {
        return con.getSharedPreferences(name, mode | extraMode);
    }

    /**
     * Both switches default to true when nothing was saved; a null context leaves the in-memory
     * values untouched.
     */
    private static void loadConfigFromPrefs(Context con) {
        if (con != null) {
            checkUpdateEnabled = getPrefs(con, "TencentVideo_Android_UpdateLibConfig",
                    Context.MODE_PRIVATE).getBoolean(
                    "TencentVideo_Android_UpdateLibConfig_checkUpdate",
                    true);
            soLoadEnabled = getPrefs(con, "TencentVideo_Android_UpdateLibConfig",
                    Context.MODE_PRIVATE).getBoolean(
                    "TencentVideo_Android_UpdateLibConfig_soLoad",
                    true);
        }
    }

    /**
     * Each switch is written in its own edit and committed synchronously before the next one.
     */
    private static void saveConfigToPrefs(Context con, boolean checkUpdate, boolean soLoad) {
        if (con != null) {
            getPrefs(con, "TencentVideo_Android_UpdateLibConfig", Context.MODE_PRIVATE).edit()
                    .putBoolean("TencentVideo_Android_UpdateLibConfig_checkUpdate",
                            checkUpdate).commit();

            getPrefs(con, "TencentVideo_Android_UpdateLibConfig", Context.MODE_PRIVATE).edit()
                    .putBoolean("TencentVideo_Android_UpdateLibConfig_soLoad", soLoad)
                    .commit();
        }
    }

    /**
     * Context precedence is the stored context, then the argument, then appContext; with none, it
     * logs and returns without doing anything. Saved switches are loaded before setSwitches so
     * ModuleManager gets the persisted values. Reporter setup failures are ignored and do not stop
     * initialization.
     */
    public synchronized static void init(Context context) {
        if (initialized) {
            return;
        }
        if (UpdateLibHelper.context == null)
            UpdateLibHelper.context = context;
        if (UpdateLibHelper.context == null)
            UpdateLibHelper.context = appContext;

        if (UpdateLibHelper.context == null) {
            Logger.log("UpdateLibHelper.java", 0, 40, "ModuleUpdate", "[initUpdateLib] context is null");
            return;
        }
        loadConfigFromPrefs(UpdateLibHelper.context);
        // 模块升级系统

        long t0 = System.currentTimeMillis();

        try {
            ModuleUpdateReporter.getInstance().init(UpdateLibHelper.context);
            ModuleUpdateReporter.getInstance().setRandomMtaReport(randomMtaReport);

        } catch (Throwable e1) {

        }


        // 载入模块
        initModuleMap();
        // May be null, in which case ModuleManager.init receives a null base path.
        File libFile = PathUtils.getAppFilesDir(UpdateLibHelper.context);

        long t1 = System.currentTimeMillis();
        Logger.log("UpdateLibHelper.java", 0, 40, "ModuleUpdate", "升级模块 initModuleMap():耗时  :" + (t1 - t0));

        // Network type is sampled once here; the update-request methods check it again at call
        // time.
        if (1 == CpuUtils.getNetworkType(UpdateLibHelper.context)) {
            wifiConnected = true;
        }

        Logger.log("UpdateLibHelper.java", 0, 40, "ModuleUpdate", "soUpdate = " + checkUpdateEnabled + "; isWifi = "
                + wifiConnected + "; soLoad = " + soLoadEnabled + "; app_id = " + AppConfig.getAppId());
        ModuleManager.getInstance().setSwitches(checkUpdateEnabled, soLoadEnabled);

        // 模块升级和加载
        if (!ModuleManager.getInstance().init(libFile == null ? null : libFile.getAbsolutePath(), ConfigKeys.platform, ConfigKeys.sdkVersion , ConfigKeys.platform, ConfigKeys.appVersion,
                UpdateLibHelper.context)) {
            loadSuccess = false;
        } else {
            loadSuccess = true;
            long t2 = System.currentTimeMillis();
            Logger.log("UpdateLibHelper.java", 0, 40, "ModuleUpdate", "升级模块 InitTSystemLoad():耗时  :" + (t2 - t1));
            // 升级模块
            checkAndUpdateModules();
            // Set only after the first round of update checks has been issued.
            initialized = true;
        }
    }

    /**
     * Runs only when update checks, loading and the network flag are all on. Decoder levels 9, 14,
     * 16 and 17 each pick their own omx module; any other level checks none. Architecture 1 and 2
     * pick their own core with their own placeholder version; 7 picks neon or 64 by config; other
     * values of 6 or more pick neon; lower values pick player_core_c. Example: architecture 7 with
     * is_use_neonso_for_arch64 false checks player_core_64.
     */
    private static synchronized void checkAndUpdateModules() {
        if (checkUpdateEnabled && wifiConnected && soLoadEnabled) {
            long t1 = System.currentTimeMillis();
            // 升级模块
            int hwDecLevel = CpuUtils.getHwDecLevel();
            if (hwDecLevel == 9) {
				checkModuleUpdate("omx_hw_dec_9", "V0.0.0.0");
			} else if (hwDecLevel == 14) {
				checkModuleUpdate("omx_hw_dec_14", "V0.0.0.0");
			} else if(hwDecLevel == 16){
             checkModuleUpdate("omx_hw_dec_16", "V0.0.0.0");
            } else if(hwDecLevel == 17){
                checkModuleUpdate("omx_hw_dec_17", "V0.0.0.0");
            }
            if (CpuUtils.getCpuArch() == 1) {
                checkModuleUpdate("player_core_x86", "V_X860.0.0.0");
            } else if (CpuUtils.getCpuArch() == 2) {
                checkModuleUpdate("player_core_mips", "V_MIPS0.0.0.0");
            } else if (CpuUtils.getCpuArch() >= 6) {
                if (CpuUtils.getCpuArch() == 7) {
                    if (MediaPlayerConfig.PlayerConfig.is_use_neonso_for_arch64) {
                        checkModuleUpdate("player_core_neon", "V0.0.0.0");
                    } else {
                        checkModuleUpdate("player_core_64", "V0.0.0.0");
                    }
                } else {
                    checkModuleUpdate("player_core_neon", "V0.0.0.0");
                }

            } else {
                checkModuleUpdate("player_core_c", "V0.0.0.0");
            }
            // p2p is checked on every architecture.
            checkModuleUpdate("p2p", "V0.0.0.0");
            // Compares the number after the last dot of the DecoderSelector version: a version
            // ending in ".210" gives 210, below 211, so nonp2p is checked; one ending in ".211"
            // skips it.
            if (Integer.parseInt(DecoderSelector.getVersion().substring(
                    DecoderSelector.getVersion().lastIndexOf(".") + 1,
                    DecoderSelector.getVersion().length())) < 211) {
            	checkModuleUpdate("nonp2p", "V0.0.0.0");
            }
            long t2 = System.currentTimeMillis();
            Logger.log("UpdateLibHelper.java", 0, 40, "ModuleUpdate", "升级模块 moduleUpdateIfInExistence():耗时  :" + (t2 - t1));
        }
    }

    /**
     * Returns false for an empty module or file name without loading anything. The managed path is
     * used only after a successful init with loading enabled; otherwise the file goes through
     * loadSystemLibrary, and a failure is sent to ModuleUpdateReporter.
     */
    public static boolean loadLibrary(String module, String so) {
        if (TextUtils.isEmpty(module) || TextUtils.isEmpty(so)) {
            return false;
        }
        Logger.log("UpdateLibHelper.java", 0, 40, "ModuleUpdate", "[LoadLibrary] module = " + module + " fileName = " + so);
        boolean ret = false;
        if (loadSuccess && soLoadEnabled) {
            ret = ModuleManager.getInstance().loadModule(module, so);
            // Runs even when the load failed; reportModuleVersion then falls back to the
            // placeholder version for that module.
            if (checkUpdateEnabled && wifiConnected) {
                reportModuleVersion(module, so, ret);
            } else {
                Logger.log("UpdateLibHelper.java", 0, 40, "ModuleUpdate", so + "不需要做检测升级 。检测升级开关：" + checkUpdateEnabled
                        + ", wifi:" + wifiConnected);
            }

        } else {
            Logger.log("UpdateLibHelper.java", 0, 40, "ModuleUpdate", "[LoadLibrary] 模块升级未初始化,或者不load升级的模块 moduleName ="
                    + module + ", fileName =" + so + ", soload:" + soLoadEnabled);
            ret = ModuleManager.getInstance().loadSystemLibrary(so);
            if (!ret) {
                ModuleUpdateReporter.getInstance().report(294,
                        2, 3, 0, "", "", module, 0);
            }

        }

        return ret;
    }


    /**
     * Returns "" for a null context, empty arguments, or a fallback file that does not exist. The
     * fallback swaps the last path segment of the app files dir for "lib", e.g.
     * "/data/data/pkg/files" with "libp2pproxy.so" gives "/data/data/pkg/lib/libp2pproxy.so".
     */
    public static String getLibraryPath(String module, String so) {
        String retPath = "";
        if (context == null || TextUtils.isEmpty(module) || TextUtils.isEmpty(so)) {
            return retPath;
        }
        if (loadSuccess && soLoadEnabled) {
            retPath = ModuleManager.getInstance().getLibraryPath(module, so);
        } else {
            File libFile = PathUtils.getAppFilesDir(UpdateLibHelper.context);
            if (libFile == null) {
                return retPath;
            }
            String libPath = libFile.getPath().substring(0, libFile.getPath().lastIndexOf("/"))
                    + "/lib";
            retPath = libPath + "/" + so;
            if (!(new File(retPath)).exists()) {
                retPath = "";
            }
        }
        return retPath;
    }

    /**
     * Both downloaders are found by reflection, and a lookup that fails leaves null, which skips
     * that branch. The module and file name must match one of the listed pairs exactly; any other
     * pair, such as wasabi, leaves the version empty, so nothing is reported or requested.
     */
    private static void reportModuleVersion(String module, String so, boolean loadFlag) {
        if (TextUtils.isEmpty(module) || TextUtils.isEmpty(so)) {
            return;
        }
        String version = "";

        ProxyEngine nonp2pDownloader = null;
        try {
            Class NonP2pClazz = Class.forName("com.tencent.nonp2pproxy.DownloadFacade");
            Method NonP2pMethod = NonP2pClazz.getMethod("instance");
            nonp2pDownloader = (ProxyEngine)NonP2pMethod.invoke(null);
        } catch (Throwable e) {

        }
        ProxyEngine p2pDownloader = null;
        try {
            Class p2pClazz = Class.forName("com.tencent.p2pproxy.DownloadFacade");
            Method p2pMethod = p2pClazz.getMethod("instance");
            p2pDownloader = (ProxyEngine)p2pMethod.invoke(null);
        } catch (Throwable t) {
        }
        try {
            if ("nonp2p".equals(module) && "libnonp2pproxy.so".equals(so) && nonp2pDownloader != null) {
                version = nonp2pDownloader.getVersion();
                // An empty version or a failed load is reported as the placeholder so the update
                // request still asks for a full module; the same rule repeats in every branch
                // below.
                if (TextUtils.isEmpty(version) || !loadFlag) {
                    version = "V0.0.0.0";
                }
            } else if ("p2p".equals(module) && "libp2pproxy.so".equals(so) && p2pDownloader != null) {
                version = p2pDownloader.getVersion();
                if (TextUtils.isEmpty(version) || !loadFlag) {
                    version = "V0.0.0.0";
                }
            } else if ("omx_hw_dec_9".equals(module) && "libHWDec9.so".equals(so)) {
                version = PlayerNative.getPlayerHWDecVersion();
                if (TextUtils.isEmpty(version) || !loadFlag) {
                    version = "V0.0.0.0";
                }
            } else if ("omx_hw_dec_14".equals(module) && "libHWDec14.so".equals(so)) {
                version = PlayerNative.getPlayerHWDecVersion();
                if (TextUtils.isEmpty(version) || !loadFlag) {
                    version = "V0.0.0.0";
                }
            } else if ("omx_hw_dec_16".equals(module) && "libHWDec16.so".equals(so)) {
                    version = PlayerNative.getPlayerHWDecVersion();
                    if (TextUtils.isEmpty(version) || !loadFlag) {
                        version = "V0.0.0.0";
                    }
            }else if ("omx_hw_dec_17".equals(module) && "libHWDec17.so".equals(so)) {
                    version = PlayerNative.getPlayerHWDecVersion();
                    if (TextUtils.isEmpty(version) || !loadFlag) {
                        version = "V0.0.0.0";
                    }
            } else if ("player_core_c".equals(module) && "libPlayerCore.so".equals(so)) {
                version = PlayerNative.getPlayerVersion();
                if (TextUtils.isEmpty(version) || !loadFlag) {
                    version = "V0.0.0.0";
                }
            }else if ("player_core_neon".equals(module) && "libPlayerCore_neon.so".equals(so)) {
                version = PlayerNative.getPlayerVersion();
                if (TextUtils.isEmpty(version) || !loadFlag) {
                    version = "V0.0.0.0";
                }
            }else if ("player_core_64".equals(module) && "libPlayerCore_64.so".equals(so)) {
                version = PlayerNative.getPlayerVersion();
                if (TextUtils.isEmpty(version) || !loadFlag) {
                    version = "V0.0.0.0";
                }
            }else if ("player_core_x86".equals(module) && "libPlayerCore_x86.so".equals(so)) {
                version = PlayerNative.getPlayerVersion();
                if (TextUtils.isEmpty(version) || !loadFlag) {
                    // x86 and mips use the same architecture-specific placeholders as
                    // checkAndUpdateModules.
                    version = "V_X860.0.0.0";
                }
            }else if ("player_core_mips".equals(module) && "libPlayerCore_mips.so".equals(so)) {
                version = PlayerNative.getPlayerVersion();
                if (TextUtils.isEmpty(version) || !loadFlag) {
                    version = "V_MIPS0.0.0.0";
                }
            }
        } catch (Throwable e2) {
            // Any error while reading a version aborts without reporting or requesting an update.
            Logger.log("UpdateLibHelper.java", 0, 40, "ModuleUpdate", "[updateIfModuleDelegate] moduleName =" + module + ", 错误："
                    + e2.toString());
            return;
        }
        if (!TextUtils.isEmpty(version)) {
            ModuleUpdateReporter.getInstance().report(20480,
                    2, 3, 0, version, "", module, 0);
            // Unlike checkModuleUpdate, this path requests an update with the real version and no
            // MD5 check.
            checkModuleVersion(module, version);
        }
    }

    /**
     * Switches and network type are checked again at call time. A module with no file list is
     * skipped. The update is requested only when ModuleManager returns an empty MD5 for the
     * module's files; any non-empty MD5 ends the call.
     */
    private static void checkModuleUpdate(String module, String version)
    {
        if (!loadSuccess || !checkUpdateEnabled) {
            Logger.log("UpdateLibHelper.java", 0, 40, "ModuleUpdate", "[initUpdateLib] loadSuccess is false");
            return;
        }
        if (context == null || TextUtils.isEmpty(module) || TextUtils.isEmpty(version)
                || !(1 == CpuUtils.getNetworkType(context))) {
            return;
        }
        String md5 = "";
        List<String> moduleFiles = getModuleFiles(module);
        if (moduleFiles == null || moduleFiles.isEmpty()) {
            return;
        }
        md5 = ModuleManager.getInstance().getModuleMd5(context, module, moduleFiles);
        if (!TextUtils.isEmpty(md5)) {
            return;
        }
        if (moduleFiles != null) {
            Logger.log("UpdateLibHelper.java", 0, 40, "ModuleUpdate", "[moduleUpdateIfInExistence] 检测升级 module = " + module
                    + "version = " + version);
            String files[] = moduleFiles.toArray(new String[0]);
            ModuleManager.getInstance().updateModule(module, version, files);
        }
    }

    /**
     * Same switch and network guards as checkModuleUpdate but no MD5 check, so every known module
     * reported after a load gets an update request with its current version; unknown modules get
     * none.
     */
    private static void checkModuleVersion(String module, String version) {
        if (!loadSuccess || !checkUpdateEnabled) {
            Logger.log("UpdateLibHelper.java", 0, 40, "ModuleUpdate", "[initUpdateLib] loadSuccess is false");
            return;
        }
        if (context == null || TextUtils.isEmpty(module) || TextUtils.isEmpty(version)
                || !(1 == CpuUtils.getNetworkType(context))) {
            return;
        }
        List<String> moduleFiles = getModuleFiles(module);
        if (moduleFiles != null) {
            Logger.log("UpdateLibHelper.java", 0, 40, "ModuleUpdate", "[moduleUpdateIfExistence] 检测升级 module = " + module
                    + " version = " + version);
            String files[] = moduleFiles.toArray(new String[0]);
            ModuleManager.getInstance().updateModule(module, version, files);
        }
    }

    /**
     * Most player cores pair the core library with its matching codec library. wasabi is mapped
     * here but no update path in this class checks it. A repeated call replaces each list with a
     * fresh one.
     */
    private static void initModuleMap() {
        List<String> nonp2p = new ArrayList<String>();
        nonp2p.add("libnonp2pproxy.so");
        List<String> p2p = new ArrayList<String>();
        p2p.add("libp2pproxy.so");
        List<String> omx9 = new ArrayList<String>();
        omx9.add("libHWDec9.so");
        List<String> omx14 = new ArrayList<String>();
        omx14.add("libHWDec14.so");
        List<String> omx16 = new ArrayList<String>();
        omx16.add("libHWDec16.so");
        List<String> omx17 = new ArrayList<String>();
        omx17.add("libHWDec17.so");
        List<String> playneon = new ArrayList<String>();
        playneon.add("libPlayerCore_neon.so"); // txCodec包含到playNeon里面
        playneon.add("libTxCodec_neon.so");
        
        List<String> play64= new ArrayList<String>();
        play64.add("libPlayerCore_64.so");
        play64.add("libTxCodec_64.so");
        List<String> playc = new ArrayList<String>();
        playc.add("libTxCodec.so");
        playc.add("libPlayerCore.so");
        List<String> wasabi = new ArrayList<String>();
        wasabi.add("libWasabiJni.so");
        List<String> play_x86 = new ArrayList<String>();
        play_x86.add("libPlayerCore_x86.so");
        play_x86.add("libTxCodec_x86.so");
        List<String> play_mips = new ArrayList<String>();
        play_mips.add("libPlayerCore_mips.so");
        play_mips.add("libTxCodec_mips.so");

        moduleFilesMap.put("nonp2p", nonp2p);
        moduleFilesMap.put("p2p", p2p);
        moduleFilesMap.put("omx_hw_dec_9", omx9);
        moduleFilesMap.put("omx_hw_dec_14", omx14);
        moduleFilesMap.put("omx_hw_dec_16", omx16);
        moduleFilesMap.put("omx_hw_dec_17", omx17);
        moduleFilesMap.put("player_core_neon", playneon);
        moduleFilesMap.put("player_core_64", play64);
        moduleFilesMap.put("player_core_c", playc);
        moduleFilesMap.put("wasabi", wasabi);
        moduleFilesMap.put("player_core_x86", play_x86);
        moduleFilesMap.put("player_core_mips", play_mips);
    }

    /**
     * Returns null both for an empty name and for a name missing from the map; callers treat null
     * as "skip this module".
     */
    private static List<String> getModuleFiles(String module) {
        if(TextUtils.isEmpty(module)){
            return null;
        }
        return moduleFilesMap.get(module);
    }
}
