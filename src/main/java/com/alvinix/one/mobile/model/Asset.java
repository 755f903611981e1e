/*
 * Holds an asset read from JSON and gives its id and desc as the dictionary entry's id and name.
 */
package com.alvinix.one.mobile.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Asset dictionary entry. Equality follows id.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Asset extends DictionaryEntryModel {
    public int id;
    public String desc;

    public Asset() {
    }

    /**
     * Kept out of JSON, so no entryId property is written or read.
     */
    @JsonIgnore
    @Override
    public int getEntryId() {
        return id;
    }

    @JsonIgnore
    @Override
    public String getEntryName() {
        return desc;
    }
}
