/*
 * Layout view that shows one ticket time entry and offers to edit or delete it. After inflation,
 * onFinishInflate looks up the child views and wires the edit and delete buttons to pass the
 * current entry to the TicketWorkTimeManager. bindTimeEntry must run before any tap, because both
 * handlers read the manager and entry that it stores. Binding colours the caption by billability,
 * picks the icon by the manual flag, formats dates and duration, and shows the buttons according
 * to the manual flag and the manager's permission checks.
 */
package com.alvinix.one.mobile.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.ServiceDeskApp;
import com.alvinix.one.mobile.helpers.Utils;
import com.alvinix.one.mobile.model.DictionaryEntry;
import com.alvinix.one.mobile.model.TicketTimeEntry;
import com.alvinix.one.mobile.ui.activity.ticket_edit.TicketWorkTimeManager;
import com.alvinix.one.mobile.ui.model.DictionaryType;

public class TicketTimeItem extends LinearLayout {

    /**
     * Caption colours shared by all items, loaded once when the class is initialised.
     */
    private static int colorBillable;
    private static int colorNonBillable;

    static {
        // If the application instance does not exist yet when the class loads, both colours keep
        // the default 0 and are never loaded later.
        if (ServiceDeskApp.instance() != null) {
            Resources resources = ServiceDeskApp.instance().getResources();
            colorBillable = resources.getColor(R.color.time_entry_billable);
            colorNonBillable = resources.getColor(R.color.time_entry_non_billable);
        }
    }

    private TextView startDate;
    private TextView endDate;
    private TextView staff;
    private TextView time;
    private TextView servicetype;
    private TextView billable;
    private LinearLayout manualButtons;
    private ImageButton editBtn;
    private ImageButton deleteBtn;
    private TicketTimeEntry timeEntry;
    private LinearLayout caption;
    private ImageView captionIcon;
    private TicketWorkTimeManager workTimeManager;

    public TicketTimeItem(Context context) {
        super(context);
    }

    public TicketTimeItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TicketTimeItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        caption = findViewById(R.id.container_caption);
        captionIcon = findViewById(R.id.caption_icon);
        startDate = findViewById(R.id.start_date);
        endDate = findViewById(R.id.end_date);
        staff = findViewById(R.id.f_staff);
        time = findViewById(R.id.f_time);
        billable = findViewById(R.id.f_billable);
        servicetype = findViewById(R.id.f_servicetype);
        manualButtons = findViewById(R.id.container_manual_buttons);
        editBtn = findViewById(R.id.edit_entry);
        // The handlers read workTimeManager and timeEntry at tap time, so they act on whatever
        // entry was bound last.
        editBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                workTimeManager.edit(timeEntry);
            }
        });
        deleteBtn = findViewById(R.id.delete_entry);
        deleteBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                workTimeManager.delete(timeEntry);
            }
        });
    }

    public void bindTimeEntry(@NonNull TicketTimeEntry timeEntry, @NonNull TicketWorkTimeManager workTimeManager) {
        this.workTimeManager = workTimeManager;
        this.timeEntry = timeEntry;

        // Billable entries get colorBillable and all others get colorNonBillable; manual entries
        // get the pointer icon and the rest get the alarm icon.
        caption.setBackgroundColor(timeEntry.billable ? colorBillable : colorNonBillable);
        captionIcon.setImageResource(timeEntry.manual ? R.drawable.ic_cursor_pointer : R.drawable.ic_alarm_white);
        startDate.setText(Utils.formatDate(timeEntry.start));
        endDate.setText(Utils.formatDate(timeEntry.end));
        staff.setText(timeEntry.staffName);
        time.setText(Utils.getFullDurationString(timeEntry.seconds));
        billable.setText(timeEntry.billable ? "YES" : "NO");

        // Resolves the service type id through the SERVICE_TYPE dictionary; an id with no entry
        // shows "-".
        DictionaryEntry st = Utils.lookupDictById(DictionaryType.SERVICE_TYPE, timeEntry.serviceType);
        servicetype.setText(st == null ? "-" : st.getEntryName());
        // INVISIBLE rather than GONE keeps the button area's space, so rows keep the same layout
        // whether or not the entry is manual.
        manualButtons.setVisibility(timeEntry.manual ? VISIBLE : INVISIBLE);
        // Each button is shown only when the manager permits that action for this entry; for
        // non-manual entries the hidden container hides them anyway.
        editBtn.setVisibility(workTimeManager.editPermitted(timeEntry) ? VISIBLE : INVISIBLE);
        deleteBtn.setVisibility(workTimeManager.deletePermitted(timeEntry) ? VISIBLE : INVISIBLE);
    }
}
