package com.oblarel.sketch_book.util;

import android.os.Environment;

import java.io.File;

/**
 * File and folder helpers.
 */
public class FileUtils {

    /**
     * The app's folder under DCIM, where saved pictures go; it is made when missing.
     */
    public static String getDcimAppDirectory() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "sketch_book");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
