/*
 * Static factory that creates a new ServiceDeskClient on every call, with or without an Authority,
 * and returns it typed as ServiceDeskApi. The private constructor prevents instantiation.
 */
package com.alvinix.one.mobile.network.c1;

import com.alvinix.one.mobile.model.Authority;

/**
 * Produces service desk client instance.
 */
public class ServiceDeskClientFactory {

    public static ServiceDeskApi getClient() {
        return new ServiceDeskClient();
    }

    public static ServiceDeskApi getClient(Authority auth) {
        return new ServiceDeskClient(auth);
    }

    private ServiceDeskClientFactory() {
        //no op
    }

}
