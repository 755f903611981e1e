package com.alvinix.one.mobile.network.firebase.data;

/**
 * A push message's "message" payload: {"eventType": ..., "params": {...}}. Each event type has its
 * own subclass that gives the type of params.
 */
public class FirebaseNotification<T> {

    /**
     * The eventType values of a push message.
     */
    public enum FNEventType {
        dictUpdate,
        ticketStatus,
        message
    }

    public T params;

    public T getParams() {
        return params;
    }
}
