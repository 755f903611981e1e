/*
 * Tests the ticket editing screen's menu actions, with act driving each one. act clicks the menu
 * item, fills the optional note in the confirmation dialog, presses OK and waits for the screen's
 * background task. The outcome is read twice: from the result code the screen finishes with, and
 * from the ticket fetched again from the server. A last test follows an attachment from its thread
 * row to a file in the external cache and a started viewer.
 */
package com.alvinix.one.mobile.ui.activity.ticket_edit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.Settings;
import com.alvinix.one.mobile.TestSession;
import com.alvinix.one.mobile.model.TicketInfo;
import com.alvinix.one.mobile.model.TicketStatus;
import com.alvinix.one.mobile.network.c1.ServiceDeskApi.TicketRange;
import com.alvinix.one.mobile.network.c1.ServiceDeskClientFactory;
import com.alvinix.one.mobile.ui.activity.TicketScreens;
import com.alvinix.one.mobile.ui.widget.AttachmentItem;
import com.alvinix.one.mobile.ui.widget.TextField;
import com.alvinix.one.mobile.ui.widget.ThreadItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/**
 * Editing and operating a ticket on its tabbed screen, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class TicketEditActivityTest {

    @Before
    public void signIn() {
        TestSession.signIn();
        // Opening a ticket starts its stopwatch, so the service is made bindable first.
        TimeScreens.bindableStopwatch();
    }

    /** Runs a menu action through its confirmation dialog (with the note, if given). */
    private static TicketEditActivity act(TicketEditActivity ticket, int menuId, String note) {
        // The menu item shows the confirmation dialog, which is then the latest dialog.
        shadowOf(ticket).clickMenuItem(menuId);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A null note leaves the note field untouched, as the delete action needs.
        if (note != null) {
            ((TextField) dialog.findViewById(R.id.ticket_confirm_note)).setValue(note);
        }
        dialog.findViewById(R.id.button_ok).performClick();
        // settle waits until the screen's task manager is idle, so the server call and its result
        // handling are done before any check.
        TicketScreens.settle(ticket);
        return ticket;
    }

    @Test
    public void editWithNoteChangesTheTicket() throws Exception {
        TicketEditActivity ticket = TimeScreens.openTicket(5);
        ((TextField) ticket.findViewById(R.id.t_details_issue_summary)).setValue("New laptop for Dana");

        act(ticket, R.id.action_save, "Name of the starter");

        // A successful save finishes the screen with result code 2; close and delete below return
        // 3 and 4.
        assertTrue(ticket.isFinishing());
        assertEquals(2, shadowOf(ticket).getResultCode());
        TicketInfo saved = TimeScreens.getTicket(5);
        assertEquals("New laptop for Dana", saved.subject);
        // The note is stored as the newest entry in the ticket's thread.
        assertEquals("Name of the starter", saved.thread.get(saved.thread.size() - 1).getBody());
    }

    @Test
    public void closeThenReopen() throws Exception {
        TicketEditActivity ticket = act(TimeScreens.openTicket(3), R.id.action_close, "Fixed");
        assertEquals(3, shadowOf(ticket).getResultCode());
        assertEquals(TicketStatus.CLOSED, TimeScreens.getTicket(3).status);

        ticket = TimeScreens.openTicket(3);
        // The question text is checked on a first dialog; act then opens the dialog again from the
        // menu and confirms that one.
        shadowOf(ticket).clickMenuItem(R.id.action_reopen_ticket);
        TextView question = ShadowDialog.getLatestDialog().findViewById(R.id.ticket_confirm_question);
        assertEquals(ticket.getString(R.string.reopen_ticket_question), question.getText().toString());
        act(ticket, R.id.action_reopen_ticket, "Came back");
        assertEquals(TicketStatus.OPEN, TimeScreens.getTicket(3).status);
    }

    @Test
    public void deleteRemovesTheTicket() throws Exception {
        // Delete takes no note; afterwards ticket 10 must be gone from the first ten unassigned
        // tickets.
        TicketEditActivity ticket = act(TimeScreens.openTicket(10), R.id.action_delete, null);

        assertEquals(4, shadowOf(ticket).getResultCode());
        int staffId = Settings.fetchUserDetails().staffId;
        assertTrue(ServiceDeskClientFactory.getClient().getTickets(staffId, TicketRange.unassigned, null, 1, 10, 0)
                .getItems().stream().noneMatch(t -> t.ticketId == 10));
    }

    @Test
    public void attachmentDownloadsToAFile() throws Exception {
        // A viewer activity for viewing PNG images is registered, so opening the downloaded file
        // resolves to an activity that can be started.
        ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.View");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForActivity(viewer, new IntentFilter("android.intent.action.VIEW", "image/png"));
        TicketEditActivity ticket = TimeScreens.openTicket(1);
        ListView list = ticket.findViewById(R.id.container_thread);
        // getView with a null convertView builds the first thread row, and its first attachment
        // child is the screenshot.
        ThreadItem first = (ThreadItem) list.getAdapter().getView(0, null, list);
        AttachmentItem screenshot = (AttachmentItem) ((ViewGroup) first.findViewById(R.id.container_attachment)).getChildAt(0);

        // Tapping the file name starts the download in the background; the wait ends once an
        // activity is started for result.
        screenshot.findViewById(R.id.textview_file_name).performClick();
        TicketScreens.waitFor(() -> shadowOf(ticket).peekNextStartedActivityForResult() != null);

        // Exactly one file in the external cache directory may end with the attachment's name
        // suffix.
        File[] saved = ticket.getExternalCacheDir().listFiles((dir, name) -> name.endsWith("-screenshot.png"));
        assertEquals(1, saved.length);
        byte[] seeded = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAYAAAAf8/9hAAAAHElEQVR42mNgGDTAOO3Mf1LwqAGjBgxXAwYMAACmJlhQj/1I8gAAAABJRU5ErkJggg==", Base64.DEFAULT);
        // The file's bytes must equal the decoded Base64 literal, byte for byte.
        assertArrayEquals(seeded, Files.readAllBytes(saved[0].toPath()));
    }
}
