/*
 * Creates tickets through the list's New Ticket menu item. newTicket clicks that item, keeps the
 * started intent in started and builds the editor from it. save clicks Save, confirms through
 * TicketScreens and waits for the editor's work. started must be kept because receiveResult needs
 * the same intent to hand the editor's result code back to the list, which then reloads.
 */
package com.alvinix.one.mobile.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.TestSession;
import com.alvinix.one.mobile.model.TicketInfo;
import com.alvinix.one.mobile.model.User;
import com.alvinix.one.mobile.network.c1.ServiceDeskApi.TicketRange;
import com.alvinix.one.mobile.ui.widget.DictionaryField;
import com.alvinix.one.mobile.ui.widget.NewUserField;
import com.alvinix.one.mobile.ui.widget.TextField;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Creating a ticket from the list, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class TicketCreateActivityTest {

    @Before
    public void signIn() {
        TestSession.signIn();
    }

    /**
     * Set by newTicket and read back when the editor's result is delivered to the list.
     */
    private Intent started;

    private TicketCreateActivity newTicket(TicketListActivity list) {
        shadowOf(list).clickMenuItem(R.id.action_new_ticket);
        started = shadowOf(list).getNextStartedActivity();
        return Robolectric.buildActivity(TicketCreateActivity.class, started).setup().get();
    }

    private static void save(TicketCreateActivity editor) {
        shadowOf(editor).clickMenuItem(R.id.action_save);
        TicketScreens.confirm();
        TicketScreens.settle(editor);
    }

    @Test
    public void createdTicketAppearsInTheList() {
        TicketListActivity list = TicketListActivityTest.openList(TicketRange.open, 0);
        TicketCreateActivity editor = newTicket(list);
        ((NewUserField) editor.findViewById(R.id.t_info_user)).setValue(new User(1003, "Peter Gibbons", "Initech"));
        ((TextField) editor.findViewById(R.id.t_details_issue_summary)).setValue("Badge reader broken");
        ((TextField) editor.findViewById(R.id.t_details_issue_details)).setValue("The door stays shut.");
        // Navigation item 2 switches the editor to another page. Idling the main looper lets that
        // switch run before the canned response field is used.
        editor.getActionBar().setSelectedNavigationItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing the canned response at index 1 fills the initial response. Its text is compared
        // with any <br/> tags removed.
        TicketScreens.choose((DictionaryField) editor.findViewById(R.id.t_response_canned_response), 1);
        assertEquals("Thank you for contacting us. We are looking into it.",
                ((TextField) editor.findViewById(R.id.t_response_initial_response)).getValue().replace("<br/>", ""));

        save(editor);
        assertTrue(editor.isFinishing());
        // Robolectric does not route results between separately built activities, so the result is
        // passed back by hand. The list then reloads and shows the new ticket first, numbered
        // 100115 by the server.
        shadowOf(list).receiveResult(started, shadowOf(editor).getResultCode(), null);
        TicketScreens.settle(list);

        TicketInfo created = (TicketInfo) ((ListView) list.findViewById(R.id.listView)).getAdapter().getItem(0);
        assertEquals("Badge reader broken", created.subject);
        assertEquals("Peter Gibbons", created.userName);
        assertEquals("100115", created.ticketNo);
    }

    @Test
    public void requiredFieldLeftEmptyBlocksSave() {
        TicketCreateActivity editor = newTicket(TicketListActivityTest.openList(TicketRange.open, 0));
        ((TextField) editor.findViewById(R.id.t_details_issue_details)).setValue("No user and no summary");

        // Only the details are filled, leaving user and summary empty. Saving therefore shows the
        // input-errors alert and the editor stays open.
        save(editor);

        assertFalse(editor.isFinishing());
        assertEquals(editor.getString(R.string.title_input_errors),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
