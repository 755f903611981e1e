package com.alvinix.one.mobile.network.c1.data;

import com.alvinix.one.mobile.model.DownloadedFile;

/**
 * @description: Response that contains downloaded file.
 */
public class DownloadedFileResponse extends C1Response<DownloadedFile> {
}
