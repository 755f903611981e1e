package com.alvinix.one.mobile.exception;

/**
 * Класс исключений, возникающих при попытке сетевого взаимодействия
 */
public class NetworkServiceException extends Exception {

    /**
     * Checked exception, so callers of network methods must catch or declare it.
     */
    public NetworkServiceException(String message) {
        super(message);
    }

    public NetworkServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
