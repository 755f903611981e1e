package com.alvinix.one.mobile.network.c1.data;

import com.alvinix.one.mobile.model.StaffWorkStatistics;

/**
 * @description: Response with statistics of staff tickets worktime
 */
public class StaffWorkStatisticsResponse extends C1Response<StaffWorkStatistics> {
}
