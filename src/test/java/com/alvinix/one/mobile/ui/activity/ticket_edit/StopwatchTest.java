/*
 * Covers the stopwatch that runs while a ticket is open. setUp signs in, aligns the clock and
 * keeps the stopwatch service. The tests compare its pause state and total with what the panel
 * shows and what the server stores. The main looper's clock is advanced with idleFor, so seconds
 * pass without real waiting. Pausing, resuming and leaving each go through a confirmation dialog
 * and a background call, followed with waitUntil. A second test counts stopwatch broadcasts to
 * show they stop while a progress dialog is up and resume once it is cancelled.
 */
package com.alvinix.one.mobile.ui.activity.ticket_edit;

import static com.alvinix.one.mobile.ui.activity.ticket_edit.TimeScreens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.TestSession;
import com.alvinix.one.mobile.helpers.Utils;
import com.alvinix.one.mobile.model.TicketMaterial;
import com.alvinix.one.mobile.model.TicketTimeEntry;
import com.alvinix.one.mobile.stopwatch.StopwatchService;
import com.alvinix.one.mobile.ui.widget.StopwatchPanel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StopwatchTest {

    private StopwatchService service;

    @Before
    public void setUp() {
        TestSession.signIn();
        TimeScreens.alignClock();
        service = TimeScreens.bindableStopwatch();
    }

    private static void idleFor(int seconds) {
        // Advances the paused main looper's clock and runs every task due in that time, such as
        // the stopwatch's ticks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static void confirmLatestDialog() {
        // The confirmation is the latest dialog shown, and its OK button carries out the pending
        // action.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.button_ok).performClick();
    }

    @Test
    public void countsPausesResumesAndRecordsOnLeaving() throws Exception {
        final TicketEditActivity screen = TimeScreens.openTicket(1);
        StopwatchPanel panel = screen.findViewById(R.id.stopwatch_panel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertFalse(service.isPaused());

        idleFor(90);
        // Ninety seconds of looper time must show as 90 seconds on the panel.
        assertEquals(Utils.getFullDurationString(90), panel.getTimeIndicator().getText().toString());

        panel.getPlayPauseBtn().performClick();
        confirmLatestDialog();
        // The pause counts as done only once the screen's ticket info reports it, after the server
        // call returns.
        waitUntil(() -> screen.getTicketInfo().paused);
        assertTrue(service.isPaused());
        assertTrue(TimeScreens.getTicket(1).paused);
        assertEquals(screen.getString(R.string.stopwatch_play), panel.getPlayPauseBtn().getText().toString());

        idleFor(30);
        // The 30 paused seconds are not counted, so the total stays at 90.
        assertEquals(90, service.getTotalSeconds());

        panel.getPlayPauseBtn().performClick();
        confirmLatestDialog();
        waitUntil(() -> !screen.getTicketInfo().paused);
        assertFalse(TimeScreens.getTicket(1).paused);
        idleFor(60);

        // Back goes through onKeyDown, which asks for confirmation before recording the time and
        // finishing.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        confirmLatestDialog();
        waitUntil(screen::isFinishing);
        List<TicketTimeEntry> worktime = TimeScreens.getTicket(1).worktime;
        TicketTimeEntry recorded = worktime.get(worktime.size() - 1);
        assertFalse(recorded.manual);
        assertTrue(recorded.billable);
        // Recorded seconds: 90 before the pause plus 60 after the resume make 150; the paused 30
        // are left out.
        assertEquals(150, recorded.seconds);
    }

    @Test
    public void cancellingATaskUnfreezesThePanel() throws Exception {
        TicketEditActivity screen = TimeScreens.openTicket(1);
        screen.getActionBar().setSelectedNavigationItem(4);
        idleFor(1);
        TicketMaterialsFragment materials = (TicketMaterialsFragment) screen.getFragmentManager().findFragmentByTag("MATERIALS");
        // With a paused executor the save task is queued but never run, so its progress dialog
        // stays shown.
        ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService()); // the save stays in flight
        // A material save started through the fragment's callback brings up the progress dialog.
        materials.onFinishEditingTicketMaterial(new TicketMaterial(0, 1, 1, null, 5, true));
        int ticks = stopwatchBroadcasts();
        idleFor(3);
        // No broadcasts are added during the three seconds the progress shows.
        assertEquals(ticks, stopwatchBroadcasts()); // frozen while the progress shows

        // Cancelling uses the progress dialog's own button; the next three seconds must then bring
        // at least three new broadcasts.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_cancel).performClick();
        idleFor(3);
        assertTrue(stopwatchBroadcasts() >= ticks + 3);
    }

    /**
     * Counts every broadcast with the stopwatch action that the application has sent so far. The
     * count only grows, so callers compare values taken before and after.
     */
    private static int stopwatchBroadcasts() {
        int count = 0;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            count += "com.alvinix.one.mobile.stopwatch.broadcast".equals(intent.getAction()) ? 1 : 0;
        }
        return count;
    }
}
