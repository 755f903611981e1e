/*
 * Background task that fetches one ticket by id for the logged-in staff member through the
 * client's ticket operation.
 */
package com.alvinix.one.mobile.ui.activity;

import com.alvinix.one.mobile.Settings;
import com.alvinix.one.mobile.async.Task;
import com.alvinix.one.mobile.exception.NetworkServiceException;
import com.alvinix.one.mobile.network.c1.ServiceDeskClientFactory;
import com.alvinix.one.mobile.network.c1.TicketOpCode;

import java.util.HashMap;
import java.util.Map;

public class GetTicketTask extends Task {
    private Map<String, Object> ticketData = new HashMap<>();

    public GetTicketTask(int ticketId, String text) {
        super(text);
        ticketData.put("ticketId", ticketId);
        // The staff id is read once, when the task is constructed, from the stored user details.
        ticketData.put("staffId", Settings.fetchUserDetails().staffId);
    }

    @Override
    public Object doIt(Void... params) {
        try {
            return ServiceDeskClientFactory.getClient().ticketOp(TicketOpCode.get, ticketData);
        } catch (NetworkServiceException e) {
            e.printStackTrace();
            // A network failure comes back as the task result rather than being thrown.
            return e;
        }
    }
}
