/*
 * Returns the app's private files directory, or null when no context is given.
 */
package com.tencent.qqlive.mediaplayer.utils;

import android.content.Context;

import java.io.File;

/**
 * The app's own folders.
 */
public class PathUtils {

    public static File getAppFilesDir(Context context) {
        return context == null ? null : context.getFilesDir();
    }
}
