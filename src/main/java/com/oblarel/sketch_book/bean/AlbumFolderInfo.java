/*
 * Holds one picker folder's name, cover file and image list; getImages returns the live list, so
 * callers fill the folder by adding to it.
 */
package com.oblarel.sketch_book.bean;

import java.io.File;
import java.util.ArrayList;

/**
 * One folder of the album picker: its name, the cover image shown in the folder list and its
 * images.
 */
public class AlbumFolderInfo {

    private String name;
    private File file;
    /**
     * Starts empty rather than null and is never reassigned, so getImages never returns null.
     */
    private ArrayList<ImageInfo> images = new ArrayList<>();

    public AlbumFolderInfo(String name, File file) {
        this.name = name;
        this.file = file;
    }

    public String getName() {
        return name;
    }

    public File getFile() {
        return file;
    }

    public ArrayList<ImageInfo> getImages() {
        return images;
    }
}
