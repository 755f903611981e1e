package com.alvinix.one.mobile.network.firebase.data;

/**
 * Params of a "ticketStatus" push message.
 */
public class TicketInfoNotification {
    public String ticketNo;
    public String subject;
    /**
     * What happened to the ticket, one word per push-notification setting
     * (PushNotificationsConfig): "assigned", "unassigned" (a new unassigned ticket), "reply",
     * "response", "closed", "reopened", "overdue", "notdue", "answered", "unanswered", "updated".
     */
    public String status;
    /**
     * Unix time in seconds.
     */
    public long date;
}
