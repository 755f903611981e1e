/*
 * Lists account states, each with a display label that toString returns, and maps integer flags
 * from JSON to a state.
 */
package com.alvinix.one.mobile.model;

import com.fasterxml.jackson.annotation.JsonCreator;

public enum AccountStatus {
    PENDINGACTIVATION("Pending Activation"),
    CONFIRMED("Registered"),
    LOCKED("Locked"),
    NEW("New"),
    GUEST("Guest");

    private String label;

    AccountStatus(String label) {
        this.label = label;
    }

    /**
     * Bit 0x2 is checked first, so flags 3 gives LOCKED, 1 gives CONFIRMED and 0 gives
     * PENDINGACTIVATION; NEW and GUEST never come from here.
     */
    @JsonCreator
    public static AccountStatus creator(int flags) {
        if ((flags & 0x2) != 0) {
            return LOCKED;
        } else if ((flags & 0x1) == 0) {
            return PENDINGACTIVATION;
        } else {
            return CONFIRMED;
        }
    }

    @Override
    public final String toString() {
        return label;
    }
}
