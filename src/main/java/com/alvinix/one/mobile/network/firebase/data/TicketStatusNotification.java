package com.alvinix.one.mobile.network.firebase.data;

/**
 * eventType "ticketStatus": something happened to a ticket.
 */
public class TicketStatusNotification extends FirebaseNotification<TicketInfoNotification> {
}
