package com.alvinix.one.mobile.network.c1.data;

import com.alvinix.one.mobile.model.RevenueReport;

/**
 * @description: Revenue report response
 */
public class RevenueReportResponse extends C1Response<RevenueReport> {
}
