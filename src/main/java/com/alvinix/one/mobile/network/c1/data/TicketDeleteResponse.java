package com.alvinix.one.mobile.network.c1.data;

/**
 * Response for ticket delete request
 */
public class TicketDeleteResponse extends C1Response<Object> {
}
