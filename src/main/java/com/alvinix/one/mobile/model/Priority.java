/*
 * Priority dictionary entry filled by Jackson, with unknown keys skipped; it reports its id and
 * its desc, not the priority key, as its entry id and entry name.
 */
package com.alvinix.one.mobile.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Priority dictionary entry, e.g. (2, "normal", "Normal"). The id equals the TicketPriority code.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Priority extends DictionaryEntryModel {
    public int id;
    public String priority;
    public String desc;

    public Priority() {
    }

    public Priority(int id, String priority, String desc) {
        this.id = id;
        this.priority = priority;
        this.desc = desc;
    }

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
