/*
 * Decodes, rotates, scales, saves, shares and deletes bitmaps. Pictures are stored either as PNGs
 * in the DCIM app folder, media-scanned so the gallery lists them, or in a cache folder. They
 * reach other screens as a path placed in Intent.EXTRA_STREAM.
 */
package com.oblarel.sketch_book.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.oblarel.sketch_book.ui.AppConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.opencv.android.Utils;
import org.opencv.core.Mat;

/**
 * Bitmap helpers.
 */
public class ImageUtils {

    /**
     * Decodes the file at a power-of-two sample size that keeps it at least reqWidth x reqHeight.
     */
    public static Bitmap loadSampledBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the size into outWidth and outHeight, without pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles while halving once more still meets both limits. An 8000x6000 file with
        // 2048x2048 gets 2 (4000x3000), since 4 would give 2000x1500. An unreadable file leaves
        // both sizes at -1, so the sample stays 1 and the second decode returns null.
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
        // Locale.US keeps the date digits in ASCII whatever the device language.
        return AppConstants.IMAGE_FILE_PREFIX + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
    }

    /**
     * Writes the bitmap as PNG: a bare name goes to FileUtils.getDcimAppDirectory() as name.png, a
     * path (starting with "/") is overwritten. Returns the file's path, or null when writing fails.
     */
    public static String saveBitmapToPictures(Context context, String name, Bitmap bitmap) {
        String path = name.startsWith("/") ? name : FileUtils.getDcimAppDirectory() + "/" + name + ".png";
        // A FileNotFoundException from opening the stream is also an IOException, so it too yields
        // null.
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return null;
        }
        // Scanning after the stream is closed lets the media store pick up the finished file.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
        return path;
    }

    /**
     * Deletes the picture file; the media scan of its path then drops its media store entry.
     */
    public static void deleteMediaFile(Context context, String path) {
        // The delete must come before the scan; scanning a file that still exists would only
        // refresh its entry.
        new File(path).delete();
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    /** The file's size as FileUtils.formatFileSize gives it: "0BT" for an empty or missing file. */
    public static String formatFileSize(File file) {
        return FileUtils.formatFileSize(file.length());
    }

    /**
     * Decodes the photo at path (imageType 6001 camera, 6002 gallery), sampled while it stays at
     * least 2048 px each way and turned upright by its EXIF orientation; null when it cannot be
     * read.
     */
    public static Bitmap loadBitmapFromPath(Context context, int imageType, String path) {
        Bitmap bitmap = loadSampledBitmap(path, 2048, 2048);
        if (bitmap == null) {
            return null;
        }
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        try {
            // A file with no orientation tag, or an IOException while reading it, keeps
            // ORIENTATION_NORMAL, so the bitmap is returned unrotated.
            orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, orientation);
        } catch (IOException ignored) {
        }
        // Only pure rotations are handled; flipped orientations fall to 0 degrees.
        int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // The rotated copy is a new bitmap, with width and height swapped for 90 and 270; the
        // filter flag smooths its pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Scales a bitmap whose longer side is over 2048 px down to 2048, keeping its aspect.
     */
    public static Bitmap shrinkIfTooLarge(Bitmap bitmap) {
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer <= 2048) {
            return bitmap;
        }
        // Both sides are scaled by 2048/longer in integer arithmetic: 4096x3000 becomes 2048x1500,
        // and 3000x5000 becomes 1228x2048.
        return Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * 2048 / longer, bitmap.getHeight() * 2048 / longer, true);
    }

    /**
     * The bitmap's pixels as a CV_8UC4 (RGBA) Mat.
     */
    public static void toMat(Bitmap bitmap, Mat mat) {
        // mat is the output, filled by OpenCV from the bitmap's pixels.
        Utils.bitmapToMat(bitmap, mat);
    }

    /**
     * Writes the bitmap as a new PNG in the cache sub-folder dirName and returns its path, or null
     * when writing fails. The flag is not read (every caller passes true).
     */
    public static String saveBitmapToCache(Context context, String dirName, boolean flag, Bitmap bitmap) {
        // The folder sits in the app's private cache directory; mkdirs makes dirName and any
        // missing parents.
        File dir = new File(context.getCacheDir(), dirName);
        dir.mkdirs();
        // Named by createImageFileName, so the name follows the time of the call.
        File file = new File(dir, createImageFileName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return null;
        }
        return file.getAbsolutePath();
    }

    /**
     * Opens target with the picture in Intent.EXTRA_STREAM: a Uri whose toString() is the plain
     * path, which the receiving screens use as file path and record key.
     */
    public static void shareImage(Context context, Class<?> target, String path) {
        Intent intent = new Intent(context, target);
        // Uri.parse of a bare path keeps it as the Uri's path, with no scheme.
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
        context.startActivity(intent);
    }

    /**
     * Decodes the content or file Uri in the activity's Intent.EXTRA_STREAM; null when there is
     * none or it cannot be opened (a plain path Uri has no scheme to open it by).
     */
    public static Bitmap getSharedImage(Activity activity) {
        Uri uri = activity.getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
        if (uri == null || uri.getScheme() == null) {
            return null;
        }
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            // Any exception while opening or reading, such as a missing file or denied access,
            // becomes null; decodeStream itself gives null for data that is not an image.
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }
}
