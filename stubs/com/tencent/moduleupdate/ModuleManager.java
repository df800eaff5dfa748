// Stand-in for the module-update service (a remote module server and the store of the native
// modules it sent): there is none here, so init fails and UpdateLibHelper takes the system path.
package com.tencent.moduleupdate;

import android.content.Context;

import com.tencent.qqlive.mediaplayer.utils.Logger;

import java.util.List;

/**
 * Loads native modules that the module server updated, and asks it for updates.
 */
public class ModuleManager {
    private static ModuleManager mInstance = null;

    public static synchronized ModuleManager getInstance() {
        if (mInstance == null) {
            mInstance = new ModuleManager();
        }
        return mInstance;
    }

    public void setSwitches(boolean checkUpdate, boolean soLoad) {
    }

    /**
     * No module server and no module store here: false.
     */
    public boolean init(String libDir, String platform, String sdkVersion, String appPlatform, String appVersion,
            Context context) {
        Logger.log("ModuleManager.java", 0, 40, "ModuleUpdate", "no module server, modules load from the system");
        return false;
    }

    /**
     * No updated module is stored here: false.
     */
    public boolean loadModule(String module, String so) {
        return false;
    }

    /**
     * Loads "libX.so" from the system's library path.
     */
    public boolean loadSystemLibrary(String so) {
        String name = so;
        if (name.startsWith("lib")) {
            name = name.substring(3);
        }
        if (name.endsWith(".so")) {
            name = name.substring(0, name.length() - 3);
        }
        try {
            System.loadLibrary(name);
            return true;
        } catch (Throwable e) {
            Logger.log("ModuleManager.java", 0, 20, "ModuleUpdate", "loadLibrary " + so + ": " + e);
            return false;
        }
    }

    /**
     * No updated module is stored here: "".
     */
    public String getLibraryPath(String module, String so) {
        return "";
    }

    /**
     * "" for no valid local copy, which is always the case here.
     */
    public String getModuleMd5(Context context, String module, List<String> files) {
        return "";
    }

    public void updateModule(String module, String version, String[] files) {
        Logger.log("ModuleManager.java", 0, 40, "ModuleUpdate", "no module server to update " + module + " " + version);
    }
}
