/*
 * Groups the optional filters for an advanced ticket search into one serializable object.
 */
package com.alvinix.one.mobile.model;

import java.io.Serializable;
import java.util.Date;

public class AdvTicketSearchOptions extends BaseModel implements Serializable {
    /**
     * Boxed Integer fields such as this one and status can be null, which keeps an unset value
     * apart from 0.
     */
    public Integer orgType;
    public Department dept;
    public Staff assignee;
    public Priority priorityLevel;
    public Staff closeBy;
    public Asset assetType;
    public Integer status;
    public Date startDate;
    public Date endDate;
    public String constraint;
    public Category category;
    public HelpTopic topic;
}
