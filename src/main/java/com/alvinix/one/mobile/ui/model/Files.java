/*
 * Keeps an ordered list of file items that can be carried in a Parcel, with helpers to count local
 * files and to test membership. Parceling writes the whole list and reads it back with this
 * class's loader.
 */
package com.alvinix.one.mobile.ui.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.LinkedList;

public class Files extends LinkedList<FileItem> implements Parcelable {

    public Files() {
    }

    /**
     * Return a number of {@link LocalFile} items
     */
    public int localFilesCount() {
        int res = 0;
        for (int i = 0; i < size(); i++) {
            FileItem item = get(i);
            if (item instanceof LocalFile) {
                res++;
            }
        }
        return res;
    }

    public boolean fileExists(@NonNull FileItem fileItem) {
        for (int i = 0; i < size(); i++) {
            // Uses each item's own equals, so a LocalFile matches by path and a ServerFile by its
            // attachment.
            if (get(i).equals(fileItem)) {
                return true;
            }
        }
        return false;
    }

    // PARCELABLE INTERFACE SUPPORT BLOCK

    private Files(Parcel in, ClassLoader loader) {
        // Appends the unparceled elements to this list, which starts empty.
        in.readList(this, loader);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(this);
    }

    public static final Creator<Files> CREATOR = new Creator<Files>() {
        @Override
        public Files createFromParcel(Parcel in) {
            // Passes this class's loader so that the app's FileItem classes can be found when the
            // elements are unparceled.
            return new Files(in, Files.class.getClassLoader());
        }

        @Override
        public Files[] newArray(int size) {
            return new Files[size];
        }
    };
}
