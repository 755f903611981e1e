/*
 * Shows the worktime entries of the ticket held by the host TicketEditActivity, together with
 * total spent and billable time, and lets the ticket's owning staff member add, edit or delete
 * manual entries. The add button or a list tap opens a TimeEntryDialog. The dialog's
 * onFinishTimeEntry callback queues a TimeEntryTask on the AsyncTaskManager, and the task's doIt
 * calls the service desk API. onTaskComplete passes a returned TicketWorkTime to the activity's
 * updateTicketData, or shows an alert for an exception. update rebuilds the list and totals using
 * views and the adapter created in onCreateView, so it must not be called before that.
 */
package com.alvinix.one.mobile.ui.activity.ticket_edit;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.Settings;
import com.alvinix.one.mobile.async.AsyncTaskManager;
import com.alvinix.one.mobile.async.OnTaskCompleteListener;
import com.alvinix.one.mobile.async.Task;
import com.alvinix.one.mobile.helpers.Utils;
import com.alvinix.one.mobile.model.TicketInfo;
import com.alvinix.one.mobile.model.TicketTimeEntry;
import com.alvinix.one.mobile.model.TicketWorkTime;
import com.alvinix.one.mobile.network.c1.ServiceDeskApi;
import com.alvinix.one.mobile.network.c1.ServiceDeskClientFactory;
import com.alvinix.one.mobile.ui.activity.BaseFragment;
import com.alvinix.one.mobile.ui.adapter.TicketTimeAdapter;
import com.alvinix.one.mobile.ui.widget.LabelTextField;
import com.alvinix.one.mobile.ui.widget.TimeEntryDialog;

/**
 * Time entries edit page.
 *
 */
public class TicketTimeSpentFragment extends BaseFragment implements OnTaskCompleteListener, TicketWorkTimeManager, TimeEntryDialog.OnFinishTimeEntryListener {
    private static final String TAG = "TimeSpent";
    private TicketTimeAdapter adapter;
    private Button addWorkTime;
    private LabelTextField totalSpent, totalBillable;
    /**
     * Created at the end of onCreateView; onFinishTimeEntry queues every save or delete through
     * it.
     */
    private AsyncTaskManager asyncTaskManager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ticket_time_spent, container, false);

        ListView listView = view.findViewById(R.id.container_times);
        totalSpent = view.findViewById(R.id.total_spent);
        totalBillable = view.findViewById(R.id.total_billable);
        addWorkTime = view.findViewById(R.id.add_work_time);
        addWorkTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                add();
            }
        });

        adapter = new TicketTimeAdapter(getActivity(), this);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TicketTimeEntry entry = adapter.getItem(position);
                // Only manual entries on a ticket whose staffId matches the current staff member
                // open the edit dialog; other taps do nothing.
                if (editPermitted(entry))
                    edit(adapter.getItem(position));
            }
        });

        // After recreation the list is refilled from the activity's ticket; on a first creation
        // the fragment waits for an update call.
        if (savedInstanceState != null) {
            update(currentTicket());
        }

        asyncTaskManager = new AsyncTaskManager(getActivity(), this, false);

        return view;
    }

    /**
     * Rebuilds the screen from the ticket: the add button is shown or gone by addPermitted, totals
     * are formatted by Utils.getFullDurationString, and the list contents are replaced; a null
     * worktime list leaves the list empty.
     */
    public void update(TicketInfo ticket) {
        // Check if add button should be shown
        addWorkTime.setVisibility(addPermitted() ? View.VISIBLE : View.GONE);

        totalSpent.setValue(Utils.getFullDurationString(ticket.timeSpent));
        totalBillable.setValue(Utils.getFullDurationString(ticket.billableTime));

        // Change notifications are off while clearing and refilling, so the list is refreshed once
        // by the notifyDataSetChanged below.
        adapter.setNotifyOnChange(false);
        adapter.clear();
        if (ticket.worktime != null) {
            adapter.addAll(ticket.worktime);
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public TicketInfo currentTicket() {
        // The fragment must be hosted by TicketEditActivity; any other host makes this cast throw
        // ClassCastException.
        return ((TicketEditActivity) getActivity()).getTicketInfo();
    }

    /**
     * Both checks must pass: for example staff 7 on a ticket owned by staff 7 still sees no add
     * button when the manual-entry setting is off.
     */
    @Override
    public boolean addPermitted() {
        // Check if manual entries are allowed and current user is the ticket owner
        return getCurrentStaff().staffId == currentTicket().staffId && Settings.fetchIsAllowManualTimeEntry();
    }

    /**
     * Unlike addPermitted, the manual-entry setting is not consulted here, so an owner's existing
     * manual entries stay editable when the setting is off.
     */
    @Override
    public boolean editPermitted(TicketTimeEntry entry) {
        return entry.manual && getCurrentStaff().staffId == currentTicket().staffId;
    }

    @Override
    public boolean deletePermitted(TicketTimeEntry entry) {
        return entry.manual && getCurrentStaff().staffId == currentTicket().staffId;
    }

    @Override
    public void add() {
        // A null entry makes this a new entry; adding and editing share the save op.
        TimeEntryDialog dialog = new TimeEntryDialog(getActivity(), currentTicket(), null, TimeEntryOp.save);
        dialog.setOnFinishTimeEntryListener(this);
        dialog.show();
    }

    @Override
    public void edit(TicketTimeEntry entry) {
        TimeEntryDialog dialog = new TimeEntryDialog(getActivity(), currentTicket(), entry, TimeEntryOp.save);
        dialog.setOnFinishTimeEntryListener(this);
        dialog.show();
    }

    @Override
    public void delete(TicketTimeEntry entry) {
        TimeEntryDialog dialog = new TimeEntryDialog(getActivity(), currentTicket(), entry, TimeEntryOp.delete);
        dialog.setOnFinishTimeEntryListener(this);
        dialog.show();
    }

    // TimeEntryDialog callback
    @Override
    public void onFinishTimeEntry(TicketTimeEntry entry, String timeNote, TimeEntryOp op) {
        int msgId = op.equals(TimeEntryOp.save) ? R.string.progress_save_time_entry : R.string.progress_delete_time_entry;
        asyncTaskManager.setupTask(new TimeEntryTask(getString(msgId), entry, timeNote, op));
    }

    /**
     * Returns false only for a non-exception result that is not a TicketWorkTime, such as null;
     * cancelled, applied and failed results all return true.
     */
    @Override
    public boolean onTaskComplete(Task task) {
        if (task.isCancelled())
            return true;

        try {
            Object result = task.getResult();
            if (!(result instanceof Exception)) {
                if (result instanceof TicketWorkTime) {
                    // Update ticket data. Work times will be updated too.
                    ((TicketEditActivity) getActivity()).updateTicketData((TicketWorkTime) result);
                    return true;
                } else {
                    return false;
                }
            } else {
                // The cast holds because TimeEntryTask is the only task type this fragment sets
                // up; its op picks the save or delete alert title.
                TimeEntryTask entryTask = (TimeEntryTask) task;
                Utils.alert(getActivity(), getString(
                        entryTask.op.equals(TimeEntryOp.save) ? R.string.title_unable_save_entry : R.string.title_unable_delete_entry),
                        ((Exception) result).getMessage(), false, true, null, null);
            }
        } catch (Exception e) {
            // An exception from getResult or from showing the alert is only logged, and the method
            // still returns true.
            Log.e(TAG, "Unable to perform operation on ticket:", e);
        }

        return true;
    }

    /**
     * Non-static so doIt can call the fragment's getCurrentStaff for the acting staff id.
     */
    class TimeEntryTask extends Task {
        private TimeEntryOp op;
        private TicketTimeEntry entry;
        private String note;

        public TimeEntryTask(String message, TicketTimeEntry entry, String updateReason, TimeEntryOp op) {
            super(message);
            this.op = op;
            this.entry = entry;
            this.note = updateReason;
        }

        @Override
        public Object doIt(Void... voids) {
            try {
                ServiceDeskApi api = ServiceDeskClientFactory.getClient();
                switch (op) {
                    case save:
                        return api.ticketSaveTimeEntry(
                                getCurrentStaff().staffId, entry.id, entry.ticketId,
                                Utils.java2UnixTimestamp(entry.start.getTime()), Utils.java2UnixTimestamp(entry.end.getTime()),
                                entry.seconds, entry.billable, entry.serviceType, entry.manual, note, true);
                    case delete:
                        return api.ticketDeleteTimeEntry(getCurrentStaff().staffId, entry.id, note);
                    default:
                        throw new Exception("Not implemented");
                }
            } catch (Exception e) {
                Log.e("Task", "Unable to save/delete time entry", e);
                return e;
            }
        }
    }
}
