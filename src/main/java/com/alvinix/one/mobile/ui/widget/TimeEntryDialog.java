/*
 * Dialog to add a ticket time entry, edit one, or confirm deleting one, then hand the result to a
 * listener. The constructor picks the title and field state from the operation and from whether an
 * entry was given. Delete hides the inputs and shows a confirmation; add and edit route start,
 * end, billable and service type changes into one shared change listener. That listener recomputes
 * the duration in whole seconds and enables OK only when the duration is positive, a service type
 * is chosen and, when editing, something differs from the stored entry. OK builds the entry to
 * save, passes it with the note and operation to the listener if one is set, and then dismisses.
 */
package com.alvinix.one.mobile.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.Settings;
import com.alvinix.one.mobile.helpers.Utils;
import com.alvinix.one.mobile.model.DictionaryEntry;
import com.alvinix.one.mobile.model.TicketInfo;
import com.alvinix.one.mobile.model.TicketStatus;
import com.alvinix.one.mobile.model.TicketTimeEntry;
import com.alvinix.one.mobile.ui.activity.ticket_edit.TimeEntryOp;
import com.alvinix.one.mobile.ui.listener.OnFieldChangeListener;
import com.alvinix.one.mobile.ui.model.DictionaryEntryItem;
import com.alvinix.one.mobile.ui.model.DictionaryType;

import java.util.Date;

/**
 * Dialog for creating new or editing time entry for Service Desk Ticket
 */
public class TimeEntryDialog extends Dialog {

    private static final String TAG = "TimeEntryDialog";

    private TicketInfo ticket;
    private TicketTimeEntry timeEntry;
    private TimeEntryOp timeEntryOp;
    /**
     * Captured when the dialog is built; serves as the default and upper bound for start and end,
     * and may be moved forward below.
     */
    private Date initDate = new Date();
    private DateTimeField start;
    private DateTimeField end;
    private LabelTextField duration;
    private Switch isBillable;
    /**
     * Whole seconds between start and end; stays 0 for a new entry until a change is computed,
     * which keeps OK disabled.
     */
    private long durationSec = 0;
    private Button buttonOk;
    private TextField note;
    private DictionaryField serviceTypeField;
    /**
     * Cleared while an existing entry is loaded, so seeding start and end cannot recompute and
     * overwrite the stored seconds.
     */
    private boolean enableDurationCalc = true;
    private OnFinishTimeEntryListener onFinishTimeEntryListener = null;

    public TimeEntryDialog(@NonNull Context context, @NonNull TicketInfo ticket,
                           @Nullable TicketTimeEntry timeEntry, @NonNull TimeEntryOp op) {
        super(context);
        setContentView(R.layout.dialog_manual_time_entry);
        this.timeEntryOp = op;
        this.ticket = ticket;
        this.timeEntry = timeEntry;
        // Delete takes precedence; otherwise a null entry means add and a given entry means edit.
        int titleId = op.equals(TimeEntryOp.delete) ? R.string.title_work_time_delete :
                (timeEntry == null ? R.string.title_work_time_add : R.string.title_work_time_edit);
        setTitle(getContext().getString(titleId));

        buttonOk = findViewById(R.id.button_ok);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, OK only dismisses the dialog.
                if (onFinishTimeEntryListener != null) {

                    TicketTimeEntry timeEntryToSave;

                    // For delete, the entry passed to the constructor is handed back as it was.
                    if (timeEntryOp.equals(TimeEntryOp.delete))
                        timeEntryToSave = TimeEntryDialog.this.timeEntry;
                    else {
                        if (TimeEntryDialog.this.timeEntry == null) {
                            // New entry built from the ticket id, the current user's staff id from
                            // Settings, the field values and the computed duration.
                            timeEntryToSave = new TicketTimeEntry(
                                    TimeEntryDialog.this.ticket.ticketId, Settings.fetchUserDetails().staffId, start.getValue(),
                                    end.getValue(),
                                    durationSec, isBillable.isChecked(), true,
                                    serviceTypeField.getValue().getEntryId());
                        } else {
                            // Editing starts from an entry built from the stored one, then
                            // overwrites start, end, duration, billable and service type with the
                            // dialog's values.
                            timeEntryToSave = new TicketTimeEntry(TimeEntryDialog.this.timeEntry);
                            timeEntryToSave.billable = isBillable.isChecked();
                            timeEntryToSave.start = start.getValue();
                            timeEntryToSave.end = end.getValue();
                            timeEntryToSave.seconds = durationSec;
                            timeEntryToSave.serviceType = serviceTypeField.getValue().getEntryId();
                        }
                    }

                    onFinishTimeEntryListener.onFinishTimeEntry(timeEntryToSave,
                            note.getValue(), timeEntryOp);
                }
                // dismiss runs whether or not a listener was called; Cancel uses cancel instead.
                dismiss();
            }
        });
        findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        start = findViewById(R.id.start_time);
        end = findViewById(R.id.end_time);
        duration = findViewById(R.id.duration);
        isBillable = findViewById(R.id.is_billable);
        serviceTypeField = findViewById(R.id.time_entry_service_type);
        note = findViewById(R.id.note);
        note.setVisibility(View.VISIBLE);

        // Delete needs no validation, so OK is enabled at once; the note field stays visible in
        // every mode.
        if (op.equals(TimeEntryOp.delete)) {
            buttonOk.setEnabled(true);
            findViewById(R.id.confirm_question).setVisibility(View.VISIBLE);
            start.setVisibility(View.GONE);
            end.setVisibility(View.GONE);
            duration.setVisibility(View.GONE);
            isBillable.setVisibility(View.GONE);
            serviceTypeField.setVisibility(View.GONE);
        } else {
            findViewById(R.id.confirm_question).setVisibility(View.GONE);

            start.setOnFieldChangeListener(onFieldChangeListener);
            end.setOnFieldChangeListener(onFieldChangeListener);
            isBillable.setChecked(timeEntry == null || timeEntry.billable);
            isBillable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Passes a null field, so the duration is not recomputed and only the OK state
                    // is re-evaluated.
                    onFieldChangeListener.onFieldChange(null, OnFieldChangeListener.What.VALUE);
                }
            });

            // New entries, and entries whose type is not in the dictionary, fall back to an item
            // built with id 0, and OK needs an id above 0.
            int servTypeId = timeEntry != null ? timeEntry.serviceType : 0;
            DictionaryEntry servType = Utils.lookupDictById(DictionaryType.SERVICE_TYPE, servTypeId);
            serviceTypeField.setValue(servType == null ? new DictionaryEntryItem(0) : servType);
            serviceTypeField.setOnFieldChangeListener(new OnFieldChangeListener() {
                @Override
                public void onFieldChange(InputField field, What what) {
                    onFieldChangeListener.onFieldChange(null, OnFieldChangeListener.What.VALUE);
                }
            });

            // Start may go back as far as the epoch, but end may not precede the ticket's
            // creation.
            start.setMinDate(new Date(0));
            end.setMinDate(ticket.createdAt);
            buttonOk.setEnabled(false);

            // maxDate is the same Date object as initDate, so setTime below moves both, and both
            // end branches further down set the same time.
            Date maxDate = initDate;
            //If phone's date time is less than ticket's created date add 1 hour
            if (maxDate.before(ticket.createdAt)) {
                Log.w(TAG, "Local time less than ticket create time, take one hour in the future");
                // Example: a ticket created at 10:00 on a device showing 09:30 gives a max of
                // 11:00.
                maxDate.setTime(ticket.createdAt.getTime() + 3600000l);
            }

            start.setMaxDate(maxDate);
            end.setMaxDate(maxDate);

            // Start and end both begin at the max time, so the duration is 0 and OK stays disabled
            // until the user moves one of them.
            if (timeEntry == null) {
                start.setValue(maxDate);

                if (ticket.status.equals(TicketStatus.CLOSED)) {
                    end.setValue(initDate);
                } else {
                    end.setValue(maxDate);
                }
            } else {
                enableDurationCalc = false;
                start.setValue(timeEntry.start);
                end.setValue(timeEntry.end);
                durationSec = timeEntry.seconds;
                duration.setValue(Utils.getFullDurationString(durationSec));
                enableDurationCalc = true;
            }
        }
    }

    private OnFieldChangeListener onFieldChangeListener = new OnFieldChangeListener() {
        @Override
        public void onFieldChange(InputField field, What what) {
            if (field != null && what.equals(What.VALUE) && enableDurationCalc) {
                if (end.getValue() != null && start.getValue() != null) {
                    Date endDate = end.getValue();
                    // An end earlier than start pulls start back to end, so the duration is never
                    // negative: start 14:00 and end 13:00 moves start to 13:00 and gives 0
                    // seconds.
                    if (endDate.before(start.getValue()))
                        start.setValue(endDate);
                    // Integer division truncates milliseconds: 90500 ms gives 90 s.
                    durationSec = (end.getValue().getTime() - start.getValue().getTime()) / 1000;
                    duration.setValue(Utils.getFullDurationString(durationSec));
                }
            }

            // When editing, OK also needs start, end, billable or service type to differ from the
            // stored entry, so reopening and confirming unchanged values stays disabled.
            if (timeEntry == null)
                buttonOk.setEnabled(durationSec > 0 && serviceTypeField.getValue().getEntryId() > 0);
            else buttonOk.setEnabled(durationSec > 0 && serviceTypeField.getValue()
                    .getEntryId() > 0 && !(timeEntry.start.equals(start.getValue())
                    && timeEntry.end.equals(end.getValue())
                    && timeEntry.billable == isBillable.isChecked()
                    && timeEntry.serviceType == serviceTypeField.getValue()
                    .getEntryId()));
        }
    };

    /**
     * Must be set before OK is tapped, or the result is dropped.
     */
    public void setOnFinishTimeEntryListener(OnFinishTimeEntryListener onFinishTimeEntryListener) {
        this.onFinishTimeEntryListener = onFinishTimeEntryListener;
    }

    /**
     * Receives the entry to save or delete, the note text and the operation the dialog was opened
     * for.
     */
    public interface OnFinishTimeEntryListener {
        void onFinishTimeEntry(TicketTimeEntry timeEntry, String note, TimeEntryOp op);
    }
}
