/*
 * STAND-IN: a small working replacement for the real service desk server, which can't be had here.
 * It speaks what the app's network clients send and read (RegClient, AuthClient, ServiceDeskClient):
 * the regions list, the login form, the JSON service envelope on one URL, the Remote Config values
 * for the Remote Config stand-in, and the sign-up / forgot-password pages. All data lives in memory,
 * seeded from stubs/data/seed.json (seed.json on the class path), and every operation works on it.
 *
 * Run alone: java -cp <classes + dependencies> stubserver.StubServer [port]   (default 8765)
 */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.MissingNode;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The stand-in service desk server: JDK HTTP server, Jackson trees, one lock around the data.
 */
public class StubServer {

    public static final int DEFAULT_PORT = 8765;

    /** Region key the app's start screen selects. */
    public static final String STAGING_REGION = "staging.one.alvinix.com";

    /**
     * Robolectric may load this class once per sandbox; the instance that owns the port leaves its
     * reset here (a JDK type, so every class loader can call it).
     */
    private static final String SHARED_RESET = "stubserver.reset";

    private static final Pattern RELATIVE_DATE = Pattern.compile("now(?:([+-]\\d+)([dhm]))?");
    private static final Pattern DATA_URL = Pattern.compile("data:([^;,]*);base64,(.*)", Pattern.DOTALL);

    private static StubServer running;

    private final ObjectMapper mapper = new ObjectMapper();
    private final int port;
    private HttpServer http;
    private Runnable sharedReset;

    /** The live data: the seed file's tree, changed in place by the operations. */
    private ObjectNode db;
    /** Session tokens handed out by the login form, each to its staff id. */
    private final Map<String, Integer> tokens = new HashMap<>();
    /** Push-notification subscriptions (staffId to FCM token) and per-staff preferences. */
    private final Map<Integer, String> subscriptions = new HashMap<>();
    private final Map<Integer, JsonNode> preferences = new HashMap<>();

    private static class ApiError extends RuntimeException {
        final String code;

        ApiError(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    public StubServer(int port) {
        this.port = port;
        reset();
    }

    /**
     * Starts the server once per JVM on 127.0.0.1:8765, the port the app's regions_url setting names.
     */
    public static synchronized StubServer ensureRunning() {
        if (running == null) {
            Object shared = System.getProperties().get(SHARED_RESET);
            StubServer server = new StubServer(DEFAULT_PORT);
            if (shared instanceof Runnable) {
                server.sharedReset = (Runnable) shared;
            } else {
                try {
                    server.start("127.0.0.1");
                } catch (IOException e) {
                    throw new IllegalStateException("Stand-in server can't listen on port " + DEFAULT_PORT, e);
                }
                System.getProperties().put(SHARED_RESET, (Runnable) server::reset);
            }
            running = server;
        }
        return running;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        new StubServer(port).start("0.0.0.0");
        System.out.println("Stand-in service desk server listening on http://127.0.0.1:" + port
                + "/ (regions: http://127.0.0.1:" + port + "/regions)");
    }

    public void start(String host) throws IOException {
        http = HttpServer.create(new InetSocketAddress(host, port), 0);
        http.createContext("/", this::handle);
        http.createContext("/signup", page("Sign up", "Ask your service desk administrator for a technician account."));
        http.createContext("/forgot-password", page("Forgot password",
                "Enter your e-mail address and we will send you a link to reset your password."));
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    /**
     * Reloads the seed data and forgets sessions, subscriptions and saved preferences.
     */
    public synchronized void reset() {
        if (sharedReset != null) {
            sharedReset.run();
            return;
        }
        try (InputStream in = openSeed()) {
            db = (ObjectNode) mapper.readTree(in);
        } catch (IOException e) {
            throw new IllegalStateException("Can't read the seed data", e);
        }
        resolveDates(db, Instant.now().getEpochSecond());
        tokens.clear();
        subscriptions.clear();
        preferences.clear();
    }

    private static InputStream openSeed() throws IOException {
        InputStream in = StubServer.class.getResourceAsStream("/seed.json");
        return in != null ? in : Files.newInputStream(new File("stubs/data/seed.json").toPath());
    }

    /** Turns the seed's "now", "now-3d", "now+2h" strings into unix seconds. */
    private static void resolveDates(JsonNode node, long now) {
        Iterator<Map.Entry<String, JsonNode>> fields = node.fields();
        while (fields.hasNext()) {
            Map.Entry<String, JsonNode> field = fields.next();
            Matcher m = RELATIVE_DATE.matcher(field.getValue().asText(""));
            if (field.getValue().isTextual() && m.matches()) {
                long unit = m.group(2) == null ? 0 : m.group(2).equals("d") ? 86400 : m.group(2).equals("h") ? 3600 : 60;
                ((ObjectNode) node).put(field.getKey(), now + (m.group(1) == null ? 0 : Long.parseLong(m.group(1)) * unit));
            } else {
                resolveDates(field.getValue(), now);
            }
        }
        if (node.isArray()) {
            for (JsonNode item : node) {
                resolveDates(item, now);
            }
        }
    }

/*------------------------------------------ HTTP ------------------------------------------*/

    private void handle(HttpExchange ex) throws IOException {
        JsonNode result;
        int status = 200;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + port);
            synchronized (this) {
                switch (ex.getRequestURI().getPath()) {
                    case "/regions": result = regions(base); break;
                    case "/remote-config":
                        result = obj().put("REGIONS", mapper.writeValueAsString(regions(base)))
                                .put("AFF_ID_ANDROID", db.path("affiliateId").asText());
                        break;
                    case "/auth": result = login(form(new String(body, StandardCharsets.UTF_8))); break;
                    case "/ir": result = service(mapper.readTree(body)); break;
                    default:
                        status = 404;
                        result = envelope("ERROR", "404", "No such endpoint", null);
                }
            }
        } catch (Exception e) {
            result = envelope("ERROR", "500", "Server error: " + e, null);
        }
        send(ex, status, "application/json", mapper.writeValueAsBytes(result));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] out) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** The sign-up and forgot-password pages the app opens in a browser. */
    private static HttpHandler page(String title, String text) {
        byte[] html = ("<!DOCTYPE html><html><head><title>" + title + "</title></head><body><h1>" + title
                + "</h1><p>" + text + "</p><p><small>Stand-in service desk server</small></p></body></html>")
                .getBytes(StandardCharsets.UTF_8);
        return ex -> send(ex, 200, "text/html; charset=utf-8", html);
    }

    private static Map<String, String> form(String body) {
        Map<String, String> map = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private ObjectNode envelope(String status, String code, String message, JsonNode data) {
        ObjectNode o = obj().put("status", status).put("code", code).put("message", message);
        o.set("data", data == null ? NullNode.getInstance() : data);
        return o;
    }

/*------------------------------------------ Regions and login ------------------------------*/

    private ObjectNode regions(String base) {
        ObjectNode regions = obj();
        regions.set(STAGING_REGION, region("Europe (staging)", base, "eu"));
        regions.set("us.one.alvinix.com", region("US", base, "us"));
        return regions;
    }

    private ObjectNode region(String name, String base, String key) {
        return obj().put("name", name).put("gcm_sender_id", "000000000000")
                .put("c1_auth_url", base + "/auth").put("c1_ir_url", base + "/ir")
                .put("servicedesk_api_key", "stand-in-" + key).put("servicedesk_namespace", "servicedesk")
                .put("google_api_key", "").put("trust_self_signed_certs", false);
    }

    private ObjectNode login(Map<String, String> form) {
        String email = form.getOrDefault("email", "");
        for (JsonNode account : db.path("accounts")) {
            if (account.path("email").asText().equalsIgnoreCase(email)
                    && account.path("password").asText().equals(form.get("password"))) {
                String token = UUID.randomUUID().toString();
                tokens.put(token, account.path("staffId").asInt());
                JsonNode msp = db.path("msp");
                ObjectNode session = obj().put("userId", account.path("portalUserId").asText())
                        .put("role", account.path("role").asText()).put("email", account.path("email").asText())
                        .put("mspId", msp.path("mspId").asText()).put("mspName", msp.path("mspName").asText());
                session.putArray("mspTypes");
                session.putArray("modules");
                session.putArray("provisioningModules");
                session.put("mspSubdomain", msp.path("mspSubdomain").asText()).put("authorized", true).putNull("portalProductType");
                ObjectNode authority = obj().put("token", token);
                authority.set("sessionData", session);
                return envelope("SUCCESS", "0", "", authority);
            }
        }
        return envelope("ERROR", "401", "Invalid e-mail address or password", null);
    }

/*------------------------------------------ Services ---------------------------------------*/

    private ObjectNode service(JsonNode request) {
        JsonNode p = request.path("params");
        Integer me = tokens.get(p.path("c1AuthToken").asText(""));
        if (me == null) {
            return envelope("ERROR", "602", "Your session token is invalid or has expired", null);
        }
        try {
            return envelope("SUCCESS", "0", "", call(request.path("serviceName").asText(), p, me));
        } catch (ApiError e) {
            return envelope("ERROR", e.code, e.getMessage(), null);
        }
    }

    private JsonNode call(String service, JsonNode p, int me) {
        switch (service) {
            case "getServiceInfo": return obj().put("apiVersion", 0).put("directUrl", "").put("accessKey", "");
            case "subscribeNotifications":
                if (bool(p, "notify", false)) {
                    subscriptions.put(me, str(p, "iid"));
                } else {
                    subscriptions.remove(me);
                }
                return null;
            case "getStaffInfo": return staffInfo(p, me);
            case "getStaffTicketStatistics": return statistics(num(p, "staffId", me));
            case "getStaffWorkStatistics":
                return workStatistics(num(p, "staffId", me), p.path("date").isNumber() ? p.path("date").asLong() / 1000 : now());
            case "getUsers": return array(filter(db.path("users"), userFilter(p)), this::user);
            case "getStaffs":
                return array(filter(db.path("staff"), s -> contains(str(p, "constraint"), s, "fullName", "email")
                        && matches(p, "deptId", s, "deptId")), JsonNode::deepCopy);
            case "getDepartments":
                return array(filter(db.path("departments"), d -> matches(p, "deptId", d, "deptId")), this::department);
            case "getHelpTopics":
                return array(filter(db.path("topics"), t -> matches(p, "topicId", t, "topicId")), JsonNode::deepCopy);
            case "getSlas": return array(filter(db.path("slas"), s -> matches(p, "slaId", s, "slaId")), JsonNode::deepCopy);
            case "getFormInfo": return need(find("forms", "formId", num(p, "formId", 0)), "Form").deepCopy();
            case "getTickets": return ticketPage(filter(db.path("tickets"), rangeFilter(p, me)), p);
            case "advancedTicketSearch": return ticketPage(filter(db.path("tickets"), advancedFilter(p)), p);
            case "getDictionaries": return dictionaries(p.path("dictionaryId"));
            case "downloadFile":
                return obj().put("content", need(find("files", "fileId", num(p, "fileId", 0)), "File").path("content").asText());
            case "ticketOp": return ticketOp(num(p, "opCode", -1), p, me);
            case "reportOp": return report(p, me);
            case "orgOp": return num(p, "opCode", 0) == 0 ? orgPage(p) : saveOrganization(p);
            case "userOp": return userOp(num(p, "opCode", -1), p, me);
            case "noteOp": return noteOp(num(p, "opCode", -1), p, me);
            case "configOp": return configOp(num(p, "opCode", -1), p, me);
            default: throw new ApiError("404", "Unknown service: " + service);
        }
    }

    private JsonNode staffInfo(JsonNode p, int me) {
        Integer staffId = id(p.get("staffId"), "staffId");
        if (staffId == null) {
            // At login the app sends the portal user id and no staff id.
            for (JsonNode account : db.path("accounts")) {
                if (account.path("portalUserId").asText().equals(str(p, "portalUserId"))) {
                    staffId = account.path("staffId").asInt();
                }
            }
        }
        return need(find("staff", "staffId", staffId != null ? staffId : me), "Staff member").deepCopy();
    }

    private JsonNode statistics(int staffId) {
        int open = 0, my = 0, unassigned = 0, overdue = 0, closed = 0;
        for (JsonNode t : db.path("tickets")) {
            if (!isOpen(t)) {
                closed++;
                continue;
            }
            open++;
            my += t.path("staffId").asInt() == staffId ? 1 : 0;
            unassigned += t.path("staffId").asInt() == 0 ? 1 : 0;
            overdue += t.path("overdue").asBoolean() ? 1 : 0;
        }
        return obj().put("open", open).put("my", my).put("unassigned", unassigned).put("overdue", overdue).put("closed", closed);
    }

    /** The staff member's time in the calendar month (UTC) holding the given moment, per organization. */
    private JsonNode workStatistics(int staffId, long moment) {
        YearMonth month = YearMonth.from(Instant.ofEpochSecond(moment).atZone(ZoneOffset.UTC));
        ObjectNode out = obj().put("billableMinutes", 0).put("spentMinutes", 0).put("cost", 0.0);
        ArrayNode orgs = out.putArray("orgs");
        for (ObjectNode row : timeRows(month.atDay(1).atStartOfDay(ZoneOffset.UTC).toEpochSecond(),
                month.plusMonths(1).atDay(1).atStartOfDay(ZoneOffset.UTC).toEpochSecond(), null, staffId)) {
            int minutes = row.path("billableTime").asInt() / 60;
            out.put("billableMinutes", out.path("billableMinutes").asInt() + minutes)
                    .put("spentMinutes", out.path("spentMinutes").asInt() + row.path("spentTime").asInt() / 60)
                    .put("cost", out.path("cost").asDouble() + row.path("totalSum").asDouble());
            orgs.addObject().put("orgId", row.path("orgId").asInt()).put("name", row.path("orgName").asText())
                    .put("billableMinutes", minutes).put("cost", row.path("totalSum").asDouble());
        }
        return out;
    }

    private JsonNode dictionaries(JsonNode ids) {
        String[] names = {"departments", "topics", "slas", "assets", "categories", "priorities", "cannedResponses",
                "coreConfig", "timezones", "materials"};
        List<Integer> wanted = new ArrayList<>();
        for (JsonNode id : ids) {
            wanted.add(id.asInt());
        }
        ObjectNode out = obj();
        for (int i = 0; i < names.length; i++) {
            if (!wanted.isEmpty() && !wanted.contains(i)) {
                continue;
            }
            if (i == 0) {
                out.set(names[i], array(db.path("departments"), this::department));
            } else if (i == 6) {
                out.set(names[i], array(db.path("cannedResponses"), c -> withAttachments(c.deepCopy())));
            } else {
                out.set(names[i], db.path(names[i]).deepCopy());
            }
        }
        if (wanted.isEmpty()) {
            out.set("serviceTypes", db.path("serviceTypes").deepCopy());
        }
        return out;
    }

    private JsonNode configOp(int opCode, JsonNode p, int me) {
        if (opCode == 0) {
            return obj().set("pushNotifications", preferences.getOrDefault(me, db.path("preferences").path("pushNotifications")).deepCopy());
        }
        if (opCode == 1) {
            if (!p.path("pushNotifications").isObject()) {
                throw new ApiError("400", "No notification settings to save");
            }
            ObjectNode saved = preferences.getOrDefault(me, db.path("preferences").path("pushNotifications")).deepCopy();
            preferences.put(me, saved.setAll((ObjectNode) p.path("pushNotifications").deepCopy()));
            return null;
        }
        throw new ApiError("400", "Unknown configuration operation");
    }

/*------------------------------------------ Tickets ----------------------------------------*/

    private Predicate<JsonNode> rangeFilter(JsonNode p, int me) {
        int staffId = num(p, "staffId", me);
        int ref = num(p, "rangeRefId", 0);
        String constraint = str(p, "constraint");
        Predicate<JsonNode> range;
        switch (num(p, "range", 1)) {
            case 0: range = t -> isOpen(t) && t.path("staffId").asInt() == staffId; break;
            case 1: range = this::isOpen; break;
            case 2: range = t -> isOpen(t) && t.path("staffId").asInt() == 0; break;
            case 3: range = t -> isOpen(t) && t.path("overdue").asBoolean(); break;
            case 4: range = t -> !isOpen(t); break;
            case 100: range = t -> user(t.path("userId").asInt()).path("orgId").asInt() == ref; break;
            case 101: range = t -> t.path("userId").asInt() == ref; break;
            default: throw new ApiError("400", "Unknown ticket range");
        }
        return range.and(t -> textMatch(constraint, t));
    }

    private Predicate<JsonNode> advancedFilter(JsonNode p) {
        Integer status = id(p.get("status"), "id");
        Integer orgType = id(p.get("orgType"), "id");
        Long start = p.path("startDate").isNumber() ? secs(p.get("startDate")) : null;
        Long end = p.path("endDate").isNumber() ? secs(p.get("endDate")) : null;
        return t -> textMatch(str(p, "constraint"), t)
                && (status == null || status == 0 && isOpen(t) || status == 1 && isOpen(t) && t.path("answered").asBoolean()
                    || status == 2 && isOpen(t) && t.path("overdue").asBoolean() || status == 3 && !isOpen(t))
                && matches(p, "assignee", t, "staffId") && matches(p, "topicId", t, "topicId")
                && matches(p, "deptId", t, "deptId") && matches(p, "closeByStaffId", t, "closedBy")
                && matches(p, "priorityLevel", t, "priorityId") && matches(p, "category", t, "category")
                && matches(p, "assetType", t, "asset")
                && (orgType == null || orgType == 1 == !org(user(t.path("userId").asInt()).path("orgId").asInt())
                        .path("portalId").asText("").isEmpty())
                && (start == null || t.path("createdAt").asLong() >= start)
                && (end == null || t.path("createdAt").asLong() < end);
    }

    private boolean textMatch(String constraint, JsonNode t) {
        return contains(constraint, t, "ticketNo", "subject")
                || contains(constraint, user(t.path("userId").asInt()), "fullName", "email");
    }

    private JsonNode ticketPage(List<JsonNode> tickets, JsonNode p) {
        tickets.sort(Comparator.comparingLong((JsonNode t) -> t.path("updatedAt").asLong()).reversed());
        return page(tickets, p, this::ticketInfo);
    }

    private JsonNode ticketOp(int opCode, JsonNode p, int me) {
        if (opCode == 0) {
            return createTicket(p, me);
        }
        if (opCode == 13 || opCode == 15 || (opCode == 12 || opCode == 14) && num(p, "id", 0) != 0) {
            // Row operations name only the row; its ticket is found from it.
            String list = opCode < 14 ? "materials" : "worktime";
            for (JsonNode t : db.path("tickets")) {
                for (JsonNode row : t.path(list)) {
                    if (row.path("id").asInt() == num(p, "id", 0)) {
                        return rowOp(opCode, (ObjectNode) t, (ObjectNode) row, p, me);
                    }
                }
            }
            throw new ApiError("404", opCode < 14 ? "Material entry not found" : "Time entry not found");
        }
        ObjectNode t = (ObjectNode) need(find("tickets", "ticketId", num(p, "ticketId", 0)), "Ticket");
        String note = str(p, "note");
        switch (opCode) {
            case 1: return ticketInfo(t);
            case 2:
                if (blank(note)) {
                    throw new ApiError("400", "A note explaining the change is required");
                }
                updateTicket(t, p);
                addThread(t, "N", "Ticket updated", staffName(me), note, null);
                break;
            case 3: t.put("staffId", me); break;
            case 4:
                post(t, "R", "Re: " + t.path("subject").asText(), text(p, "response", "body"), p, me);
                t.put("answered", true);
                if (bool(p, "changeStatus", false)) {
                    setOpen(t, !isOpen(t), me);
                }
                break;
            case 5:
                post(t, "N", "Internal note", text(p, "note", "response", "body"), p, me);
                applyStatus(t, str(p, "status"), me);
                break;
            case 6:
                JsonNode dept = need(find("departments", "deptId", numOf(pick(p, "deptId", "department"), "deptId", 0)), "Department");
                t.put("deptId", dept.path("deptId").asInt());
                String moved = "Transferred to " + dept.path("name").asText();
                addThread(t, "N", moved, staffName(me), comments(p, moved), null);
                break;
            case 7:
                JsonNode staff = need(find("staff", "staffId", numOf(pick(p, "assignId", "assignee"), "staffId", 0)), "Staff member");
                t.put("staffId", staff.path("staffId").asInt());
                String assigned = "Assigned to " + staff.path("fullName").asText();
                addThread(t, "N", assigned, staffName(me), comments(p, assigned), null);
                break;
            case 8:
            case 9:
                setOpen(t, opCode == 9, me);
                addThread(t, "N", opCode == 9 ? "Ticket reopened" : "Ticket closed", staffName(me), note, null);
                break;
            case 10: removeIf(db.path("tickets"), x -> x == t); return null;
            case 11:
                List<String> recipients = new ArrayList<>();
                for (JsonNode r : p.path("recipients")) {
                    if (!r.asText().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                        throw new ApiError("400", "Invalid e-mail address: " + r.asText());
                    }
                    recipients.add(r.asText());
                }
                if (recipients.isEmpty()) {
                    throw new ApiError("400", "At least one recipient is required");
                }
                t.put("shareTicketEmail", String.join(", ", recipients));
                addThread(t, "N", "Ticket shared with " + String.join(", ", recipients), staffName(me), note, null);
                return null;
            case 12:
            case 14: return rowOp(opCode, t, null, p, me);
            case 16:
            case 17:
                if (t.path("paused").asBoolean() == (opCode == 16)) {
                    throw new ApiError("400", opCode == 16 ? "The ticket is already paused" : "The ticket is not paused");
                }
                t.put("paused", opCode == 16);
                addThread(t, "N", opCode == 16 ? "Ticket paused" : "Ticket resumed", staffName(me), note, null);
                return obj().set("thread", threads(t));
            default: throw new ApiError("400", "Unknown ticket operation");
        }
        t.put("updatedAt", now());
        return ticketInfo(t);
    }

    private JsonNode createTicket(JsonNode p, int me) {
        JsonNode user = need(find("users", "userId", numOf(pick(p, "userId", "user"), "userId", 0)), "User");
        if (blank(str(p, "subject"))) {
            throw new ApiError("400", "The subject is required");
        }
        JsonNode config = db.path("coreConfig");
        JsonNode topic = find("topics", "topicId", numOf(pick(p, "topicId", "topic"), "topicId", config.path("default_help_topic").asInt()));
        ObjectNode t = obj().put("ticketId", nextId(db.path("tickets"), "ticketId"));
        int number = 0;
        for (JsonNode other : db.path("tickets")) {
            number = Math.max(number, other.path("ticketNo").asInt());
        }
        t.put("ticketNo", String.valueOf(number + 1)).put("userId", user.path("userId").asInt())
                .put("topicId", topic != null ? topic.path("topicId").asInt() : 0)
                .put("deptId", topic != null ? topic.path("depId").asInt() : config.path("default_dept_id").asInt())
                .put("slaId", topic != null ? topic.path("slaId").asInt() : config.path("default_sla_id").asInt())
                .put("priorityId", topic != null ? topic.path("priorityId").asInt() : config.path("default_priority_id").asInt())
                .put("asset", config.path("default_asset_id").asInt())
                .put("staffId", numOf(pick(p, "assignId", "assignee"), "staffId", 0))
                .put("source", "Other").put("status", "open").put("overdue", false).put("answered", false).put("paused", false)
                .put("ip", str(p, "ip")).put("createdAt", now()).put("updatedAt", now()).put("category", 0).put("subcategory", "");
        t.putArray("thread");
        t.putArray("worktime");
        t.putArray("materials");
        updateTicket(t, p);
        t.put("dueDate", now() + at("slas", "slaId", t.path("slaId").asInt()).path("gracePeriod").asLong(48) * 3600);
        addThread(t, "M", t.path("subject").asText(), user.path("fullName").asText(), str(p, "message"), p.get("attachments"));
        String response = str(p, "response");
        if (!blank(response)) {
            addThread(t, "R", "Re: " + t.path("subject").asText(), staffName(me), response, null);
            t.put("answered", true);
        }
        if (bool(p, "closeOnResponse", false)) {
            setOpen(t, false, me);
        }
        ((ArrayNode) db.path("tickets")).add(t);
        return ticketInfo(t);
    }

    /** The editable fields, under the TicketInfo property names the edit form uses. */
    private void updateTicket(ObjectNode t, JsonNode p) {
        String[][] refs = {{"userId", "userId", "users"}, {"topicId", "topicId", "topics"}, {"deptId", "deptId", "departments"},
                {"slaId", "slaId", "slas"}, {"priorityId", "id", "priorities"}, {"asset", "id", "assets"},
                {"category", "id", "categories"}};
        for (String[] ref : refs) {
            Integer value = id(p.get(ref[0]), ref[1]);
            if (value != null && value != 0) {
                need(find(ref[2], ref[1].equals("id") ? "id" : ref[0], value), ref[0]);
                t.put(ref[0], value);
            }
        }
        for (String key : new String[] {"subject", "subcategory"}) {
            if (str(p, key) != null) {
                t.put(key, str(p, key));
            }
        }
        if (str(p, "source") != null && str(p, "source").matches("Web|Email|Phone|API|Other")) {
            t.put("source", str(p, "source"));
        }
        if (p.path("dueDate").isNumber()) {
            t.put("dueDate", secs(p.get("dueDate")));
        }
    }

    /** A reply or an internal note, with its attachments and the work time the app sends along. */
    private void post(ObjectNode t, String type, String title, String body, JsonNode p, int me) {
        if (blank(body)) {
            throw new ApiError("400", type.equals("R") ? "The response is required" : "The note is required");
        }
        addThread(t, type, title, staffName(me), body, p.get("attachments"));
        long seconds = p.path("seconds").asLong();
        if (seconds > 0) {
            ((ArrayNode) t.path("worktime")).addObject().put("id", nextRowId("worktime")).put("staffId", me)
                    .put("start", secs(p.get("start"))).put("end", secs(p.get("end"))).put("seconds", seconds)
                    .put("billable", bool(p, "billable", true)).put("manual", false)
                    .put("service_type", numOf(pick(p, "service_type", "serviceType"), "id", 0));
        }
    }

    /** Internal-note status codes as TicketStatusType sends them. */
    private void applyStatus(ObjectNode t, String status, int me) {
        if (status == null) {
            return;
        }
        switch (status) {
            case "overdue": t.put("overdue", true); break;
            case "notdue": t.put("overdue", false); break;
            case "answered": t.put("answered", true); break;
            case "unanswered": t.put("answered", false); break;
            case "closed": setOpen(t, false, me); break;
            case "open": setOpen(t, true, me); break;
            case "unassigned": t.put("staffId", 0); break;
            default: throw new ApiError("400", "Unknown ticket status: " + status);
        }
    }

    private void setOpen(ObjectNode t, boolean open, int me) {
        if (open == isOpen(t)) {
            throw new ApiError("400", open ? "The ticket is already open" : "The ticket is already closed");
        }
        t.put("status", open ? "open" : "closed");
        if (open) {
            t.put("reopenedAt", now()).putNull("closedAt");
            t.put("closedBy", 0);
        } else {
            t.put("closedAt", now()).put("closedBy", me).put("overdue", false);
        }
    }

    /** Save or delete of a material row (12, 13) or a time entry (14, 15); row is null for a new one. */
    private JsonNode rowOp(int opCode, ObjectNode t, ObjectNode row, JsonNode p, int me) {
        String list = opCode < 14 ? "materials" : "worktime";
        if (opCode == 13 || opCode == 15) {
            ObjectNode gone = row;
            removeIf(t.path(list), x -> x == gone);
            if (opCode == 15) {
                addThread(t, "N", "Time entry deleted", staffName(me), str(p, "comment"), null);
            }
        } else if (row == null) {
            row = ((ArrayNode) t.path(list)).addObject().put("id", nextRowId(list)).put("staffId", me);
        }
        if (opCode == 12) {
            JsonNode material = need(find("materials", "id", num(p, "materialId", 0)), "Material");
            row.put("materialId", material.path("id").asInt()).put("name", material.path("name").asText())
                    .put("cost", p.path("cost").asDouble());
        } else if (opCode == 14) {
            for (String key : new String[] {"start", "end"}) {
                if (p.path(key).isNumber()) {
                    row.put(key, secs(p.get(key)));
                }
            }
            row.put("seconds", p.path("seconds").isNumber() ? p.path("seconds").asLong()
                    : row.path("end").asLong() - row.path("start").asLong());
            row.put("billable", bool(p, "billable", row.path("billable").asBoolean(true)))
                    .put("manual", bool(p, "manual", row.path("manual").asBoolean(true)))
                    .put("service_type", numOf(pick(p, "service_type", "serviceType"), "id", row.path("service_type").asInt()));
            addThread(t, "N", "Work time recorded", staffName(me), str(p, "note"), null);
        }
        t.put("updatedAt", now());
        if (opCode < 14) {
            ObjectNode out = obj();
            out.set("materials", materials(t));
            out.set("thread", threads(t));
            return out;
        }
        ObjectNode out = obj().put("id", row.path("id").asInt()).put("time_spent", timeSum(t, false)).put("billable_time", timeSum(t, true));
        out.set("worktime", opCode == 15 || bool(p, "returnWorktimeList", true) ? worktime(t) : NullNode.getInstance());
        out.set("thread", threads(t));
        return out;
    }

    /** Adds a thread entry; a note-kind entry with no text is not recorded. */
    private void addThread(ObjectNode t, String type, String title, String poster, String body, JsonNode attachments) {
        if (!type.equals("M") && blank(body)) {
            return;
        }
        ObjectNode entry = ((ArrayNode) t.path("thread")).addObject().put("created", now()).put("threadType", type)
                .put("title", title).put("poster", poster).put("body", body == null ? "" : body);
        ArrayNode files = entry.putArray("attachments");
        for (JsonNode a : attachments == null ? obj() : attachments) {
            Matcher m = DATA_URL.matcher(a.asText());
            if (a.asText().startsWith("fileId:")) {
                files.add(need(find("files", "fileId", Integer.parseInt(a.asText().substring(7))), "File").path("fileId").asInt());
            } else if (m.matches()) {
                int fileId = nextId(db.path("files"), "fileId");
                String ext = m.group(1).contains("/") ? m.group(1).substring(m.group(1).indexOf('/') + 1) : "bin";
                ((ArrayNode) db.path("files")).addObject().put("fileId", fileId)
                        .put("fileName", "attachment-" + fileId + "." + ext.replace("jpeg", "jpg").replace("plain", "txt"))
                        .put("mimeType", m.group(1).isEmpty() ? "application/octet-stream" : m.group(1))
                        .put("content", m.group(2).replaceAll("\\s", ""));
                files.add(fileId);
            }
        }
    }

    private ObjectNode ticketInfo(JsonNode t) {
        JsonNode user = user(t.path("userId").asInt());
        JsonNode org = org(user.path("orgId").asInt());
        ObjectNode o = obj().put("ticketId", t.path("ticketId").asInt()).put("ticketNo", t.path("ticketNo").asText())
                .put("userId", user.path("userId").asInt()).put("userName", user.path("fullName").asText())
                .put("userPhone", user.path("phone").asText()).put("orgId", org.path("orgId").asInt())
                .put("orgName", org.path("name").asText()).put("orgAddress", org.path("address").asText())
                .put("deptId", t.path("deptId").asInt())
                .put("deptName", at("departments", "deptId", t.path("deptId").asInt()).path("name").asText())
                .put("slaId", t.path("slaId").asInt()).put("slaName", at("slas", "slaId", t.path("slaId").asInt()).path("name").asText())
                .put("topicId", t.path("topicId").asInt())
                .put("topicName", at("topics", "topicId", t.path("topicId").asInt()).path("name").asText())
                .put("staffId", t.path("staffId").asInt()).put("staffName", staffName(t.path("staffId").asInt()));
        for (String key : new String[] {"subject", "source", "priorityId", "overdue", "answered", "paused", "ip", "status",
                "createdAt", "updatedAt", "reopenedAt", "dueDate", "closedAt", "shareTicketEmail",
                "subcategory", "category", "asset"}) {
            o.set(key, t.path(key).isMissingNode() ? NullNode.getInstance() : t.get(key).deepCopy());
        }
        o.putNull("lastMessage").putNull("lastResponse");
        for (JsonNode entry : t.path("thread")) {
            String type = entry.path("threadType").asText();
            if (type.equals("M") && !o.has("message")) {
                o.set("message", entry.path("body"));
            }
            if (!type.equals("N")) {
                o.set(type.equals("M") ? "lastMessage" : "lastResponse", entry.path("created"));
            }
        }
        if (!o.has("message")) {
            o.putNull("message");
        }
        o.put("billable_time", timeSum(t, true)).put("time_spent", timeSum(t, false));
        o.set("worktime", worktime(t));
        o.set("materials", materials(t));
        o.set("thread", threads(t));
        return o;
    }

    private ArrayNode threads(JsonNode t) {
        return array(t.path("thread"), e -> withAttachments(e.deepCopy()));
    }

    private ArrayNode worktime(JsonNode t) {
        return array(t.path("worktime"), e -> ((ObjectNode) e.deepCopy()).put("ticketId", t.path("ticketId").asInt())
                .put("staffName", staffName(e.path("staffId").asInt())));
    }

    private ArrayNode materials(JsonNode t) {
        return array(t.path("materials"), m -> {
            ObjectNode o = ((ObjectNode) m.deepCopy()).put("ticketId", t.path("ticketId").asInt());
            o.remove("staffId");
            return o.put("staffId", true);
        });
    }

    /** Replaces the file ids of an entry's attachments with the Attachment objects. */
    private ObjectNode withAttachments(ObjectNode entry) {
        entry.set("attachments", array(entry.path("attachments"), id -> {
            JsonNode f = at("files", "fileId", id.asInt());
            return obj().put("fileId", id.asInt()).put("fileName", f.path("fileName").asText())
                    .put("fileSize", (long) Base64.getDecoder().decode(f.path("content").asText()).length)
                    .put("mimeType", f.path("mimeType").asText());
        }));
        return entry;
    }

    private static long timeSum(JsonNode t, boolean billableOnly) {
        long sum = 0;
        for (JsonNode e : t.path("worktime")) {
            sum += !billableOnly || e.path("billable").asBoolean() ? e.path("seconds").asLong() : 0;
        }
        return sum;
    }

    private boolean isOpen(JsonNode t) {
        return "open".equals(t.path("status").asText());
    }

/*------------------------------------------ Reports ----------------------------------------*/

    /**
     * Revenue report (opCode 0) or the staff member's own time report (opCode 1) over [from, to),
     * the month fee added for each whole calendar month in the range.
     */
    private JsonNode report(JsonNode p, int me) {
        long from = secs(p.get("from"));
        long to = secs(p.get("to"));
        // The app sends local midnights: half a day on gives their dates in any time zone.
        LocalDate end = Instant.ofEpochSecond(to + 43200).atZone(ZoneOffset.UTC).toLocalDate();
        LocalDate start = Instant.ofEpochSecond(from + 43200).atZone(ZoneOffset.UTC).toLocalDate().minusDays(1)
                .withDayOfMonth(1).plusMonths(1);
        int fullMonths = 0;
        for (; !start.plusMonths(1).isAfter(end); start = start.plusMonths(1)) {
            fullMonths++;
        }
        List<JsonNode> orgs = new ArrayList<>();
        Integer orgId = num(p, "orgId", 0) == 0 ? null : num(p, "orgId", 0);
        for (ObjectNode row : timeRows(from, to, orgId, num(p, "opCode", 0) == 1 ? me : null)) {
            double fee = org(row.path("orgId").asInt()).path("monthFee").asDouble();
            orgs.add(row.put("monthFee", fee).put("totalSum", row.path("totalSum").asDouble() + fee * fullMonths));
        }
        ObjectNode out = obj().put("fullMonth", fullMonths).put("totalOrgs", orgs.size());
        out.set("orgs", page(orgs, p, o -> o).path("items"));
        return out;
    }

    /**
     * Per organization (all, or the one asked for even without time), its tickets with time whose
     * entries start in [from, to) (only the staff member's when given): seconds spent and billable,
     * billable hours priced at the organization's rate for the ticket's asset.
     */
    private List<ObjectNode> timeRows(long from, long to, Integer orgId, Integer staffId) {
        List<ObjectNode> rows = new ArrayList<>();
        for (JsonNode org : db.path("organizations")) {
            int id = org.path("orgId").asInt();
            if (orgId != null && orgId != id) {
                continue;
            }
            ObjectNode row = obj().put("orgId", id).put("orgName", org.path("name").asText());
            ArrayNode tickets = row.putArray("tickets");
            long billable = 0, spent = 0;
            double total = 0;
            for (JsonNode t : filter(db.path("tickets"), t -> user(t.path("userId").asInt()).path("orgId").asInt() == id)) {
                long tBill = 0, tSpent = 0;
                for (JsonNode e : t.path("worktime")) {
                    long at = e.path("start").asLong();
                    if (at >= from && at < to && (staffId == null || e.path("staffId").asInt() == staffId)) {
                        tSpent += e.path("seconds").asLong();
                        tBill += e.path("billable").asBoolean() ? e.path("seconds").asLong() : 0;
                    }
                }
                if (tSpent > 0) {
                    double sum = tBill / 3600.0 * rate(t);
                    tickets.addObject().put("ticketId", t.path("ticketId").asInt()).put("ticketNo", t.path("ticketNo").asText())
                            .put("subject", t.path("subject").asText()).put("assetId", t.path("asset").asInt())
                            .put("assetName", at("assets", "id", t.path("asset").asInt()).path("desc").asText())
                            .put("assetRate", rate(t)).put("spent_time", tSpent).put("billable_time", tBill)
                            .put("sum", String.format(Locale.US, "%.2f", sum));
                    billable += tBill;
                    spent += tSpent;
                    total += sum;
                }
            }
            if (tickets.size() > 0 || orgId != null) {
                rows.add(row.put("billableTime", (int) billable).put("ticketSum", tickets.size()).put("totalSum", total)
                        .put("spentTime", (int) spent));
            }
        }
        return rows;
    }

    /** The ticket organization's hourly fee for the ticket's asset, 0 without a rate. */
    private double rate(JsonNode t) {
        for (JsonNode r : org(user(t.path("userId").asInt()).path("orgId").asInt()).path("rates")) {
            if (r.path("assetId").asInt() == t.path("asset").asInt()) {
                return r.path("fee").asDouble();
            }
        }
        return 0;
    }

/*------------------------------------------ Users, organizations, notes --------------------*/

    private Predicate<JsonNode> userFilter(JsonNode p) {
        return u -> contains(str(p, "constraint"), u, "fullName", "email", "phone")
                && matches(p, "userId", u, "userId") && matches(p, "orgId", u, "orgId");
    }

    private JsonNode userOp(int opCode, JsonNode p, int me) {
        if (opCode == 0) {
            List<JsonNode> users = filter(db.path("users"), userFilter(p));
            users.sort(Comparator.comparing(u -> u.path("fullName").asText()));
            return page(users, p, this::user);
        }
        Integer userId = p.hasNonNull("userId") ? id(p.get("userId"), "userId") : id(p.path("account").get("userId"), "userId");
        ObjectNode u = userId == null || userId == 0 ? null : (ObjectNode) need(find("users", "userId", userId), "User");
        switch (opCode) {
            case 1:
                String email = str(p, "email");
                if (blank(str(p, "fullName")) && u == null || blank(email) && u == null) {
                    throw new ApiError("400", "Name and e-mail address are required");
                }
                for (JsonNode other : db.path("users")) {
                    if (email != null && other != u && other.path("email").asText().equalsIgnoreCase(email)) {
                        throw new ApiError("409", "A user with the e-mail address " + email + " already exists");
                    }
                }
                if (u == null) {
                    u = ((ArrayNode) db.path("users")).addObject().put("userId", nextId(db.path("users"), "userId"))
                            .put("status", 0).put("createdAt", now()).put("orgId", 0).put("phone", "").put("phoneExt", "");
                    u.putNull("account");
                }
                for (String key : new String[] {"fullName", "email", "phone", "phoneExt"}) {
                    if (str(p, key) != null) {
                        u.put(key, str(p, key));
                    }
                }
                Integer orgId = id(p.get("orgId"), "orgId");
                if (orgId != null) {
                    u.put("orgId", orgId == 0 ? 0 : need(find("organizations", "orgId", orgId), "Organization").path("orgId").asInt());
                }
                u.put("updatedAt", now());
                return user(u);
            case 2:
                JsonNode account = need(u, "User").path("account");
                JsonNode given = p.path("account");
                String username = given.isObject() ? given.path("username").asText()
                        : str(p, "username") != null ? str(p, "username") : account.path("username").asText();
                String password = str(p, "password");
                boolean activate = bool(p, "sendActivationEmail", false);
                if (blank(username) || blank(password) && !activate) {
                    throw new ApiError("400", "A user name and a password (or an activation e-mail) are required");
                }
                for (JsonNode other : db.path("users")) {
                    if (other != u && other.path("account").path("username").asText().equalsIgnoreCase(username)) {
                        throw new ApiError("409", "The user name " + username + " is taken");
                    }
                }
                ObjectNode acc = obj().put("id", account.isObject() ? account.path("id").asInt() : u.path("userId").asInt())
                        .put("userId", u.path("userId").asInt()).put("status", blank(password) ? 0 : 1)
                        .put("timezoneId", given.path("timezoneId").asInt(account.path("timezoneId").asInt(1)))
                        .put("dst", given.path("dst").asBoolean(account.path("dst").asBoolean())).put("username", username);
                u.set("account", acc);
                u.put("updatedAt", now());
                return user(u);
            case 3:
                need(u, "User");
                removeIf(db.path("users"), x -> x.path("userId").asInt() == userId);
                removeIf(db.path("tickets"), t -> t.path("userId").asInt() == userId);
                removeIf(db.path("notes"), n -> n.path("extId").asText().equals("U" + userId));
                return null;
            default: throw new ApiError("400", "Unknown user operation");
        }
    }

    private JsonNode orgPage(JsonNode p) {
        List<JsonNode> orgs = filter(db.path("organizations"), o -> matches(p, "orgId", o, "orgId")
                && contains(str(p, "constraint"), o, "name", "webDomain", "address"));
        orgs.sort(Comparator.comparing(o -> o.path("name").asText()));
        return page(orgs, p, this::organization);
    }

    private JsonNode saveOrganization(JsonNode p) {
        Integer orgId = id(p.get("orgId"), "orgId");
        ObjectNode o;
        if (orgId != null && orgId != 0) {
            o = (ObjectNode) need(find("organizations", "orgId", orgId), "Organization");
        } else {
            if (blank(str(p, "name"))) {
                throw new ApiError("400", "The organization name is required");
            }
            o = ((ArrayNode) db.path("organizations")).addObject().put("orgId", nextId(db.path("organizations"), "orgId"))
                    .put("monthFee", 0.0).put("manager", "").put("collabAll", false).put("collabPrimaryContacts", false)
                    .put("assignToManager", false).put("portalId", "").put("portalTypes", "").put("portalContactEmail", "")
                    .put("createdAt", now());
            o.putArray("rates");
        }
        for (String key : new String[] {"name", "webDomain", "address", "phone", "phoneExt", "webSite", "mainDomain", "portalContactEmail"}) {
            if (str(p, key) != null) {
                o.put(key, str(p, key));
            }
        }
        for (String key : new String[] {"collabAll", "collabPrimaryContacts", "assignToManager"}) {
            if (p.has(key)) {
                o.put(key, bool(p, key, false));
            }
        }
        if (p.has("monthFee")) {
            o.put("monthFee", p.path("monthFee").asDouble());
        }
        if (p.has("manager")) {
            Integer manager = id(p.get("manager"), "staffId");
            o.put("manager", manager == null || manager == 0 ? "" : String.valueOf(need(find("staff", "staffId", manager), "Manager").path("staffId").asInt()));
        }
        // A list replaces the rates; rates of unknown assets are dropped.
        if (p.path("rates").isArray()) {
            ArrayNode kept = o.putArray("rates");
            for (JsonNode r : p.path("rates")) {
                if (find("assets", "id", r.path("assetId").asInt()) != null) {
                    removeIf(kept, k -> k.path("assetId").asInt() == r.path("assetId").asInt());
                    kept.addObject().put("assetId", r.path("assetId").asInt()).put("fee", r.path("fee").asDouble());
                }
            }
        }
        if (p.path("primaryContacts").isArray()) {
            List<Integer> contacts = new ArrayList<>();
            p.path("primaryContacts").forEach(c -> contacts.add(c.asInt()));
            for (JsonNode u : filter(db.path("users"), u -> u.path("orgId").asInt() == o.path("orgId").asInt())) {
                int status = u.path("status").asInt() & ~1;
                ((ObjectNode) u).put("status", contacts.contains(u.path("userId").asInt()) ? status | 1 : status);
            }
        }
        o.put("updatedAt", now());
        return organization(o);
    }

    private JsonNode noteOp(int opCode, JsonNode p, int me) {
        String extId = str(p, "extId");
        if (blank(extId)) {
            throw new ApiError("400", "The note owner is required");
        }
        if (opCode == 1 || opCode == 2) {
            int id = num(p, "id", 0);
            ObjectNode note = id == 0 && opCode == 1 ? null : (ObjectNode) need(find("notes", "id", id), "Note");
            if (opCode == 2) {
                removeIf(db.path("notes"), n -> n.path("id").asInt() == id);
            } else if (blank(str(p, "body"))) {
                throw new ApiError("400", "The note text is required");
            } else if (note == null) {
                ((ArrayNode) db.path("notes")).addObject().put("id", nextId(db.path("notes"), "id")).put("extId", extId)
                        .put("staffId", me).put("createdAt", now()).put("body", str(p, "body"));
            } else {
                note.put("body", str(p, "body"));
            }
        } else if (opCode != 0) {
            throw new ApiError("400", "Unknown note operation");
        }
        List<JsonNode> notes = filter(db.path("notes"), n -> n.path("extId").asText().equals(extId));
        notes.sort(Comparator.comparingLong((JsonNode n) -> n.path("createdAt").asLong()).reversed());
        return array(notes, n -> obj().put("id", n.path("id").asInt()).put("createdAt", n.path("createdAt").asLong())
                .put("staffName", staffName(n.path("staffId").asInt())).put("body", n.path("body").asText()));
    }

    private ObjectNode user(JsonNode u) {
        ObjectNode o = u.deepCopy();
        JsonNode org = org(u.path("orgId").asInt());
        int userId = u.path("userId").asInt();
        return o.put("orgName", org.path("name").asText("")).put("orgAddress", org.path("address").asText(""))
                .put("tickets", filter(db.path("tickets"), t -> t.path("userId").asInt() == userId).size())
                .put("notes", filter(db.path("notes"), n -> n.path("extId").asText().equals("U" + userId)).size());
    }

    private JsonNode user(int userId) {
        return at("users", "userId", userId);
    }

    private ObjectNode organization(JsonNode org) {
        int orgId = org.path("orgId").asInt();
        ObjectNode o = org.deepCopy();
        ArrayNode contacts = o.putArray("primaryContacts");
        int users = 0;
        for (JsonNode u : db.path("users")) {
            if (u.path("orgId").asInt() == orgId) {
                users++;
                if ((u.path("status").asInt() & 1) != 0) {
                    contacts.add(u.path("userId").asInt());
                }
            }
        }
        String manager = org.path("manager").asText("");
        return o.put("managerName", manager.isEmpty() ? "" : staffName(Integer.parseInt(manager))).put("users", users)
                .put("tickets", filter(db.path("tickets"), t -> user(t.path("userId").asInt()).path("orgId").asInt() == orgId).size());
    }

    private JsonNode org(int orgId) {
        return at("organizations", "orgId", orgId);
    }

    private ObjectNode department(JsonNode d) {
        ObjectNode o = d.deepCopy();
        o.set("staff", array(filter(db.path("staff"), s -> s.path("deptId").asInt() == d.path("deptId").asInt()), JsonNode::deepCopy));
        return o;
    }

    private String staffName(int staffId) {
        JsonNode s = find("staff", "staffId", staffId);
        return s != null ? s.path("fullName").asText() : "";
    }

/*------------------------------------------ Helpers ----------------------------------------*/

    private ObjectNode obj() {
        return mapper.createObjectNode();
    }

    private JsonNode find(String collection, String key, int id) {
        for (JsonNode item : db.path(collection)) {
            if (item.path(key).asInt() == id) {
                return item;
            }
        }
        return null;
    }

    /** The item, or a missing node whose fields read as empty. */
    private JsonNode at(String collection, String key, int id) {
        JsonNode item = find(collection, key, id);
        return item != null ? item : MissingNode.getInstance();
    }

    private static JsonNode need(JsonNode item, String what) {
        if (item == null) {
            throw new ApiError("404", what + " not found");
        }
        return item;
    }

    private static void removeIf(JsonNode array, Predicate<JsonNode> drop) {
        for (int i = array.size() - 1; i >= 0; i--) {
            if (drop.test(array.get(i))) {
                ((ArrayNode) array).remove(i);
            }
        }
    }

    private static int nextId(JsonNode array, String key) {
        int max = 0;
        for (JsonNode item : array) {
            max = Math.max(max, item.path(key).asInt());
        }
        return max + 1;
    }

    /** Material rows and time entries are numbered across all tickets. */
    private int nextRowId(String list) {
        int max = 0;
        for (JsonNode t : db.path("tickets")) {
            max = Math.max(max, nextId(t.path(list), "id") - 1);
        }
        return max + 1;
    }

    private static List<JsonNode> filter(Iterable<JsonNode> items, Predicate<JsonNode> keep) {
        List<JsonNode> out = new ArrayList<>();
        for (JsonNode item : items) {
            if (keep.test(item)) {
                out.add(item);
            }
        }
        return out;
    }

    private ArrayNode array(Iterable<JsonNode> items, java.util.function.Function<JsonNode, JsonNode> convert) {
        ArrayNode out = mapper.createArrayNode();
        for (JsonNode item : items) {
            out.add(convert.apply(item));
        }
        return out;
    }

    /** Page of the items: pageNo is 1-based; no page size (or 0) means all of them. */
    private JsonNode page(List<JsonNode> items, JsonNode p, java.util.function.Function<JsonNode, JsonNode> convert) {
        int size = num(p, "pageSize", 0);
        int from = size > 0 ? Math.max(0, num(p, "pageNo", 1) - 1) * size : 0;
        List<JsonNode> slice = items.subList(Math.min(from, items.size()), size > 0 ? Math.min(from + size, items.size()) : items.size());
        ObjectNode out = obj().put("total", items.size());
        out.set("items", array(slice, convert));
        return out;
    }

    /** True when the request has no value for the key (0 included: no id is 0) or it equals the item's field. */
    private static boolean matches(JsonNode p, String key, JsonNode item, String field) {
        Integer value = id(p.get(key), field);
        return value == null || value == 0 || item.path(field).asInt() == value;
    }

    private static boolean contains(String constraint, JsonNode item, String... fields) {
        if (blank(constraint)) {
            return true;
        }
        for (String field : fields) {
            if (item.path(field).asText("").toLowerCase(Locale.ROOT).contains(constraint.trim().toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }

    /**
     * An id from a request value: a number, a numeric string, or an object the form sent whole
     * (a User, Department, Staff or dictionary entry), read from its own id key, entryId or id.
     */
    private static Integer id(JsonNode v, String key) {
        if (v == null || v.isNull() || v.isMissingNode()) {
            return null;
        }
        if (v.isNumber()) {
            return v.asInt();
        }
        if (v.isTextual()) {
            String digits = v.asText().replaceAll("\\D", "");
            return digits.isEmpty() ? null : Integer.valueOf(digits);
        }
        if (v.isObject()) {
            for (String k : new String[] {key, "entryId", "id"}) {
                if (v.has(k)) {
                    return id(v.get(k), k);
                }
            }
        }
        return null;
    }

    private static int num(JsonNode p, String key, int otherwise) {
        return numOf(p.get(key), key, otherwise);
    }

    private static int numOf(JsonNode v, String key, int otherwise) {
        Integer value = id(v, key);
        return value != null ? value : otherwise;
    }

    private static JsonNode pick(JsonNode p, String... keys) {
        for (String key : keys) {
            if (p.hasNonNull(key)) {
                return p.get(key);
            }
        }
        return null;
    }

    private static String str(JsonNode p, String key) {
        JsonNode v = p.get(key);
        return v == null || v.isNull() || v.isContainerNode() ? null : v.asText();
    }

    private static String text(JsonNode p, String... keys) {
        JsonNode v = pick(p, keys);
        return v == null ? null : v.asText();
    }

    /** The comment of a transfer or an assignment, or the given text when none was entered ("-----"). */
    private static String comments(JsonNode p, String otherwise) {
        String comments = text(p, "comments", "comment");
        return blank(comments) || comments.trim().equals("-----") ? otherwise : comments;
    }

    /** Booleans arrive as true/false, 1/0 or their strings. */
    private static boolean bool(JsonNode p, String key, boolean otherwise) {
        JsonNode v = p.get(key);
        if (v == null || v.isNull()) {
            return otherwise;
        }
        return v.isBoolean() ? v.asBoolean() : v.asText().equals("1") || v.asText().equalsIgnoreCase("true");
    }

    /** Unix seconds; a value in milliseconds (a java Date written whole) is scaled down. */
    private static long secs(JsonNode v) {
        long value = v == null ? 0 : v.asLong();
        return value > 100_000_000_000L ? value / 1000 : value;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static long now() {
        return Instant.now().getEpochSecond();
    }
}
