/*
 * Tests the notes screen reached from a user and from an organization. Each test builds the owner
 * screen from data fetched through the service-desk client and opens NotesActivity from the notes
 * menu item. It then adds, edits or deletes notes through the note dialog and waits for the list
 * count or contents to change. indexOf finds a note by its body, so the checks do not depend on
 * where a saved note lands in the list.
 */
package com.alvinix.one.mobile.ui.activity.users_and_organizations;

import static com.alvinix.one.mobile.ui.activity.TicketScreens.waitFor;
import static com.alvinix.one.mobile.ui.activity.users_and_organizations.Screens.confirm;
import static com.alvinix.one.mobile.ui.activity.users_and_organizations.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.TestSession;
import com.alvinix.one.mobile.model.Note;
import com.alvinix.one.mobile.network.c1.ServiceDeskClientFactory;
import com.alvinix.one.mobile.ui.widget.LabelTextField;
import com.alvinix.one.mobile.ui.widget.TextField;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NotesScreensTest {

    /**
     * Staff id of the signed-in user, passed to every client query in this class.
     */
    private int staffId;

    @Before
    public void signIn() {
        // Signing in before each test gives the client its session and the staff id its queries
        // take.
        staffId = TestSession.signIn().staffId;
    }

    @Test
    public void userNotesAreAddedEditedAndDeleted() throws Exception {
        // Fetches the user with id 1001 and passes the first match to UserActivity under the
        // "current user" extra.
        Intent intent = new Intent().putExtra("current user",
                ServiceDeskClientFactory.getClient().getUsers(staffId, null, 1, 10, 1001, null).getItems().get(0));
        UserActivity user = Robolectric.buildActivity(UserActivity.class, intent).setup().get();
        NotesActivity notes = openNotes(user);
        ListView list = notes.findViewById(R.id.listview_notes);
        // The user starts with one note, so the add below raises the count to 2.
        assertEquals(1, list.getCount());

        // The add item opens the note dialog that write fills and confirms.
        shadowOf(notes).clickMenuItem(R.id.action_add);
        write("Call before visiting");
        waitFor(() -> list.getCount() == 2);

        int added = indexOf(list, "Call before visiting");
        // Clicking the added note reopens the dialog for it; writing again replaces its body, and
        // the test waits for the edited body to appear.
        list.performItemClick(null, added, 0);
        write("Call the day before visiting");
        waitFor(() -> indexOf(list, "Call the day before visiting") >= 0);

        // The delete icon is found on a row view built from the adapter; confirm answers the
        // dialog it shows.
        list.getAdapter().getView(indexOf(list, "Call the day before visiting"), null, list)
                .findViewById(R.id.imageview_delete_note).performClick();
        confirm();
        waitFor(() -> list.getCount() == 1);
    }

    @Test
    public void organizationNotesAreListedAndAdded() throws Exception {
        // Fetches organization 1 and passes it under the "current_organization" extra.
        Intent intent = new Intent().putExtra("current_organization",
                ServiceDeskClientFactory.getClient().getOrganizations(staffId, null, 1, null, 0).getItems().get(0));
        OrganizationActivity org = Robolectric.buildActivity(OrganizationActivity.class, intent).setup().get();
        NotesActivity notes = openNotes(org);
        ListView list = notes.findViewById(R.id.listview_notes);
        assertEquals("Acme Corp", ((LabelTextField) notes.findViewById(R.id.name_field)).getValue());
        // This organization starts with two notes, so one add makes three.
        assertEquals(2, list.getCount());

        shadowOf(notes).clickMenuItem(R.id.action_add);
        write("Renewal call in May");
        waitFor(() -> list.getCount() == 3);
    }

    /**
     * Clicks the owner's notes item, then builds the activity it started after checking that it is
     * NotesActivity.
     */
    private static NotesActivity openNotes(Activity owner) throws Exception {
        shadowOf(owner).clickMenuItem(R.id.action_notes);
        return next(NotesActivity.class);
    }

    /**
     * Types the text into the open note dialog and presses OK.
     */
    private static void write(String text) {
        ((TextField) ShadowDialog.getLatestDialog().findViewById(R.id.confirm_note)).setValue(text);
        confirm();
    }

    /**
     * Linear scan of the list items by exact note body; returns the first match, or -1 when none
     * matches, which the waitFor conditions read as not there yet.
     */
    private static int indexOf(ListView list, String body) {
        for (int i = 0; i < list.getCount(); i++) {
            if (((Note) list.getItemAtPosition(i)).getBody().equals(body)) {
                return i;
            }
        }
        return -1;
    }
}
