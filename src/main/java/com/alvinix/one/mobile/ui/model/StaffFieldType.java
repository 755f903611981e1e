/*
 * Staff field filter choices, each holding an int code set at construction.
 */
package com.alvinix.one.mobile.ui.model;

public enum StaffFieldType {
    ALL(0),
    ASSIGNEDTO(1),
    CLOSEDBY (2);
    private int code;

    StaffFieldType(int code) {
        this.code = code;
    }
}
