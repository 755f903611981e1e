package com.alvinix.one.mobile.network.c1.data;

import java.util.Map;

/**
 * @description: Response that returns data in form of map (or hash)
 */
public class MapResponse extends C1Response<Map<String, Object>> {
}
