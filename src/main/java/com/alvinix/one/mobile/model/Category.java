/*
 * Holds a category read from JSON and gives its id and name as the dictionary entry's id and name,
 * which Utils.lookupDictById matches on.
 */
package com.alvinix.one.mobile.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Category dictionary entry. Equality follows id.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Category extends DictionaryEntryModel {
    public int id;
    public String name;

    public Category() {
    }

    /**
     * Kept out of JSON, like getEntryName.
     */
    @JsonIgnore
    @Override
    public int getEntryId() {
        return id;
    }

    @JsonIgnore
    @Override
    public String getEntryName() {
        return name;
    }
}
