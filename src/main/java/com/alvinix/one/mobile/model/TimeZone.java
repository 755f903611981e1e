/*
 * Time zone dictionary entry read from JSON, with unknown keys ignored; id and timezone serve as
 * the entry id and display name, and @JsonIgnore keeps those getters out of serialized output.
 */
package com.alvinix.one.mobile.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Dictionary entry for time zone
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TimeZone extends DictionaryEntryModel {

    public int id;
    public Double offset;
    public String timezone;

    public TimeZone(int id, Double offset, String timezone) {
        this.id = id;
        this.offset = offset;
        this.timezone = timezone;
    }

    public TimeZone(){}

    @JsonIgnore
    @Override
    public int getEntryId() {
        return id;
    }

    @JsonIgnore
    @Override
    public String getEntryName() {
        return timezone;
    }
}
