/*
 * Carries downloaded content as a single string.
 */
package com.alvinix.one.mobile.model;

public class DownloadedFile {
    public String content;

    public DownloadedFile(String content) {
        this.content = content;
    }

    /**
     * The empty constructor leaves content null until it is assigned.
     */
    public DownloadedFile() {
    }
}
