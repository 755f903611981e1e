package com.alvinix.one.mobile.network.c1.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * @description: Dummy class is used in case for responses bodies
 * containing null as data content
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Dummy {
    /**
     * Never assigned, so it always stays null. Unknown properties are ignored, so any data object
     * maps onto this type.
     */
    private Integer dummy = null;

    public Dummy() {
    }
}
