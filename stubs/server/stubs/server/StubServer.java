/*
 * Stand-in for the app's servers, which cannot be had: the address book (orgUrl), the IM server (imUrl) with
 * its WebSocket push (wssUrl), the update server (version.json and its files), the upload endpoints and the
 * video platform (CommonApi/ApiService). Started in-process by the tests and by the README's start command.
 * It keeps its state in memory, seeded by the plain methods below, and answers every endpoint from that state.
 * HTTP: one port for all paths (matched on their ends, so any base-URL prefix works); WebSocket: a second port.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    static final Gson GSON = new Gson();

    // ---- state ----
    static class User { String username, name, face, phone, appToken; int notifyType; }
    static class Company { long id; String title; }
    static class Department { long id, companyId, parentId; String title; }
    static class Employee { long id, companyId, departmentId; String username, name, phone; }
    static class Member { String username; boolean removed; int onNotify = 1, fixTop, reserved; }
    static class Topic { long id, companyId; int type; String name, manager; final Map<String, Member> members = new LinkedHashMap<>(); }
    static class Msg { long id, topicId, time; String msgId, sender, content; int contentType; }
    static class Device { String deviceId, alias; long equipmentId, companyId; boolean online; }
    static class Channel { long id; String deviceId, printScreen = ""; int channelNo; boolean motion, normal; }
    static class Recording { long id, begin, end; String deviceId; int channelNo, type; }
    static class Alarm { String warningId, deviceId; int channelNo; Integer flag; }
    static class Version { String packageName, versionInfo, fileName; int version; }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> imTokens = new HashMap<>(); // IM token -> username
    final Map<Long, Company> companies = new LinkedHashMap<>();
    final Map<Long, Department> departments = new LinkedHashMap<>();
    final Map<Long, Employee> employees = new LinkedHashMap<>();
    final Map<Long, Topic> topics = new LinkedHashMap<>();
    final List<Msg> messages = new ArrayList<>();
    final Map<String, Device> devices = new LinkedHashMap<>();
    final List<Channel> channels = new ArrayList<>();
    final List<Recording> recordings = new ArrayList<>();
    final Map<String, Alarm> alarms = new LinkedHashMap<>();
    final List<Version> versions = new ArrayList<>();
    final Map<String, byte[]> files = new LinkedHashMap<>(); // name -> content, served under files/ and admin/update/files/
    final List<String> uploads = new ArrayList<>();
    String appKey;
    long seq = 1000;

    private HttpServer http;
    private ExecutorService executor;
    private StubSocketServer socket;
    private String baseUrl, wsUrl;

    // ---- start / stop ----

    /** Starts on ephemeral ports of 127.0.0.1. */
    public static StubServer start() throws IOException { return start(0, 0); }

    public static StubServer start(int httpPort, int wsPort) throws IOException {
        StubServer s = new StubServer();
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        s.http.createContext("/", s::handle);
        s.http.setExecutor(s.executor = Executors.newCachedThreadPool());
        s.http.start();
        s.socket = new StubSocketServer(s, new InetSocketAddress("127.0.0.1", wsPort));
        s.socket.setReuseAddr(true);
        s.socket.start();
        s.socket.awaitStart();
        s.baseUrl = "http://127.0.0.1:" + s.http.getAddress().getPort() + "/";
        s.wsUrl = "ws://127.0.0.1:" + s.socket.getPort() + "/ws/";
        return s;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        try { socket.stop(1000); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
    }

    /** The base URL of every HTTP endpoint: orgUrl, imUrl, CommonApi's and the upload hosts. */
    public String baseUrl() { return baseUrl; }

    /** The WebSocket URL (wssUrl). */
    public String wsUrl() { return wsUrl; }

    /** The update URL (StartUp's version list). */
    public String updateUrl() { return baseUrl + "admin/update/version.json"; }

    private static StubServer current;

    /** For tests and the start command: a fresh server (empty state) on the ports that the build's -Pstub URLs name
     *  (system properties stub.http and stub.ws, which surefire passes on). */
    public static synchronized StubServer restart() throws IOException {
        if (current != null) current.stop();
        return current = start(Integer.getInteger("stub.http", 28080), Integer.getInteger("stub.ws", 28081));
    }

    /** Runs the server by itself: java ... stubs.server.StubServer [httpPort wsPort]. */
    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 28080, args.length > 1 ? Integer.parseInt(args[1]) : 28081);
        System.out.println("stand-in server " + s.baseUrl() + " " + s.wsUrl());
        Thread.currentThread().join();
    }

    // ---- seeding and test-called changes ----

    public synchronized void setAppKey(String appKey) { this.appKey = appKey; }

    /** A user of the app; appToken is what the app's login gives it (Authorization "dw-app <appToken>"). */
    public synchronized void addUser(String username, String name, String face, String appToken) {
        User u = new User();
        u.username = username; u.name = name; u.face = face; u.appToken = appToken;
        users.put(username, u);
    }

    public synchronized void addCompany(long id, String title) {
        Company c = new Company();
        c.id = id; c.title = title;
        companies.put(id, c);
    }

    /** parentId 0: a top-level department. */
    public synchronized void addDepartment(long companyId, long id, long parentId, String title) {
        Department d = new Department();
        d.companyId = companyId; d.id = id; d.parentId = parentId; d.title = title;
        departments.put(id, d);
    }

    /** departmentId 0: in no department. username ties the employee to a user of the app. */
    public synchronized void addEmployee(long companyId, long id, long departmentId, String username, String name, String phone) {
        Employee e = new Employee();
        e.companyId = companyId; e.id = id; e.departmentId = departmentId; e.username = username; e.name = name; e.phone = phone;
        employees.put(id, e);
    }

    public synchronized void removeEmployee(long id) { employees.remove(id); }

    /** After organization changes: pushes ask 62 to the connected users of that company. */
    public synchronized void organizationChanged(long companyId) {
        for (Employee e : employees.values()) if (e.companyId == companyId && e.username != null) push(e.username, 62, null);
    }

    /** Changes a user's name and face and pushes ask 65 with the profile to every connected user sharing a topic. */
    public synchronized void updateProfile(String username, String name, String face) {
        User u = users.get(username);
        if (name != null) u.name = name;
        if (face != null) u.face = face;
        for (Employee e : employees.values()) if (username.equals(e.username) && name != null) e.name = name;
        JsonObject profile = new JsonObject();
        profile.addProperty("username", username);
        profile.addProperty("name", name);
        profile.addProperty("face", face);
        Set<String> to = new LinkedHashSet<>();
        for (Topic t : topics.values()) if (t.members.containsKey(username)) to.addAll(t.members.keySet());
        for (String m : to) push(m, 65, profile.toString());
    }

    /** Ends a user's session: its tokens stop working (HTTP 401) and its sockets get ask 1. */
    public synchronized void forceLogout(String username) {
        users.get(username).appToken = null;
        imTokens.values().removeIf(username::equals);
        push(username, 1, null);
    }

    /** A topic (type 1 one-to-one, 2 group) with its members; manager may be null. Returns its id. */
    public synchronized long addTopic(int type, String name, long companyId, String manager, String... members) {
        Topic t = new Topic();
        t.id = ++seq; t.type = type; t.name = name; t.companyId = companyId; t.manager = manager;
        for (String m : members) member(t, m);
        topics.put(t.id, t);
        return t.id;
    }

    /** A member's message: stored and relayed as ask 20 to the members' sockets, as sendTopicMessage does. Returns its id. */
    public synchronized long postMessage(String sender, long topicId, String content) {
        return send(sender, topicId, UUID.randomUUID().toString(), content, 1).id;
    }

    /** The contents of a topic's messages, oldest first. */
    public synchronized List<String> messages(long topicId) {
        List<String> list = new ArrayList<>();
        for (Msg m : messages) if (m.topicId == topicId) list.add(m.content);
        return list;
    }

    /** Active member usernames of a topic. */
    public synchronized List<String> members(long topicId) {
        List<String> list = new ArrayList<>();
        for (Member m : topics.get(topicId).members.values()) if (!m.removed) list.add(m.username);
        return list;
    }

    public synchronized void addDevice(String deviceId, String alias, long companyId, boolean online) {
        Device d = new Device();
        d.deviceId = deviceId; d.alias = alias; d.companyId = companyId; d.online = online; d.equipmentId = ++seq;
        devices.put(deviceId, d);
    }

    /** motion: the channel has the DJ (motion) cloud service; normal: the LX (continuous) one. */
    public synchronized void addChannel(String deviceId, int channelNo, boolean motion, boolean normal) {
        Channel c = new Channel();
        c.id = ++seq; c.deviceId = deviceId; c.channelNo = channelNo; c.motion = motion; c.normal = normal;
        channels.add(c);
    }

    /** A cloud recording, type 0 DJ (motion) or 1 LX (continuous), between begin and end (ms). */
    public synchronized void addRecording(String deviceId, int channelNo, int type, long begin, long end) {
        Recording r = new Recording();
        r.id = ++seq; r.deviceId = deviceId; r.channelNo = channelNo; r.type = type; r.begin = begin; r.end = end;
        recordings.add(r);
    }

    public synchronized void addAlarm(String warningId, String deviceId, int channelNo) {
        Alarm a = new Alarm();
        a.warningId = warningId; a.deviceId = deviceId; a.channelNo = channelNo;
        alarms.put(warningId, a);
    }

    /** The flag the app set on an alarm (operation), or null. */
    public synchronized Integer alarmFlag(String warningId) { return alarms.get(warningId).flag; }

    /** The URL of a channel's last uploaded thumbnail, "" before one. */
    public synchronized String thumbnail(String deviceId, int channelNo) { return channel(deviceId, channelNo).printScreen; }

    /** A version in the update list, with its file (a zip or an apk), served under admin/update/files/. */
    public synchronized void addVersion(String packageName, int version, String versionInfo, String fileName, byte[] content) {
        Version v = new Version();
        v.packageName = packageName; v.version = version; v.versionInfo = versionInfo; v.fileName = fileName;
        versions.add(v);
        files.put(fileName, content);
    }

    /** URLs of the files uploaded so far, in order. */
    public synchronized List<String> uploads() { return new ArrayList<>(uploads); }

    // ---- HTTP ----

    static class Reply {
        final int status; final String type; final byte[] body;
        Reply(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
        Reply(int status, JsonElement json) { this(status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8)); }
    }

    static class Request {
        HttpExchange ex; String path, method, contentType; byte[] body;
        final Map<String, String> params = new HashMap<>();
        String p(String name) { return params.get(name); }
        long l(String name) { return Long.parseLong(params.get(name)); }
        int i(String name) { return Integer.parseInt(params.get(name)); }
        boolean is(String end) { return path.endsWith(end); }
        String header(String name) { return ex.getRequestHeaders().getFirst(name); }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Request r = new Request();
            r.ex = ex;
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getPath().replaceAll("/+", "/");
            r.body = ex.getRequestBody().readAllBytes();
            r.contentType = r.header("Content-Type");
            parse(ex.getRequestURI().getRawQuery(), r.params);
            if (r.contentType != null && r.contentType.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(r.body, StandardCharsets.UTF_8), r.params);
            }
            synchronized (this) { reply = route(r); }
        } catch (Exception e) {
            JsonObject o = new JsonObject();
            o.addProperty("code", 500);
            o.addProperty("success", false);
            o.addProperty("msg", String.valueOf(e));
            reply = new Reply(500, o);
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(reply.body); }
    }

    private static void parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private Reply route(Request r) {
        // address book
        if (r.is("/api/api/addressBook/userCompanyDepartmentList.json")) return addressBook(r);
        // update server
        if (r.is("/admin/update/version.json")) return versionList();
        if (r.method.equals("GET") && r.path.contains("/files/")) return download(r);
        // uploads: the live-view thumbnail (both UploadScreen URLs) and the page's own upload URL (any path under upload/)
        if (r.is("/orgCompany/uploadImg") || r.is("/orgCompany/uploadImg.json")) return thumbnailUpload(r);
        if (r.path.contains("/upload/")) return pageUpload(r);
        // video platform (ApiService)
        if (r.path.contains("/video/")) return video(r);
        // IM (MessageServe)
        if (r.path.contains("/dw_impl/")) return im(r);
        return new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    // ---- Result envelope of core.common.network.Result: {code, success, obj} ----

    static Reply ok(Object obj) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 200);
        o.addProperty("success", true);
        o.addProperty("msg", "ok");
        o.add("obj", obj instanceof JsonElement ? (JsonElement) obj : GSON.toJsonTree(obj));
        return new Reply(200, o);
    }

    static Reply fail(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 500);
        o.addProperty("success", false);
        o.addProperty("msg", msg);
        return new Reply(200, o);
    }

    static Reply unauthorized() {
        JsonObject o = new JsonObject();
        o.addProperty("code", 401);
        o.addProperty("success", false);
        o.addProperty("msg", "unauthorized");
        return new Reply(401, o);
    }

    private User byAppToken(String token) {
        if (token == null || token.isEmpty()) return null;
        for (User u : users.values()) if (token.equals(u.appToken)) return u;
        return null;
    }

    // ---- address book ----

    private Reply addressBook(Request r) {
        String auth = r.header("Authorization");
        User u = byAppToken(auth == null ? null : auth.replaceFirst("^dw-app\\s*", ""));
        if (u == null) return unauthorized();
        JsonArray list = new JsonArray();
        for (Company c : companies.values()) {
            boolean mine = false;
            for (Employee e : employees.values()) mine |= e.companyId == c.id && u.username.equals(e.username);
            if (!mine) continue;
            JsonObject co = new JsonObject();
            co.addProperty("id", c.id);
            co.addProperty("title", c.title);
            JsonArray deps = new JsonArray(), clerks = new JsonArray();
            for (Department d : departments.values()) {
                if (d.companyId != c.id) continue;
                JsonObject o = new JsonObject();
                o.addProperty("id", d.id);
                o.addProperty("title", d.title);
                o.addProperty("companyId", d.companyId);
                if (d.parentId != 0) o.addProperty("parentId", d.parentId);
                o.addProperty("path", path(d));
                int people = 0;
                for (Employee e : employees.values()) if (e.departmentId == d.id) people++;
                o.addProperty("people", people);
                deps.add(o);
            }
            for (Employee e : employees.values()) {
                if (e.companyId != c.id) continue;
                User eu = users.get(e.username);
                JsonObject o = new JsonObject();
                o.addProperty("id", e.id);
                o.addProperty("companyId", e.companyId);
                o.addProperty("empId", e.id);
                o.addProperty("name", e.name);
                o.addProperty("phone", e.phone);
                o.addProperty("username", e.username);
                o.addProperty("face", eu == null ? null : eu.face);
                o.addProperty("isHide", 0);
                if (e.departmentId != 0) o.addProperty("departmentId", e.departmentId);
                clerks.add(o);
            }
            co.addProperty("number", clerks.size());
            co.add("departments", deps);
            co.add("clerks", clerks);
            list.add(co);
        }
        return ok(list);
    }

    private String path(Department d) {
        Department p = departments.get(d.parentId);
        return (p == null ? "/" : path(p)) + d.id + "/";
    }

    // ---- IM ----

    /** The IM caller: by the token in the token/Authorization/User-Agent headers, else by the username parameter. */
    private User imUser(Request r) {
        List<String> candidates = new ArrayList<>();
        candidates.add(r.header("token"));
        String auth = r.header("Authorization");
        if (auth != null) candidates.add(auth.substring(auth.lastIndexOf(' ') + 1));
        String agent = r.header("User-Agent");
        if (agent != null) {
            Matcher m = Pattern.compile("token=([^;]*)").matcher(agent);
            if (m.find()) candidates.add(m.group(1));
        }
        for (String c : candidates) {
            if (c == null || c.isEmpty()) continue;
            String name = imTokens.get(c);
            if (name != null) return users.get(name);
            User u = byAppToken(c);
            if (u != null) return u;
        }
        User u = r.p("username") == null ? null : users.get(r.p("username"));
        return u != null && u.appToken != null ? u : null;
    }

    private Reply im(Request r) {
        if (r.is("/api/user/v20/register.json")) {
            User u = users.get(r.p("username"));
            if (u == null) return fail("用户不存在");
            if (u.appToken == null) return unauthorized();
            if (appKey != null && !appKey.equals(r.p("appKey"))) return fail("appKey 错误");
            String token = UUID.randomUUID().toString();
            imTokens.put(token, u.username);
            return ok(token);
        }
        User u = imUser(r);
        if (u == null) return unauthorized();
        String me = u.username;
        if (r.is("/api/user/saveNotifyType.json")) { u.notifyType = r.i("notifyType"); return ok(true); }
        if (r.is("/api/topic/v20/getSavedTopics.json")) {
            JsonArray list = new JsonArray();
            for (Topic t : topics.values()) {
                Member m = t.members.get(me);
                if (m != null && !m.removed && m.reserved == 1) list.add(topicJson(t, me));
            }
            return ok(list);
        }
        if (r.is("/api/topic/v20/getTopicByMessage.json")) {
            // the conversation list: the caller's topics that hold messages
            JsonArray list = new JsonArray();
            for (Topic t : topics.values()) {
                Member m = t.members.get(me);
                if (m != null && !m.removed && last(t) != null) list.add(topicJson(t, me));
            }
            return ok(list);
        }
        if (r.is("/api/topic/v20/createTopic.json")) {
            Set<String> names = new LinkedHashSet<>();
            names.add(me);
            for (JsonElement e : JsonParser.parseString(r.p("receiver")).getAsJsonArray()) names.add(e.getAsString());
            for (String n : names) if (!users.containsKey(n)) return fail("用户不存在: " + n);
            if (names.size() < 2) return fail("至少需要一个接收者");
            if (names.size() == 2) {
                for (Topic t : topics.values()) {
                    if (t.type == 1 && t.members.keySet().equals(names)) return ok(topicJson(t, me));
                }
            }
            Topic t = new Topic();
            t.id = ++seq;
            t.type = names.size() == 2 ? 1 : 2;
            t.companyId = r.p("companyId") == null || r.p("companyId").isEmpty() ? 0 : r.l("companyId");
            if (t.type == 2) {
                t.manager = me;
                List<String> first = new ArrayList<>();
                for (String n : names) if (first.size() < 3) first.add(users.get(n).name);
                t.name = String.join("、", first);
            }
            for (String n : names) member(t, n);
            topics.put(t.id, t);
            return ok(topicJson(t, me));
        }
        Reply noTopic = imNoTopic(r, u);
        if (noTopic != null) return noTopic;
        Topic t = r.p("topicId") == null ? null : topics.get(r.l("topicId"));
        Member m = t == null ? null : t.members.get(me);
        if (r.is("/api/topic/v20/getTopic.json")) {
            return m == null ? fail("不在该群组") : ok(topicJson(t, me));
        }
        if (m == null || m.removed) return fail("不在该群组");
        if (r.is("/api/topic/v20/quitTopic.json")) {
            m.removed = true;
            if (me.equals(t.manager)) t.manager = t.members.values().stream().filter(x -> !x.removed).map(x -> x.username).findFirst().orElse(null);
            return ok(true);
        }
        if (r.is("/api/topicUser/v20/disposableSettingTopicuser.json")) {
            m.onNotify = r.i("onNotify"); m.fixTop = r.i("fixTop"); m.reserved = r.i("reserved");
            return ok(topicJson(t, me));
        }
        if (t.type != 2) return fail("不是群组");
        if (r.is("/api/topic/setGroupName.json")) {
            if (r.p("name") == null || r.p("name").isBlank()) return fail("名称为空");
            t.name = r.p("name");
            return ok(topicJson(t, me));
        }
        if (r.is("/api/topicUser/v20/addTopicUser.json")) {
            List<String> added = split(r.p("newUsers"));
            for (String n : added) if (!users.containsKey(n)) return fail("用户不存在: " + n);
            for (String n : added) member(t, n).removed = false;
            return ok(usersJson(t));
        }
        if (!me.equals(t.manager)) return fail("不是管理员");
        if (r.is("/api/topicUser/v20/kickOutTopic.json")) {
            List<String> out = split(r.p("tickOutUserName"));
            for (String n : out) {
                Member x = t.members.get(n);
                if (x == null || x.removed || n.equals(me)) return fail("不能移除: " + n);
            }
            for (String n : out) t.members.get(n).removed = true;
            return ok(usersJson(t));
        }
        if (r.is("/api/topicUser/changeManager.json")) {
            Member x = t.members.get(r.p("changeManager"));
            if (x == null || x.removed) return fail("不在该群组");
            t.manager = x.username;
            return ok(topicJson(t, me));
        }
        return new Reply(404, "text/plain", new byte[0]);
    }

    /** The IM paths that carry no topicId. */
    private Reply imNoTopic(Request r, User u) {
        String me = u.username;
        if (r.is("/api/topicMessage/sendTopicMessage.json")) {
            JsonArray list = JsonParser.parseString(r.p("messages")).getAsJsonArray();
            JsonArray ids = new JsonArray();
            for (JsonElement e : list) {
                JsonObject o = e.getAsJsonObject();
                Topic t = topics.get(o.get("topicId").getAsLong());
                Member m = t == null ? null : t.members.get(me);
                if (m == null || m.removed) return fail("不在该群组");
            }
            for (JsonElement e : list) {
                JsonObject o = e.getAsJsonObject();
                String msgId = o.get("msgId").getAsString();
                boolean known = messages.stream().anyMatch(x -> x.msgId.equals(msgId));
                if (!known) {
                    send(me, o.get("topicId").getAsLong(), msgId, o.get("content").getAsString(),
                            o.has("contentType") && !o.get("contentType").isJsonNull() ? o.get("contentType").getAsInt() : 1);
                }
                ids.add(msgId);
            }
            return ok(ids);
        }
        if (r.is("/api/topicMessage/v20/getMessages.json")) {
            // the messages of others in the caller's topics after lastMsgId, 50 at a time, as {ask, data} packets
            long after = r.l("lastMsgId");
            JsonArray list = new JsonArray();
            for (Msg x : messages) {
                Topic t = topics.get(x.topicId);
                Member m = t.members.get(me);
                if (x.id > after && !me.equals(x.sender) && m != null && !m.removed && list.size() < 50) {
                    list.add(packet(20, messageJson(x, me)).toString());
                }
            }
            return ok(list);
        }
        if (r.is("/uploadFile/uploadImg.json")) {
            List<Part> parts = multipart(r);
            if (parts.isEmpty()) return fail("没有文件");
            JsonArray list = new JsonArray();
            for (Part p : parts) {
                String url = store(p);
                JsonObject o = new JsonObject();
                o.addProperty("fileName", p.filename);
                o.addProperty("src", url);
                o.addProperty("path", url.substring(baseUrl.length() - 1));
                list.add(o);
            }
            return ok(list);
        }
        return null;
    }

    private Member member(Topic t, String username) {
        return t.members.computeIfAbsent(username, n -> { Member m = new Member(); m.username = n; return m; });
    }

    private static List<String> split(String csv) {
        List<String> list = new ArrayList<>();
        if (csv != null) for (String s : csv.split(",")) if (!s.isBlank()) list.add(s.trim());
        return list;
    }

    private Msg last(Topic t) {
        Msg last = null;
        for (Msg x : messages) if (x.topicId == t.id) last = x;
        return last;
    }

    private JsonArray usersJson(Topic t) {
        JsonArray list = new JsonArray();
        for (Member m : t.members.values()) {
            User u = users.get(m.username);
            JsonObject o = new JsonObject();
            o.addProperty("topicId", t.id);
            o.addProperty("member", m.username);
            o.addProperty("nickname", u.name);
            o.addProperty("thumbnail", u.face);
            o.addProperty("isRemoved", m.removed ? 1 : 0);
            o.addProperty("isCreator", m.username.equals(t.manager) ? 1 : 0);
            list.add(o);
        }
        return list;
    }

    private JsonObject topicJson(Topic t, String me) {
        Member m = t.members.get(me);
        Msg last = last(t);
        User manager = t.manager == null ? null : users.get(t.manager);
        JsonObject o = new JsonObject();
        o.addProperty("topicId", t.id);
        o.addProperty("type", t.type);
        o.addProperty("name", t.name);
        o.addProperty("manager", t.manager);
        o.addProperty("managerName", manager == null ? "" : manager.name);
        o.addProperty("companyId", t.companyId);
        o.addProperty("orgId", String.valueOf(t.companyId));
        o.addProperty("username", me);
        o.addProperty("onNotify", m.onNotify);
        o.addProperty("fixTop", m.fixTop);
        o.addProperty("reserved", m.reserved);
        if (last != null) {
            o.addProperty("lastTime", last.time);
            o.addProperty("lastMessage", last.content);
            o.addProperty("lastMessageTime", last.time);
        }
        o.add("users", usersJson(t));
        return o;
    }

    /** Stores a message and relays it as ask 20 to every member's sockets, each copy naming that member as receiver. */
    private Msg send(String sender, long topicId, String msgId, String content, int contentType) {
        Msg x = new Msg();
        x.id = ++seq; x.topicId = topicId; x.msgId = msgId; x.sender = sender; x.content = content;
        x.contentType = contentType; x.time = System.currentTimeMillis();
        messages.add(x);
        // The sender's own sockets get the echo too: the app merges it by msgId and takes the server's sort from it.
        for (Member m : topics.get(topicId).members.values()) if (!m.removed) push(m.username, 20, messageJson(x, m.username).toString());
        return x;
    }

    private JsonObject messageJson(Msg x, String receiver) {
        JsonObject o = new JsonObject();
        o.addProperty("ask", 20);
        o.addProperty("code", 0);
        o.addProperty("msgId", x.msgId);
        o.addProperty("id", x.id);
        o.addProperty("topicId", x.topicId);
        o.addProperty("content", x.content);
        o.addProperty("contentType", x.contentType);
        o.addProperty("sender", x.sender);
        o.addProperty("receiver", receiver);
        o.addProperty("companyId", topics.get(x.topicId).companyId);
        // the app reads messageTime as java.sql.Date with a plain Gson, so it gets that Gson's form of it
        o.add("messageTime", GSON.toJsonTree(new java.sql.Date(x.time)));
        return o;
    }

    static JsonObject packet(int ask, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("ask", ask);
        if (data != null) o.addProperty("data", data.toString());
        return o;
    }

    /** Sends a packet to every socket logged in as username. */
    void push(String username, int ask, String data) {
        socket.send(username, packet(ask, data).toString());
    }

    /** The WebSocket login (ask 0): true when the token is this user's IM token (or app token). */
    synchronized boolean login(String username, String token) {
        User u = users.get(username);
        return u != null && u.appToken != null && (username.equals(imTokens.get(token)) || token.equals(u.appToken));
    }

    // ---- uploads and files ----

    static class Part { String name, filename; byte[] content; }

    /** Parses a multipart/form-data body; only file parts are kept. Lenient about the doubled filename that CommonApi writes. */
    private static List<Part> multipart(Request r) {
        List<Part> parts = new ArrayList<>();
        if (r.contentType == null || !r.contentType.contains("boundary=")) return parts;
        String boundary = r.contentType.substring(r.contentType.indexOf("boundary=") + 9).replace("\"", "").split(";")[0];
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] b = r.body;
        int at = indexOf(b, sep, 0);
        while (at >= 0) {
            int start = at + sep.length;
            if (start + 2 > b.length || (b[start] == '-' && b[start + 1] == '-')) break;
            int next = indexOf(b, sep, start);
            if (next < 0) break;
            int headEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(b, start, headEnd - start, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (file.find()) {
                Part p = new Part();
                p.name = name.find() ? name.group(1) : "";
                p.filename = file.group(1);
                p.content = Arrays.copyOfRange(b, headEnd + 4, next - 2);
                parts.add(p);
            }
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] b, byte[] s, int from) {
        outer:
        for (int i = from; i <= b.length - s.length; i++) {
            for (int j = 0; j < s.length; j++) if (b[i + j] != s[j]) continue outer;
            return i;
        }
        return -1;
    }

    private String store(Part p) {
        String name = (++seq) + "_" + p.filename.replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(name, p.content);
        String url = baseUrl + "files/" + name;
        uploads.add(url);
        return url;
    }

    /** The video platform's envelope (net.Response): {code, success, message, data}; code 0 is success. */
    static Reply answer(int code, String message, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("success", code == 0);
        o.addProperty("message", message);
        o.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        return new Reply(200, o);
    }

    /** The page's uploadImage and the doodle's compressAndUpload: any POST under upload/. */
    private Reply pageUpload(Request r) {
        List<Part> parts = multipart(r);
        if (parts.isEmpty()) return answer(1, "没有文件", null);
        JsonArray urls = new JsonArray();
        for (Part p : parts) urls.add(store(p));
        return answer(0, "上传成功", urls);
    }

    /** The live-view thumbnail (UploadScreen): accepted for a known device channel, which then shows it. */
    private Reply thumbnailUpload(Request r) {
        List<Part> parts = multipart(r);
        Channel c = r.p("keyDefence") == null || r.p("channelNo") == null ? null : channel(r.p("keyDefence"), r.i("channelNo"));
        if (parts.isEmpty() || c == null) return answer(1, "设备不存在", null);
        c.printScreen = store(parts.get(0));
        return answer(0, "上传成功", c.printScreen);
    }

    private Reply versionList() {
        JsonArray list = new JsonArray();
        for (Version v : versions) {
            JsonObject o = new JsonObject();
            o.addProperty("packageName", v.packageName);
            o.addProperty("version", v.version);
            o.addProperty("versionInfo", v.versionInfo);
            o.addProperty("url", baseUrl + "admin/update/files/" + v.fileName);
            list.add(o);
        }
        return ok(list);
    }

    /** A stored file; "Range: bytes=N-" resumes from N. */
    private Reply download(Request r) {
        byte[] content = files.get(r.path.substring(r.path.lastIndexOf('/') + 1));
        if (content == null) return new Reply(404, "text/plain", new byte[0]);
        String range = r.header("Range");
        String type = r.path.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
        // Only the start of the range is read: "bytes=N-M" still runs to the end of the file. A
        // start past the end gives 206 with an empty body, where HTTP answers 416. A suffix range
        // such as "bytes=-500" fails to parse and ends as the 500 reply.
        if (range != null && range.startsWith("bytes=")) {
            int from = Integer.parseInt(range.substring(6).split("-")[0]);
            r.ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (content.length - 1) + "/" + content.length);
            return new Reply(206, type, Arrays.copyOfRange(content, Math.min(from, content.length), content.length));
        }
        return new Reply(200, type, content);
    }

    // ---- video platform (ApiService) ----

    private Channel channel(String deviceId, int channelNo) {
        for (Channel c : channels) if (c.deviceId.equals(deviceId) && c.channelNo == channelNo) return c;
        return null;
    }

    private boolean ownsDevice(User u, Device d) {
        for (Employee e : employees.values()) if (e.companyId == d.companyId && u.username.equals(e.username)) return true;
        return false;
    }

    private Reply video(Request r) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        if (r.is("/video/cloud/records")) {
            long begin, end;
            try { begin = format.parse(r.p("begin")).getTime(); end = format.parse(r.p("end")).getTime(); }
            catch (Exception e) { return answer(1, "时间错误", null); }
            Device d = devices.get(r.p("deviceId"));
            if (d == null || !String.valueOf(d.companyId).equals(r.p("companyId"))) return answer(1, "设备不存在", null);
            JsonArray records = new JsonArray();
            for (Recording x : recordings) {
                if (!x.deviceId.equals(d.deviceId) || x.channelNo != r.i("channelNo") || x.type != r.i("type") || x.end < begin || x.begin > end) continue;
                JsonObject o = new JsonObject();
                o.addProperty("record_id", String.valueOf(x.id));
                o.addProperty("start_time", format.format(x.begin));
                o.addProperty("end_time", format.format(x.end));
                o.addProperty("record_name", x.deviceId + "_" + x.channelNo + "_" + x.id);
                o.addProperty("record_size", (x.end - x.begin) / 1000 * 256);
                o.addProperty("alarm_type", x.type == 0 ? "MOTION_RECORD" : "NORMAL_RECORD");
                records.add(o);
            }
            JsonObject data = new JsonObject();
            data.add("records", records);
            return answer(0, "ok", data);
        }
        if (r.is("/video/cloud/record/url")) {
            long begin = r.l("begin"), end = r.l("end");
            for (Recording x : recordings) {
                if (x.deviceId.equals(r.p("deviceId")) && x.channelNo == r.i("channelNo") && x.type == r.i("type") && x.end >= begin && x.begin <= end) {
                    return answer(0, "ok", baseUrl + "video/playback/" + x.id + "?begin=" + Math.max(begin, x.begin) + "&end=" + Math.min(end, x.end));
                }
            }
            return answer(1, "该时段没有云录像", null);
        }
        if (r.path.contains("/video/playback/")) {
            long id = Long.parseLong(r.path.substring(r.path.lastIndexOf('/') + 1));
            for (Recording x : recordings) if (x.id == id) return answer(0, "ok", GSON.toJsonTree(x));
            return answer(1, "录像不存在", null);
        }
        User u = byAppToken(r.header("token"));
        if (u == null) return answer(401, "未登录", null);
        if (r.is("/video/device/channels")) {
            JsonArray list = new JsonArray();
            for (Channel c : channels) {
                Device d = devices.get(c.deviceId);
                if (!ownsDevice(u, d) || (r.p("companyId") != null && !r.p("companyId").isEmpty() && !String.valueOf(d.companyId).equals(r.p("companyId")))) continue;
                JsonObject o = new JsonObject();
                o.addProperty("brand_id", "stand-in");
                o.addProperty("channel_id", c.id);
                o.addProperty("channel_no", c.channelNo);
                o.addProperty("equipment_address", d.alias); // the stand-in keeps no address: the alias names the place
                o.addProperty("equipment_alias", d.alias);
                o.addProperty("equipment_id", d.equipmentId);
                o.addProperty("equipment_model_id", "");
                o.addProperty("key_defence", d.deviceId);
                o.addProperty("owner", d.companyId);
                o.addProperty("print_screen", c.printScreen);
                o.addProperty("motion", c.motion);
                o.addProperty("normal", c.normal);
                list.add(o);
            }
            return answer(0, "ok", list);
        }
        if (r.is("/video/warning/operation")) {
            Alarm a = alarms.get(r.p("warningId"));
            if (a == null) return answer(1, "告警不存在", null);
            a.flag = r.i("flag");
            return answer(0, "ok", null);
        }
        Device d = devices.get(r.p("deviceId"));
        if (d == null || !ownsDevice(u, d)) return answer(1, "设备不存在", null);
        if (r.is("/video/live/p2p")) {
            Channel c = channel(d.deviceId, r.i("channelId"));
            if (c == null) return answer(1, "通道不存在", null);
            JsonObject info = new JsonObject();
            info.addProperty("failNum", d.online ? 0 : 1);
            info.addProperty("deviceId", d.deviceId);
            info.addProperty("channelId", c.channelNo);
            info.addProperty("streamType", r.p("streamType"));
            info.addProperty("session", UUID.randomUUID().toString());
            return answer(0, "ok", info.toString());
        }
        if (r.is("/video/cloud/judge")) {
            // the type that holds the window: 0 DJ, 1 LX cloud record, else 2 (the device's own storage)
            Channel c = channel(d.deviceId, r.i("channelNo"));
            if (c == null) return answer(1, "通道不存在", null);
            long begin = r.l("begin"), end = r.l("end");
            int type = 2;
            for (Recording x : recordings) {
                if (x.deviceId.equals(d.deviceId) && x.channelNo == c.channelNo && x.end >= begin && x.begin <= end) type = Math.min(type, x.type);
            }
            JsonObject o = new JsonObject();
            o.addProperty("startTime", begin);
            o.addProperty("endTime", end);
            o.addProperty("type", type);
            return answer(0, "ok", o);
        }
        return new Reply(404, "text/plain", new byte[0]);
    }
}
