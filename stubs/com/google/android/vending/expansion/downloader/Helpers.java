/*
 * Stand-in for the APK-expansion downloader library's Helpers, which no registry serves: the
 * folder of the app's downloaded data (its OBB folder).
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;

import java.io.File;

public class Helpers {
    public static String getSaveFilePath(Context context) {
        File dir = context.getObbDir();
        dir.mkdirs();
        return dir.getPath();
    }
}
