/*
 * Describes an SLA entry with an id, name, grace period and active flag. It serves as a dictionary
 * entry whose id is slaId and whose name is name.
 */
package com.alvinix.one.mobile.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * Contains data about SLA entry
 */
@SuppressWarnings("unused")
public class Sla extends DictionaryEntryModel {
    public int slaId;
    public String name;
    public int gracePeriod;
    public boolean active;

    public Sla() {
    }

    public Sla(int slaId, String name, int gracePeriod, boolean active) {
        this.slaId = slaId;
        this.name = name;
        this.gracePeriod = gracePeriod;
        this.active = active;
    }

    @Override
    @JsonIgnore
    public int getEntryId() {
        return slaId;
    }

    @Override
    @JsonIgnore
    public String getEntryName() {
        return name;
    }
}
