/*
 * Exposes a service type's id and text value as a dictionary entry. The entry getters are marked
 * JsonIgnore, so they add no extra JSON properties.
 */
package com.alvinix.one.mobile.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * Service type data
 */
@SuppressWarnings("unused")
public class ServiceType extends DictionaryEntryModel {
    public int id;
    public String value;

    public ServiceType() {
    }

    public ServiceType(int id, String value) {
        this.id = id;
        this.value = value;
    }

    @Override
    @JsonIgnore
    public int getEntryId() {
        return id;
    }

    @Override
    @JsonIgnore
    public String getEntryName() {
        return value;
    }
}
