/*
 * Holds a ticket's core record: the ids linking it to a user, department, SLA, topic and staff
 * member; its source and status; the overdue, answered and paused flags; and the created, closed
 * and reopened times. Source and status go through their enum creators, so an empty or unknown
 * code becomes null rather than failing.
 */
package com.alvinix.one.mobile.model;

import com.alvinix.one.mobile.helpers.UnixTimestampDeserializer;
import com.alvinix.one.mobile.helpers.UnixTimestampSerializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.Serializable;
import java.util.Date;

/**
 * Ticket model
 */
@SuppressWarnings("unused")
public class Ticket extends BaseModel implements Serializable {
    public int ticketId;
    public String ticketNo;
    public int userId;
    public int deptId;
    public int slaId;
    public int topicId;
    public int staffId;
    public TicketSource source;
    public TicketStatus status;
    public boolean overdue;
    public boolean answered;
    public boolean paused;

    /**
     * Each Date is read and written through the Unix-timestamp helper classes rather than
     * Jackson's default Date handling. A timestamp absent from the input leaves the field null.
     */
    @JsonDeserialize(using = UnixTimestampDeserializer.class)
    @JsonSerialize(using = UnixTimestampSerializer.class)
    public Date createdAt;
    @JsonDeserialize(using = UnixTimestampDeserializer.class)
    @JsonSerialize(using = UnixTimestampSerializer.class)
    public Date closedAt;
    @JsonDeserialize(using = UnixTimestampDeserializer.class)
    @JsonSerialize(using = UnixTimestampSerializer.class)
    public Date reopenedAt;

    public Ticket() {
    }

    /**
     * Takes every field in declaration order and stores the Date objects by reference.
     */
    public Ticket(int ticketId, String ticketNo, int userId, int deptId, int slaId, int topicId,
                  int staffId, TicketSource source, TicketStatus status, boolean overdue, boolean answered,
                  boolean paused, Date createdAt, Date closedAt, Date reopenedAt) {
        this.ticketId = ticketId;
        this.ticketNo = ticketNo;
        this.userId = userId;
        this.deptId = deptId;
        this.slaId = slaId;
        this.topicId = topicId;
        this.staffId = staffId;
        this.source = source;
        this.status = status;
        this.overdue = overdue;
        this.answered = answered;
        this.paused = paused;
        this.createdAt = createdAt;
        this.closedAt = closedAt;
        this.reopenedAt = reopenedAt;
    }
}
