/*
 * Operation codes that ServiceDeskApi.noteOp takes to select a note action.
 */
package com.alvinix.one.mobile.network.c1;

public enum NoteOpCode {
    get,
    createUpdate,
    delete
}
