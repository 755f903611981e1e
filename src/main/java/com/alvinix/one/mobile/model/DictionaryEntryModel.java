/*
 * Base for lookup items: equality and hashing rest on getEntryId alone and display on
 * getEntryName, and it supplies defaults for the optional entry methods.
 */
package com.alvinix.one.mobile.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

public abstract class DictionaryEntryModel extends BaseModel implements DictionaryEntry {
    @JsonIgnore
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Any DictionaryEntry with the same id counts as equal, even one of another class, so a
        // Department and a HelpTopic that both have id 5 compare equal.
        return !(o == null || !(o instanceof DictionaryEntry)) && getEntryId() == ((DictionaryEntry) o).getEntryId();
    }

    @JsonIgnore
    @Override
    public int hashCode() {
        return getEntryId();
    }

    @JsonIgnore
    @Override
    public String toString() {
        // Returns null when the subclass has no name, as Rate does.
        return getEntryName();
    }

    @JsonIgnore
    @Override
    public Object getEntryExtra() {
        return null;
    }

    @JsonIgnore
    @Override
    public String getEntryExtraAsString() {
        return null;
    }

    @JsonIgnore
    @Override
    public boolean isEnabled() {
        return true;
    }

    @JsonIgnore
    @Override
    public List<Attachment> getEntryAttachments() {
        return null;
    }

    @JsonIgnore
    @Override
    public int getAllowedForDeptId() {
        return 0;
    }
}
