/*
 * Represents a file already stored on the server by wrapping its Attachment. It adds nothing to
 * upload size, and toRfc2397 returns a "fileId:" reference string instead of the file contents.
 * Equality and hashing delegate to the attachment. Parceling carries the attachment as JSON text.
 */
package com.alvinix.one.mobile.ui.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.alvinix.one.mobile.helpers.Utils;
import com.alvinix.one.mobile.model.Attachment;
import com.fasterxml.jackson.core.JsonProcessingException;

import java.io.IOException;

public class ServerFile implements FileItem {
    private static final String TAG = "ServerFile";

    /**
     * Must be non-null, because the name, size, toString, equals and hashCode all read it.
     */
    private Attachment attachment;

    public ServerFile(Attachment attachment) {
        this.attachment = attachment;
    }

    public Attachment getAttachment() {
        return this.attachment;
    }

    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }

    @Override
    public double getUploadSize(boolean inMegabytes) {
        // Returns 0 for either unit, while getFileSize still reports the attachment's size.
        return 0;
    }

    @Override
    public String getFileName() {
        return this.attachment.fileName;
    }

    @Override
    public long getFileSize() {
        return this.attachment.fileSize;
    }

    @Override
    public String toRfc2397() throws IOException {
        // For example, fileId 42 gives "fileId:42".
        return "fileId:" + this.attachment.fileId;
    }

    @Override
    public boolean isTemporary() {
        return false;
    }

    @Override
    public String toString() {
        return "ServerFile{" +
                "id=" + this.attachment.fileId +
                ",name=" + this.attachment.fileName +
                ",size=" + this.attachment.fileSize + '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ServerFile serverFile = (ServerFile) o;

        return this.attachment.equals(serverFile.attachment);
    }

    @Override
    public int hashCode() {
        return this.attachment.hashCode();
    }

    // PARCELABLE INTERFACE SUPPORT BLOCK

    private ServerFile(Parcel in) {
        String str = in.readString();
        try {
            // If the JSON cannot be read, the error is logged and an empty Attachment is used
            // instead, so unparceling does not throw.
            this.attachment = Utils.json2Obj(str, Attachment.class);
        } catch (IOException e) {
            Log.e(TAG, "Unable de-serialize Attachment from json=" + str, e);
            this.attachment = new Attachment();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // If serialization fails, the empty string is written, and the reading constructor then
        // tries to parse that.
        String str = "";
        try {
            str = Utils.obj2Json(this.attachment);
        } catch (JsonProcessingException e) {
            Log.e(TAG, "Unable serialize Attachment to json", e);
        }
        dest.writeString(str);
    }

    public static final Creator<ServerFile> CREATOR = new Creator<ServerFile>() {
        @Override
        public ServerFile createFromParcel(Parcel source) {
            return new ServerFile(source);
        }

        @Override
        public ServerFile[] newArray(int size) {
            return new ServerFile[size];
        }
    };
}
