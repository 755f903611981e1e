/*
 * Ticket status actions. Each pairs a string code, read through getCode, with a display label that
 * toString returns. NULL has a null code, so getCode returns null for it, and it shows the
 * "--Unchanged--" label.
 */
package com.alvinix.one.mobile.ui.model;

    public enum TicketStatusType {
        NULL(null,"--Unchanged--"),
        OVERDUE("overdue", "Flag As Overdue"),
        NOTDUE("notdue", "Clear Overdue Flag"),
        ANSWERED("answered", "Mark As Answered"),
        UNANSWERED("unanswered", "Mark As Unanswered"),
        CLOSED("closed", "Close Ticket"),
        OPEN("open", "ReopenTicket"),
        UNASSIGNED("unassigned", "Release (Unassign)Ticket");

        private String code;
        private String displayName;


        TicketStatusType(String code, String displayName) {
            this.code = code;
            this.displayName = displayName;
        }
        public final String getCode(){
            return code;
        }
        @Override
        public final String toString() {
            return displayName;
        }
}
