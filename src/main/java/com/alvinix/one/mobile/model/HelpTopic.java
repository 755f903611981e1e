/*
 * Holds a help topic that can point to a parent topic and to default department, priority, SLA and
 * form ids. The topic counts as enabled when it is active, not when it is published.
 */
package com.alvinix.one.mobile.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class HelpTopic extends DictionaryEntryModel {

    public int topicId;
    public String name;
    public boolean published;
    public boolean active;
    public int parentTopicId;
    /**
     * Declared long so it can hold values such as PARENT_FORM_ID, which is above the int range.
     */
    public long formId;
    public int depId;
    public int priorityId;
    public int slaId;
    public int assignTo;
    public static long PARENT_FORM_ID = 4294967295L;
    /**
     * No constructor fills this field; it is set only through setParentTopic, so it stays null
     * until then.
     */
    private HelpTopic parentTopic;

    public HelpTopic() {

    }

    public HelpTopic(int topicId, String name, boolean published, boolean active, int parentTopicId, long formId, int depId, int priorityId, int slaId, int assignTo) {
        this.topicId = topicId;
        this.name = name;
        this.published = published;
        this.active = active;
        this.parentTopicId = parentTopicId;
        this.formId = formId;
        this.depId = depId;
        this.priorityId = priorityId;
        this.slaId = slaId;
        this.assignTo = assignTo;
    }

    public HelpTopic getParentTopic() {
        return parentTopic;
    }

    public void setParentTopic(HelpTopic parentTopic) {
        this.parentTopic = parentTopic;
    }

    @JsonIgnore
    @Override
    public int getEntryId() {
        return topicId;
    }

    @JsonIgnore
    @Override
    public String getEntryName() {
        return name;
    }

    /**
     * Overrides the base default of true, so an inactive topic reports as disabled even if it is
     * published.
     */
    @JsonIgnore
    @Override
    public boolean isEnabled() {
        return active;
    }
}
