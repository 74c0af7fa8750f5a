/*
 * Carries one picker image across an Intent as a Parcelable, flattening the file to its absolute
 * path. The write and read methods must handle the fields in the same order: path, selected flag,
 * title, key.
 */
package com.oblarel.sketch_book.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * One image of the album picker. title holds the 1-based selection order (null when not
 * selected) and key the formatted file size when "original" is chosen. Two infos are equal when
 * their files have the same absolute path, so copies handed back through an Intent still match.
 */
public class ImageInfo implements Parcelable {

    private File file;
    private boolean selected;
    private String title;
    /**
     * Starts as an empty string while title starts null; the Parcel round trip keeps whichever
     * value each holds, null included.
     */
    private String key = "";

    public ImageInfo(File file, boolean selected) {
        this.file = file;
        this.selected = selected;
    }

    /**
     * Reads in exactly the order writeToParcel writes; changing one without the other shifts every
     * later field.
     */
    protected ImageInfo(Parcel in) {
        file = new File(in.readString());
        // The flag travels as one byte, 1 for true and 0 for false.
        selected = in.readByte() != 0;
        title = in.readString();
        key = in.readString();
    }

    public static final Creator<ImageInfo> CREATOR = new Creator<ImageInfo>() {
        @Override
        public ImageInfo createFromParcel(Parcel in) {
            return new ImageInfo(in);
        }

        @Override
        public ImageInfo[] newArray(int size) {
            return new ImageInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the path is written, so the receiving side rebuilds a new File from the absolute
        // path.
        dest.writeString(file.getAbsolutePath());
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeString(title);
        dest.writeString(key);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public File getFile() {
        return file;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public boolean equals(Object o) {
        // selected, title and key are ignored, so an info that differs only in selection state
        // still matches in contains or indexOf.
        return o instanceof ImageInfo && file.getAbsolutePath().equals(((ImageInfo) o).file.getAbsolutePath());
    }

    @Override
    public int hashCode() {
        // Uses the same path as equals, so equal infos always hash alike.
        return file.getAbsolutePath().hashCode();
    }
}
