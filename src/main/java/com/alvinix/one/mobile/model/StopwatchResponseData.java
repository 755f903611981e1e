/*
 * Wraps the thread list sent back in a stopwatch response; the list is null unless it is set or
 * deserialized.
 */
package com.alvinix.one.mobile.model;

import java.io.Serializable;
import java.util.List;

/**
 * Stopwatch data from server response model
 */
@SuppressWarnings("unused")
public class StopwatchResponseData extends BaseModel implements Serializable {
    public List<Thread> thread;

    public StopwatchResponseData() {
    }

    public StopwatchResponseData(List<Thread> thread) {
        this.thread = thread;
    }
}
