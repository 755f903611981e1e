/*
 * A Serializable ArrayList of notes that can only be built by copying an existing collection.
 */
package com.alvinix.one.mobile.ui.model;

import com.alvinix.one.mobile.model.Note;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

public class NotesList extends ArrayList<Note> implements Serializable {

    public NotesList(Collection<? extends Note> c) {
        super(c);
    }
}
