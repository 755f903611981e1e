/*
 * Holds the full view of one ticket: ids paired with display names for the user, organization,
 * department, SLA, topic and staff member, plus subject, message, source, priority, status,
 * timestamps, tracked time, work entries, materials and the thread. Unknown JSON properties are
 * skipped, the enum fields go through their creators, and every Date uses the Unix-timestamp
 * helpers. Two JsonIgnore helpers build the user and ticket-number labels from these fields.
 */
package com.alvinix.one.mobile.model;

import android.text.TextUtils;

import com.alvinix.one.mobile.helpers.UnixTimestampDeserializer;
import com.alvinix.one.mobile.helpers.UnixTimestampSerializer;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Ticket info model
 */
@SuppressWarnings("unused")
@JsonIgnoreProperties(ignoreUnknown = true)
public class TicketInfo extends BaseModel implements Serializable {
    public int ticketId;
    public String ticketNo;
    public int userId;
    public String userName;
    public String userPhone;
    public int orgId;
    public String orgName;
    public String orgAddress;
    public int deptId;
    public String deptName;
    public int slaId;
    public String slaName;
    public int topicId;
    public String topicName;
    public int staffId;
    public String staffName;
    public String subject;
    public TicketSource source;
    /**
     * The JSON key is priorityId and holds a numeric code. TicketPriority.creator maps it, so a
     * null or unknown code yields NORMAL, and getCode writes the number back on output.
     */
    @JsonProperty("priorityId")
    public TicketPriority priority;
    public boolean overdue;
    public boolean answered;
    public String ip;

    @JsonDeserialize(using = UnixTimestampDeserializer.class)
    @JsonSerialize(using = UnixTimestampSerializer.class)
    public Date createdAt;

    public String message;
    public TicketStatus status;

    public List<Thread> thread;

    /**
     * Full constructor. userPhone and every field declared after the constructors, such as
     * dueDate, worktime and materials, stay at their defaults.
     */
    public TicketInfo(int ticketId, String ticketNo, int userId, String userName, int orgId,
                      String orgName, String orgAddress, int deptId, String deptName, int slaId,
                      String slaName, int topicId, String topicName, int staffId, String staffName,
                      String subject, TicketSource source, TicketPriority priority, boolean overdue,
                      boolean answered, String ip, Date createdAt, String message, TicketStatus status, List<Thread> thread) {
        this.ticketId = ticketId;
        this.ticketNo = ticketNo;
        this.userId = userId;
        this.userName = userName;
        this.orgId = orgId;
        this.orgName = orgName;
        this.orgAddress = orgAddress;
        this.deptId = deptId;
        this.deptName = deptName;
        this.slaId = slaId;
        this.slaName = slaName;
        this.topicId = topicId;
        this.topicName = topicName;
        this.staffId = staffId;
        this.staffName = staffName;
        this.subject = subject;
        this.source = source;
        this.priority = priority;
        this.overdue = overdue;
        this.answered = answered;
        this.ip = ip;
        this.createdAt = createdAt;
        this.message = message;
        this.status = status;
        this.thread = thread;
    }

    /**
     * Shorter constructor without message, status and thread, which stay null, so code that reads
     * status or thread must allow for null.
     */
    public TicketInfo(int ticketId, String ticketNo, int userId, String userName, int orgId,
                      String orgName, String orgAddress, int deptId, String deptName, int slaId,
                      String slaName, int topicId, String topicName, int staffId, String staffName,
                      String subject, TicketSource source, TicketPriority priority, boolean overdue,
                      boolean answered, String ip, Date createdAt) {
        this.ticketId = ticketId;
        this.ticketNo = ticketNo;
        this.userId = userId;
        this.userName = userName;
        this.orgId = orgId;
        this.orgName = orgName;
        this.orgAddress = orgAddress;
        this.deptId = deptId;
        this.deptName = deptName;
        this.slaId = slaId;
        this.slaName = slaName;
        this.topicId = topicId;
        this.topicName = topicName;
        this.staffId = staffId;
        this.staffName = staffName;
        this.subject = subject;
        this.source = source;
        this.priority = priority;
        this.overdue = overdue;
        this.answered = answered;
        this.ip = ip;
        this.createdAt = createdAt;
    }

    /**
     * These fields are declared after the constructors but are still initialized before any
     * constructor body runs. No constructor sets them.
     */
    @JsonDeserialize(using = UnixTimestampDeserializer.class)
    @JsonSerialize(using = UnixTimestampSerializer.class)
    public Date reopenedAt;
    @JsonDeserialize(using = UnixTimestampDeserializer.class)
    @JsonSerialize(using = UnixTimestampSerializer.class)
    public Date dueDate;
    @JsonDeserialize(using = UnixTimestampDeserializer.class)
    @JsonSerialize(using = UnixTimestampSerializer.class)
    public Date closedAt;
    @JsonDeserialize(using = UnixTimestampDeserializer.class)
    @JsonSerialize(using = UnixTimestampSerializer.class)
    public Date lastResponse;
    @JsonDeserialize(using = UnixTimestampDeserializer.class)
    @JsonSerialize(using = UnixTimestampSerializer.class)
    public Date updatedAt;
    @JsonDeserialize(using = UnixTimestampDeserializer.class)
    @JsonSerialize(using = UnixTimestampSerializer.class)
    public Date lastMessage;
    public String shareTicketEmail;
    public String subcategory;
    public int category;
    public int asset;
    public boolean paused;
    /**
     * Tracked time is bound to snake_case keys. The key here is time_spent, while ReportTicket
     * uses spent_time.
     */
    @JsonProperty("billable_time")
    public long billableTime;
    @JsonProperty("time_spent")
    public long timeSpent;

    /**
     * Both lists are kept exactly as deserialized or assigned, and stay null when absent.
     */
    public List<TicketTimeEntry> worktime;
    public List<TicketMaterial> materials;


    public TicketInfo() {
    }

    @JsonIgnore
    public String formatUserName() {
        // userName must be non-null, because the StringBuilder constructor throws
        // NullPointerException on null. An empty orgName is left out: userName "jdoe" with orgName
        // "OrgA" gives "jdoe (OrgA)", and with a null orgName gives "jdoe".
        StringBuilder sb = new StringBuilder(userName);
        if (!TextUtils.isEmpty(orgName)) {
            sb.append(" (");
            sb.append(orgName);
            sb.append(")");
        }
        return sb.toString();
    }

    @JsonIgnore
    public String formatTicketNo(boolean showSubject) {
        // Always starts with '#', and a null ticketNo appends as "null". With ticketNo "1042" and
        // subject "Printer jam", true gives "#1042: Printer jam" and false gives "#1042"; an empty
        // subject is dropped even when showSubject is true.
        StringBuilder sb = new StringBuilder("#");
        sb.append(ticketNo);
        if (showSubject && !TextUtils.isEmpty(subject)) {
            sb.append(": ");
            sb.append(subject);
        }
        return sb.toString();
    }
}
