/*
 * Holds ticket counters for a staff member: open, own, unassigned, overdue and closed.
 */
package com.alvinix.one.mobile.model;

import java.io.Serializable;

/**
 * Staff tickets statistics data.
 */
@SuppressWarnings("unused")
public class StaffTicketStatistics extends BaseModel implements Serializable {
    /**
     * Each counter starts at -1, so a counter that is never filled in reads -1 rather than 0.
     */
    public int open = -1;
    public int my = -1;
    public int unassigned = -1;
    public int overdue = -1;
    public int closed = -1;

    public StaffTicketStatistics() {
    }

    public StaffTicketStatistics(int open, int my, int unassigned, int overdue, int closed) {
        this.open = open;
        this.my = my;
        this.unassigned = unassigned;
        this.overdue = overdue;
        this.closed = closed;
    }
}
