/*
 * An I/O error for a proxy that demands authentication, carrying the challenge's scheme and
 * parameters when they are supplied.
 */
package com.alvinix.one.mobile.exception;

import com.alvinix.one.mobile.Constants;

import java.io.IOException;

public class ProxyAuthenticationRequiredException extends IOException {
    private String scheme;
    private String params;

    /**
     * Used when no challenge was given, so scheme and params stay null.
     */
    public ProxyAuthenticationRequiredException() {
        super("Proxy Authentication required but no challenge provided");
    }

    public ProxyAuthenticationRequiredException(String scheme, String params) {
        super("Proxy Authentication required");
        this.scheme = scheme;
        this.params = params;
    }

    public String getScheme() {
        return scheme;
    }

    public String getParams() {
        return params;
    }

    /**
     * Compares ignoring case, so Basic and BASIC both match; a null scheme gives false.
     */
    public boolean isBasicAuthRequired(){
        return Constants.AUTH_SCHEME_BASIC.equalsIgnoreCase(scheme);
    }
}
