/*
 * Stand-in for the APK-expansion downloader library's Helpers, which no registry serves: the
 * folder of the app's downloaded data (its OBB folder, or its files folder where the device
 * has no OBB folder).
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;

import java.io.File;

public class Helpers {
    public static String getSaveFilePath(Context context) {
        File dir = context.getObbDir();
        if (dir == null)
            dir = context.getFilesDir();
        dir.mkdirs();
        return dir.getPath();
    }
}
