/*
 * Fetches the regions list as JSON from the configured regions URL and returns the deserialized
 * Regions body.
 */
package com.alvinix.one.mobile.network.c1;

import com.alvinix.one.mobile.Configuration;
import com.alvinix.one.mobile.exception.NetworkServiceException;
import com.alvinix.one.mobile.model.Regions;
import com.alvinix.one.mobile.network.C1RestClient;

/**
 * Client for regions list service.
 */
public class RegClient extends C1RestClient {

    @Override
    public String getUrl() {
        return Configuration.getRegionsUrl();
    }

    public Regions getRegions() throws NetworkServiceException {
        // The URL comes from getUrl(), so a subclass overriding getUrl also redirects this
        // request.
        return getJson(Regions.class, getUrl()).getBody();
    }
}
