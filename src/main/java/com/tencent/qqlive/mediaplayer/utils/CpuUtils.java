/*
 * Gathers device facts as plain values from static calls, each read fresh: package versions
 * through PackageManager, the active network and Wi-Fi MAC through system services, and the core
 * count, API level, first ABI and screen width from the runtime. A failure ends in an empty string
 * or 0 rather than an exception.
 */
package com.tencent.qqlive.mediaplayer.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

/**
 * What the device is: CPU, network, and the host app's version, as the download proxy and the
 * module updater report them.
 */
public class CpuUtils {

    public static String getAppVersionName(Context context) {
        try {
            // Reads the calling app's own package; an unknown package gives an empty name.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static int getAppVersionCode(Context context, String packageName) {
        try {
            // Any installed package may be asked for, and one that is not installed gives 0.
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * 0 no network, 1 wifi, 2 mobile data, 3 any other.
     */
    public static int getNetworkType(Context context) {
        if (context == null) {
            return 0;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service, no active network, or a network that exists but is not connected all
        // end as 0.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        // Any type other than Wi-Fi or mobile, such as Ethernet, counts as 3.
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? 2 : 3;
    }

    public static String getMacAddress(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            String mac = wifi.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * How much the device can play, from its cores: 1 (up to 2), 2 (up to 4), 3 (more).
     */
    public static int getDeviceLevel() {
        int cores = Runtime.getRuntime().availableProcessors();
        // For example, 4 cores give 2 and 8 cores give 3.
        return cores <= 2 ? 1 : cores <= 4 ? 2 : 3;
    }

    /**
     * The hardware decoder build this Android release takes: 17, 16, 14 or 9 (its API level), 0
     * for none.
     */
    public static int getHwDecLevel() {
        int[] levels = {17, 16, 14, 9};
        // The levels run from high to low, so the first one met is the highest the release
        // reaches: API 15 gives 14, and anything below 9 gives 0.
        for (int level : levels) {
            if (Build.VERSION.SDK_INT >= level) {
                return level;
            }
        }
        return 0;
    }

    /**
     * 1 x86, 2 mips, 6 ARM with NEON (armeabi-v7a), 7 arm64, 0 any other ARM.
     */
    public static int getCpuArch() {
        // Only the preferred ABI counts; "x86_64" and "mips64" match by prefix, and plain
        // "armeabi" gives 0.
        String abi = Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
        if (abi.startsWith("x86")) {
            return 1;
        } else if (abi.startsWith("mips")) {
            return 2;
        } else if (abi.equals("arm64-v8a")) {
            return 7;
        } else if (abi.equals("armeabi-v7a")) {
            return 6;
        }
        return 0;
    }

    /**
     * The kind of device the ads are asked for: 2 a tablet (smallest width 600 dp and up), 1 a
     * phone.
     */
    public static int getDevice() {
        return Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600 ? 2 : 1;
    }
}
