package com.alvinix.one.mobile.network.c1.data;

import com.alvinix.one.mobile.model.Dictionaries;

/**
 * @description: Response with all dictionaries
 */
public class DictionariesResponse extends C1Response<Dictionaries> {
}
