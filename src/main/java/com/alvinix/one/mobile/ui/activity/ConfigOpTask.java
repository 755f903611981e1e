/*
 * Background task that runs one configuration operation for a staff member through the
 * service-desk client, with optional parameters. doIt returns the client's result or, if the call
 * throws, the exception itself, so whoever gets the task result has to check its type.
 */
package com.alvinix.one.mobile.ui.activity;

import android.support.annotation.Nullable;
import android.util.Log;

import com.alvinix.one.mobile.async.Task;
import com.alvinix.one.mobile.network.c1.ConfigOpCode;
import com.alvinix.one.mobile.network.c1.ServiceDeskClientFactory;

import java.util.Map;

public class ConfigOpTask extends Task {

    int staffId;

    private ConfigOpCode opCode;

    private Map<String, Object> inputParams;

    public ConfigOpTask(String label,
                        int staffId,
                        ConfigOpCode opCode,
                        @Nullable Map<String, Object> inputParams) {

        super(label);

        this.staffId = staffId;
        this.opCode = opCode;
        this.inputParams = inputParams;
    }

    /*
     * This is the method implemented by subclasses
     * that constitutes the actual "work" done by this task
     */
    @Override
    public Object doIt(Void... args) {

        Object o;
        try {
            // inputParams may be null and is passed to the client as it is.
            o = ServiceDeskClientFactory.getClient().configOp(staffId, opCode, inputParams);
        } catch (Exception e) {
            Log.e("Task", "Failed to fetch MyPreferences", e);
            // The exception becomes the return value instead of being thrown, so the task still
            // finishes normally and the failure reaches the completion listener.
            o = e;
        }
        return o;
    }
}
