/*
 * Holds one dictionary entry in memory as a plain implementation of DictionaryEntry. It is built
 * from single fields through a chain of constructors, or by copying another entry. Equality and
 * hashing use only the id, so an item equals any DictionaryEntry with the same id. toString
 * returns the name for display.
 */
package com.alvinix.one.mobile.ui.model;

import com.alvinix.one.mobile.model.Attachment;
import com.alvinix.one.mobile.model.DictionaryEntry;

import java.util.List;

public class DictionaryEntryItem implements DictionaryEntry {
    private int id;
    private String name;
    private Object extra;
    private List<Attachment> attachments;
    /**
     * Defaults to true. Only the constructors that take an enabled flag change it.
     */
    private boolean enabled = true;
    /**
     * Stays 0 unless the six-argument constructor or the copy constructor sets it.
     */
    private int allowedForDeptId;

    public DictionaryEntryItem(int id) {
        this.id = id;
    }

    public DictionaryEntryItem(int id, String name, Object extra) {
        this.id = id;
        this.name = name;
        this.extra = extra;
    }

    public DictionaryEntryItem(int id, String name) {
        this(id, name, null);
    }

    public DictionaryEntryItem(int id, String name, Object extra, boolean enabled) {
        this(id, name, extra);
        this.enabled = enabled;
    }

    public DictionaryEntryItem(int id, String name, Object extra, boolean enabled, List<Attachment> attachments) {
        this(id, name, extra, enabled);
        this.attachments = attachments;
    }

    public DictionaryEntryItem(int id, String name, Object extra, boolean enabled, List<Attachment> attachments, int allowedForDeptId) {
        this(id, name, extra, enabled, attachments);
        this.allowedForDeptId = allowedForDeptId;
    }

    /**
     * Stores the attachments list that the source returns as is, without copying it, so both
     * entries share that list.
     */
    public DictionaryEntryItem(DictionaryEntry entry) {
        this(entry.getEntryId(), entry.getEntryName(), entry.getEntryExtra(), entry.isEnabled(), entry.getEntryAttachments(), entry.getAllowedForDeptId());
    }

    @Override
    public int getEntryId() {
        return this.id;
    }

    @Override
    public String getEntryName() {
        return this.name;
    }

    @Override
    public Object getEntryExtra() {
        return this.extra;
    }

    @Override
    public String getEntryExtraAsString() {
        // A null extra gives null rather than the text "null".
        return (extra != null) ? extra.toString() : null;
    }

    @Override
    public List<Attachment> getEntryAttachments() {
        return this.attachments;
    }

    @Override
    public boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        // Matches any DictionaryEntry implementation by id alone. Two entries that differ in name,
        // extra or enabled flag still compare equal.
        return this == o || (null != o && o instanceof DictionaryEntry
                && this.id == ((DictionaryEntry) o).getEntryId());
    }

    @Override
    public int hashCode() {
        // Uses the id, the same field that equals compares, so equal entries hash alike.
        return this.id;
    }

    @Override
    public int getAllowedForDeptId() {
        return this.allowedForDeptId;
    }
}
