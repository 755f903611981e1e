package com.alvinix.one.mobile.network.c1.data;

import com.alvinix.one.mobile.model.StaffTicketStatistics;

/**
 * @description: Response with statistics of staff tickets
 */
public class StaffTicketStatisticsResponse extends C1Response<StaffTicketStatistics> {
}
