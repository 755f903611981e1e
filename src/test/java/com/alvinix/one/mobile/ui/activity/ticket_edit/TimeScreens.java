/*
 * Shared helpers for the ticket time tests. They align the Robolectric clock with the wall clock,
 * register a real StopwatchService for bindService, fetch a ticket through the service-desk client
 * and open TicketEditActivity on it. They also poll the main looper until a condition holds.
 * TimeEntriesTest calls alignClock and bindableStopwatch before openTicket, because openTicket
 * builds and idles the activity.
 */
package com.alvinix.one.mobile.ui.activity.ticket_edit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.alvinix.one.mobile.Settings;
import com.alvinix.one.mobile.model.TicketInfo;
import com.alvinix.one.mobile.network.c1.ServiceDeskClientFactory;
import com.alvinix.one.mobile.network.c1.TicketOpCode;
import com.alvinix.one.mobile.stopwatch.StopwatchService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Test helper for the time and cost screens.
 */
public final class TimeScreens {

    /**
     * Static helpers only; never instantiated.
     */
    private TimeScreens() {
    }

    /**
     * The sandbox clock starts near 1970; moves it to the wall clock so the app's epoch seconds match the
     * stand-in server's dates.
     */
    public static void alignClock() {
        // The offset is the time read through Date minus what System.currentTimeMillis() reports
        // in the sandbox; advancing the shadow clock by it brings the two together.
        ShadowSystemClock.advanceBy(Duration.ofMillis(new Date().getTime() - System.currentTimeMillis()));
    }

    /**
     * Polls the condition for up to 30 seconds of Date time. Between checks it idles the main
     * looper so posted callbacks and results run. The 10 ms sleep gives other threads time to
     * progress.
     */
    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        long until = new Date().getTime() + 30000;
        while (!done.getAsBoolean() && new Date().getTime() < until) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more drain after the loop, then a final check that fails the test with "timed out"
        // if the condition still does not hold.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Robolectric does not create bound services itself: binding StopwatchService hands out this instance.
     */
    public static StopwatchService bindableStopwatch() {
        Application app = RuntimeEnvironment.getApplication();
        // setupService creates the service and runs its onCreate, so onBind returns a binder from
        // a live instance.
        StopwatchService service = Robolectric.setupService(StopwatchService.class);
        // Maps the service's component to that binder in the shadow application, so a bindService
        // call for it connects to this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, StopwatchService.class),
                service.onBind(null));
        return service;
    }

    public static TicketInfo getTicket(int ticketId) throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("ticketId", ticketId);
        // The query is made with the staff id from the current user details in Settings.
        params.put("staffId", Settings.fetchUserDetails().staffId);
        return (TicketInfo) ServiceDeskClientFactory.getClient().ticketOp(TicketOpCode.get, params);
    }

    public static TicketEditActivity openTicket(int ticketId) throws Exception {
        // The ticket is fetched fresh and placed in the TICKET_INFO extra before the activity is
        // built.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TicketEditActivity.class)
                .putExtra(TicketEditActivity.TICKET_INFO, getTicket(ticketId));
        // setup() takes the activity through create, start, resume and visible; the idle then runs
        // anything it posted during startup.
        TicketEditActivity activity = Robolectric.buildActivity(TicketEditActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
