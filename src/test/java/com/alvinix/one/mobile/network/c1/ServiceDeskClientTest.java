/*
 * Tests AuthClient and the ServiceDeskApi client against StubServer after TestSession.signIn, and
 * ServiceDeskFakeClient on its own. It covers paging and range filters for ticket lists, and how
 * the server's error messages and codes reach callers as C1ApiError.
 */
package com.alvinix.one.mobile.network.c1;

import com.alvinix.one.mobile.TestSession;
import com.alvinix.one.mobile.exception.C1ApiError;
import com.alvinix.one.mobile.model.Staff;
import com.alvinix.one.mobile.model.TicketInfo;
import com.alvinix.one.mobile.model.TicketStatus;
import com.alvinix.one.mobile.network.c1.data.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The app's AuthClient and ServiceDeskClient against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceDeskClientTest {

    @Test
    public void loginThenGetTicketsReturnsTheSeededTickets() throws Exception {
        Staff staff = TestSession.signIn();
        ServiceDeskApi api = ServiceDeskClientFactory.getClient();

        // Both calls ask for page 1 with 10 per page, so the open range reports a total of 11 but
        // returns only 10 items.
        Page<TicketInfo> open = api.getTickets(staff.staffId, ServiceDeskApi.TicketRange.open, null, 1, 10, 0);
        Page<TicketInfo> closed = api.getTickets(staff.staffId, ServiceDeskApi.TicketRange.closed, null, 1, 10, 0);

        assertEquals(11, open.getTotal());
        assertEquals(10, open.getItems().size());
        assertEquals(3, closed.getTotal());
        Set<String> numbers = new HashSet<>();
        for (TicketInfo ticket : closed.getItems()) {
            assertEquals(TicketStatus.CLOSED, ticket.status);
            numbers.add(ticket.ticketNo);
        }
        // The closed range must hold exactly these three ticket numbers, each with CLOSED status.
        assertEquals(new HashSet<>(Arrays.asList("100107", "100108", "100111")), numbers);
    }

    @Test
    public void fakeClientListsNobodyWithoutSearchText() throws Exception {
        ServiceDeskFakeClient fake = new ServiceDeskFakeClient();

        // The fake client needs no sign-in; with null search text both of its lists come back
        // empty.
        assertTrue(fake.getUserList(0, null, 1, 10).isEmpty());
        assertTrue(fake.getStaffs(null, null).isEmpty());
    }

    @Test
    public void wrongPasswordMessageReachesTheCaller() {
        // Signing in first starts and resets the server and sets the region, which the failing
        // login needs.
        TestSession.signIn();
        try {
            new AuthClient().login(TestSession.EMAIL, "wrong");
            fail();
        } catch (C1ApiError e) {
            // A rejected login surfaces as C1ApiError carrying the server's text; any other
            // exception type fails the test.
            assertEquals("Invalid e-mail address or password", e.getMessage());
        } catch (Exception e) {
            fail(e.toString());
        }
    }

    @Test
    public void serviceErrorMessageReachesTheCaller() {
        Staff staff = TestSession.signIn();
        try {
            ServiceDeskClientFactory.getClient().ticketShare(staff.staffId, 1, Collections.singletonList("not-an-address"), "");
            fail();
        } catch (C1ApiError e) {
            assertEquals("Invalid e-mail address: not-an-address", e.getMessage());
            // Besides the message, the server's code arrives as the string "400".
            assertEquals("400", e.getCode());
        } catch (Exception e) {
            fail(e.toString());
        }
    }
}
