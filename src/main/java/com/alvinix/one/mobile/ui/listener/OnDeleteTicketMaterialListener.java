package com.alvinix.one.mobile.ui.listener;

import android.view.View;

import com.alvinix.one.mobile.model.TicketMaterial;

/**
 * Called when the delete button of a ticket material row is tapped.
 */
public interface OnDeleteTicketMaterialListener {
    void onDeleteTicketMaterialListener(View v, TicketMaterial ticketMaterial);
}
