/*
 * Operation codes that ServiceDeskApi.ticketOp and ticketDelete take to select a ticket action.
 */
package com.alvinix.one.mobile.network.c1;

public enum TicketOpCode {
    create,
    get,
    update,
    claim,
    postReply,
    postInternalNote,
    deptTransfer,
    assign,
    close,
    reopen,
    delete,
    share,
    saveMaterial,
    deleteMaterial,
    saveTimeEntry,
    deleteTimeEntry,
    pause,
    resume
}
