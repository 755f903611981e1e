package com.alvinix.one.mobile.network.c1.data;

import com.alvinix.one.mobile.model.Sla;

import java.util.List;

/**
 * @description: Response with list of SLAs
 */
public class SlasResponse extends C1Response<List<Sla>> {
}
