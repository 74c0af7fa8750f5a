/*
 * Formats byte counts for display, and finds or checks files on shared storage.
 */
package com.oblarel.sketch_book.util;

import android.os.Environment;

import java.io.File;
import java.text.DecimalFormat;

/**
 * File helpers.
 */
public class FileUtils {

    /** A readable size: "0BT" for nothing, bytes as "512BT", then KB, MB and GB with two decimals. */
    public static String formatFileSize(long size) {
        // DecimalFormat uses the default locale, so the decimal separator may be a comma.
        DecimalFormat format = new DecimalFormat("0.00");
        if (size == 0) {
            return "0BT";
        } else if (size < 1024) {
            return size + "BT";
        } else if (size < 1024 * 1024) {
            return format.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return format.format(size / (1024.0 * 1024)) + "MB";
        }
        return format.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    /**
     * The app's folder under DCIM, where saved pictures go; it is made when missing.
     */
    public static String getDcimAppDirectory() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "sketch_book");
        if (!dir.exists()) {
            // mkdirs also makes any missing parent folders.
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /** Whether a file or folder is at path. */
    public static boolean fileExists(String path) {
        return new File(path).exists();
    }
}
