package com.alvinix.one.mobile.network.c1.data;

import com.alvinix.one.mobile.network.c1.ServiceDeskApi;

import java.util.HashMap;
import java.util.Map;

/**
 * @description: This class helps generate pojo for requests in C1 servers.
 * With this class you can perform only requests that contains any count of
  * arguments. If you should pass array or just boolean you should use class
  * {@code C1Request }
 */

public class C1MapRequest extends C1Request<Map<String, Object>> {

    public C1MapRequest(ServiceDeskApi.ServiceName serviceName) {
        this.serviceName = serviceName.name();
         // Starts with an empty map so arguments can be put straight in. Being non-null, it is
         // always sent, even as {}.
         params = new HashMap<>();
    }
}
