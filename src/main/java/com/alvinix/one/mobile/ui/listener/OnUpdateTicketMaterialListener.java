package com.alvinix.one.mobile.ui.listener;

import android.view.View;

import com.alvinix.one.mobile.model.TicketMaterial;

/**
 * Called when the edit button of a ticket material row is tapped.
 */
public interface OnUpdateTicketMaterialListener {
    void onUpdateTicketMaterial(View v, TicketMaterial ticketMaterial);
}
