/*
 * Holds the settings for one region: a name, a GCM sender id, the c1AuthUrl and c1IrUrl values,
 * API keys, a namespace and a flag for self-signed certificates. Jackson maps snake_case JSON keys
 * onto the private fields through @JsonProperty, and plain getters and setters expose each field.
 * It is the value type of the Regions map.
 */
package com.alvinix.one.mobile.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class RegionItem implements Serializable {
    private String name;
    /**
     * Read from the JSON key gcm_sender_id; the other annotated fields follow the same snake_case
     * pattern.
     */
    @JsonProperty("gcm_sender_id")
    private String gcmSenderId;
    @JsonProperty("c1_auth_url")
    private String c1AuthUrl;
    @JsonProperty("c1_ir_url")
    private String c1IrUrl;
    @JsonProperty("servicedesk_api_key")
    private String servicedeskApiKey;
    @JsonProperty("servicedesk_namespace")
    private String servicedeskNamespace;
    @JsonProperty("google_api_key")
    private String googleApiKey;
    /**
     * A primitive boolean, so it reads false when nothing sets it.
     */
    @JsonProperty("trust_self_signed_certs")
    private boolean trustSelfSignedCerts;

    /**
     * Stores every argument as it is given; the no-argument constructor below leaves all strings
     * null and the flag false.
     */
    public RegionItem(String name, String gcmSenderId, String c1AuthUrl, String c1IrUrl, String servicedeskApiKey, String servicedeskNamespace, String googleApiKey, boolean trustSelfSignedCerts) {
        this.name = name;
        this.gcmSenderId = gcmSenderId;
        this.c1AuthUrl = c1AuthUrl;
        this.c1IrUrl = c1IrUrl;
        this.servicedeskApiKey = servicedeskApiKey;
        this.servicedeskNamespace = servicedeskNamespace;
        this.googleApiKey = googleApiKey;
        this.trustSelfSignedCerts = trustSelfSignedCerts;
    }

    public RegionItem() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGcmSenderId() {
        return gcmSenderId;
    }

    public void setGcmSenderId(String gcmSenderId) {
        this.gcmSenderId = gcmSenderId;
    }

    public String getC1AuthUrl() {
        return c1AuthUrl;
    }

    public void setC1AuthUrl(String c1AuthUrl) {
        this.c1AuthUrl = c1AuthUrl;
    }

    public String getC1IrUrl() {
        return c1IrUrl;

    }

    public void setC1IrUrl(String c1IrUrl) {
        this.c1IrUrl = c1IrUrl;
    }

    public String getServicedeskApiKey() {
        return servicedeskApiKey;
    }

    public void setServicedeskApiKey(String servicedeskApiKey) {
        this.servicedeskApiKey = servicedeskApiKey;
    }

    public String getServicedeskNamespace() {
        return servicedeskNamespace;
    }

    public void setServicedeskNamespace(String servicedeskNamespace) {
        this.servicedeskNamespace = servicedeskNamespace;
    }

    public String getGoogleApiKey() {
        return googleApiKey;
    }

    public void setGoogleApiKey(String googleApiKey) {
        this.googleApiKey = googleApiKey;
    }



    public boolean isTrustSelfSignedCerts() {
        return trustSelfSignedCerts;
    }

    public void setTrustSelfSignedCerts(boolean trustSelfSignedCerts) {
        this.trustSelfSignedCerts = trustSelfSignedCerts;
    }
}
