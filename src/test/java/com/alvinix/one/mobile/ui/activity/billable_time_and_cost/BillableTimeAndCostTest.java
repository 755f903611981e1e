/*
 * Checks the billable time and cost report screen against data held by the server. setUp adds ten
 * organizations, each with a contact, a ticket and one half-hour entry, then opens the screen and
 * waits for its first report. Each test sets a date range through showRange, which clears the page
 * label and triggers the refresh action. It then waits for the expected page label before reading
 * rows from the list adapter. The tests cover sums and paging, the organization filter, handing a
 * row to the details screen, and the refusal of a reversed range.
 */
package com.alvinix.one.mobile.ui.activity.billable_time_and_cost;

import static com.alvinix.one.mobile.ui.activity.ticket_edit.TimeScreens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.TestSession;
import com.alvinix.one.mobile.helpers.Utils;
import com.alvinix.one.mobile.model.Organization;
import com.alvinix.one.mobile.model.ReportOrganization;
import com.alvinix.one.mobile.model.User;
import com.alvinix.one.mobile.network.c1.ServiceDeskApi;
import com.alvinix.one.mobile.network.c1.ServiceDeskClientFactory;
import com.alvinix.one.mobile.network.c1.UserOpCode;
import com.alvinix.one.mobile.ui.activity.ticket_edit.TimeScreens;
import com.alvinix.one.mobile.ui.widget.DateField;
import com.alvinix.one.mobile.ui.widget.OrganizationField;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The billable time and cost report over the seeded time entries (all of them on Acme Corp's tickets, within
 * the last 20 days) plus ten organizations added with half an hour each.
 */
@RunWith(RobolectricTestRunner.class)
public class BillableTimeAndCostTest {

    /**
     * Milliseconds in one day, 86,400,000; the long literal makes the last multiplication long.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    private BillableTimeAndCostActivity screen;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        // The signed-in staff id is the acting staff for every server call below.
        int staffId = TestSession.signIn().staffId;
        TimeScreens.alignClock();
        ServiceDeskApi api = ServiceDeskClientFactory.getClient();
        // Epoch seconds, the unit the time entry below is given in.
        long now = new Date().getTime() / 1000;
        // Ten organizations plus the seeded one give the report eleven rows: ten on the first page
        // and one on the second.
        for (int i = 0; i < 10; i++) {
            Map<String, Object> org = new HashMap<>();
            org.put("name", "Client " + i);
            Map<String, Object> user = new HashMap<>();
            user.put("fullName", "Contact " + i);
            user.put("email", "contact" + i + "@example.com");
            // Each created id feeds the next record: the organization id goes into the contact,
            // and the contact id into the ticket.
            user.put("orgId", api.orgOp(staffId, org).orgId);
            Map<String, Object> ticket = new HashMap<>();
            ticket.put("userId", api.userOp(UserOpCode.createUpdate, staffId, user).userId);
            ticket.put("subject", "Check-up");
            int ticketId = ((Number) api.ticketCreate(ticket).get("ticketId")).intValue();
            // The entry starts two hours ago and ends an hour and a half ago; 7200 − 5400 = 1800
            // seconds, the same as the duration argument.
            api.ticketSaveTimeEntry(staffId, 0, ticketId, now - 7200, now - 5400, 1800, true, 1, true, "", false);
        }
        // setup() drives the activity to resumed, and the first report then loads in the
        // background, hence the wait below.
        screen = Robolectric.buildActivity(BillableTimeAndCostActivity.class).setup().get();
        list = screen.findViewById(R.id.listview_organizations_short_statistic);
        waitUntil(() -> !pageLabel().isEmpty()); // the first report, for this month so far
    }

    private void showRange(long fromMillis, long toMillis) {
        ((DateField) screen.findViewById(R.id.datefield_from)).setValue(new Date(fromMillis));
        ((DateField) screen.findViewById(R.id.datefield_to)).setValue(new Date(toMillis));
        // The month's report may show the same page label: cleared, a label waited for is the new report's
        ((TextView) screen.findViewById(R.id.resultTextView)).setText("");
        // The refresh action reads both date fields; with a reversed range the refusal alert
        // appears without any wait, which startAfterEndIsRefused relies on.
        shadowOf(screen).clickMenuItem(R.id.action_refresh);
    }

    private String pageLabel() {
        return ((TextView) screen.findViewById(R.id.resultTextView)).getText().toString();
    }

    /**
     * Rows are read from the adapter as model objects, not from the rendered views.
     */
    private ReportOrganization row(int position) {
        return (ReportOrganization) list.getAdapter().getItem(position);
    }

    @Test
    public void reportListsTheOrganizationsWithTheirSumsAndPages() throws Exception {
        long now = new Date().getTime();
        // Twenty-five days back covers the seeded entries, all within the last twenty days, and
        // the new half-hour entries.
        showRange(now - 25 * DAY, now);
        waitUntil(() -> pageLabel().equals("Page 1 of 2"));
        assertEquals(10, list.getAdapter().getCount());
        ReportOrganization acme = row(0);
        assertEquals("Acme Corp", acme.orgName);
        // Billable seconds: 3600 + 2700 + 3600 + 900 = 10,800. Spent time below adds one more
        // 1800-second entry, 12,600, so that entry counts as spent but not billable.
        assertEquals(3600 + 2700 + 3600 + 900, acme.billableTime);
        assertEquals(3600 + 1800 + 2700 + 3600 + 900, acme.spentTime);
        // billable hours at the asset rates: 1 h + 1 h at 60, 45 min + 15 min at 45; no whole month
        assertEquals(165.0, acme.totalSum, 0.001);
        // getView with a null convertView builds a fresh row, so the check covers the total
        // exactly as the row formats it.
        TextView total = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.textview_total);
        assertEquals(Utils.priceToString(165.0), total.getText().toString());

        // The next-page button loads page 2 for the same range, and the label wait tells the new
        // page from the old one.
        screen.findViewById(R.id.next_pg_btn).performClick();
        waitUntil(() -> pageLabel().equals("Page 2 of 2"));
        assertEquals(1, list.getAdapter().getCount());
        // The last added client is the eleventh row, the only one left for page 2.
        assertEquals("Client 9", row(0).orgName);

        // Picking an organization shows it from the first page, as the picker does it
        Organization picked = new Organization();
        // Only the id is set; id 1 is the organization holding the seeded entries.
        picked.orgId = 1;
        OrganizationField field = screen.findViewById(R.id.organization_field);
        field.setValue(picked);
        // setValue fills the field and onSelected is the picker's callback; together they restart
        // the report at page 1, which holds just the matching row.
        screen.onSelected(picked);
        waitUntil(() -> pageLabel().equals("Page 1 of 1"));
        assertEquals("Acme Corp", row(0).orgName);
    }

    @Test
    public void tappingAnOrganizationOpensItsTicketsNewestFirstEveryTime() throws Exception {
        long now = new Date().getTime();
        showRange(now - 25 * DAY, now);
        waitUntil(() -> pageLabel().equals("Page 1 of 2"));
        ReportOrganization acme = row(0);
        // The id of the row's first ticket is kept to check the order that each tap passes on.
        int firstTicket = acme.tickets.getFirst().ticketId;
        for (int tap = 0; tap < 2; tap++) {
            // performItemClick with a null view still reaches the item click listener for position
            // 0, which starts the details screen.
            list.performItemClick(null, 0, 0);
            Intent details = shadowOf(screen).getNextStartedActivity();
            ReportOrganization passed =
                    (ReportOrganization) details.getSerializableExtra(DetailsTimeAndCostActivity.REVENUE_DETAILS_REPORT);
            // The passed report lists the tickets in reverse, so the row's first ticket comes
            // last. The second tap giving the same result shows the reversal is not applied on top
            // of an earlier one.
            assertEquals(firstTicket, passed.tickets.getLast().ticketId);
        }
        // The row held by the adapter keeps its own order after both taps.
        assertEquals(firstTicket, acme.tickets.getFirst().ticketId);

        // The details screen is built straight from the row under the same extra key the tap uses,
        // and it must list one item per ticket.
        Intent details = new Intent(screen, DetailsTimeAndCostActivity.class)
                .putExtra(DetailsTimeAndCostActivity.REVENUE_DETAILS_REPORT, acme);
        DetailsTimeAndCostActivity detailsScreen =
                Robolectric.buildActivity(DetailsTimeAndCostActivity.class, details).setup().get();
        ListView tickets = detailsScreen.findViewById(R.id.listview_organization_full_statistic);
        assertEquals(acme.tickets.size(), tickets.getAdapter().getCount());
    }

    @Test
    public void startAfterEndIsRefused() {
        long now = new Date().getTime();
        // The range runs from now to two days earlier, so the start lies after the end.
        showRange(now, now - 2 * DAY);
        // The refusal shows at once, with no report request, so no wait is needed before reading
        // the alert.
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(screen.getString(R.string.error_date_from_greater_than_date_to),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
