/*
 * Lists the status filters for advanced search. Each pairs a numeric code, used in JSON, with a
 * display label that toString returns. Jackson writes a constant as its code and reads it back
 * through creator.
 */
package com.alvinix.one.mobile.ui.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum AdvSearchStatus {
    ANY_STATUS(null,"--Any Status--"),
    OPEN(0, "Open"),
    ANSWERED(1, "Answered"),
    OVERDUE(2,"Overdue"),
    CLOSED(3,"Closed");
    private Integer code;
    private String displayName;

    @JsonCreator
     public static AdvSearchStatus creator(Integer value) {
        for(AdvSearchStatus item : AdvSearchStatus.values()) {
            // A null input matches ANY_STATUS, the only constant with a null code. An unmatched
            // code, for example 7, falls through the loop and returns null.
            if(item.code == null && value == null) {
                return ANY_STATUS;
            } else if (item.code != null && item.code.equals(value)) {
                return item;
            }
        }
        return null;
    }

    AdvSearchStatus(Integer code, String displayName) {
        this.code = code;
        this.displayName = displayName;
    }

    @JsonValue
    public final Integer code() {
        return this.code;
    }

    @Override
    public final String toString() {
        return displayName;
    }
}
