package com.alvinix.one.mobile.network.c1.data;

import com.alvinix.one.mobile.model.TicketInfo;

/**
 * @description: Response with detailed information about particular ticket
 */
public class TicketInfoResponse extends C1Response<TicketInfo> {
}
