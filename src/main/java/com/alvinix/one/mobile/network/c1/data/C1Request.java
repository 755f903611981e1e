package com.alvinix.one.mobile.network.c1.data;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * @description: This class helps generate pojo for requests in C1 servers.
 * Your can pass arbitrary data types in the field params.
 */
public class C1Request<Params> {

    /**
     * Every request is sent with type "service" unless a caller changes it.
     */
    public String requestType = "service";
    public String apiKey;
    public String serviceName;
    public String mspId;
    public String nameSpace;
    public String targetNameSpace;

    /**
     * A null params is left out of the JSON entirely, so requests without arguments carry no
     * params key.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public Params params;

    protected C1Request(String apiKey, String serviceName, String mspId) {
        this.apiKey = apiKey;
        this.serviceName = serviceName;
        this.mspId = mspId;
        this.params = null;
    }

    protected C1Request(String apiKey, String serviceName, String mspId, Params params) {
        this.apiKey = apiKey;
        this.serviceName = serviceName;
        this.mspId = mspId;
        this.params = params;
    }

    /**
     * Leaves every field but requestType null. C1MapRequest relies on this and sets only
     * serviceName and params.
     */
    public C1Request() {
    }
}
