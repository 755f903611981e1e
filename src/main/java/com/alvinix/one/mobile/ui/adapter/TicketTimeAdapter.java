/*
 * Lists ticket time entries in TicketTimeItem rows that bind themselves from an entry and the
 * TicketWorkTimeManager given at construction. Only manual entries are enabled, so the list treats
 * the other rows as not selectable.
 */
package com.alvinix.one.mobile.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.model.TicketTimeEntry;
import com.alvinix.one.mobile.ui.activity.ticket_edit.TicketWorkTimeManager;
import com.alvinix.one.mobile.ui.widget.TicketTimeItem;

public class TicketTimeAdapter extends ArrayAdapter<TicketTimeEntry> {

    private TicketWorkTimeManager workTimeManager;

    public TicketTimeAdapter(Context context, @NonNull TicketWorkTimeManager workTimeManager) {
        super(context, R.layout.item_ticket_time);
        this.workTimeManager = workTimeManager;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TicketTimeItem ticketTimeItem;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Relies on the root of item_ticket_time being a TicketTimeItem; a different root type
            // makes this cast throw.
            ticketTimeItem = (TicketTimeItem) inflater.inflate(R.layout.item_ticket_time, parent, false);
        } else {
            ticketTimeItem = (TicketTimeItem) convertView;
        }

        TicketTimeEntry entry = getItem(position);

        ticketTimeItem.bindTimeEntry(entry, workTimeManager);

        return ticketTimeItem;
    }

    /**
     * Returning false makes the list ask isEnabled for each position instead of treating all rows
     * alike.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        TicketTimeEntry entry = getItem(position);
        return entry.manual;
    }
}
