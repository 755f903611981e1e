package com.alvinix.one.mobile.model;

import com.alvinix.one.mobile.helpers.UnixTimestampDeserializer;
import com.alvinix.one.mobile.helpers.UnixTimestampSerializer;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.Serializable;
import java.util.Date;

/**
 * Simple UserModel class represents in MVC-pattern the UI part
 * User object from backend system
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class User extends DictionaryEntryModel implements Contact, Serializable {
    /**
     * A bit flag within status. Only this bit decides isPrimaryContact; other bits in status are
     * ignored there.
     */
    public static final int STATUS_PRIMARY_CONTACT = 1;

    public int userId;
    public String fullName;
    public String email;
    public String phone;
    public String phoneExt;
    public int orgId;
    public String orgName;
    public int status;
    public int tickets;
    public int notes;

    @JsonSerialize(using = UnixTimestampSerializer.class)
    @JsonDeserialize(using = UnixTimestampDeserializer.class)
    public Date updatedAt;
    @JsonSerialize(using = UnixTimestampSerializer.class)
    @JsonDeserialize(using = UnixTimestampDeserializer.class)
    public Date createdAt;

    public Account account;
    /**
     * orgAddress is set only by the orgAddress constructor or by JSON; the full details
     * constructor leaves it null.
     */
    public String orgAddress;

    public User() {
    }

    /**
     * Only userId is set; every other field stays null or 0.
     */
    public User(int userId) {
        this.userId = userId;
    }

    public User(int userId, String fullName, String orgName) {
        this.userId = userId;
        this.fullName = fullName;
        this.orgName = orgName;
    }

    /**
     * User details
     *
     * @param userId     user id
     * @param fullName   user full name
     * @param orgName    user organization name
     * @param orgAddress organization address
     */
    public User(int userId, String fullName, String orgName, String phone, String orgAddress, int orgId) {
        this.userId = userId;
        this.fullName = fullName;
        this.orgName = orgName;
        this.phone = phone;
        this.orgAddress = orgAddress;
        this.orgId = orgId;
    }

    /**
     * User contact details
     *
     * @param userId   user id
     * @param fullName user full name
     * @param email    user email
     * @param orgId    user organization id
     * @param orgName  user organization name
     */
    public User(int userId, String fullName, String email, String phone, int orgId, String orgName) {
        this.userId = userId;
        this.fullName = fullName;
        this.email = email;
        this.phone = phone;
        this.orgId = orgId;
        this.orgName = orgName;
    }

    /**
     * User Details
     *
     * @param userId     user id
     * @param fullName   user full name
     * @param email      user email
     * @param orgId      user organization id
     * @param orgName    user organization name
     * @param status     user status
     * @param tickets    number of user ticket (public ones)
     * @param notes      user notes
     * @param updatedAt  user updated at
     * @param createdAt  user created at
     * @param account    User account details
     */
    public User(int userId, String fullName, String email, String phone, String phoneExt,
                int orgId, String orgName, int status, int tickets, int notes, Date updatedAt,
                Date createdAt, Account account) {
        this.userId = userId;
        this.fullName = fullName;
        this.email = email;
        this.phone = phone;
        this.phoneExt = phoneExt;
        this.orgId = orgId;
        this.orgName = orgName;
        this.status = status;
        this.tickets = tickets;
        this.notes = notes;
        this.updatedAt = updatedAt;
        this.createdAt = createdAt;
        this.account = account;
    }

    @JsonIgnore
    @Override
    public int getEntryId() {
        return userId;
    }

    @JsonIgnore
    @Override
    public String getEntryName() {
        return fullName;
    }

    @Override
    public String toString() {
        // Null parts print as "null", e.g. new User(5) gives "null null".
        return fullName + " " + email;
    }

    @JsonIgnore
    public boolean isPrimaryContact() {
        // Example: status 3 (binary 11) gives true, and status 2 (binary 10) gives false.
        return (status & STATUS_PRIMARY_CONTACT) == STATUS_PRIMARY_CONTACT;
    }

    @JsonIgnore
    @Override
    public int getContactId() {
        return userId;
    }

    @JsonIgnore
    @Override
    public String getContactName() {
        return fullName;
    }

    @JsonIgnore
    @Override
    public String getContactEmail() {
        return email;
    }
}
