/*
 * Holds a fee for one asset; the base class bases equality and hashing on assetId.
 */
package com.alvinix.one.mobile.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Rate extends DictionaryEntryModel implements Serializable {

    public int assetId;
    /**
     * Boxed, so a missing fee can be null rather than 0.0.
     */
    public Double fee;

    public Rate(int assetId, Double fee) {
        this.assetId = assetId;
        this.fee = fee;
    }

    public Rate() {
    }

    @JsonIgnore
    @Override
    public int getEntryId() {
        return assetId;
    }

    /**
     * A rate has no name, so the inherited toString also returns null.
     */
    @JsonIgnore
    @Override
    public String getEntryName() {
        return null;
    }
}
