/*
 * Holds one time-tracking record for a ticket, filled either by Jackson from JSON or by one of its
 * constructors. The start and end dates pass through the custom Unix timestamp serializer and
 * deserializer pair, and the JSON key service_type maps to serviceType. The constructors cover a
 * full record, a record without id or staff name, and a field-by-field copy.
 */
package com.alvinix.one.mobile.model;

import com.alvinix.one.mobile.helpers.UnixTimestampDeserializer;
import com.alvinix.one.mobile.helpers.UnixTimestampSerializer;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.Serializable;
import java.util.Date;

/**
 * Represents information about single ticket time track record
 */
public class TicketTimeEntry extends BaseModel implements Serializable {

    public int id;
    public int ticketId;
    public int staffId;
    public String staffName;
    @JsonSerialize(using = UnixTimestampSerializer.class)
    @JsonDeserialize(using = UnixTimestampDeserializer.class)
    public Date start;
    @JsonSerialize(using = UnixTimestampSerializer.class)
    @JsonDeserialize(using = UnixTimestampDeserializer.class)
    public Date end;
    /**
     * Nothing in this class derives seconds from start and end; the two are stored independently.
     */
    public long seconds;
    public boolean billable;
    public boolean manual;

    @JsonProperty("service_type")
    public int serviceType;

    public TicketTimeEntry() {
    }

    public TicketTimeEntry(int id, int ticketId, int staffId, String staffName, Date start, Date end, long seconds, boolean billable, boolean manual, int serviceType) {
        this.id = id;
        this.ticketId = ticketId;
        this.staffId = staffId;
        this.staffName = staffName;
        this.start = start;
        this.end = end;
        this.seconds = seconds;
        this.billable = billable;
        this.manual = manual;
        this.serviceType = serviceType;
    }

    public TicketTimeEntry(int ticketId, int staffId, Date start, Date end, long seconds, boolean billable, boolean manual, int serviceType) {
        // staffName is not assigned here, so it stays null, unlike in the full constructor.
        this.id = 0;// not initialized
        this.ticketId = ticketId;
        this.staffId = staffId;
        this.start = start;
        this.end = end;
        this.seconds = seconds;
        this.billable = billable;
        this.manual = manual;
        this.serviceType = serviceType;
    }

    /**
     * Copying constructor
     *
     * @param other other instance of the object
     */
    public TicketTimeEntry(TicketTimeEntry other){
        this.id = other.id;
        this.ticketId = other.ticketId;
        this.staffId = other.staffId;
        this.staffName = other.staffName;
        // The copy shares the same Date objects as other, so mutating start or end through one
        // entry also changes the other; the remaining fields are primitives or immutable Strings.
        this.start = other.start;
        this.end = other.end;
        this.seconds = other.seconds;
        this.billable = other.billable;
        this.manual = other.manual;
        this.serviceType = other.serviceType;
    }
}
