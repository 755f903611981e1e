package com.alvinix.one.mobile.stopwatch;

/**
 * Work time stopwatch offered by the bound {@link StopwatchService}.
 * <p>
 * Times handed out by {@link #getStart()}, {@link #getNow()} and the snapshot are epoch seconds, the
 * way the server takes them. Freezing only stops the panel updates; the time keeps counting.
 */
public interface Stopwatch {

    /**
     * A client has bound and shows the stopwatch.
     */
    void connected();

    /**
     * A client is unbinding; {@code frozen} tells whether it had left the stopwatch frozen.
     */
    void disconnected(boolean frozen);

    /**
     * The calling client no longer shows the stopwatch: stop its updates.
     */
    void freeze();

    /**
     * The calling client shows the stopwatch again: resume its updates.
     */
    void unfreeze();

    /**
     * Starts counting. An automatic start ({@code fromFreeze} false) leaves a stopwatch the user paused as it is;
     * {@code fromFreeze} true resumes it.
     */
    void start(boolean fromFreeze);

    /**
     * Stops counting; {@code reset} also clears the time, {@code manual} marks a pause the user asked for.
     */
    void pause(boolean reset, boolean manual);

    /**
     * Clears the time and the record state; a running stopwatch goes on from zero.
     */
    void reset(boolean notify);

    boolean isPaused();

    /**
     * True when the stopwatch holds time not yet recorded on the server.
     */
    boolean hasUnsavedTime();

    long getTotalSeconds();

    /**
     * Epoch seconds at which the counting began, or now when it never did.
     */
    long getStart();

    /**
     * Current epoch seconds.
     */
    long getNow();

    RecState getRecState();

    void updateRecState(RecState recState);

    /**
     * The time not yet recorded: its seconds, from the end of the last record (or the start) up to now.
     */
    StopwatchSnapshot getSnapshot();

    /**
     * What of the stopwatch time has been recorded on the server so far. {@code entryId} 0 means no server
     * entry yet.
     */
    class RecState {
        public int     entryId;
        public long    start;
        public long    end;
        public long    entrySeconds;
        public long    entrySecondsDelta;
        public long    totalSeconds;
        public boolean billable;

        public RecState() {
        }

        public RecState(RecState other) {
            entryId = other.entryId;
            start = other.start;
            end = other.end;
            entrySeconds = other.entrySeconds;
            entrySecondsDelta = other.entrySecondsDelta;
            totalSeconds = other.totalSeconds;
            billable = other.billable;
        }
    }

    /**
     * Unrecorded time taken at one moment.
     */
    class StopwatchSnapshot {
        public long seconds;
        public long start;
        public long end;
    }
}
