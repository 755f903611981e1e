package com.alvinix.one.mobile.stopwatch;

import com.alvinix.one.mobile.ui.widget.StopwatchPanel;

/**
 * A screen that holds a stopwatch panel and runs its actions.
 */
public interface StopwatchManager {

    void freezeStopwatch();

    void unfreezeStopwatch();

    StopwatchPanel getStopwatchPanel();

    /**
     * The bound stopwatch, or null while unbound.
     */
    Stopwatch getStopwatch();

    void updateStopwatchPanel(boolean autoStart, boolean verifyAccess, boolean fromFreeze);

    void resetStopwatch();

    void pauseTicket();

    void resumeTicket();

    /**
     * Called once the stopwatch is bound and the panel refreshed.
     */
    void onStopwatchAvailable();

    void onTicketPaused();

    void onTicketResumed();
}
