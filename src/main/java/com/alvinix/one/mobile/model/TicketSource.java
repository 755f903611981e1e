package com.alvinix.one.mobile.model;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Ticket source.
 */
public enum TicketSource {
    /**
     * The codes are the serialized values, so changing one stops data that uses the old text from
     * parsing.
     */
    WEB("Web", "Web"),
    EMAIL("Email", "Email"),
    PHONE("Phone", "Phone"),
    API("API", "API"),
    OTHER("Other", "Other");

    private String code;
    private String displayName;

    //Creates TicketSource from its code; empty or unknown codes give null
    @JsonCreator
    public static TicketSource creator(String code) {
        if (TextUtils.isEmpty(code)) {
            return null;
        }
        for (TicketSource source : values()) {
            // Matching is exact and case-sensitive: "Web" gives WEB, but "web" gives null.
            if (source.code.equals(code)) {
                return source;
            }
        }

        return null;
    }

    TicketSource(String code, String displayName) {
        this.code = code;
        this.displayName = displayName;
    }

    /**
     * @return Code of this ticket source.
     */
    @JsonValue
    public final String code() {
        return code;
    }

    /**
     * @return Display name of this ticket source.
     */
    @Override
    public final String toString() {
        return displayName;
    }
}
