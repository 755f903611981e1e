/*
 * Generic envelope that Jackson fills from C1 server replies: status, code and message describe
 * the outcome, and data holds the payload typed by each subclass; unknown JSON properties are
 * skipped.
 */
package com.alvinix.one.mobile.network.c1.data;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * @description: Base type for responses
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class C1Response<Data> {
    public static final String SUCCESS = "SUCCESS";

    public static final String CODE_SSO_SERVER_NOT_RESPONDS = "601";
    public static final String CODE_SSO_TOKEN_INVALID = "602";
    public static final String CODE_SSO_TOKEN_REQUIRED = "600";

    public String status;
    public String code;
    public String message;
    public Data data;

    public C1Response() {
    }

    public C1Response(final String status, final String code,
                      final String message, final Data data) {
        this.status = status;
        this.code = code;
        this.message = message;
        this.data = data;
    }

    /**
     * Kept out of JSON; a null or differently cased status counts as failure, since the match is
     * exact.
     */
    @JsonIgnore
    public boolean isSuccess() {
        return SUCCESS.equals(status);
    }
}
