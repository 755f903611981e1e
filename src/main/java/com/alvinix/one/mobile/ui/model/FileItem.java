/*
 * The common contract for attachable files, implemented by LocalFile and ServerFile, which can
 * also travel as Parcelables.
 */
package com.alvinix.one.mobile.ui.model;

import android.os.Parcelable;

import java.io.IOException;

public interface FileItem extends Parcelable {
    double getUploadSize(boolean inMegabytes);

    long getFileSize();

    String getFileName();

    String toRfc2397() throws IOException;

    boolean isTemporary();
}
