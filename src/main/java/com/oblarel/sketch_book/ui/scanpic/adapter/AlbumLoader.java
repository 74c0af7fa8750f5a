/*
 * Reads image paths from the media store with a CursorLoader and groups them into one album per
 * parent folder. The constructor starts the load, and each cursor the loader delivers is walked in
 * full into a fresh list for the callback.
 */
package com.oblarel.sketch_book.ui.scanpic.adapter;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import com.oblarel.sketch_book.bean.AlbumFolderInfo;
import com.oblarel.sketch_book.bean.ImageInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Loads the device's images from MediaStore, newest first, and groups them by folder. Started by
 * its constructor on the given LoaderManager; the first result goes to onAlbumsLoaded, every
 * later one (the cursor changed) to onAlbumsUpdated. The boolean is not used: the only caller
 * passes false.
 */
public class AlbumLoader implements LoaderManager.LoaderCallbacks<Cursor> {

    private final Context context;
    private final AlbumLoadCallback callback;
    /**
     * False until the first result is delivered; it decides which callback method gets the list.
     */
    private boolean loaded;

    public interface AlbumLoadCallback {
        void onAlbumsLoaded(ArrayList<AlbumFolderInfo> albums);

        void onAlbumsUpdated(ArrayList<AlbumFolderInfo> albums);
    }

    public AlbumLoader(Context context, boolean flag, LoaderManager loaderManager, AlbumLoadCallback callback) {
        this.context = context;
        this.callback = callback;
        // Loader id 0 ties this loader to the manager, which then calls onCreateLoader and later
        // onLoadFinished with each new cursor.
        loaderManager.initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only the DATA column is projected, so it is column 0 in onLoadFinished.
        return new CursorLoader(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Keyed by folder path; the first (newest) image of a folder is its cover.
        LinkedHashMap<String, AlbumFolderInfo> folders = new LinkedHashMap<>();
        if (cursor != null) {
            // The loader can hand back a cursor that was already walked; rewinding to before the
            // first row makes the loop read every row again.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path == null) {
                    continue;
                }
                File file = new File(path);
                File dir = file.getParentFile();
                AlbumFolderInfo folder = folders.get(dir.getAbsolutePath());
                if (folder == null) {
                    folder = new AlbumFolderInfo(dir.getName(), file);
                    folders.put(dir.getAbsolutePath(), folder);
                }
                folder.getImages().add(new ImageInfo(file, false));
            }
        }
        // LinkedHashMap keeps folders in the order they were first met, so the list runs by each
        // folder's newest image. A null or empty cursor gives an empty list, which is still
        // delivered.
        ArrayList<AlbumFolderInfo> albums = new ArrayList<>(folders.values());
        if (loaded) {
            callback.onAlbumsUpdated(albums);
        } else {
            loaded = true;
            callback.onAlbumsLoaded(albums);
        }
    }

    /**
     * Nothing to release, because no cursor is kept after onLoadFinished.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
}
