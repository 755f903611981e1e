/*
 * Checks that Task silently renews the session: a real "my tickets" query runs after
 * TestSession.signIn, with the stored token deliberately spoiled. The @Before step swaps only the
 * saved token, so the first server call is rejected. Each test then runs the same task through
 * run, which waits for the background work, drains the main looper and reads getResult. One test
 * expects a renewed token and a Page. The other expects a SessionExpiredException, because the
 * stored password no longer matches.
 */
package com.alvinix.one.mobile.async;

import android.os.Looper;

import com.alvinix.one.mobile.Settings;
import com.alvinix.one.mobile.TestSession;
import com.alvinix.one.mobile.exception.NetworkServiceException;
import com.alvinix.one.mobile.exception.SessionExpiredException;
import com.alvinix.one.mobile.model.Authority;
import com.alvinix.one.mobile.network.c1.ServiceDeskApi;
import com.alvinix.one.mobile.network.c1.ServiceDeskClientFactory;
import com.alvinix.one.mobile.network.c1.data.Page;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The silent session renewal: a call answered with code 602 logs in again and is retried.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskTest {

    /**
     * Staff id of the signed-in account, kept on the instance because the anonymous task in
     * myTickets reads it.
     */
    private int staffId;

    @Before
    public void staleSession() {
        staffId = TestSession.signIn().staffId;
        // Reads the Authority back, changes only its token and saves it again, so the rest of the
        // session data is unchanged.
        Authority authority = Settings.fetchAuthority();
        authority.token = "stale-token";
        Settings.saveAuthority(authority);
    }

    @Test
    public void staleTokenIsRenewedAndTheCallRetried() throws Exception {
        // For this account the "my" range has a total of 3, so a Page with that total shows the
        // retried call reached the server with a working token.
        Object result = run(myTickets());

        assertTrue(result instanceof Page);
        assertEquals(3, ((Page<?>) result).getTotal());
        assertNotEquals("stale-token", Settings.fetchAuthority().token);
        // The renewed session and the user's details stay out of the device log.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Task")) {
            // Only log lines under the "Task" tag are scanned, and none may contain the account
            // email.
            assertFalse(item.msg, item.msg.contains(TestSession.EMAIL));
        }
    }

    @Test
    public void failedRenewalEndsTheSession() throws Exception {
        // With a wrong stored password, the re-login that renewal attempts fails, so the task ends
        // with the exception instead of a Page.
        Settings.savePassword("wrong");

        assertTrue(run(myTickets()) instanceof SessionExpiredException);
    }

    private Task myTickets() {
        return new Task("Loading") {
            @Override
            protected Object doIt(Void... params) {
                try {
                    // A caught NetworkServiceException is returned rather than thrown, so run can
                    // read it as the task's result just like a Page.
                    return ServiceDeskClientFactory.getClient()
                            .getTickets(staffId, ServiceDeskApi.TicketRange.my, null, 1, 10, 0);
                } catch (NetworkServiceException e) {
                    return e;
                }
            }
        };
    }

    private static Object run(Task task) throws Exception {
        task.execute();
        // Waits at most 20 seconds for the background part, then idles the main looper, so that
        // anything Task posts to the main thread has run before the result is read.
        task.get(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        return task.getResult();
    }
}
