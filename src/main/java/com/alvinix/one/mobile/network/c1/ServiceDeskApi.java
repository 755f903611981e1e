/*
 * Declares the contract that ServiceDeskClient and ServiceDeskFakeClient implement, and
 * ServiceDeskClientFactory returns clients typed as this interface. There is one method per
 * service desk call, and each declares NetworkServiceException. Operations chosen by an op-code
 * enum take that enum with a parameter Map, while the ticket time, material, stopwatch, report and
 * statistics calls take typed arguments. The ServiceName and TicketRange enums and a block of
 * string constants are shared through the interface.
 */
package com.alvinix.one.mobile.network.c1;

import android.support.annotation.Nullable;

import com.alvinix.one.mobile.exception.NetworkServiceException;
import com.alvinix.one.mobile.model.AdvTicketSearchOptions;
import com.alvinix.one.mobile.model.Department;
import com.alvinix.one.mobile.model.Dictionaries;
import com.alvinix.one.mobile.model.DownloadedFile;
import com.alvinix.one.mobile.model.Form;
import com.alvinix.one.mobile.model.HelpTopic;
import com.alvinix.one.mobile.model.Note;
import com.alvinix.one.mobile.model.Organization;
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
import com.alvinix.one.mobile.model.TicketWorkTime;
import com.alvinix.one.mobile.model.User;
import com.alvinix.one.mobile.network.c1.data.Page;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Single interface to all supported service desk web API methods.
 * Please refer to ServiceDeskClient class for description.
 */
public interface ServiceDeskApi {

    /**
     * name() returns each constant's spelling verbatim, so renaming one changes its text.
     * advancedTicketSearch here differs from the method advTicketSearch, and methods such as
     * ticketPause and getOrganizations have no constant of their own.
     */
    enum ServiceName {
        subscribeNotifications,
        getStaffInfo,
        getStaffTicketStatistics,
        getStaffWorkStatistics,
        getUsers,
        getDepartments,
        getHelpTopics,
        getSlas,
        getFormInfo,
        getTickets,
        getDictionaries, ticketOp, getStaffs, downloadFile, reportOp, orgOp, noteOp, userOp, configOp, advancedTicketSearch, getServiceInfo
    }

    /**
     * Interface fields are implicitly public static final, so implementing classes inherit these
     * keys without qualification and any other code can read them through ServiceDeskApi.
     */
    String AGENT_ID = "agentId";
    String ALERT = "alert";
    String AUTORESPOND = "autorespond";
    String AUTHORITY = "authority";
    String ASSET = "asset";
    String ASSET_TYPE = "assetType";
    String ATTACHMENTS = "attachments";
    String ASSIGNEE = "assignee";
    String ASSIGN_ID = "assignId";
    String BODY = "body";
    String C1_AUTH_TOKEN = "c1AuthToken";
    String CATEGORY = "category";
    String CLOSE_BY_STAFF_ID = "closeByStaffId";
    String CLOSE_ON_RESPONSE = "closeOnResponse";
    String COMMENT = "comment";
    String COST = "cost";
    String DATA = "data";
    String DATE = "date";
    String DEPT_ID = "deptId";
    String DICTIONARY_ID = "dictionaryId";
    String EXT_ID = "extId";
    String END_DATE = "endDate";
    String ENTRY_STAFF_ID = "entryStaffId";
    String FILE_ID = "fileId";
    String FORM_ID = "formId";
    String FROM = "from";
    String ID = "id";
    String IID = "iid";
    String IP = "ip";
    String MANAGER = "manager";
    String MATERIAL_ID = "materialId";
    String NOTE = "note";
    String OP_CODE = "opCode";
    String ORG_ID = "orgId";
    String ORG_TYPE = "orgType";
    String PAGE_NO = "pageNo";
    String PAGE_SIZE = "pageSize";
    String PORTAL_USER_ID = "portalUserId";
    String PRIORITY_ID = "priorityId";
    String PUSH_NOTIFICATIONS = "pushNotifications";
    String RANGE = "range";
    String RANGE_REF_ID = "rangeRefId";
    String RATES = "rates";
    String RETURN_WORKTIME_LIST = "returnWorktimeList";
    String RECIPIENTS = "recipients";
    String RESPONSE = "response";
    String SECONDS = "seconds";
    /**
     * The value is service_type, in snake case and without the id suffix that the constant name
     * carries, unlike the camel-case values around it.
     */
    String SERVICE_TYPE_ID = "service_type";
    String SIGNATURE = "signature";
    String MESSAGE = "message";
    String SOURCE = "source";
    String SLA_ID = "slaId";
    String STAFF_ID = "staffId";
    String STATUS = "status";
    String START_DATE = "startDate";
    String SUBJECT = "subject";
    String TICKET_ID = "ticketId";
    String TICKET_NO = "ticketNo";
    String TIMEZONE_OFFSET = "timezoneOffset";
    String TO = "to";
    String TOPIC_ID = "topicId";
    String USER_ID = "userId";
    String START = "start";
    String END = "end";
    String CONSTRAINT = "constraint";
    String PRIORITY_LEVEL = "priorityLevel";
    String NOTIFY = "notify";
    String BILLABLE = "billable";
    String SUBCATEGORY = "subcategory";
    String MANUAL = "manual";
    String ACCOUNT = "account";

    ServiceInfo getServiceInfo() throws NetworkServiceException;

    /**
     * staffId is boxed, so callers can pass null.
     */
    Staff getStaffInfo(SessionData session, Integer staffId) throws NetworkServiceException;

    /**
     * The statistics calls take a primitive staff id, so unlike getStaffInfo a null id cannot be
     * passed.
     */
    StaffTicketStatistics getStaffTicketStatistics(int staffId) throws NetworkServiceException;

    StaffWorkStatistics getStaffWorkStatistics(int staffId, Date date) throws NetworkServiceException;

    /**
     * topicId, deptId and slaId in these three lookups are boxed and may be null, and each lookup
     * returns a List rather than a single item.
     */
    List<HelpTopic> getHelpTopics(Integer topicId) throws NetworkServiceException;

    List<Department> getDepartments(Integer deptId) throws NetworkServiceException;

    List<Sla> getSlas(Integer slaId) throws NetworkServiceException;

    Form getFormInfo(int formId) throws NetworkServiceException;

    /**
     * The result is an untyped Map, so callers read fields by key. It takes no TicketOpCode even
     * though that enum has create.
     */
    Map<String, Object> ticketCreate(Map<String, Object> params) throws NetworkServiceException;

    /**
     * The result is Object, so callers cast to whatever the chosen op code yields, since the
     * interface does not tie op codes to result types.
     */
    Object ticketOp(TicketOpCode opCode, Map<String, Object> params) throws NetworkServiceException;

    void subscribeNotifications(int staffId, String fcmToken, boolean enabled) throws NetworkServiceException;

    /**
     * Each range carries a string key and an int value. Values run 0 to 4 for my through closed,
     * then jump to 100 and 101 for organization and user, so a new range needs a value not already
     * taken.
     */
    enum TicketRange {
        my("my", 0),
        open("open", 1),
        unassigned("unassigned", 2),
        overdue("overdue", 3),
        closed("closed", 4),
        organization("organization", 100),
        user("user", 101);

        String key;
        int value;

        TicketRange(String key, int value) {
            this.key = key;
            this.value = value;
        }

        @JsonValue
        public final int toInt() {
            return value;
        }
    }
    /**
     * pageNo is a plain int, while pageSize and rangeRefId are Integer and can be null.
     */
    Page<TicketInfo> getTickets(int staffId, TicketRange range, String key, int pageNo, Integer pageSize, Integer rangeRefId) throws
            NetworkServiceException;


    /**
     * ids is a List, so several dictionaries are requested in one call and come back in one
     * Dictionaries object.
     */
    Dictionaries getDictionaries(List<Integer> ids) throws NetworkServiceException;

    /**
     * Same signature as ticketOp, including a TicketOpCode argument, even though delete is one of
     * that enum's values.
     */
    Object ticketDelete(TicketOpCode opCode, Map<String, Object> params) throws NetworkServiceException;

    List<Staff> getStaffs(String key, Integer deptId) throws NetworkServiceException;


    /**
     * Both ids are boxed here, unlike most methods, which take a primitive staffId.
     */
    DownloadedFile downloadFile(Integer fileId, Integer staffId) throws NetworkServiceException;


    /**
     * Returns a plain list, unlike getUsers, which returns a Page and also takes pageNo and
     * pageSize.
     */
    List<User> getUserList(int staffId, String query, Integer userId, Integer orgId) throws NetworkServiceException;

    Page<User> getUsers(int staffId, String query, int pageNo, int pageSize, Integer userId, Integer orgId) throws
            NetworkServiceException;

    /**
     * Here pageNo is Integer and pageSize is int, the reverse of getTickets and advTicketSearch,
     * so check which page argument may be null.
     */
    Page<Organization> getOrganizations(int staffId, String constraint, Integer orgId, Integer pageNo, int pageSize)
            throws NetworkServiceException;

    /**
     * Takes the staff id, not an OrgOpCode; the operation is always createUpdate.
     */
    Organization orgOp(int staffId, Map<String, Object> params) throws NetworkServiceException;


    List<Note> noteOp(NoteOpCode opCode, int staffId, Map<String, Object> params) throws NetworkServiceException;

    Page<TicketInfo> advTicketSearch(int staffId, AdvTicketSearchOptions opts, int pageNo, Integer pageSize) throws NetworkServiceException;

    /**
     * start, end and duration are passed separately as longs, so the interface does not derive
     * duration from end minus start. comment is the only argument marked nullable.
     */
    TicketWorkTime ticketSaveTimeEntry(int staffId, int id, int ticketId, long start, long end, long duration, boolean billable, int serviceType, boolean manual, @Nullable String comment, boolean returnWorktimeList) throws NetworkServiceException;

    /**
     * params is annotated nullable here, and in no other op-code method.
     */
    Object configOp(int staffId, ConfigOpCode opCode, @Nullable Map<String, Object> params) throws NetworkServiceException;

    /**
     * orgId and pageSize are Integer and can be null; the other numeric arguments cannot.
     */
    RevenueReport getRevenueReport(int staffId, long start_time, long end_time, int timezoneOffset, Integer orgId, int pageNo, Integer pageSize, ReportOpCode opCode, int agentId) throws NetworkServiceException;

    /**
     * cost is a double, the only floating-point argument in this interface.
     */
    TicketMaterialResponseData ticketSaveMaterial(int staffId, int id, int ticketId, int materialId, double cost) throws NetworkServiceException;

    TicketWorkTime ticketDeleteTimeEntry(int staffId, int id, @Nullable String comment) throws NetworkServiceException;

    /**
     * Unlike in ticketDeleteTimeEntry, the comment for pause and resume is not annotated nullable.
     */
    StopwatchResponseData ticketPause(int staffId, int ticketId, String comment) throws NetworkServiceException;

    StopwatchResponseData ticketResume(int staffId, int ticketId, String comment) throws NetworkServiceException;

    TicketMaterialResponseData ticketDeleteMaterial(int staffId, int id) throws NetworkServiceException;

    void ticketShare(int staffId, int ticketId, List<String> recipients, String message) throws NetworkServiceException;

    User userOp(UserOpCode opCode, int staffId, Map<String, Object> params) throws NetworkServiceException;
}
