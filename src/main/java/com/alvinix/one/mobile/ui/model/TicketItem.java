/*
 * A plain mutable set of ticket summary fields. The constructor sets every field except source,
 * which stays null until it is assigned directly.
 */
package com.alvinix.one.mobile.ui.model;

public class TicketItem {
    public int id;
    public String subject;
    public String createdAt;
    public int priority;
    public String org;
    public String userFullName;
    public String userEmail;
    public String source;

    public TicketItem(int id, String subject, String createdAt, int priority, String org, String userFullName, String userEmail) {
        this.id = id;
        this.subject = subject;
        this.createdAt = createdAt;
        this.priority = priority;
        this.org = org;
        this.userFullName = userFullName;
        this.userEmail = userEmail;
    }
}
