package com.alvinix.one.mobile.model;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Ticket status.
 */
public enum TicketStatus {
    /**
     * Codes are lowercase while display names are capitalised. creator matches codes only, so
     * "open" gives OPEN and "Open" gives null.
     */
    OPEN("open", "Open"),
    CLOSED("closed", "Closed");

    private String code;
    private String displayName;

    //Creates TicketStatus from its code; empty or unknown codes give null
    @JsonCreator
    public static TicketStatus creator(String code) {
        if (TextUtils.isEmpty(code)) {
            return null;
        }
        for (TicketStatus status : values()) {
            if (status.code.equals(code)) {
                return status;
            }
        }

        return null;
    }

    TicketStatus(String code, String displayName) {
        this.code = code;
        this.displayName = displayName;
    }

    /**
     * @return Code of this ticket status.
     */
    @JsonValue
    public final String code() {
        return code;
    }

    /**
     * @return Display name of this ticket status.
     */
    @Override
    public final String toString() {
        return displayName;
    }
}
