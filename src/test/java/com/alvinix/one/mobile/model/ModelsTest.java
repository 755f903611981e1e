/*
 * Checks two model contracts: Authority's equals and hashCode agree even when its fields are null,
 * and Utils.json2Obj maps server JSON onto Ticket, including enums and dates.
 */
package com.alvinix.one.mobile.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alvinix.one.mobile.helpers.Utils;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Model rules that sets, maps and the JSON parser rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelsTest {

    @Test
    public void authoritiesWithoutTokenOrSessionHashLikeTheyCompare() {
        Set<Authority> authorities = new HashSet<>();
        authorities.add(new Authority());
        authorities.add(new Authority());
        authorities.add(new Authority("token", null));

        // The two empty Authority objects count as one element, while the one with a token is a
        // separate element.
        assertEquals(2, authorities.size());
        assertTrue(authorities.contains(new Authority("token", null)));
    }

    @Test
    public void ticketIsReadFromServerJson() throws Exception {
        Ticket ticket = Utils.json2Obj("{\"ticketId\":7,\"ticketNo\":\"100107\",\"status\":\"closed\","
                + "\"source\":\"Email\",\"createdAt\":1700000000}", Ticket.class);

        assertEquals("100107", ticket.ticketNo);
        assertEquals(TicketStatus.CLOSED, ticket.status);
        assertEquals(TicketSource.EMAIL, ticket.source);
        // createdAt arrives in seconds and is stored as a Date in milliseconds (1700000000 ×
        // 1000). The lower-case "closed" and mixed-case "Email" both map onto their enum
        // constants.
        assertEquals(1700000000000L, ticket.createdAt.getTime());
    }
}
