/*
 * Aggregates a ticket's tracked time as it appears in JSON: the key id fills lastUpdatedEntryId,
 * time_spent and billable_time fill the two totals, and worktime carries the individual
 * TicketTimeEntry records next to the thread list.
 */
package com.alvinix.one.mobile.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Represents information regarding ticket work time track
 */
public class TicketWorkTime extends BaseModel {

    @JsonProperty("id")
    public int lastUpdatedEntryId;
    @JsonProperty("time_spent")
    public long timeSpent;
    @JsonProperty("billable_time")
    public long billableTime;
    public List<TicketTimeEntry> worktime;
    public List<Thread> thread;

    public TicketWorkTime() {}

    public TicketWorkTime(int lastUpdatedEntryId, long timeSpent, long billableTime, List<TicketTimeEntry> worktime, List<Thread> thread) {
        this.lastUpdatedEntryId = lastUpdatedEntryId;
        this.timeSpent = timeSpent;
        this.billableTime = billableTime;
        this.worktime = worktime;
        this.thread = thread;
    }
}
