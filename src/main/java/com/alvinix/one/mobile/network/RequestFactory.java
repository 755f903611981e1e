/*
 * Customizes Spring's SimpleClientHttpRequestFactory so that each HTTPS connection it prepares
 * uses the hostname verifier given at construction, while plain HTTP connections get only Spring's
 * own preparation.
 */
package com.alvinix.one.mobile.network;

import java.io.IOException;
import java.net.HttpURLConnection;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import org.springframework.http.client.SimpleClientHttpRequestFactory;

/**
 * The client HTTP request factory, this is used to setup HTTP processing properties, especially processing HTTPS
 * requests.
 */
public class RequestFactory extends SimpleClientHttpRequestFactory {

    private final HostnameVerifier hostNameVerifier;

    public RequestFactory(HostnameVerifier hostNameVerifier) {
        super();
        this.hostNameVerifier = hostNameVerifier;
    }

    @Override
    public void prepareConnection(HttpURLConnection connection, String httpMethod) throws IOException {
        // The verifier is set before delegating to super. A null verifier only fails here, when an
        // HTTPS connection is prepared, because HttpsURLConnection rejects null.
        if (connection instanceof HttpsURLConnection) {
            ((HttpsURLConnection)connection).setHostnameVerifier(hostNameVerifier);
        }
        super.prepareConnection(connection, httpMethod);
    }
}
