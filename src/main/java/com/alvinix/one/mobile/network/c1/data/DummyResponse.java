package com.alvinix.one.mobile.network.c1.data;

/**
 * @description: Dummy data for responses
 */
public class DummyResponse extends C1Response<Dummy> {
}
