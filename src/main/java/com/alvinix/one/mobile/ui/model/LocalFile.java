/*
 * Represents a file on the device by its path and turns its contents into an RFC 2397 base64 data
 * URL. The name and size are read from the path on each call, not stored. Equality, hashing and
 * parceling use only the path, so the temporary flag goes back to false after a trip through a
 * Parcel.
 */
package com.alvinix.one.mobile.ui.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import com.alvinix.one.mobile.helpers.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class LocalFile implements FileItem {
    private String filePath;
    private boolean temporary;

    public LocalFile(@NonNull String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    @Override
    public String getFileName() {
        return Utils.getFileName(filePath);
    }

    @Override
    public double getUploadSize(boolean inMegabytes) {
        double fileSize = getFileSize();
        if (inMegabytes) {
            // Decimal megabytes: 2,500,000 bytes gives 2.5.
            return fileSize / 1e6;
        }
        return fileSize;
    }

    @Override
    public long getFileSize() {
        // File.length returns 0 for a path that does not exist, rather than throwing.
        return new File(filePath).length();
    }

    @Override
    public String toRfc2397() throws IOException {
        // Create RFC2397 Data URL
        // Base64 inflates data by 33%, so take it into account when creating StringBuilder
        File file = new File(filePath);
        // The cast truncates. The builder still grows if the estimate falls short, for example
        // because of the prefix text.
        StringBuilder res = new StringBuilder(
                (int) (file.length() * 1.33)
        );
        res.append("data:");
        String ext = Utils.getFileExt(getFileName());
        // With no extension, or no known mime type, the URL starts "data:;base64," with an empty
        // media type.
        if (!TextUtils.isEmpty(ext)) {
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            if (null != mimeType) {
                res.append(mimeType);
            }
        }
        res.append(";base64,");
        // Base64.encode(...) operates on 3 bytes blocks - 1536 = 3 * 512
        byte[] buf = new byte[1536];
        FileInputStream fis = new FileInputStream(file);
        try {
            int read;
            // Joining the encoding of each chunk stays valid only while every read except the last
            // returns a multiple of 3 bytes, as a full 1536-byte buffer does.
            while (-1 != (read = fis.read(buf))) {
                res.append(Base64.encodeToString(
                        buf, 0, read, Base64.NO_WRAP
                ));
            }
        } finally {
            // Closes the stream even when reading or encoding throws. The IOException still
            // reaches the caller.
            Utils.closeQuietly(fis);
        }
        return res.toString();
    }

    public void setTemporary(boolean temporary) {
        this.temporary = temporary;
    }

    @Override
    public boolean isTemporary() {
        return this.temporary;
    }

    @Override
    public String toString() {
        return "LocalFile {" +
                "filePath='" + filePath + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact class check means a subclass instance never equals a LocalFile.
        if (null == o || getClass() != o.getClass()) return false;

        LocalFile localFile = (LocalFile) o;

        // Compares the raw path strings, so two different spellings of the same file are unequal.
        return filePath.equals(localFile.filePath);

    }

    @Override
    public int hashCode() {
        return filePath.hashCode();
    }

    // PARCELABLE INTERFACE SUPPORT BLOCK

    private LocalFile(Parcel in) {
        this.filePath = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.filePath);
    }

    public static final Creator<LocalFile> CREATOR = new Creator<LocalFile>() {
        @Override
        public LocalFile createFromParcel(Parcel source) {
            return new LocalFile(source);
        }

        @Override
        public LocalFile[] newArray(int size) {
            return new LocalFile[size];
        }
    };
}
