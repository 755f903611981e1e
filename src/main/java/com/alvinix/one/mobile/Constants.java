package com.alvinix.one.mobile;

public class Constants {
    public static final String AUTH_SCHEME_BASIC = "Basic";

    /**
     * The stopwatch screen tells the ticket screen of a new thread or work time.
     */
    public static final String TICKET_EDIT_BROADCAST = "com.alvinix.one.mobile.ticket_edit.broadcast";
    public static final String TICKET_EDIT_BROADCAST_EXTRA_THREAD = "thread";
    public static final String TICKET_EDIT_BROADCAST_EXTRA_WORKTIME = "worktime";
}
