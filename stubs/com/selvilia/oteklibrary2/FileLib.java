/*
 * Stand-in for the maker's helper library com.selvilia.oteklibrary2 (file helpers), which no
 * registry serves. Only the members the app calls.
 */
package com.selvilia.oteklibrary2;

import android.content.Context;

import java.io.File;

public class FileLib {
    /** The app's folder for data files on external storage (its files folder when there is none). */
    public static String getExternalDataFileDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null)
            dir = context.getFilesDir();
        return dir.getPath();
    }

    public static boolean isFileExsist(String sFileName) {
        return new File(sFileName).exists();
    }
}
