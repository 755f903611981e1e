/*
 * Holds a material entry that is enabled only when it is active. Editable is a separate flag, and
 * id and name drive equality and display.
 */
package com.alvinix.one.mobile.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Unknown JSON keys are skipped instead of making deserialization fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Material extends DictionaryEntryModel {

    public int id;
    public String name;
    public boolean editable;
    public boolean active;

    public Material() {
    }

    public Material(int id, String name, boolean editable, boolean active) {
        this.id = id;
        this.name = name;
        this.editable = editable;
        this.active = active;
    }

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

    @JsonIgnore
    @Override
    public boolean isEnabled() {
        return active;
    }
}
