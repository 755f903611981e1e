/*
 * Holds one ticket row of a report: the ticket's identity, the asset it was billed against with
 * that asset's rate, the time spent and billed, and a preformatted sum string. Jackson fills the
 * public fields through the no-argument constructor.
 */
package com.alvinix.one.mobile.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Contains information about tickets in report.
 */
@SuppressWarnings("unused")
public class ReportTicket implements Serializable {
    public int ticketId;
    public String ticketNo;
    public String subject;
    public int assetId;
    public String assetName;
    public double assetRate;
    /**
     * The two time fields are bound to snake_case JSON keys, unlike the camelCase keys of the
     * other fields.
     */
    @JsonProperty("spent_time")
    public long spentTime;
    @JsonProperty("billable_time")
    public long billableTime;
    public String sum;

    public ReportTicket(int ticketId, String ticketNo, String subject, int assetId, String assetName, double assetRate, long spentTime, long billableTime, String sum) {
        this.ticketId = ticketId;
        this.ticketNo = ticketNo;
        this.subject = subject;
        this.assetId = assetId;
        this.assetName = assetName;
        this.assetRate = assetRate;
        this.spentTime = spentTime;
        this.billableTime = billableTime;
        this.sum = sum;
    }

    public ReportTicket() {
    }
}
