/*
 * Report kinds that ServiceDeskApi.getRevenueReport takes through its opCode argument.
 */
package com.alvinix.one.mobile.network.c1;

public enum ReportOpCode {
    revenue_report,
    time_report
}
