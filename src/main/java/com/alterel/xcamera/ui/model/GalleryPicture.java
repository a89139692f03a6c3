package com.alterel.xcamera.ui.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A picture of the device's gallery as the media store lists it: its file, folder, dates and EXIF
 * size. A grid tile that stands for a group of burst shots has no path and holds the group in
 * similarGroup. Parcelable, so the gallery can hand a group to the emoji editor.
 */
public class GalleryPicture implements Parcelable {

    /** Position in the list the grid shows. */
    public int index;
    public String path;
    public String bucketName;
    public long dateModified;
    public long dateTaken;
    /** EXIF image width and length, as ExifInterface gives them. */
    public String width;
    public String height;
    /** The burst shots this tile groups; null for a single picture. */
    public List<GalleryPicture> similarGroup;

    public GalleryPicture() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; a change to one must be made to the other.
     */
    protected GalleryPicture(Parcel in) {
        index = in.readInt();
        path = in.readString();
        bucketName = in.readString();
        dateModified = in.readLong();
        dateTaken = in.readLong();
        width = in.readString();
        height = in.readString();
        // A null list written by writeTypedList comes back null here, so a single picture keeps
        // similarGroup null.
        similarGroup = in.createTypedArrayList(CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(index);
        dest.writeString(path);
        dest.writeString(bucketName);
        dest.writeLong(dateModified);
        dest.writeLong(dateTaken);
        dest.writeString(width);
        dest.writeString(height);
        // Each grouped picture is written whole, its own fields and group included.
        dest.writeTypedList(similarGroup);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GalleryPicture> CREATOR = new Creator<GalleryPicture>() {
        @Override
        public GalleryPicture createFromParcel(Parcel in) {
            return new GalleryPicture(in);
        }

        @Override
        public GalleryPicture[] newArray(int size) {
            return new GalleryPicture[size];
        }
    };
}
