package com.alvinix.one.mobile.network.c1.data;

import com.alvinix.one.mobile.model.TicketWorkTime;

/**
 * Response with work time info
 */
public class TicketWorkTimeResponse extends C1Response<TicketWorkTime> {
}
