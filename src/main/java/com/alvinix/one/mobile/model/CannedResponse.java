/*
 * Models a reusable reply text and maps it onto the dictionary-entry interface. The title is the
 * entry name and the response text is the extra value, while the enabled flag, attachments and
 * department id override the base defaults.
 */
package com.alvinix.one.mobile.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class CannedResponse extends DictionaryEntryModel {

    public int cannedId;
    /**
     * The JSON key deptId fills this field.
     */
    @JsonProperty("deptId")
    public int allowedForDeptId;
    public boolean isEnabled;
    public String title;
    public String response;
    public String lang;
    public List<Attachment> attachments;

    public CannedResponse() {
    }

    public CannedResponse(int cannedId, int allowedForDeptId, boolean isEnabled, String title, String response, String lang, List<Attachment> attachments) {
        this.cannedId = cannedId;
        this.allowedForDeptId = allowedForDeptId;
        this.isEnabled = isEnabled;
        this.title = title;
        this.response = response;
        this.lang = lang;
        this.attachments = attachments;
    }

    @JsonIgnore
    @Override
    public int getEntryId() {
        return cannedId;
    }

    @JsonIgnore
    @Override
    public String getEntryName() {
        return title;
    }

    /**
     * Both extra getters return the same response string, so a caller asking for an Object or for
     * a String gets identical text.
     */
    @JsonIgnore
    @Override
    public Object getEntryExtra() {
        return response;
    }

    @JsonIgnore
    @Override
    public String getEntryExtraAsString() {
        return response;
    }

    /**
     * Replaces the base default, which is always true, with the stored flag.
     */
    @JsonIgnore
    @Override
    public boolean isEnabled() {
        return isEnabled;
    }

    @JsonIgnore
    @Override
    public List<Attachment> getEntryAttachments() {
        return attachments;
    }

    @JsonIgnore
    @Override
    public int getAllowedForDeptId() {
        return allowedForDeptId;
    }
}
