package com.oblarel.sketch_book.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.oblarel.sketch_book.ui.AppConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Bitmap helpers.
 */
public class ImageUtils {

    /**
     * Decodes the file at a power-of-two sample size that keeps it at least reqWidth x reqHeight.
     */
    public static Bitmap loadSampledBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * A new picture name without extension, e.g. IMG_LE_20240101_123000_123.
     */
    public static String createImageFileName() {
        return AppConstants.IMAGE_FILE_PREFIX + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
    }

    /**
     * Writes the bitmap as PNG: a bare name goes to FileUtils.getDcimAppDirectory() as name.png, a
     * path (starting with "/") is overwritten. Returns the file's path, or null when writing fails.
     */
    public static String saveBitmapToPictures(Context context, String name, Bitmap bitmap) {
        String path = name.startsWith("/") ? name : FileUtils.getDcimAppDirectory() + "/" + name + ".png";
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return null;
        }
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
        return path;
    }

    /**
     * Opens target with the picture: the path goes in Intent.EXTRA_STREAM as a Uri whose text is
     * the path, which the editors read back.
     */
    public static void shareImage(Context context, Class<?> target, String path) {
        Intent intent = new Intent(context, target);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
        context.startActivity(intent);
    }

    /**
     * Deletes the picture file; the media scan of its path then drops its media store entry.
     */
    public static void deleteMediaFile(Context context, String path) {
        new File(path).delete();
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    /** The file's size as FileUtils.formatFileSize gives it: "0BT" for an empty or missing file. */
    public static String formatFileSize(File file) {
        return FileUtils.formatFileSize(file.length());
    }
}
