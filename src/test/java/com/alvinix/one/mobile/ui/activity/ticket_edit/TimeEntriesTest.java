/*
 * Tests the time-spent tab of the ticket editor for a signed-in test session. setUp aligns the
 * sandbox clock and registers a bindable stopwatch service. It then opens ticket 2 and selects the
 * fourth action-bar tab. Each test drives the time entry dialog through the add button or a
 * list-row click. Results are checked through the hh:mm:ss totals fields and through the list
 * adapter, whose last row is the newest entry. Saves and deletes finish later, so their effects
 * are polled with waitUntil rather than asserted right after OK.
 */
package com.alvinix.one.mobile.ui.activity.ticket_edit;

import static com.alvinix.one.mobile.ui.activity.ticket_edit.TimeScreens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Switch;

import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.TestSession;
import com.alvinix.one.mobile.helpers.Utils;
import com.alvinix.one.mobile.model.TicketTimeEntry;
import com.alvinix.one.mobile.ui.model.DictionaryType;
import com.alvinix.one.mobile.ui.widget.DateTimeField;
import com.alvinix.one.mobile.ui.widget.DictionaryField;
import com.alvinix.one.mobile.ui.widget.LabelTextField;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

/**
 * The TIME SPENT tab: manual entries through TimeEntryDialog and the totals.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeEntriesTest {

    /**
     * One hour in milliseconds, used to place dialog start and end times relative to the current
     * time.
     */
    private static final long HOUR = 3600 * 1000L;

    private TicketEditActivity screen;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        TestSession.signIn();
        // Runs before the ticket is opened, so times computed here from new Date() and the app's
        // own clock agree.
        TimeScreens.alignClock();
        // Registered before the activity is built, so any binding it makes during setup receives
        // this service instance.
        TimeScreens.bindableStopwatch();
        screen = TimeScreens.openTicket(2); // own ticket with one 45 min billable entry
        // Index 3 selects the fourth tab; idling the main looper lets the tab switch finish before
        // the list is looked up.
        screen.getActionBar().setSelectedNavigationItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        list = screen.findViewById(R.id.container_times);
    }

    /**
     * Reads the text shown by a LabelTextField, such as 01:45:00 for the spent total.
     */
    private String total(int id) {
        return ((LabelTextField) screen.findViewById(id)).getValue();
    }

    /**
     * Fills the latest dialog with start, end and service type 1, then idles the looper so the
     * dialog's duration and OK-button state react before the caller checks them.
     */
    private Dialog fillDialog(long startMillis, long endMillis) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((DateTimeField) dialog.findViewById(R.id.start_time)).setValue(new Date(startMillis));
        ((DateTimeField) dialog.findViewById(R.id.end_time)).setValue(new Date(endMillis));
        ((DictionaryField) dialog.findViewById(R.id.time_entry_service_type))
                .setValue(Utils.lookupDictById(DictionaryType.SERVICE_TYPE, 1));
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void manualEntryIsAddedEditedAndDeletedWithTheTotals() throws Exception {
        long now = new Date().getTime();
        screen.findViewById(R.id.add_work_time).performClick();
        // A one-hour entry that ended an hour ago; with the seeded 45-minute entry the spent total
        // is 1 h + 45 min = 01:45:00, and both entries count as billable.
        Dialog dialog = fillDialog(now - 2 * HOUR, now - HOUR);
        dialog.findViewById(R.id.button_ok).performClick();
        waitUntil(() -> total(R.id.total_spent).equals("01:45:00"));
        assertEquals("01:45:00", total(R.id.total_billable));

        int pos = list.getAdapter().getCount() - 1; // the new entry follows the seeded one
        assertTrue(((TicketTimeEntry) list.getAdapter().getItem(pos)).manual);
        // Clicking the row reopens the dialog for that entry, which becomes the latest dialog.
        list.performItemClick(null, pos, 0);
        dialog = ShadowDialog.getLatestDialog();
        ((Switch) dialog.findViewById(R.id.is_billable)).setChecked(false);
        dialog.findViewById(R.id.button_ok).performClick();
        // Clearing billable drops the billable total back to the seeded 45 minutes, while the
        // spent total stays 01:45:00.
        waitUntil(() -> total(R.id.total_billable).equals("00:45:00"));
        assertEquals("01:45:00", total(R.id.total_spent));
        assertFalse(((TicketTimeEntry) list.getAdapter().getItem(pos)).billable);

        // The delete icon is taken from a freshly built row view; clicking it shows a confirmation
        // whose OK performs the deletion.
        list.getAdapter().getView(pos, null, list).findViewById(R.id.delete_entry).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        waitUntil(() -> total(R.id.total_spent).equals("00:45:00"));
        assertEquals(1, list.getAdapter().getCount());
        // The server copy of the ticket keeps only the seeded entry: 45 min × 60 = 2700 seconds.
        assertEquals(2700, TimeScreens.getTicket(2).timeSpent);
    }

    @Test
    public void endBeforeStartIsRefused() {
        long now = new Date().getTime();
        screen.findViewById(R.id.add_work_time).performClick();
        Dialog dialog = fillDialog(now - HOUR, now - 2 * HOUR);
        // The start is pulled back to the end: no duration, so OK stays disabled
        assertEquals(((DateTimeField) dialog.findViewById(R.id.end_time)).getValue(),
                ((DateTimeField) dialog.findViewById(R.id.start_time)).getValue());
        assertEquals("00:00:00", ((LabelTextField) dialog.findViewById(R.id.duration)).getValue());
        assertFalse(dialog.findViewById(R.id.button_ok).isEnabled());

        ((DateTimeField) dialog.findViewById(R.id.start_time)).setValue(new Date(now - 3 * HOUR));
        // Moving the start three hours back gives a positive one-hour duration, which enables OK
        // again.
        assertTrue(dialog.findViewById(R.id.button_ok).isEnabled());
    }
}
