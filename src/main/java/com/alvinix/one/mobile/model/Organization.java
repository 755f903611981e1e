/*
 * Holds an organization's contact details, fees, rates, counts, collaboration flags, timestamps
 * and portal settings. It identifies itself to the dictionary base by orgId and name. Several
 * short constructors set only a name, an id and one more field, leaving the rest at their
 * defaults. isManaged reports whether a portal id is present.
 */
package com.alvinix.one.mobile.model;

import android.text.TextUtils;

import com.alvinix.one.mobile.helpers.UnixTimestampDeserializer;
import com.alvinix.one.mobile.helpers.UnixTimestampSerializer;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Unknown JSON keys are ignored rather than raising an error.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Organization extends DictionaryEntryModel implements Serializable {

    public int orgId;
    public String name;
    public String webDomain;
    public double monthFee;
    public String address;
    public String phone;
    public String phoneExt;
    public String webSite;
    public String mainDomain;
    public String manager;
    public String managerName;
    public boolean collabAll;
    public boolean collabPrimaryContacts;
    public boolean assignToManager;
    public List<Rate> rates;
    public int tickets;
    public int users;
    /**
     * Read and written through the custom Unix timestamp deserializer and serializer, not
     * Jackson's default date handling; createdAt below is handled the same way.
     */
    @JsonDeserialize(using = UnixTimestampDeserializer.class)
    @JsonSerialize(using = UnixTimestampSerializer.class)
    public Date updatedAt;
    @JsonDeserialize(using = UnixTimestampDeserializer.class)
    @JsonSerialize(using = UnixTimestampSerializer.class)
    public Date createdAt;
    public String portalId;
    public String portalTypes;
    public String portalContactEmail;
    public List<Integer> primaryContacts;

    /**
     * The emailPortalContact argument is stored in portalContactEmail; the lists and dates are
     * kept by reference.
     */
    public Organization(int orgId, String name, String webDomain, double monthFee, String address, String phone, String phoneExt, String webSite, String mainDomain, String manager, String managerName, boolean collabAll, boolean collabPrimaryContacts, boolean assignToManager, List<Rate> rates, int tickets, int users, Date updatedAt, Date createdAt, String portalId, String portalTypes, String emailPortalContact, List<Integer> primaryContacts) {
        this.orgId = orgId;
        this.name = name;
        this.webDomain = webDomain;
        this.monthFee = monthFee;
        this.address = address;
        this.phone = phone;
        this.phoneExt = phoneExt;
        this.webSite = webSite;
        this.mainDomain = mainDomain;
        this.manager = manager;
        this.managerName = managerName;
        this.collabAll = collabAll;
        this.collabPrimaryContacts = collabPrimaryContacts;
        this.assignToManager = assignToManager;
        this.rates = rates;
        this.tickets = tickets;
        this.users = users;
        this.updatedAt = updatedAt;
        this.createdAt = createdAt;
        this.portalId = portalId;
        this.portalTypes = portalTypes;
        this.portalContactEmail = emailPortalContact;
        this.primaryContacts = primaryContacts;
    }

    public Organization() {

    }

    /**
     * Fills only the name, id and address; the numbers stay 0, the flags false and the other
     * references null.
     */
    public Organization(String name, int orgId, String address) {
        this.name = name;
        this.orgId = orgId;
        this.address = address;
    }

    public Organization(String name, int orgId) {
        this.name = name;
        this.orgId = orgId;
    }

    /**
     * Sets only the name, id and user count, so new Organization("A", 3, 12) has users 12 but
     * tickets 0 and rates null.
     */
    public Organization(String name, int orgId, int users) {
        this.name = name;
        this.orgId = orgId;
        this.users = users;
    }

    @JsonIgnore
    @Override
    public int getEntryId() {
        return orgId;
    }

    @JsonIgnore
    @Override
    public String getEntryName() {
        return name;
    }

    /**
     * True when portalId has at least one character; a null or empty portalId counts as unmanaged.
     */
    @JsonIgnore
    public boolean isManaged() {
        return !TextUtils.isEmpty(this.portalId);
    }
}
