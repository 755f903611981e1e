package com.alvinix.one.mobile.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Ticket priority.
 */
public enum TicketPriority {
    LOW(1, "Low"),
    NORMAL(2, "Normal"),
    HIGH(3, "High"),
    CRITICAL(4, "Critical");

    private int code;
    private String displayName;

    //Creates TicketPriority from its numeric code; null or unknown codes give NORMAL
    @JsonCreator
    public static TicketPriority creator(Integer code) {
        // This check must stay before the loop, because the comparison below unboxes code and
        // would throw on null.
        if (code == null) {
            return NORMAL;
        }
        for (TicketPriority ticketPriority : values()) {
            if (ticketPriority.code == code) {
                return ticketPriority;
            }
        }

        // For example, 0 or 7 gives NORMAL, which getCode then writes back as 2.
        return NORMAL;
    }

    TicketPriority(int code, String displayName) {
        this.code = code;
        this.displayName = displayName;
    }

    /**
     * @return Numeric code of this ticket priority.
     */
    @JsonValue
    public final int getCode() {
        return code;
    }

    /**
     * @return Display name of this ticket priority.
     */
    @Override
    public final String toString() {
        return displayName;
    }
}
