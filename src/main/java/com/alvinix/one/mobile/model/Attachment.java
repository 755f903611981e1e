package com.alvinix.one.mobile.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A file stored on the server. Two attachments are the same file when their ids match.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Attachment implements Serializable {
    public int fileId;
    public String fileName;
    public long fileSize;
    public String mimeType;

    public Attachment() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return fileId == ((Attachment) o).fileId;
    }

    @Override
    public int hashCode() {
        return fileId;
    }
}
