/*
 * Lets the user choose the camera or the gallery and starts the matching activity for a result.
 * showDialog turns the choice into a request code, and checkPermissionAndLaunch does the work. For
 * the camera it also stores the target file's path and Uri in AppConstants, where the result
 * handling can read them back.
 */
package com.oblarel.sketch_book.util;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.oblarel.sketch_book.R;
import com.oblarel.sketch_book.ui.AppConstants;

import java.io.File;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Gets a picture for the given activity: from the camera, whose result comes back as request 6001
 * with the photo at AppConstants.cachedPath (outputUri below N), or from the gallery, as request
 * 6002 with the picked image's Uri in the result Intent.
 */
public class AvatarPicker {

    private final Activity activity;

    public AvatarPicker(Activity activity) {
        this.activity = activity;
    }

    /** Offers the camera and the gallery. */
    public void showDialog() {
        String[] choices = {activity.getString(R.string.avatar_picker_camera), activity.getString(R.string.avatar_picker_gallery)};
        new AlertDialog.Builder(activity).setItems(choices, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Item index 0, the camera, gives 6001; index 1, the gallery, gives 6002.
                checkPermissionAndLaunch(which == 0 ? 6001 : 6002);
            }
        }).show();
    }

    /**
     * 6001 starts the camera, asking for the camera permission instead when it is missing (the user
     * then chooses again); any other code starts the gallery, which needs no permission.
     */
    public void checkPermissionAndLaunch(int requestCode) {
        if (requestCode != 6001) {
            activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), requestCode);
        } else if (!EasyPermissions.hasPermissions(activity, Manifest.permission.CAMERA)) {
            // The permission request carries the same code, 6001, and the camera is not started on
            // this call.
            EasyPermissions.requestPermissions(activity, activity.getString(R.string.avatar_picker_permission), requestCode, Manifest.permission.CAMERA);
        } else {
            // Saved in the app's own external Pictures folder, named by the prefix and the current
            // time in milliseconds, so each shot gets a new name.
            File photo = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                    AppConstants.IMAGE_FILE_PREFIX + System.currentTimeMillis() + ".jpg");
            // Set before launching, because the camera's result Intent need not carry the photo's
            // location.
            AppConstants.cachedPath = photo.getAbsolutePath();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                AppConstants.outputUri = FileProvider.getUriForFile(activity, activity.getPackageName() + AppConstants.FILE_PROVIDER_SUFFIX, photo);
            } else {
                AppConstants.outputUri = Uri.fromFile(photo);
            }
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, AppConstants.outputUri);
            // Lets the camera app write into the provider Uri.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /** The path without a leading "file://". */
    public static String stripFileScheme(String path) {
        return path != null && path.startsWith("file://") ? path.substring("file://".length()) : path;
    }
}
