/*
 * Offline implementation of ServiceDeskApi that returns canned data without any network access. A
 * few methods build fixed or query-derived results, and the rest return null or an empty map or do
 * nothing. Six methods call delay(), which blocks the calling thread for one second to imitate
 * latency: getStaffTicketStatistics, getUserList, getStaffs, getTickets, ticketCreate and
 * getOrganizations. ServiceDeskClientFactory returns ServiceDeskClient, not this class.
 */
package com.alvinix.one.mobile.network.c1;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alvinix.one.mobile.exception.NetworkServiceException;
import com.alvinix.one.mobile.model.AdvTicketSearchOptions;
import com.alvinix.one.mobile.model.Department;
import com.alvinix.one.mobile.model.Dictionaries;
import com.alvinix.one.mobile.model.DownloadedFile;
import com.alvinix.one.mobile.model.Form;
import com.alvinix.one.mobile.model.HelpTopic;
import com.alvinix.one.mobile.model.Note;
import com.alvinix.one.mobile.model.Organization;
import com.alvinix.one.mobile.model.Priority;
import com.alvinix.one.mobile.model.RevenueReport;
import com.alvinix.one.mobile.model.ServiceInfo;
import com.alvinix.one.mobile.model.SessionData;
import com.alvinix.one.mobile.model.Sla;
import com.alvinix.one.mobile.model.Staff;
import com.alvinix.one.mobile.model.StaffTicketStatistics;
import com.alvinix.one.mobile.model.StaffWorkStatistics;
import com.alvinix.one.mobile.model.StopwatchResponseData;
import com.alvinix.one.mobile.model.TicketInfo;
import com.alvinix.one.mobile.model.TicketMaterialResponseData;
import com.alvinix.one.mobile.model.TicketPriority;
import com.alvinix.one.mobile.model.TicketSource;
import com.alvinix.one.mobile.model.TicketWorkTime;
import com.alvinix.one.mobile.model.User;
import com.alvinix.one.mobile.network.c1.data.Page;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Fake Service Desk client.
 */
public class ServiceDeskFakeClient implements ServiceDeskApi {

    private static final String TAG = "ServiceDeskFakeClient";


    /**
     * Package-private, so instances can be created only by code in this package.
     */
    ServiceDeskFakeClient() {

    }

    @Override
    public ServiceInfo getServiceInfo() throws NetworkServiceException {
        return new ServiceInfo();
    }

    @Override
    public Staff getStaffInfo(SessionData session, Integer staffId) throws NetworkServiceException {
        // Ignores staffId and returns a Staff with id 1, name Test User, the session's email and
        // ten true flags. A null session therefore throws NullPointerException.
        return new Staff(1, "Test User", session.email, 1, true, true, true, true, true, true, true, true, true, true);
    }

    @Override
    public StaffTicketStatistics getStaffTicketStatistics(int staffId) throws NetworkServiceException {
        delay();
        // Fixed counts returned after the one-second delay. staffId is not used.
        return new StaffTicketStatistics(2, 1, 1, 1, 3);
    }

    @Override
    public StaffWorkStatistics getStaffWorkStatistics(int staffId, Date date) throws NetworkServiceException {
        // Returns null, as do most methods below that have no fake data, so code using this client
        // must tolerate null results.
        return null;
    }

    @Override
    public Page<User> getUsers(int staffId, String query, int pageNo, int pageSize, Integer userId, Integer orgId) throws NetworkServiceException {
        return null;
    }

    @Override
    public List<Department> getDepartments(Integer deptId) throws NetworkServiceException {
        return null;
    }

    @Override
    public List<HelpTopic> getHelpTopics(Integer topicId) throws NetworkServiceException {
        return null;
    }

    @Override
    public List<Sla> getSlas(Integer slaId) throws NetworkServiceException {
        return null;
    }

    @Override
    public Form getFormInfo(int formId) throws NetworkServiceException {
        return null;
    }

    @Override
    public List<User> getUserList(int staffId, String query, Integer userId, Integer orgId) throws
            NetworkServiceException {
        delay();
        String key = "";
        int count = 0;
        List<User> users = new ArrayList<>(TextUtils.isEmpty(query) ? 0 : query.length());
        while (query != null && count < query.length()) {
            key += "a";
            // count is pre-incremented inside the constructor call, so ids start at 1 and the loop
            // stops after query.length() users.
            users.add(new User(++count, key, key + "@organization.com", null, 1, "test organization"));
        }
        return users;
    }

    @Override
    public List<Staff> getStaffs(String query, Integer deptId) throws NetworkServiceException {
        delay();
        String key = "";
        List<Staff> staffs = new ArrayList<>(TextUtils.isEmpty(query) ? 0 : query.length());
        int staffId = 0;
        while (query != null && staffId < query.length()) {
            key += "S";
            Staff staff = new Staff();
            staff.staffId = ++staffId;
            staff.fullName = key + " " + key;
            staff.email = key + "@msp.com";
            staffs.add(staff);
        }
        return staffs;
    }

    @Override
    public Page<TicketInfo> getTickets(int staffId, TicketRange range, String key, int pageNo,
                                       Integer pageSize, Integer rangeRefId) throws NetworkServiceException {
        // Four fixed tickets with ids 1 to 4 and priorities LOW, NORMAL, HIGH and CRITICAL, each
        // given new Date() when built. staffId, range, key, paging and rangeRefId are all ignored.
        List<TicketInfo> tickets = new LinkedList<>();
        tickets.add(new TicketInfo(1, "1", 1, "Guest 1", 1, "ABC", "Washington, DC", 1, "Support", 1, "48 hours", 1, "Report a Problem", 1, "Lee Smith", "Paper missing in the printer and other unknown triubles", TicketSource.PHONE, TicketPriority.LOW, false, false, "localhost", new Date()));
        tickets.add(new TicketInfo(2, "2", 1, "Guest 1", 1, "ABC", "Washington, DC", 1, "Support", 1, "48 hours", 1, "Report a Problem", 1, "Lee Smith", "Blue screen on boot ", TicketSource.PHONE, TicketPriority.NORMAL, false, false, "localhost", new Date()));
        tickets.add(new TicketInfo(3, "3", 1, "Guest 1", 1, "ABC", "Washington, DC", 1, "Support", 1, "48 hours", 1, "Report a Problem", 1, "Lee Smith", "No internet connectivity", TicketSource.PHONE, TicketPriority.HIGH, false, false, "localhost", new Date()));
        tickets.add(new TicketInfo(4, "4", 1, "Guest 1", 1, "ABC", "Washington, DC", 1, "Support", 1, "48 hours", 1, "Report a Problem", 1, "Lee Smith", "No keyboard", TicketSource.PHONE, TicketPriority.CRITICAL, false, false, "localhost", new Date()));
        delay();
        // The first Page argument is the list size, 4, and the same four tickets come back for
        // every pageNo.
        return new Page<>(4, tickets);
    }

    @Override
    public Dictionaries getDictionaries(List<Integer> ids) throws NetworkServiceException {
        // Only priorities is assigned, and all four entries are built with the same first
        // argument, 1. ids is ignored and no delay is applied.
        Dictionaries dictionaries = new Dictionaries();
        dictionaries.priorities = new LinkedList<>();
        dictionaries.priorities.add(new Priority(1, "low", "Low"));
        dictionaries.priorities.add(new Priority(1, "normal", "Normal"));
        dictionaries.priorities.add(new Priority(1, "high", "High"));
        dictionaries.priorities.add(new Priority(1, "emergency", "Emergency"));
        return dictionaries;
    }

    @Override
    public Map<String, Object> ticketCreate(Map<String, Object> params) throws NetworkServiceException {
        delay();
        // Returns a new empty map after the delay, so callers reading keys from the result get
        // null.
        return new HashMap<>();
    }

    /**
     * Sleeps one second on the calling thread. An interrupt ends the wait early and the method
     * returns normally, and the interrupted status stays cleared because sleep clears it when
     * throwing.
     */
    private void delay() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            //no op
        }
    }

    @Override
    public Page<TicketInfo> advTicketSearch(int staffId, AdvTicketSearchOptions opts, int pageNo, Integer pageSize) throws
            NetworkServiceException {
        return null;
    }

    @Override
    public void subscribeNotifications(int staffId, String token, boolean subscribe) throws NetworkServiceException {
        //no op
    }


    @Override
    public DownloadedFile downloadFile(Integer fileId, Integer staffId) throws NetworkServiceException {
        return null;
    }

    @Override
    public Object ticketOp(TicketOpCode opCode, Map<String, Object> params) throws NetworkServiceException {
        return null;
    }


    @Override
    public Object ticketDelete(TicketOpCode opCode, Map<String, Object> params) throws NetworkServiceException {
        return null;
    }

    @Override
    public List<Note> noteOp(NoteOpCode opCode, int staffId, Map<String, Object> params) throws NetworkServiceException {
        return null;
    }

    @Override
    public TicketWorkTime ticketSaveTimeEntry(int staffId, int id, int ticketId, long startTime, long
            endTime, long duration, boolean billable, int serviceType, boolean manual, String comment, boolean returnWorktimeList) throws NetworkServiceException {
        return null;
    }

    @Override
    public Object configOp(int staffId, ConfigOpCode opCode, @Nullable Map<String, Object> params) throws NetworkServiceException {
        return null;
    }

    @Override
    public RevenueReport getRevenueReport(int staffId, long start_time, long end_time, int timezoneOffset, Integer
            orgId, int pageNo, Integer pageSize, ReportOpCode opCode, int agentId) throws NetworkServiceException {
        return null;
    }

    @Override
    public TicketMaterialResponseData ticketSaveMaterial(int staffId, int id, int ticketId, int materialId, double cost) throws NetworkServiceException {
        return null;
    }

    @Override
    public TicketWorkTime ticketDeleteTimeEntry(int staffId, int id, String comment) throws NetworkServiceException {
        return null;
    }

    @Override
    public StopwatchResponseData ticketPause(int staffId, int ticketId, String comment) throws NetworkServiceException {
        return null;
    }

    @Override
    public StopwatchResponseData ticketResume(int staffId, int ticketId, String comment) throws NetworkServiceException {
        return null;
    }

    @Override
    public TicketMaterialResponseData ticketDeleteMaterial(int staffId, int id) throws NetworkServiceException {
        return null;
    }

    @Override
    public void ticketShare(int staffId, int ticketId, List<String> recipients, String message) throws NetworkServiceException {
        //no op
    }

    @Override
    public User userOp(UserOpCode opCode, int staffId, Map<String, Object> params) throws NetworkServiceException {
        return null;
    }

    @Override
    public Page<Organization> getOrganizations(int staffId, String constraint, Integer orgId, Integer pageNo,
                                               int pageSize) throws NetworkServiceException {
        // Three fixed organizations with ids 1 to 3, filtered by orgId and by a name containing
        // the constraint. Paging is ignored.
        List<Organization> organizations = new LinkedList<>();
        organizations.add(new Organization("ABC", 1, 3));
        organizations.add(new Organization("Contoso", 2, 1));
        organizations.add(new Organization("Globex", 3, 0));
        List<Organization> found = new LinkedList<>();
        // Keeps an organization only when both filters pass. With constraint o and a null orgId
        // this keeps Contoso and Globex, and because contains is case-sensitive, O keeps none.
        for (Organization organization : organizations) {
            if ((orgId == null || orgId == organization.orgId)
                    && (TextUtils.isEmpty(constraint) || organization.name.contains(constraint))) {
                found.add(organization);
            }
        }
        delay();
        // The first Page argument is the match count. delay runs after filtering, so even an empty
        // result takes one second.
        return new Page<>(found.size(), found);
    }

    @Override
    public Organization orgOp(int staffId, Map<String, Object> params) throws NetworkServiceException {
        return null;
    }
}
