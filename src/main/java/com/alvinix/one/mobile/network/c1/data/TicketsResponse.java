package com.alvinix.one.mobile.network.c1.data;

import com.alvinix.one.mobile.model.TicketInfo;

/**
 * This class used for deserialization of response with ticket data
 */
public class TicketsResponse extends C1Response<Page<TicketInfo>> {
}
