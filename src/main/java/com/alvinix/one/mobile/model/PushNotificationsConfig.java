/*
 * Holds push notification preferences as one flag plus six categories, each a pair of a notify
 * switch and a my-tickets-only switch. By default only ticket assignment is turned on. Two configs
 * are equal when the flag and every category match field by field.
 */
package com.alvinix.one.mobile.model;

import java.io.Serializable;

public class PushNotificationsConfig extends BaseModel implements Serializable {
    /**
     * The only default with both switches on; the other categories start with both switches off.
     */
    public Category ticketAssignment = new Category(true, true);
    public boolean newUnassignedTicket = false;
    public Category replyResponse = new Category(false, false);
    public Category closeReopen = new Category(false, false);
    public Category overdueNotdue = new Category(false, false);
    public Category answeredUnanswered = new Category(false, false);
    public Category ticketUpdate = new Category(false, false);

    /**
     * Two switches for one notification kind, compared by value.
     */
    public static class Category extends BaseModel implements Serializable {

        public boolean notify;
        public boolean myTicketsOnly;

        public Category() {

        }

        public Category(boolean notify, boolean myTicketsOnly) {
            this.notify = notify;
            this.myTicketsOnly = myTicketsOnly;

        }

        @SuppressWarnings("SimplifiableIfStatement")
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Category category = (Category) o;

            if (notify != category.notify) return false;
            return myTicketsOnly == category.myTicketsOnly;

        }
    }

    /**
     * Each category field of this object must be non-null, because equals is called on it
     * directly; a null field in the other object just gives false.
     */
    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PushNotificationsConfig config = (PushNotificationsConfig) o;

        if (newUnassignedTicket != config.newUnassignedTicket) return false;
        if (!ticketAssignment.equals(config.ticketAssignment)) return false;
        if (!replyResponse.equals(config.replyResponse)) return false;
        if (!closeReopen.equals(config.closeReopen)) return false;
        if (!overdueNotdue.equals(config.overdueNotdue)) return false;
        if (!answeredUnanswered.equals(config.answeredUnanswered)) return false;

        return ticketUpdate.equals(config.ticketUpdate);

    }
}
