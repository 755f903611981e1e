/*
 * Describes a staff member with a department, an admin flag and per-action ticket permission
 * flags. The same record is exposed two ways, as a dictionary entry and as a Contact, both keyed
 * by staffId and named by fullName. The entry and contact getters carry JsonIgnore, so they are
 * not written as JSON properties.
 */
package com.alvinix.one.mobile.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

/**
 * Staff model
 */
@SuppressWarnings("unused")
public class Staff extends DictionaryEntryModel implements Contact, Serializable {
    public int staffId;
    public String fullName;
    public String email;
    public int deptId;
    public boolean admin;
    public boolean canCreateTicket;
    public boolean canEditTicket;
    public boolean canPostReply;
    public boolean canCloseTicket;
    public boolean canAssignTicket;
    public boolean canDeleteTicket;
    public boolean canTransferTicket;
    public boolean canManagePremade;
    public boolean canManageFAQ;

    public Staff() {
    }

    /**
     * Leaves every other field at its default: null strings, deptId 0 and every permission flag
     * false.
     */
    public Staff(int staffId) {
        this.staffId = staffId;
    }

    /**
     * Same as above, but with a name, so getEntryName and getContactName return it while email
     * stays null.
     */
    public Staff(int staffId, String fullName) {
        this.staffId = staffId;
        this.fullName = fullName;
    }

    public Staff(int staffId, String fullName, String email, int deptId, boolean admin,
                 boolean canCreateTicket, boolean canEditTicket, boolean canPostReply,
                 boolean canCloseTicket, boolean canAssignTicket, boolean canDeleteTicket,
                 boolean canTransferTicket, boolean canManagePremade,
                 boolean canManageFAQ) {
        this.staffId = staffId;
        this.fullName = fullName;
        this.email = email;
        this.deptId = deptId;
        this.admin = admin;
        this.canCreateTicket = canCreateTicket;
        this.canEditTicket = canEditTicket;
        this.canPostReply = canPostReply;
        this.canCloseTicket = canCloseTicket;
        this.canAssignTicket = canAssignTicket;
        this.canDeleteTicket = canDeleteTicket;
        this.canTransferTicket = canTransferTicket;
        this.canManagePremade = canManagePremade;
        this.canManageFAQ = canManageFAQ;
    }

    @Override
    @JsonIgnore
    public int getEntryId() {
        return staffId;
    }

    @Override
    @JsonIgnore
    public String getEntryName() {
        return fullName;
    }

    @Override
    public String toString() {
        // Joins name and email with a space, and a missing email prints as "null". For example,
        // fullName "Support Desk" with no email gives "Support Desk null".
        return fullName + " " + email;
    }

    @Override
    @JsonIgnore
    public int getContactId() {
        return staffId;
    }

    @Override
    @JsonIgnore
    public String getContactName() {
        return fullName;
    }

    @Override
    @JsonIgnore
    public String getContactEmail() {
        return email;
    }
}
