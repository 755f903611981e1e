/*
 * Lists the organization type filters. Each pairs a numeric code, used in JSON, with a display
 * label that toString returns. Jackson writes a constant as its code and reads it back through
 * creator.
 */
package com.alvinix.one.mobile.ui.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum OrganizationType {
    ALL_TYPES(null,"--All Types--"),
    MANAGED(1, "Managed"),
    NON_MANAGED(2, "Non-managed");
    private Integer code;
    private String displayName;

    @JsonCreator
     public static OrganizationType creator(Integer value) {
        for(OrganizationType item : OrganizationType.values()) {
            // A null input matches ALL_TYPES, the only constant with a null code. An unknown code,
            // for example 5, returns null.
            if(item.code == null && value == null) {
                return ALL_TYPES;
            } else if (item.code != null && item.code.equals(value)) {
                return item;
            }
        }
        return null;
    }

    OrganizationType(Integer code, String displayName) {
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
