package com.alvinix.one.mobile.network.c1.data;

import com.alvinix.one.mobile.model.StopwatchResponseData;

/**
 * @description: Contains data on the ticket's stopwatch
 */
public class StopwatchResponse extends C1Response<StopwatchResponseData> {
}
