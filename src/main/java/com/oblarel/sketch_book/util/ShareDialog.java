/*
 * Builds an ACTION_SEND intent for one image and opens the chooser. The constructor only stores
 * its three arguments, and nothing is sent until show is called.
 */
package com.oblarel.sketch_book.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.oblarel.sketch_book.ui.AppConstants;

import java.io.File;

/**
 * Shares one image file through the system chooser under the given title. The file goes out as a
 * content uri of the app's FileProvider, with read permission for the receiver.
 */
public class ShareDialog {
    private final Context context;
    private final String title;
    private final String imagePath;

    public ShareDialog(Context context, String title, String imagePath) {
        this.context = context;
        this.title = title;
        this.imagePath = imagePath;
    }

    public void show() {
        // The authority has the same package-name-plus-suffix form that AvatarPicker uses.
        // getUriForFile throws IllegalArgumentException when the file lies outside the provider's
        // configured paths.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + AppConstants.FILE_PROVIDER_SUFFIX, new File(imagePath));
        Intent intent = new Intent(Intent.ACTION_SEND).setType("image/*").putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The read grant on the send intent applies to the app the user picks in the chooser.
        context.startActivity(Intent.createChooser(intent, title));
    }
}
