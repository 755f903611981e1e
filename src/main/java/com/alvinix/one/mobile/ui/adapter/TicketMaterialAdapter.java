/*
 * Shows TicketMaterial entries in rows inflated from item_material and hands the actual binding to
 * a TicketMaterialItem widget helper. The update and delete listeners given at construction are
 * passed through on every bind, so edits and deletions made from a row reach the caller rather
 * than this adapter.
 */
package com.alvinix.one.mobile.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.model.TicketMaterial;
import com.alvinix.one.mobile.ui.listener.OnDeleteTicketMaterialListener;
import com.alvinix.one.mobile.ui.listener.OnUpdateTicketMaterialListener;
import com.alvinix.one.mobile.ui.widget.TicketMaterialItem;

public class TicketMaterialAdapter extends ArrayAdapter<TicketMaterial> {

    private OnUpdateTicketMaterialListener onUpdateTicketMaterialListener;
    private OnDeleteTicketMaterialListener onDeleteTicketMaterialListener;

    public TicketMaterialAdapter(Context context, OnUpdateTicketMaterialListener onUpdateTicketMaterialListener, OnDeleteTicketMaterialListener onDeleteTicketMaterialListener) {
        super(context, R.layout.item_material);
        this.onUpdateTicketMaterialListener = onUpdateTicketMaterialListener;
        this.onDeleteTicketMaterialListener = onDeleteTicketMaterialListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TicketMaterial ticketMaterial = getItem(position);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.item_material, parent, false);
        }

        // A new TicketMaterialItem is created on each call and not cached on the row; initView
        // gets the row view before bindTicketMaterial fills it with the material and both
        // listeners.
        TicketMaterialItem ticketMaterialItem = new TicketMaterialItem();
        ticketMaterialItem.initView(convertView);
        ticketMaterialItem.bindTicketMaterial(ticketMaterial, onUpdateTicketMaterialListener, onDeleteTicketMaterialListener);

        return convertView;
    }

}
