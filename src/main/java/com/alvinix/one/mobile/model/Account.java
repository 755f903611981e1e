/*
 * Holds one account record read from JSON, with unknown keys skipped. It exposes its id and
 * username through the dictionary-entry interface, so the shared base class can compare, hash and
 * display accounts.
 */
package com.alvinix.one.mobile.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Account extends DictionaryEntryModel implements Serializable {

    public int id;
    public int userId;
    /**
     * An integer flag value in JSON is turned into a status by AccountStatus.creator.
     */
    public AccountStatus status;
    public int timezoneId;
    public boolean dst;
    public String username;

    public Account(int id, int userId, AccountStatus status, int timezoneId, boolean dst, String username) {
        this.id = id;
        this.userId = userId;
        this.status = status;
        this.timezoneId = timezoneId;
        this.dst = dst;
        this.username = username;
    }

    public Account() {
    }

    @Override
    @JsonIgnore
    public int getEntryId() {
        return id;
    }

    @Override
    @JsonIgnore
    public String getEntryName() {
        return username;
    }
}
