package com.alvinix.one.mobile.network.firebase.data;

/**
 * Params of a "message" push message.
 */
public class MessageNotification {
    public String body;
    /**
     * Unix time in seconds.
     */
    public long date;
}
