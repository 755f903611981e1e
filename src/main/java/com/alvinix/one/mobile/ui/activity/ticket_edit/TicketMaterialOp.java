package com.alvinix.one.mobile.ui.activity.ticket_edit;

/**
 * Operation with ticket material.
 */
public enum TicketMaterialOp {
    /**
     * add and update both reach the same save call in TicketMaterialTask.
     */
    add,
    update,
    remove
}
