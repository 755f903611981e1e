/*
 * Wraps one ticket operation and its parameter map for the async task framework. The constructor
 * normalises the map's "response" text, and doIt sends delete through ticketDelete and every other
 * code through ticketOp. doIt returns the response, or the NetworkServiceException if the call
 * fails.
 */
package com.alvinix.one.mobile.ui.activity.ticket_edit;

import android.util.Log;

import com.alvinix.one.mobile.Settings;
import com.alvinix.one.mobile.async.Task;
import com.alvinix.one.mobile.exception.NetworkServiceException;
import com.alvinix.one.mobile.network.c1.ServiceDeskApi;
import com.alvinix.one.mobile.network.c1.ServiceDeskClientFactory;
import com.alvinix.one.mobile.network.c1.TicketOpCode;

import java.util.Map;

public class TicketOpTask extends Task {

    private TicketOpCode opCode;
    private Map<String, Object> inputParams;

    public TicketOpTask(TicketOpCode opCode, Map<String, Object> inputParams, String progressMsg) {

        super(progressMsg);
        this.opCode = opCode;
        this.inputParams = inputParams;
        // The caller's map is changed in place: "<br />" becomes "<br/>" and one "<br/>" is
        // appended. Building two tasks from one map therefore turns "Hi" into "Hi<br/>" and then
        // "Hi<br/><br/>".
        String response = (String) inputParams.get("response");
        if (response != null) {
            response = response.replace("<br />", "<br/>");
            inputParams.put("response", response + "<br/>");
        }
        // The refresh flag is set when the task is built, before doIt runs and whether or not it
        // succeeds.
        Settings.saveIsNeedRefresh(true);
    }

    public TicketOpCode getOpCode() {
        return opCode;
    }

    @Override
    public Object doIt(Void... params) {

        try {
            ServiceDeskApi api = ServiceDeskClientFactory.getClient();
            switch (opCode) {
                case delete:
                    return api.ticketDelete(opCode, inputParams);
                default:
                    return api.ticketOp(opCode, inputParams);
            }
        } catch (NetworkServiceException e) {
            Log.e("Task", "Unable to " + opCode.name() + " ticket:", e);
            return e;
        }
    }
}
