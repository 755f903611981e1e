/*
 * A network-service error that carries a code string alongside its message, with an optional
 * cause.
 */
package com.alvinix.one.mobile.exception;

public class C1ApiError extends NetworkServiceException {
    private String code;

    public C1ApiError(String message, String code) {
        super(message);
        this.code = code;
    }

    public C1ApiError(String message, String code, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
