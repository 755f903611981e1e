/*
 * Tests DashboardActivity against StubServer after a fresh sign-in before each test. open builds
 * the activity and waits until its asyncTaskManager is idle, so the counters have loaded.
 * assertCounters compares adapter rows 0–4 with a direct getStaffTicketStatistics call. Tests
 * cover refresh and cancelling it, list rows and menu actions opening their screens, the about
 * dialog, log out with confirmation, and session renewal when the stored token is stale, both when
 * it succeeds and when it fails.
 */
package com.alvinix.one.mobile.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.Settings;
import com.alvinix.one.mobile.TestSession;
import com.alvinix.one.mobile.model.Authority;
import com.alvinix.one.mobile.model.Staff;
import com.alvinix.one.mobile.model.StaffTicketStatistics;
import com.alvinix.one.mobile.network.NetworkService;
import com.alvinix.one.mobile.network.c1.ServiceDeskApi.TicketRange;
import com.alvinix.one.mobile.network.c1.ServiceDeskClientFactory;
import com.alvinix.one.mobile.ui.activity.billable_time_and_cost.BillableTimeAndCostActivity;
import com.alvinix.one.mobile.ui.activity.users_and_organizations.UsersAndOrganizationsActivity;
import com.alvinix.one.mobile.ui.adapter.DashboardAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/**
 * The dashboard against the stand-in server: counters, refresh (and its cancel), entries, about,
 * log out and the silent session renewal.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

    /**
     * The signed-in staff member, used for the greeting text and the statistics query.
     */
    private Staff staff;

    @Before
    public void signIn() {
        staff = TestSession.signIn();
    }

    @Test
    public void countersComeFromTheServerRefreshCanBeCancelledAndEntriesOpenTheirScreens() throws Exception {
        DashboardActivity dashboard = open();
        // Opening the dashboard shows a greeting toast with the staff member's full name.
        assertEquals("Hello, " + staff.fullName + "!", ShadowToast.getTextOfLatestToast());
        DashboardAdapter adapter = (DashboardAdapter) ((ListView) dashboard.findViewById(R.id.listView)).getAdapter();
        assertCounters(adapter);
        // Row 5 has no counter, which the adapter holds as -1.
        assertEquals(-1, adapter.getItem(5).getCounter());
        // Rendering row 0 shows its counter as text.
        TextView counter = adapter.getView(0, null, null).findViewById(R.id.item_dash_counter);
        assertEquals(String.valueOf(adapter.getItem(0).getCounter()), counter.getText().toString());

        // 99 is a marker value: had the cancelled refresh completed, the server count would have
        // replaced it.
        adapter.getItem(0).setCounter(99);
        shadowOf(dashboard).clickMenuItem(R.id.action_refresh);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals("Refreshing…", ((TextView) progress.findViewById(R.id.dialog_message)).getText().toString());
        // Cancelling stops the task manager and dismisses the progress dialog at once.
        progress.findViewById(R.id.dialog_cancel).performClick();
        assertFalse(dashboard.asyncTaskManager.isWorking());
        assertFalse(progress.isShowing());
        assertEquals(99, adapter.getItem(0).getCounter());

        shadowOf(dashboard).clickMenuItem(R.id.action_refresh);
        // A refresh that is not cancelled puts the server counts back in place of 99.
        CoreScreens.waitUntil(() -> !dashboard.asyncTaskManager.isWorking());
        assertCounters(adapter);

        // Rows 0–4 open TicketListActivity with these ranges in this order; rows 5 and 6 open
        // other screens.
        TicketRange[] ranges = {TicketRange.open, TicketRange.my, TicketRange.overdue, TicketRange.unassigned,
                TicketRange.closed};
        for (int i = 0; i < ranges.length; i++) {
            Intent list = click(dashboard, i);
            assertEquals(TicketListActivity.class.getName(), list.getComponent().getClassName());
            assertEquals(ranges[i], list.getSerializableExtra("range"));
        }
        assertEquals(BillableTimeAndCostActivity.class.getName(), click(dashboard, 5).getComponent().getClassName());
        assertEquals(UsersAndOrganizationsActivity.class.getName(), click(dashboard, 6).getComponent().getClassName());
        shadowOf(dashboard).clickMenuItem(R.id.action_new_ticket);
        assertEquals(TicketCreateActivity.class.getName(),
                shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aboutShowsTheVersionAndTheYear() throws Exception {
        DashboardActivity dashboard = open();
        shadowOf(dashboard).clickMenuItem(R.id.action_about);

        Dialog about = ShadowDialog.getLatestDialog();
        assertEquals("1.19.4", ((TextView) about.findViewById(R.id.textview_copyright_year)).getText().toString());
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        assertTrue(((TextView) about.findViewById(R.id.textview_app_all_rights_reserved)).getText().toString()
                .contains(year));
    }

    @Test
    public void logOutAfterConfirmingReturnsToTheLoginScreenWithTheEmail() throws Exception {
        DashboardActivity dashboard = open();
        // Back asks for confirmation, and the negative button keeps the session.
        dashboard.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(Settings.fetchAuthority() != null);

        shadowOf(dashboard).clickMenuItem(R.id.action_logout);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming starts LoginActivity, but the stored Authority is cleared only when the
        // queued LOGOUT work runs, so the test runs it directly through
        // NetworkService.onHandleWork.
        Intent login = CoreScreens.nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The logout job ServiceDeskApp.doLogout queued, as NetworkService runs it.
        Robolectric.setupService(NetworkService.class).onHandleWork(new Intent(NetworkService.LOGOUT));
        assertNull(Settings.fetchAuthority());

        // The login screen is built from the intent it was started with, and shows the signed-in
        // email already filled in.
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        assertEquals(TestSession.EMAIL, ((TextView) screen.findViewById(R.id.email)).getText().toString());
    }

    @Test
    public void aStaleSessionIsRenewedSilently() throws Exception {
        // The stale token makes the dashboard's first call fail; renewal then logs in again with
        // the stored password.
        staleToken();

        DashboardActivity dashboard = open();

        assertCounters((DashboardAdapter) ((ListView) dashboard.findViewById(R.id.listView)).getAdapter());
        assertNotEquals("stale-token", Settings.fetchAuthority().token);
    }

    @Test
    public void aFailedRenewalShowsSessionExpiredAndLogsOut() throws Exception {
        staleToken();
        // Changing the stored password makes that re-login fail, so renewal gives up and shows the
        // expired dialog.
        Settings.savePassword("changed-elsewhere");

        open();

        AlertDialog expired = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your session has expired. Please sign in again.",
                shadowOf(expired).getMessage().toString());
        expired.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the expired dialog returns to the login screen.
        assertEquals(LoginActivity.class.getName(), CoreScreens.nextStarted().getComponent().getClassName());
    }

    private DashboardActivity open() throws InterruptedException {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // Waits for the initial load to finish before a test reads counters or dialogs.
        CoreScreens.waitUntil(() -> !dashboard.asyncTaskManager.isWorking());
        return dashboard;
    }

    /**
     * Keeps the stored Authority but replaces its token.
     */
    private static void staleToken() {
        Authority authority = Settings.fetchAuthority();
        authority.token = "stale-token";
        Settings.saveAuthority(authority);
    }

    private void assertCounters(DashboardAdapter adapter) throws Exception {
        // Queries the server directly for the expected values; the open > 0 check keeps the test
        // from passing on all-zero counts.
        StaffTicketStatistics server = ServiceDeskClientFactory.getClient().getStaffTicketStatistics(staff.staffId);
        assertTrue(server.open > 0);
        int[] expected = {server.open, server.my, server.overdue, server.unassigned, server.closed};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], adapter.getItem(i).getCounter());
        }
    }

    private static Intent click(DashboardActivity dashboard, int position) {
        ListView list = dashboard.findViewById(R.id.listView);
        // Clicks with no view and with the position as the id; the started intent is then read
        // from the shadow.
        list.performItemClick(null, position, position);
        return shadowOf(dashboard).getNextStartedActivity();
    }
}
