/*
 * One thread entry as Jackson reads it, with unknown keys skipped and public fields mirrored by
 * getters; like Note, it is Serializable.
 */
package com.alvinix.one.mobile.model;

import com.alvinix.one.mobile.helpers.UnixTimestampDeserializer;
import com.alvinix.one.mobile.helpers.UnixTimestampSerializer;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * One entry of a ticket's thread: the first message, a reply or an internal note.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Thread implements Serializable {

    /**
     * M: message, N: internal note, R: reply.
     */
    public enum ThreadType {
        /**
         * Jackson matches the JSON threadType string against these names, so the server's
         * one-letter codes are used as they stand.
         */
        M, N, R
    }

    /**
     * Read and written by the project's Unix timestamp converters, like Note.createdAt.
     */
    @JsonDeserialize(using = UnixTimestampDeserializer.class)
    @JsonSerialize(using = UnixTimestampSerializer.class)
    public Date created;
    public ThreadType threadType;
    public String title;
    public String poster;
    public String body;
    /**
     * Stays null when the JSON has no attachments key, since nothing else sets it.
     */
    public List<Attachment> attachments;

    public Date getCreated() {
        return created;
    }

    public ThreadType getThreadType() {
        return threadType;
    }

    public String getTitle() {
        return title;
    }

    public String getPoster() {
        return poster;
    }

    public String getBody() {
        return body;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }
}
