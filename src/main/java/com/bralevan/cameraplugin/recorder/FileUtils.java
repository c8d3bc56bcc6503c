package com.bralevan.cameraplugin.recorder;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileUtils {

    /** A new folder for one recording; the path ends in a separator. */
    public static String getVideoPath(Context context) {
        File root = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        File dir = new File(root != null ? root : context.getFilesDir(), "video" + System.currentTimeMillis());
        dir.mkdirs();
        return dir.getPath() + File.separator;
    }

    /** Deletes a file or a folder with its contents. */
    public static void delPath(String path) {
        if (path == null) return;
        File[] children = new File(path).listFiles();
        if (children != null) {
            for (File child : children) {
                delPath(child.getPath());
            }
        }
        new File(path).delete();
    }
}
