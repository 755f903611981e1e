/*
 * Two adapter modes for billable time: admin and regular staff.
 */
package com.alvinix.one.mobile.ui.adapter;

public enum BillableTimeAdapterType {
    ADMIN,
    REGULAR_STAFF
}
