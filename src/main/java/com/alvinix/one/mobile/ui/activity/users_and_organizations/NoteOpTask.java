/*
 * Performs one note operation for the logged-in staff member. doIt reads the staff id from
 * Settings.fetchUserDetails, passes it with the op code and note map to ServiceDeskApi.noteOp, and
 * returns that call's result. A NetworkServiceException is logged and returned instead of thrown,
 * so the listener's onTaskComplete receives it as an Exception result.
 */
package com.alvinix.one.mobile.ui.activity.users_and_organizations;

import android.util.Log;

import com.alvinix.one.mobile.Settings;
import com.alvinix.one.mobile.async.Task;
import com.alvinix.one.mobile.exception.NetworkServiceException;
import com.alvinix.one.mobile.network.c1.NoteOpCode;
import com.alvinix.one.mobile.network.c1.ServiceDeskApi;
import com.alvinix.one.mobile.network.c1.ServiceDeskClientFactory;

import java.util.Map;

public class NoteOpTask extends Task {
    private Map<String, Object> noteData;
    private NoteOpCode noteOpCode;

    public NoteOpTask(String status, NoteOpCode noteOpCode, Map<String, Object> noteData) {
        super(status);
        this.noteData = noteData;
        this.noteOpCode = noteOpCode;
    }

    @Override
    public Object doIt(Void... voids) {
        int fromStaffId = Settings.fetchUserDetails().staffId;
        try {
            ServiceDeskApi api = ServiceDeskClientFactory.getClient();

            return api.noteOp(noteOpCode, fromStaffId, noteData);
        } catch (NetworkServiceException e) {
            Log.e("Task", "Unable to " + noteOpCode.name() + " note:", e);
            return e;
        }
    }
}
