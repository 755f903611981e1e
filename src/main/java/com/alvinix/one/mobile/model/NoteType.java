/*
 * Note owner kinds, each tied to a one-letter code that getValue returns.
 */
package com.alvinix.one.mobile.model;

public enum NoteType {
    USER("U"),
    ORGANIZATION("O");

    private String value;

    NoteType(String value) {
        this.value = value;
    }

    public final String getValue() {
        return value;
    }
}
