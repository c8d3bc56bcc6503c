/*
 * Makes and deletes one folder per recording under the app's external files directory.
 */
package com.bralevan.cameraplugin.recorder;

import android.content.Context;

import java.io.File;

public class FileUtils {

    /** A new folder for one recording, its path ending in a separator. */
    public static String getVideoPath(Context context) {
        // The millisecond timestamp in the name keeps each recording's folder separate.
        File dir = new File(context.getExternalFilesDir(null), "video" + System.currentTimeMillis());
        dir.mkdirs();
        return dir.getPath() + File.separator;
    }

    public static void delPath(String path) {
        if (path == null) return;
        // listFiles gives null for a plain file or a missing path, which ends the recursion;
        // delete then removes that file itself.
        File[] children = new File(path).listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delPath(children[i].getPath());
        }
        new File(path).delete();
    }
}
