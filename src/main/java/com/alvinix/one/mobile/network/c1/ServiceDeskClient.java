/*
 * Sends ServiceDesk API calls over the C1 REST transport and unwraps their replies. Each public
 * method puts a service name and its arguments into a C1MapRequest, passes it through
 * setupRequest, posts it, runs the typed reply body through checkResponse and returns that body's
 * data field. setupRequest reads the Authority held by the instance and the values loaded from
 * Configuration, so a request must pass through it before post, and every call fails when no
 * authority is held. The cached ServiceInfo from Settings drives both getUrl and multipartAllowed,
 * which choose the endpoint and whether post sends a multipart form or plain JSON. ticketOp also
 * chooses the reply class by opcode and, for some opcodes, turns LocalFile attachments into
 * strings with retrieveLocalFiles.
 */
package com.alvinix.one.mobile.network.c1;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.alvinix.one.mobile.Configuration;
import com.alvinix.one.mobile.Settings;
import com.alvinix.one.mobile.exception.NetworkServiceException;
import com.alvinix.one.mobile.helpers.Utils;
import com.alvinix.one.mobile.model.AdvTicketSearchOptions;
import com.alvinix.one.mobile.model.Authority;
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
import com.alvinix.one.mobile.network.C1RestClient;
import com.alvinix.one.mobile.network.c1.data.C1MapRequest;
import com.alvinix.one.mobile.network.c1.data.C1Request;
import com.alvinix.one.mobile.network.c1.data.C1Response;
import com.alvinix.one.mobile.network.c1.data.DepartmentsResponse;
import com.alvinix.one.mobile.network.c1.data.DictionariesResponse;
import com.alvinix.one.mobile.network.c1.data.DownloadedFileResponse;
import com.alvinix.one.mobile.network.c1.data.DummyResponse;
import com.alvinix.one.mobile.network.c1.data.FormInfoResponse;
import com.alvinix.one.mobile.network.c1.data.HelpTopicsResponse;
import com.alvinix.one.mobile.network.c1.data.MapResponse;
import com.alvinix.one.mobile.network.c1.data.MyPreferencesResponse;
import com.alvinix.one.mobile.network.c1.data.NotesResponse;
import com.alvinix.one.mobile.network.c1.data.OrganizationResponse;
import com.alvinix.one.mobile.network.c1.data.OrganizationsResponse;
import com.alvinix.one.mobile.network.c1.data.Page;
import com.alvinix.one.mobile.network.c1.data.RevenueReportResponse;
import com.alvinix.one.mobile.network.c1.data.SlasResponse;
import com.alvinix.one.mobile.network.c1.data.StaffInfoResponse;
import com.alvinix.one.mobile.network.c1.data.StaffTicketStatisticsResponse;
import com.alvinix.one.mobile.network.c1.data.StaffWorkStatisticsResponse;
import com.alvinix.one.mobile.network.c1.data.StaffsResponse;
import com.alvinix.one.mobile.network.c1.data.StopwatchResponse;
import com.alvinix.one.mobile.network.c1.data.TicketDeleteResponse;
import com.alvinix.one.mobile.network.c1.data.TicketInfoResponse;
import com.alvinix.one.mobile.network.c1.data.TicketMaterialResponse;
import com.alvinix.one.mobile.network.c1.data.TicketWorkTimeResponse;
import com.alvinix.one.mobile.network.c1.data.TicketsResponse;
import com.alvinix.one.mobile.network.c1.data.UserResponse;
import com.alvinix.one.mobile.network.c1.data.UsersPageResponse;
import com.alvinix.one.mobile.network.c1.data.UsersResponse;
import com.alvinix.one.mobile.ui.model.LocalFile;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.core.io.FileSystemResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.Assert;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * Class <code>ServiceDeskClient</code> used as C1 client for the ServiceDesk API.
 *
 */
public class ServiceDeskClient extends C1RestClient implements ServiceDeskApi {
    /**
     * Concrete subclass of C1Response<ServiceInfo>. post takes a Class object, and Java erases
     * generic type arguments, so a class literal cannot name C1Response<ServiceInfo> directly;
     * this empty subclass keeps the ServiceInfo type for the JSON reader.
     */
    public static class ServiceInfoResponse    extends C1Response<ServiceInfo> {}

    private static final String TAG = "ServiceDeskClient";

    /**
     * Session whose sessionData.mspId and token are copied into every request by setupRequest. The
     * no-argument constructor may leave it null, and then every API call fails inside
     * setupRequest.
     */
    private Authority authority;

    /**
     * Fallback endpoint from Configuration. getUrl returns it whenever the cached ServiceInfo does
     * not give a usable direct URL.
     */
    private String url;
    /**
     * Copied unchanged into every request by setupRequest.
     */
    private String apiKey;
    private String nameSpace;
    /**
     * Set from the same Configuration value as nameSpace, so the two fields start equal;
     * setupRequest writes both into the request separately.
     */
    private String targetNameSpace;

    /**
     * Package-private, so instances are created inside this package. The authority comes from
     * Settings and may be null; the endpoint, key and namespaces come from Configuration.
     */
    ServiceDeskClient() {
        authority = Settings.fetchAuthority();

        url = Configuration.getIrUrl();
        apiKey = Configuration.getServiceDeskApiKey();
        nameSpace = Configuration.getServiceDeskNamespace();
        targetNameSpace = Configuration.getServiceDeskNamespace();
    }

    /**
     * Calls this() first so url, apiKey and the namespaces are loaded, then replaces the authority
     * read from Settings. Spring's Assert.notNull throws IllegalArgumentException on null, so this
     * constructor never leaves authority null.
     */
    ServiceDeskClient(final Authority authority) {
        this();
        Assert.notNull(authority);
        this.authority = authority;
    }

/*------------------------------------------ Public methods ------------------------------------*/

    @Override
    public ServiceInfo getServiceInfo() throws NetworkServiceException {
        // No parameters of its own; setupRequest adds the session and token fields.
        C1MapRequest request = new C1MapRequest(ServiceName.getServiceInfo);

        setupRequest(request);

        ResponseEntity<ServiceInfoResponse> response = post(request, ServiceInfoResponse.class);
        ServiceInfoResponse infoResponse = response.getBody();
        checkResponse(infoResponse);
        return infoResponse.data;
    }

    @Override
    public void subscribeNotifications(final int staffId, final String iid, final boolean notify) throws NetworkServiceException {
        C1MapRequest request = new C1MapRequest(ServiceName.subscribeNotifications);
        request.params.put("iid", iid);
        request.params.put("staffId", staffId);
        request.params.put("notify", notify);

        setupRequest(request);

        ResponseEntity<DummyResponse> response = post(request, DummyResponse.class);
        checkResponse(response.getBody());
    }

    @Override
    public Staff getStaffInfo(@Nullable SessionData sessionData, final Integer staffId) throws NetworkServiceException {
        C1MapRequest request = new C1MapRequest(ServiceName.getStaffInfo);
        // With no session the key is still put, with a null value, and the server is left to rely
        // on staffId alone.
        request.params.put("portalUserId", null != sessionData ? sessionData.userId : null);
        request.params.put("staffId", staffId);

        setupRequest(request);

        ResponseEntity<StaffInfoResponse> response = post(request, StaffInfoResponse.class);
        StaffInfoResponse responseBody = response.getBody();
        checkResponse(responseBody);
        return responseBody.data;
    }

    @Override
    public StaffTicketStatistics getStaffTicketStatistics(final int staffId) throws NetworkServiceException {
        C1MapRequest request = new C1MapRequest(ServiceName.getStaffTicketStatistics);
        request.params.put("staffId", staffId);

        setupRequest(request);

        // The explicit null postData makes this the same call as the two-argument post used
        // elsewhere.
        ResponseEntity<StaffTicketStatisticsResponse> response = post(request, StaffTicketStatisticsResponse.class, null);
        StaffTicketStatisticsResponse responseBody = response.getBody();
        checkResponse(responseBody);
        return responseBody.data;
    }

    @Override
    public StaffWorkStatistics getStaffWorkStatistics(final int staffId, final Date date) throws NetworkServiceException {
        C1MapRequest request = new C1MapRequest(ServiceName.getStaffWorkStatistics);
        request.params.put("staffId", staffId);
        // The date goes out as Java epoch milliseconds from getTime(), not through
        // Utils.java2UnixTimestamp as in advTicketSearch; a null date is sent as a null value.
        request.params.put("date", null != date ? date.getTime() : null);

        setupRequest(request);

        ResponseEntity<StaffWorkStatisticsResponse> response = post(request, StaffWorkStatisticsResponse.class);
        StaffWorkStatisticsResponse responseBody = response.getBody();
        checkResponse(responseBody);
        return responseBody.data;
    }

    @Override
    public List<User> getUserList(final int staffId, @Nullable String constraint, @Nullable Integer userId, @Nullable Integer orgId) throws NetworkServiceException {
        C1MapRequest request = new C1MapRequest(ServiceName.getUsers);
        request.params.put("staffId", staffId);
        request.params.put("userId", userId);
        request.params.put("constraint", constraint);
        request.params.put("orgId", orgId);

        setupRequest(request);

        ResponseEntity<UsersResponse> response = post(request, UsersResponse.class);
        UsersResponse responseBody = response.getBody();
        checkResponse(responseBody);
        return responseBody.data;
    }

    @Override
    public List<Staff> getStaffs(@Nullable String constraint, @Nullable Integer deptId) throws NetworkServiceException {
        C1MapRequest request = new C1MapRequest(ServiceName.getStaffs);
        request.params.put("constraint", constraint);
        request.params.put("deptId", deptId);

        setupRequest(request);

        ResponseEntity<StaffsResponse> response = post(request, StaffsResponse.class);
        StaffsResponse responseBody = response.getBody();
        checkResponse(responseBody);
        return responseBody.data;
    }

    @Override
    public List<Department> getDepartments(@Nullable Integer deptId) throws NetworkServiceException {
        C1MapRequest request = new C1MapRequest(ServiceName.getDepartments);
        request.params.put("deptId", deptId);

        setupRequest(request);

        ResponseEntity<DepartmentsResponse> response = post(request, DepartmentsResponse.class);
        DepartmentsResponse body = response.getBody();
        checkResponse(body);
        return body.data;
    }

    @Override
    public List<HelpTopic> getHelpTopics(@Nullable Integer topicId) throws NetworkServiceException {
        C1MapRequest request = new C1MapRequest(ServiceName.getHelpTopics);
        request.params.put("topicId", topicId);

        setupRequest(request);

        ResponseEntity<HelpTopicsResponse> response = post(request, HelpTopicsResponse.class);
        HelpTopicsResponse body = response.getBody();
        checkResponse(body);
        return body.data;
    }

    @Override
    public List<Sla> getSlas(@Nullable Integer slaId) throws NetworkServiceException {
        C1MapRequest request = new C1MapRequest(ServiceName.getSlas);
        request.params.put("slaId", slaId);

        setupRequest(request);

        ResponseEntity<SlasResponse> response = post(request, SlasResponse.class);
        SlasResponse body = response.getBody();
        checkResponse(body);
        return body.data;
    }

    @Override
    public Form getFormInfo(final int formId) throws NetworkServiceException {
        C1MapRequest request = new C1MapRequest(ServiceName.getFormInfo);
        request.params.put("formId", formId);

        setupRequest(request);
        ResponseEntity<FormInfoResponse> response = post(request, FormInfoResponse.class);
        FormInfoResponse body = response.getBody();
        checkResponse(body);
        return body.data;
    }

    @Override
    public Page<TicketInfo> getTickets(final int staffId, final TicketRange range, @Nullable final String constraint,
                                       final int pageNo, @Nullable final Integer pageSize, @Nullable final Integer rangeRefId) throws NetworkServiceException {
        C1MapRequest request = new C1MapRequest(ServiceName.getTickets);
        request.params.put("staffId", staffId);
        // The TicketRange value is put into params as it is, so the JSON mapper decides how it is
        // written on the wire.
        request.params.put("range", range);
        request.params.put("constraint", constraint);
        request.params.put("pageNo", pageNo);
        request.params.put("pageSize", pageSize);
        request.params.put("rangeRefId", rangeRefId);

        setupRequest(request);

        ResponseEntity<TicketsResponse> response = post(request, TicketsResponse.class);
        TicketsResponse body = response.getBody();
        checkResponse(body);
        return body.data;
    }

    @Override
    public Dictionaries getDictionaries(List<Integer> dictionaryIds) throws NetworkServiceException {
        C1MapRequest request = new C1MapRequest(ServiceName.getDictionaries);
        // The singular key "dictionaryId" carries the whole list of ids.
        request.params.put("dictionaryId", dictionaryIds);

        setupRequest(request);

        ResponseEntity<DictionariesResponse> response = post(request, DictionariesResponse.class);
        DictionariesResponse body = response.getBody();
        checkResponse(body);
        return body.data;
    }

    @Override
    public Map<String, Object> ticketCreate(final Map<String, Object> requestData) throws NetworkServiceException {
        // Unchecked cast of ticketOp's result. ticketOp reads create replies as MapResponse, so
        // the data here is whatever that class holds as its data.
        return (Map<String, Object>) ticketOp(TicketOpCode.create, requestData);
    }

    /**
     * Builds the same ticketOp request as ticketOp but always reads the reply as
     * TicketDeleteResponse, whatever opcode is passed, and does no attachment handling.
     */
    @Override
    public Object ticketDelete(TicketOpCode opcode, final Map<String, Object> requestData) throws NetworkServiceException {
        C1MapRequest request = new C1MapRequest(ServiceName.ticketOp);
        // The opcode is sent as its ordinal, so the wire value depends on the declaration order of
        // the TicketOpCode constants; reordering or inserting constants changes what the server
        // receives.
        request.params.put("opCode", opcode.ordinal());
        // putAll runs after opCode is set, so an "opCode" key inside requestData replaces the
        // opcode chosen above.
        request.params.putAll(requestData);

        setupRequest(request);

        ResponseEntity<TicketDeleteResponse> response = post(request, TicketDeleteResponse.class);
        TicketDeleteResponse body = response.getBody();
        checkResponse(body);
        return body.data;
    }

    @Override
    @NonNull
    public Object ticketOp(final TicketOpCode opcode, @NonNull final Map<String, Object> requestData) throws NetworkServiceException {
        C1MapRequest request = new C1MapRequest(ServiceName.ticketOp);
        request.params.put("opCode", opcode.ordinal());
        request.params.putAll(requestData);

        setupRequest(request);

        // Raw Class so one post call can serve every reply type; the result is then handled as a
        // raw C1Response. Opcodes not listed fall to the default, so for example postReply and
        // postInternalNote are read as TicketInfoResponse.
        Class responseClass;
        switch (opcode) {
            case create:
                responseClass = MapResponse.class;
                break;
            case saveMaterial:
            case deleteMaterial:
                responseClass = TicketMaterialResponse.class;
                break;
            case saveTimeEntry:
            case deleteTimeEntry:
                responseClass = TicketWorkTimeResponse.class;
                break;
            case pause:
            case resume:
                responseClass = StopwatchResponse.class;
                break;
            case share:
            case delete:
                responseClass = DummyResponse.class;
                break;
            default:
                responseClass = TicketInfoResponse.class;
        }

        // Starts empty so the size check below does nothing when the upload branch is skipped.
        List<Map<String, String>> attachments = new ArrayList<>();
        try {
            // Attachments are encoded only for create, postReply and postInternalNote, and only
            // when multipart is allowed; for any other case the "attachments" value from
            // requestData stays in params as it was given.
            if (multipartAllowed() && (
                    opcode.equals(TicketOpCode.postInternalNote) || opcode.equals(TicketOpCode.create) || opcode.equals(TicketOpCode.postReply))) {
                // retrieveLocalFiles removes the LocalFile entries from the collection inside
                // requestData. params received the same collection object through putAll, so both
                // the caller's map and params see the shortened list, and the collection must
                // support Iterator.remove.
                attachments = retrieveLocalFiles(requestData, "attachments");
            }
            // Replaces the shared collection in params with the encoded list only when at least
            // one file was found; otherwise params keeps the original collection, now without
            // LocalFile entries.
            if (attachments.size() > 0)
                request.params.put("attachments", attachments);
        }
        catch (IOException e) {
            // File read errors from encoding attachments are wrapped so callers only handle
            // NetworkServiceException.
            throw new NetworkServiceException(e.getMessage(), e);
        }

        // The two-argument post passes no postData, so even in multipart mode the files travel as
        // strings inside the JSON "data" part, not as separate file parts.
        ResponseEntity<C1Response> response = post(request, responseClass);
        C1Response body = response.getBody();
        checkResponse(body);
        return body.data;
    }

    @Override
    public DownloadedFile downloadFile(final Integer fileId, final Integer staffId) throws NetworkServiceException {
        C1MapRequest request = new C1MapRequest(ServiceName.downloadFile);
        request.params.put("staffId", staffId);
        request.params.put("fileId", fileId);

        setupRequest(request);

        ResponseEntity<DownloadedFileResponse> response = post(request, DownloadedFileResponse.class);
        DownloadedFileResponse body = response.getBody();
        checkResponse(body);

        return body.data;
    }

    @Override
    public RevenueReport getRevenueReport(final int staffId, final long from, final long to,
                                          final int timezoneOffset, Integer orgId, final int pageNo, final Integer pageSize,
                                          final ReportOpCode opCode, final int agentId) throws NetworkServiceException {
        // from and to go out exactly as given, with no unit conversion; timezoneOffset is sent
        // alongside for the server to apply.
        C1MapRequest request = new C1MapRequest(ServiceName.reportOp);
        request.params.put("opCode", opCode.ordinal());
        request.params.put("staffId", staffId);
        request.params.put("agentId", agentId);
        request.params.put("from", from);
        request.params.put("to", to);
        request.params.put("timezoneOffset", timezoneOffset);
        request.params.put("orgId", orgId);
        request.params.put("pageNo", pageNo);
        request.params.put("pageSize", pageSize);

        setupRequest(request);

        ResponseEntity<RevenueReportResponse> response = post(request, RevenueReportResponse.class);
        RevenueReportResponse body = response.getBody();
        checkResponse(body);
        return body.data;
    }

    @Override
    public Page<Organization> getOrganizations(final int staffId, @Nullable final String constraint, @Nullable final Integer orgId,
                                               @Nullable final Integer pageNo, final int pageSize) throws NetworkServiceException {
        C1MapRequest request = new C1MapRequest(ServiceName.orgOp);
        request.params.put("staffId", staffId);
        request.params.put("constraint", constraint);
        request.params.put("orgId", orgId);
        request.params.put("pageNo", pageNo);
        request.params.put("pageSize", pageSize);
        // opCode is fixed to OrgOpCode.get, so this method only reads organizations; orgOp below
        // sends createUpdate.
        request.params.put("opCode", OrgOpCode.get.ordinal());

        setupRequest(request);

        ResponseEntity<OrganizationsResponse> response = post(request, OrganizationsResponse.class);
        OrganizationsResponse body = response.getBody();
        checkResponse(body);
        return body.data;
    }

    @Override
    public Organization orgOp(final int staffId, @NonNull final Map<String, Object> requestData) throws NetworkServiceException {
        C1MapRequest request = new C1MapRequest(ServiceName.orgOp);
        request.params.put("staffId", staffId);
        // requestData is applied after staffId, so a "staffId" key in it overrides the argument,
        // while opCode is set afterwards and cannot be overridden.
        request.params.putAll(requestData);
        request.params.put("opCode", OrgOpCode.createUpdate.ordinal());

        setupRequest(request);

        ResponseEntity<OrganizationResponse> response = post(request, OrganizationResponse.class);
        OrganizationResponse body = response.getBody();
        checkResponse(body);
        return body.data;
    }

    @Override
    @NonNull
    public List<Note> noteOp(@NonNull final NoteOpCode opCode, final int staffId, @NonNull final Map<String, Object> requestData) throws NetworkServiceException {
        C1MapRequest request = new C1MapRequest(ServiceName.noteOp);
        request.params.put("opCode", opCode.ordinal());
        request.params.put("staffId", staffId);
        // requestData is applied last, so its keys override both opCode and staffId set just
        // above.
        request.params.putAll(requestData);

        setupRequest(request);

        ResponseEntity<NotesResponse> response = post(request, NotesResponse.class);
        NotesResponse body = response.getBody();
        checkResponse(body);
        return body.data;
    }

    @Override
    public User userOp(@NonNull final UserOpCode opCode, final int staffId, @NonNull final Map<String, Object> requestData) throws NetworkServiceException {
        C1MapRequest request = new C1MapRequest(ServiceName.userOp);
        request.params.put("opCode", opCode.ordinal());
        request.params.put("staffId", staffId);
        // As in noteOp, requestData is applied last and can override opCode and staffId.
        request.params.putAll(requestData);

        setupRequest(request);

        ResponseEntity<UserResponse> response = post(request, UserResponse.class);
        UserResponse body = response.getBody();
        checkResponse(body);
        return body.data;
    }

    @Override
    public Page<User> getUsers(final int staffId, final String constraint, final int pageNo, final int pageSize,
                               @Nullable final Integer userId, @Nullable final Integer orgId) throws NetworkServiceException {
        C1MapRequest request = new C1MapRequest(ServiceName.userOp);
        // Uses the userOp service with the getPage opcode and reads a paged reply, unlike
        // getUserList, which calls the getUsers service and receives a plain list.
        request.params.put("opCode", UserOpCode.getPage.ordinal());
        request.params.put("staffId", staffId);
        request.params.put("constraint", constraint);
        request.params.put("pageNo", pageNo);
        request.params.put("pageSize", pageSize);
        request.params.put("userId", userId);
        request.params.put("orgId", orgId);

        setupRequest(request);

        ResponseEntity<UsersPageResponse> response = post(request, UsersPageResponse.class);
        UsersPageResponse body = response.getBody();
        checkResponse(body);
        return body.data;
    }

    @Override
    public void ticketShare(int staffId, int ticketId, List<String> emails, String message) throws NetworkServiceException {
        C1MapRequest request = new C1MapRequest(ServiceName.ticketOp);
        request.params.put("opCode", TicketOpCode.share.ordinal());
        request.params.put("staffId", staffId);
        request.params.put("ticketId", ticketId);
        // The recipient list is sent under "recipients" and the message under "note".
        request.params.put("recipients", emails);
        request.params.put("note", message);

        setupRequest(request);

        ResponseEntity<DummyResponse> response = post(request, DummyResponse.class);
        checkResponse(response.getBody());
    }

    @Override
    public TicketMaterialResponseData ticketSaveMaterial(int staffId, int id, int ticketId, int materialId, double cost) throws NetworkServiceException {
        C1MapRequest request = new C1MapRequest(ServiceName.ticketOp);
        request.params.put("opCode", TicketOpCode.saveMaterial.ordinal());
        request.params.put("staffId", staffId);
        request.params.put("id", id);
        request.params.put("ticketId", ticketId);
        request.params.put("materialId", materialId);
        request.params.put("cost", cost);

        setupRequest(request);

        // getBody is read straight off the ResponseEntity; the reply passes through checkResponse
        // before data is read.
        TicketMaterialResponse response = post(request, TicketMaterialResponse.class).getBody();
        checkResponse(response);
        return response.data;
    }

    @Override
    public TicketMaterialResponseData ticketDeleteMaterial(int staffId, int id) throws NetworkServiceException {
        C1MapRequest request = new C1MapRequest(ServiceName.ticketOp);
        request.params.put("opCode", TicketOpCode.deleteMaterial.ordinal());
        request.params.put("staffId", staffId);
        request.params.put("id", id);

        setupRequest(request);

        ResponseEntity<TicketMaterialResponse> response = post(request, TicketMaterialResponse.class);
        TicketMaterialResponse body = response.getBody();
        checkResponse(body);
        return body.data;
    }

    @Override
    public TicketWorkTime ticketSaveTimeEntry(int staffId, int id, int ticketId, long start, long end, long seconds, boolean billable, int serviceType, boolean manual, String note, boolean returnWorkTimeList) throws NetworkServiceException {
        C1MapRequest request = new C1MapRequest(ServiceName.ticketOp);
        request.params.put("opCode", TicketOpCode.saveTimeEntry.ordinal());
        request.params.put("staffId", staffId);
        request.params.put("id", id);
        request.params.put("ticketId", ticketId);
        request.params.put("start", start);
        request.params.put("end", end);
        request.params.put("seconds", seconds);
        request.params.put("billable", billable);
        // Wire keys differ in style here ("service_type", "returnWorktimeList"); they must match
        // what the server expects, so they are left as they are.
        request.params.put("service_type", serviceType);
        request.params.put("manual", manual);
        request.params.put("note", note);
        request.params.put("returnWorktimeList", returnWorkTimeList);

        setupRequest(request);

        ResponseEntity<TicketWorkTimeResponse> response = post(request, TicketWorkTimeResponse.class);
        TicketWorkTimeResponse body = response.getBody();
        checkResponse(body);
        return body.data;
    }

    @Override
    public TicketWorkTime ticketDeleteTimeEntry(int staffId, int id, String comment) throws NetworkServiceException {
        C1MapRequest request = new C1MapRequest(ServiceName.ticketOp);
        request.params.put("opCode", TicketOpCode.deleteTimeEntry.ordinal());
        request.params.put("staffId", staffId);
        request.params.put("id", id);
        // The deletion comment is sent under "comment", while pause and resume send their comment
        // under "note".
        request.params.put("comment", comment);

        setupRequest(request);

        ResponseEntity<TicketWorkTimeResponse> response = post(request, TicketWorkTimeResponse.class);
        TicketWorkTimeResponse body = response.getBody();
        checkResponse(body);
        return body.data;
    }

    @Override
    public StopwatchResponseData ticketPause(int staffId, int ticketId, String comment) throws NetworkServiceException {
        C1MapRequest request = new C1MapRequest(ServiceName.ticketOp);
        request.params.put("opCode", TicketOpCode.pause.ordinal());
        request.params.put("staffId", staffId);
        request.params.put("ticketId", ticketId);
        // The comment argument is sent under the key "note".
        request.params.put("note", comment);

        setupRequest(request);

        ResponseEntity<StopwatchResponse> response = post(request, StopwatchResponse.class);
        StopwatchResponse body = response.getBody();
        checkResponse(body);
        return body.data;
    }

    @Override
    public StopwatchResponseData ticketResume(int staffId, int ticketId, String comment) throws NetworkServiceException {
        C1MapRequest request = new C1MapRequest(ServiceName.ticketOp);
        request.params.put("opCode", TicketOpCode.resume.ordinal());
        request.params.put("staffId", staffId);
        request.params.put("ticketId", ticketId);
        request.params.put("note", comment);

        setupRequest(request);

        ResponseEntity<StopwatchResponse> response = post(request, StopwatchResponse.class);
        StopwatchResponse body = response.getBody();
        checkResponse(body);
        return body.data;
    }

    @Override
    public Object configOp(int staffId, ConfigOpCode opCode, Map<String, Object> data) throws NetworkServiceException {
        C1MapRequest request = new C1MapRequest(ServiceName.configOp);
        request.params.put("staffId", staffId);
        request.params.put("opCode", opCode.ordinal());
        // data may be null, in which case only staffId, opCode and the session fields are sent.
        if (null != data)
            request.params.putAll(data);

        setupRequest(request);

        // Starts at DummyResponse so any opcode not named in the switch still gets a reply class;
        // only get reads a MyPreferencesResponse.
        Class responseType = DummyResponse.class;
        switch (opCode) {
            case get: responseType = MyPreferencesResponse.class; break;
            case save: responseType = DummyResponse.class; break;
        }

        ResponseEntity<C1Response> response = post(request, responseType);
        C1Response body = response.getBody();
        checkResponse(body);
        return body.data;
    }

    @Override
    public Page<TicketInfo> advTicketSearch(int staffId, AdvTicketSearchOptions options, int pageNo, Integer pageSize) throws NetworkServiceException {
        C1MapRequest request = new C1MapRequest(ServiceName.advancedTicketSearch);
        request.params.put("staffId", staffId);
        // options must be non-null. Each nested selection below is reduced to its id, or to null
        // when nothing is selected.
        request.params.put("constraint", options.constraint);
        request.params.put("status", options.status);
        request.params.put("assignee", null != options.assignee ? options.assignee.staffId : null);
        request.params.put("topicId", null != options.topic ? options.topic.topicId : null);
        request.params.put("deptId", null != options.dept ? options.dept.deptId : null);
        request.params.put("closeByStaffId", null != options.closeBy ? options.closeBy.staffId : null);
        request.params.put("priorityLevel", null != options.priorityLevel ? options.priorityLevel.id : null);
        request.params.put("category", null != options.category ? options.category.id : null);
        request.params.put("assetType", null != options.assetType ? options.assetType.id : null);
        request.params.put("orgType", options.orgType);
        // Dates go through Utils.java2UnixTimestamp on their millisecond value, unlike
        // getStaffWorkStatistics, which sends raw milliseconds; an unset date is sent as null.
        request.params.put("startDate", null != options.startDate ? Utils.java2UnixTimestamp(options.startDate.getTime()) : null);
        request.params.put("endDate", null != options.endDate ? Utils.java2UnixTimestamp(options.endDate.getTime()) : null);
        request.params.put("pageNo", pageNo);
        request.params.put("pageSize", pageSize);

        setupRequest(request);

        ResponseEntity<TicketsResponse> response = post(request, TicketsResponse.class);
        TicketsResponse body = response.getBody();
        checkResponse(body);

        return body.data;
    }

    @Override
    public String getUrl() {
        // Expects Settings to hold a ServiceInfo; a null one would throw NullPointerException on
        // the next line.
        ServiceInfo serviceInfo = Settings.getSdServiceInfo();
        // Example: apiVersion 2 with a non-empty directUrl returns directUrl; apiVersion 0, or an
        // empty directUrl, returns the configured url.
        return (serviceInfo.apiVersion > 0 && !TextUtils.isEmpty(serviceInfo.directUrl))
                ? serviceInfo.directUrl
                : url;
    }

    /**
     * Same test as getUrl, so multipart posts are used only when requests go to the direct URL.
     */
    protected boolean multipartAllowed() {
        ServiceInfo serviceInfo = Settings.getSdServiceInfo();
        return serviceInfo.apiVersion > 0 && !TextUtils.isEmpty(serviceInfo.directUrl);
    }

    /**
     * Chooses the wire format. In multipart mode the request object becomes a JSON part named
     * "data" and each LocalFile in postData becomes a file part; otherwise the request is posted
     * as JSON and postData is not used.
     */
    protected <T> ResponseEntity<T> post(@NonNull Object requestContext,
                                         @NonNull Class<T> responseType,
                                         MultiValueMap<String, LocalFile> postData) throws NetworkServiceException {
        if (multipartAllowed()) {
            MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
            HttpHeaders jsonHeader = new HttpHeaders();
            // The JSON part gets an explicit UTF-8 content type so the request object is
            // serialized as JSON inside the form.
            jsonHeader.setContentType(new MediaType("application", "json", Charset.forName("UTF-8")));
            HttpEntity<?> jsonEntity = new HttpEntity<>(requestContext, jsonHeader);
            form.add("data", jsonEntity);

            if (null != postData) {
                for (Map.Entry<String, List<LocalFile>> entry: postData.entrySet()) {
                    String key = entry.getKey();
                    // Field names are forced into array form so several files can share one name.
                    // Example: "files" becomes "files[]", while "files[]" is left unchanged.
                    if (!key.endsWith("[]")) {
                        key += "[]";
                    }
                    for (LocalFile file: entry.getValue()) {
                        // The part's media type is looked up from the file extension with
                        // Android's MimeTypeMap. With no extension or no known type it stays null,
                        // and the part is added without its own Content-Type header.
                        MediaType mediaType = null;
                        String ext = Utils.getFileExt(file.getFileName());
                        if (!TextUtils.isEmpty(ext)) {
                            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                            if (null != mimeType) {
                                mediaType = MediaType.parseMediaType(mimeType);
                            }
                        }

                        if (null == mediaType) {
                            form.add(key, new HttpEntity<>(new FileSystemResource(file.getFilePath())));
                        }
                        else {
                            HttpHeaders headers = new HttpHeaders();
                            headers.setContentType(mediaType);
                            form.add(key, new HttpEntity<Object>(new FileSystemResource(file.getFilePath()), headers));
                        }
                    }
                }
            }
            // Sends the assembled form through the base class's multipart post.
            return postMultipartForm(form, responseType);
        }
        else {
            // JSON path: any postData is not sent.
            return postJson(requestContext, responseType);
        }
    }

    /**
     * Convenience overload with no file parts. Every call in this class ends with postData null,
     * so multipart forms built here only carry the "data" part.
     */
    protected <T> ResponseEntity<T> post(Object requestContext, Class<T> responseType) throws NetworkServiceException {
        return post(requestContext, responseType, null);
    }

    /**
     * Looks up the collection stored under the given key. For each element that is a Map, only its
     * first entry is checked; when that value is a LocalFile, its name and toRfc2397 string are
     * recorded and the element is removed from the collection. Example: [{a: fileX}, {b: "keep"}]
     * leaves [{b: "keep"}] and returns [{fileX's name: its string}]. A missing or non-collection
     * value returns an empty list.
     */
    protected List<Map<String, String>> retrieveLocalFiles(Map<String, Object> data, String pattern) throws IOException {
        Map<String, String> uploadFiles = new HashMap<>();

        Object object = data.get(pattern);
        if (object instanceof Collection<?>) {
            for (Iterator<?> it = ((Collection<?>) object).iterator(); it.hasNext(); ) {
                Object entry = it.next();
                if (entry instanceof Map<?, ?>) {
                    Iterator<?> iterator = ((Map<?, ?>) entry).entrySet().iterator();
                    if (iterator.hasNext()) {
                        Map.Entry<?, ?> mapEntry = (Map.Entry<?, ?>) iterator.next();
                        if (mapEntry.getValue() instanceof LocalFile) {
                            LocalFile attachment = (LocalFile) mapEntry.getValue();
                            // Keyed by file name, so two attachments with the same name keep only
                            // the later one, although both are removed from the collection.
                            uploadFiles.put(attachment.getFileName(), attachment.toRfc2397());
                            it.remove();
                        }
                    }
                }
            }
        }
        List<Map<String, String>> rawFiles = new ArrayList<>();
        if (!uploadFiles.isEmpty()) {
            // Each file becomes a single-entry map. The order follows HashMap key order, not the
            // order of the input collection.
            for (String filename: uploadFiles.keySet()) {
                Map<String, String> map = new HashMap<>();
                map.put(filename, uploadFiles.get(filename));
                rawFiles.add(map);
            }
        }
        return rawFiles;
    }

    /**
     * Mutates and returns the same request. Public methods call it after filling params, so the
     * "c1AuthToken" put here overrides any key of that name that came from requestData.
     */
    protected C1Request<?> setupRequest(C1MapRequest request) throws NetworkServiceException {
        if (null == authority) {
            // With no authority there is no token or mspId to send, so the call stops here before
            // anything is posted.
            throw new NetworkServiceException("User session required for calling ServiceDesk API");
        }
        request.mspId = authority.sessionData.mspId;
        request.apiKey = apiKey;
        request.nameSpace = nameSpace;
        request.targetNameSpace = targetNameSpace;
        request.params.put("c1AuthToken", authority.token);
        return request;
    }
}
