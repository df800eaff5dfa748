/*
 * Resolves the SDK's folders either on shared storage, through the platform, or under the app's
 * files directory, where it creates them itself.
 */
package com.tencent.qqlive.mediaplayer.utils;

import android.content.Context;

import java.io.File;

/**
 * Named folders for the SDK's files, made when missing. Null when the storage is not there.
 */
public class StorageUtils {

    /**
     * On the shared (external) storage, null when it is not mounted.
     */
    public static File getExternalDir(Context context, String name) {
        return context.getExternalFilesDir(name);
    }

    /**
     * In the app's private storage.
     */
    public static File getInternalDir(Context context, String name) {
        File dir = new File(context.getFilesDir(), name);
        // An existing folder returns at once; if mkdirs fails, for example because a file already
        // has that name, the caller gets null.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        return dir;
    }
}
