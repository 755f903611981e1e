/*
 * Holds one note as Jackson reads it from JSON, skipping keys it does not know. The fields are
 * public and also exposed through plain getters, and the class is Serializable, so a whole note
 * can go through Java serialization.
 */
package com.alvinix.one.mobile.model;

import com.alvinix.one.mobile.helpers.UnixTimestampDeserializer;
import com.alvinix.one.mobile.helpers.UnixTimestampSerializer;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.Serializable;
import java.util.Date;

/**
 * A staff note on a user or an organization. The body is HTML.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Note implements Serializable {
    public int id;
    /**
     * Read and written by the project's Unix timestamp converters instead of Jackson's own Date
     * handling.
     */
    @JsonDeserialize(using = UnixTimestampDeserializer.class)
    @JsonSerialize(using = UnixTimestampSerializer.class)
    public Date createdAt;
    public String staffName;
    public String body;

    public int getId() {
        return id;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public String getStaffName() {
        return staffName;
    }

    public String getBody() {
        return body;
    }
}
