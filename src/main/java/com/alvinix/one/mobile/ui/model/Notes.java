/*
 * A Serializable holder that pairs a name and an external id string with a NotesList of notes. All
 * three can be replaced after construction.
 */
package com.alvinix.one.mobile.ui.model;

import java.io.Serializable;

public class Notes implements Serializable {

    private String name;
    /**
     * Serializing this field also needs every Note element to be Serializable.
     */
    private NotesList notes;
    private String extId;


    public Notes(String name, NotesList notes,String extId) {
        this.name = name;
        this.notes = notes;
        this.extId = extId;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public NotesList getNotes() {
        return notes;
    }

    public void setNotes(NotesList notes) {
        this.notes = notes;
    }
    public String getExtId() { return this.extId;};
    public void setExtId(String extId) {this.extId = extId;};
}
