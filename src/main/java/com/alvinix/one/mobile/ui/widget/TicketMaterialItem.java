/*
 * Holds the views of one material row, fills them from a TicketMaterial and forwards edit and
 * delete taps to listeners supplied by the caller. initView must run first to look up the name,
 * cost and two button views. bindTicketMaterial then stores the material and listeners, sets the
 * text and attaches one shared click listener to both buttons. That listener tells the buttons
 * apart by view id and passes the clicked view and the bound material to the matching listener,
 * doing nothing when that listener is null.
 */
package com.alvinix.one.mobile.ui.widget;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.helpers.Utils;
import com.alvinix.one.mobile.model.TicketMaterial;
import com.alvinix.one.mobile.ui.listener.OnDeleteTicketMaterialListener;
import com.alvinix.one.mobile.ui.listener.OnUpdateTicketMaterialListener;

/**
 * View that help represent material model in list view
 */
public class TicketMaterialItem {

    private TicketMaterial ticketMaterial;
    private TextView name;
    private TextView cost;
    private ImageButton updateImageButton;
    private ImageButton deleteImageButton;
    private OnUpdateTicketMaterialListener onUpdateTicketMaterialListener;
    private OnDeleteTicketMaterialListener onDeleteTicketMaterialListener;

    public void initView(View view) {
        name = view.findViewById(R.id.material_name);
        cost = view.findViewById(R.id.material_cost);
        updateImageButton = view.findViewById(R.id.material_edit);
        deleteImageButton = view.findViewById(R.id.material_delete);
    }

    /**
     * Requires initView to have run, or the setText calls hit null view fields; binding again
     * replaces the stored material and listeners, so a later click reports the most recently bound
     * material.
     */
    public void bindTicketMaterial(TicketMaterial ticketMaterial,
                                   OnUpdateTicketMaterialListener onUpdateTicketMaterialListener,
                                   OnDeleteTicketMaterialListener onDeleteTicketMaterialListener) {
        this.ticketMaterial = ticketMaterial;
        this.onUpdateTicketMaterialListener = onUpdateTicketMaterialListener;
        this.onDeleteTicketMaterialListener = onDeleteTicketMaterialListener;

        name.setText(ticketMaterial.name);
        // The cost goes through Utils.formatFeeToString rather than being shown as a raw number.
        cost.setText(Utils.formatFeeToString(ticketMaterial.cost));

        updateImageButton.setOnClickListener(onClickListener);
        deleteImageButton.setOnClickListener(onClickListener);
    }

    /**
     * One instance serves both buttons and reads the fields when the click happens, not when
     * binding happens.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.material_edit:
                    if (null != onUpdateTicketMaterialListener) {
                        onUpdateTicketMaterialListener.onUpdateTicketMaterial(v, ticketMaterial);
                    }
                    break;

                case R.id.material_delete:
                    if (null != onDeleteTicketMaterialListener) {
                        onDeleteTicketMaterialListener.onDeleteTicketMaterialListener(v, ticketMaterial);
                    }
                    break;

                // Clicks from any view other than the two buttons are ignored.
                default:
                    break;
            }
        }
    };
}
