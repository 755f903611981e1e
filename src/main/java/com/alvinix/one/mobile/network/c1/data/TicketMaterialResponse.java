package com.alvinix.one.mobile.network.c1.data;

import com.alvinix.one.mobile.model.TicketMaterialResponseData;

/**
 * @description: Response with data about material ticket
 */

public class TicketMaterialResponse extends C1Response<TicketMaterialResponseData> {

}
