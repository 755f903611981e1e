/*
 * Tells a time entry dialog and task whether to save or delete.
 */
package com.alvinix.one.mobile.ui.activity.ticket_edit;

public enum TimeEntryOp {save, delete}
