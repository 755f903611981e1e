/*
 * Holds one organization's report totals, namely billable and spent time, the monthly fee, the
 * ticket count and the total sum, plus its ticket rows. It does not extend the dictionary base and
 * does not override equals, so two instances are equal only when they are the same object.
 */
package com.alvinix.one.mobile.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.LinkedList;

/**
 * Unknown JSON keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ReportOrganization implements Serializable {

    public int orgId;
    public String orgName;
    public int billableTime;
    public double monthFee;
    public int ticketSum;
    public double totalSum;
    /**
     * Kept as the LinkedList reference that was passed in; it is null after the empty constructor.
     */
    public LinkedList<ReportTicket> tickets;
    public int spentTime;

    public ReportOrganization() {

    }

    public ReportOrganization(int orgId, String orgName, int billableTime, double monthFee, int ticketSum, double totalSum, LinkedList<ReportTicket> tickets, int spentTime) {
        this.orgId = orgId;
        this.orgName = orgName;
        this.billableTime = billableTime;
        this.monthFee = monthFee;
        this.ticketSum = ticketSum;
        this.totalSum = totalSum;
        this.tickets = tickets;
        this.spentTime = spentTime;
    }
}
