/*
 * Opens ticket lists for each range through openList, which builds the list activity from a range
 * and a reference id and waits with TicketScreens.settle for its load. Results are compared as
 * sorted sets of ticket numbers. shown reads them from the list's adapter, and numbers maps small
 * ids onto them by adding 100100, so id 9 is ticket 100109. Search, paging and advanced search are
 * driven through the same list; an advanced-search result is passed back with receiveResult before
 * the list settles again. openList and shown are package-visible so the create-ticket test can
 * reuse them.
 */
package com.alvinix.one.mobile.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.ServiceDeskApp;
import com.alvinix.one.mobile.TestSession;
import com.alvinix.one.mobile.model.TicketInfo;
import com.alvinix.one.mobile.network.c1.ServiceDeskApi.TicketRange;
import com.alvinix.one.mobile.ui.activity.advanced_search.AdvancedSearchActivity;
import com.alvinix.one.mobile.ui.activity.ticket_edit.TicketEditActivity;
import com.alvinix.one.mobile.ui.activity.ticket_edit.TimeScreens;
import com.alvinix.one.mobile.ui.model.AdvSearchStatus;
import com.alvinix.one.mobile.ui.widget.DateField2;
import com.alvinix.one.mobile.ui.widget.LabelTextField;
import com.alvinix.one.mobile.ui.widget.PaginationPanel;
import com.alvinix.one.mobile.ui.widget.SearchPanel;
import com.alvinix.one.mobile.ui.widget.StatusField;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.Set;
import java.util.TreeSet;

/**
 * Ticket lists, search, paging, advanced search and opening a ticket, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class TicketListActivityTest {

    /**
     * One day in milliseconds is 24 × 3600 × 1000 = 86,400,000. Being a long, it keeps products
     * such as 25 * DAY in long arithmetic.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    @Before
    public void signIn() {
        TestSession.signIn();
    }

    /**
     * Tests pass 0 as refId for the plain ranges, and an id such as user 1001 or organization 1
     * for the user and organization ranges.
     */
    static TicketListActivity openList(TicketRange range, int refId) {
        Intent intent = new Intent(ServiceDeskApp.instance(), TicketListActivity.class)
                .putExtra("range", range).putExtra("rangeRefId", refId);
        TicketListActivity list = Robolectric.buildActivity(TicketListActivity.class, intent).setup().get();
        TicketScreens.settle(list);
        return list;
    }

    static Set<String> shown(Activity list) {
        ListView view = list.findViewById(R.id.listView);
        // A TreeSet drops order and duplicates, so comparisons ignore the order in which the list
        // shows its tickets.
        Set<String> numbers = new TreeSet<>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            numbers.add(((TicketInfo) view.getAdapter().getItem(i)).ticketNo);
        }
        return numbers;
    }

    private static Set<String> numbers(int... ids) {
        Set<String> numbers = new TreeSet<>();
        for (int id : ids) {
            numbers.add(String.valueOf(100100 + id));
        }
        return numbers;
    }

    @Test
    public void eachRangeListsItsTickets() {
        assertEquals(numbers(1, 2, 9), shown(openList(TicketRange.my, 0)));
        assertEquals(numbers(3, 4, 10), shown(openList(TicketRange.unassigned, 0)));
        assertEquals(numbers(2, 4), shown(openList(TicketRange.overdue, 0)));
        assertEquals(numbers(7, 8, 11), shown(openList(TicketRange.closed, 0)));
        assertEquals(numbers(1, 5, 7, 13), shown(openList(TicketRange.user, 1001)));
        assertEquals(numbers(1, 2, 5, 7, 10, 11, 13), shown(openList(TicketRange.organization, 1)));
        TicketListActivity open = openList(TicketRange.open, 0);
        // The open range holds eleven tickets: ten fill the first page and one is left for the
        // second, which gives a page count of 2.
        assertEquals(10, shown(open).size());
        assertEquals(2, ((PaginationPanel) open.findViewById(R.id.paginationPanel)).getTotalPage());
    }

    @Test
    public void searchNarrowsAndPagingMoves() {
        TicketListActivity list = openList(TicketRange.open, 0);
        Set<String> first = shown(list);

        // The next page must show only tickets that were not on the first page; here that is the
        // single eleventh ticket.
        list.findViewById(R.id.next_pg_btn).performClick();
        TicketScreens.settle(list);
        Set<String> second = shown(list);
        assertEquals(1, second.size());
        assertTrue(second.stream().noneMatch(first::contains));

        SearchPanel search = list.findViewById(R.id.searchPanel);
        search.setText("printer");
        ((EditText) search.getChildAt(1)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TicketScreens.settle(list);
        assertEquals(numbers(2), shown(list));
    }

    /** Opens the advanced search from the list, sets a status and a date range and searches. */
    private static Activity advancedSearch(TicketListActivity list, AdvSearchStatus status, Date from, Date to) {
        ((SearchPanel) list.findViewById(R.id.searchPanel)).getChildAt(0).performClick();
        // The started intent is needed later to pass the search screen's result back to the list.
        Intent started = shadowOf(list).getNextStartedActivity();
        AdvancedSearchActivity screen = Robolectric.buildActivity(AdvancedSearchActivity.class, started).setup().get();
        ((StatusField) screen.findViewById(R.id.status_field)).setValue(status);
        ((DateField2) screen.findViewById(R.id.data_range_from_field)).setValue(from);
        ((DateField2) screen.findViewById(R.id.data_range_to_field)).setValue(to);
        shadowOf(screen).clickMenuItem(R.id.action_advanced_search_search);
        // The screen finishes only when it accepts the input. Otherwise nothing is passed back,
        // and the caller inspects the screen itself, as the date-error test does.
        if (screen.isFinishing()) {
            shadowOf(list).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
            TicketScreens.settle(list);
        }
        return screen;
    }

    @Test
    public void advancedSearchByStatusAndDates() {
        TicketListActivity list = openList(TicketRange.open, 0);
        long now = System.currentTimeMillis();

        // A 25-day window ending now with status CLOSED must match tickets 100107 and 100111.
        advancedSearch(list, AdvSearchStatus.CLOSED, new Date(now - 25 * DAY), new Date(now));

        assertEquals(numbers(7, 11), shown(list));
    }

    @Test
    public void reversedDatesShowTheDateError() {
        TicketListActivity list = openList(TicketRange.open, 0);
        long now = System.currentTimeMillis();

        // From is now and to is five days earlier, so the range is reversed. The screen stays open
        // with the date-error alert.
        Activity screen = advancedSearch(list, AdvSearchStatus.ANY_STATUS, new Date(now), new Date(now - 5 * DAY));

        assertFalse(screen.isFinishing());
        assertEquals(screen.getString(R.string.action_advanced_search_date_error_message), TicketScreens.latestAlertMessage());
    }

    @Test
    public void ticketOpensWithItsThread() {
        TicketListActivity list = openList(TicketRange.my, 0);
        ListView view = list.findViewById(R.id.listView);
        int position = 0;
        // Scans for ticket 100101 instead of assuming its position in the list.
        while (!((TicketInfo) view.getAdapter().getItem(position)).ticketNo.equals("100101")) {
            position++;
        }
        view.performItemClick(null, position, position);
        TicketScreens.settle(list);

        Intent started = shadowOf(list).getNextStartedActivity();
        TimeScreens.bindableStopwatch();
        TicketEditActivity ticket = Robolectric.buildActivity(TicketEditActivity.class, started).setup().get();
        ListView thread = ticket.findViewById(R.id.container_thread);
        // Ticket 100101 has three thread entries, 1:30 of time spent and one hour of billable
        // time, shown as hh:mm:ss.
        assertEquals(3, thread.getAdapter().getCount());
        assertEquals(ticket.getString(R.string.ticket_number, "100101"), ticket.getTitle().toString());
        assertEquals("01:30:00", ((LabelTextField) ticket.findViewById(R.id.t_info_time_spent)).getValue());
        assertEquals("01:00:00", ((LabelTextField) ticket.findViewById(R.id.t_info_billable_time)).getValue());
    }
}
