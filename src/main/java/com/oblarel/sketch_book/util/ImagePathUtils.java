/*
 * Turns a gallery result Uri into a file path. A file Uri gives its path directly; otherwise the
 * media store is asked for the image's DATA column. Both public methods end in queryPath, which
 * reads one row.
 */
package com.oblarel.sketch_book.util;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.oblarel.sketch_book.ui.AppContext;

/**
 * The file path of an image picked from the gallery, read from the result Intent's data Uri.
 */
public class ImagePathUtils {

    /**
     * A file Uri gives its path; a media document Uri ("image:12") and a content Uri are looked up
     * in the media store. Null when the path cannot be found.
     */
    public static String getPathFromIntent(Intent data) {
        Uri uri = data.getData();
        if (uri == null) {
            return null;
        }
        // The scheme test ignores case, so a "FILE" Uri also returns its path directly.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // The resolver comes from AppContext.getInstance(), not from the caller.
        Context context = AppContext.getInstance();
        if (DocumentsContract.isDocumentUri(context, uri) && "com.android.providers.media.documents".equals(uri.getAuthority())) {
            // The document id's part after the colon is the media row id: "image:12" gives 12 and
            // the Uri EXTERNAL_CONTENT_URI/12.
            String id = DocumentsContract.getDocumentId(uri).split(":")[1];
            return queryPath(context, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.parseLong(id)));
        }
        return queryPath(context, uri);
    }

    /** The path of the data Uri as the media store has it. */
    public static String getPathFromIntentData(Intent data) {
        // Goes straight to the media store with the Uri as given, skipping the file and document
        // cases.
        return data.getData() == null ? null : queryPath(AppContext.getInstance(), data.getData());
    }

    private static String queryPath(Context context, Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        // try-with-resources closes the cursor on every way out; a null cursor or one with no rows
        // gives null.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        }
        return null;
    }
}
