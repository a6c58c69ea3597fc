// Stands in for the teacher backend that app.network.ApiClient names (every TeacherApi endpoint),
// for the Zoom recordings API (GET /v2/meetings/{id}/recordings) and for the file hosts whose URLs
// they return (uploaded images, note PDFs, library videos, recording play pages). In-memory state
// seeded from stubs/backend/seed.json; OTPs go to System.out (the SMS stand-in).
package stub.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public class TeacherBackend {
    public static final String SEED = "stubs/backend/seed.json";
    static final String[] DAYS = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};

    public static class Teacher {
        public String id, name, phoneNumber, password, token, imageUrl, bio, notificationId, timeZone;
        public boolean workingHours, timeSynced, isLoggedIn;
        public int ratePerClass;
        /** Day name -> UTC ranges "HH:mm-HH:mm", or "N/A". */
        public Map<String, List<String>> schedule = new LinkedHashMap<>();
    }

    public static class Learner {
        public String id, name, phoneNumber, city, profession, level, feedback;
    }

    public static class Session {
        public String id, sessionDate, startTime, endTime, meetingNo, meetingPassword, teacherId, learnerId;
        public String type = "Regular", status = "pending", link, webUrl, joiningTime;
        public int dayOffset, sessionCount;
        public boolean isUtcTime, sessionAttended, nowHour;
    }

    public static class Query { public String teacherId, text; }
    public static class Feedback { public String sessionId, text; public int rating; }
    public static class Note { public String title; public int pages = 1; }
    public static class Video { public String title, file; }

    static class Seed {
        List<Teacher> teachers; List<Learner> learners; List<Session> sessions; List<Video> libraries;
        Map<String, List<String>> blocked, recordings; Map<Integer, Note> notes; Map<String, String> zoom;
    }

    static class Fail extends RuntimeException {
        final int code;
        Fail(int code, String message) { super(message); this.code = code; }
    }

    static class Reply {
        final int code; final byte[] body; final String type;
        Reply(int code, byte[] body, String type) { this.code = code; this.body = body; this.type = type; }
    }

    public final String base;
    public final int port;
    public final List<Teacher> teachers;
    public final List<Learner> learners;
    public final List<Session> sessions;
    public final List<Video> libraries;
    /** Teacher id -> ids of the learners that teacher blocked. */
    public final Map<String, Set<String>> blocked = new HashMap<>();
    /** Meeting number -> recording types held for it. */
    public final Map<String, List<String>> recordings;
    /** Session count -> note. */
    public final Map<Integer, Note> notes;
    public final List<Query> queries = new ArrayList<>();
    public final List<Feedback> feedbacks = new ArrayList<>();
    /** Phone number -> the OTP issued and not yet used. */
    public final Map<String, String> otps = new HashMap<>();
    /** Path under /files/ -> bytes (uploads and generated images). */
    public final Map<String, byte[]> files = new HashMap<>();
    /** Upload name -> signature of its presigned URL. */
    final Map<String, String> signatures = new HashMap<>();
    public String zoomToken, zoomKey, zoomSecret, zoomSdkType;
    /** While set, every request gets this HTML page with status 502, as from a failing gateway in front. */
    public volatile String gatewayPage;

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();

    public TeacherBackend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.port = server.getAddress().getPort();
        base = "http://127.0.0.1:" + this.port;
        Seed seed = new Gson().fromJson(new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8), Seed.class);
        teachers = seed.teachers; learners = seed.learners; sessions = seed.sessions; libraries = seed.libraries;
        recordings = seed.recordings; notes = seed.notes;
        seed.blocked.forEach((t, ls) -> blocked.put(t, new LinkedHashSet<>(ls)));
        zoomToken = seed.zoom.get("token"); zoomKey = seed.zoom.get("key");
        zoomSecret = seed.zoom.get("secret"); zoomSdkType = seed.zoom.get("sdkType");
        for (Teacher t : teachers)
            if (t.imageUrl != null) {
                files.put("images/" + t.imageUrl, png());
                t.imageUrl = base + "/files/images/" + t.imageUrl;
            }
        LocalTime now = LocalTime.now();
        for (Session s : sessions) {
            s.sessionDate = LocalDate.now().plusDays(s.dayOffset).toString();
            if (s.nowHour) { // joinable now: the whole current hour, device time
                s.startTime = String.format("%02d:00", now.getHour());
                s.endTime = String.format("%02d:59", now.getHour());
                s.isUtcTime = false;
            }
        }
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a fresh backend on an ephemeral port and points the app's ApiClient at it. */
    public static TeacherBackend start() throws IOException {
        if (current != null) current.stop();
        current = new TeacherBackend(0);
        useBackendAt(current.port);
        return current;
    }

    private static TeacherBackend current;

    public void stop() { server.stop(0); }

    /** Sends every request of the app (its own URLs kept) to the backend on this port. */
    public static void useBackendAt(int port) {
        app.network.ApiClient.httpClient = new OkHttpClient.Builder().addInterceptor(chain -> {
            HttpUrl url = chain.request().url().newBuilder().scheme("http").host("127.0.0.1").port(port).build();
            return chain.proceed(chain.request().newBuilder().url(url).build());
        }).build();
    }

    public static void main(String[] args) throws IOException {
        TeacherBackend backend = new TeacherBackend(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Teacher backend stand-in listening on " + backend.base);
    }

    public synchronized String lastOtp(String phone) { return otps.get(phone); }
    public synchronized Teacher teacher(String phone) { return find(teachers, t -> phone.equals(t.phoneNumber)); }
    public synchronized Session session(String id) { return find(sessions, s -> id.equals(s.id)); }
    public synchronized Learner learner(String id) { return find(learners, l -> id.equals(l.id)); }

    static <T> T find(List<T> list, java.util.function.Predicate<T> p) {
        return list.stream().filter(p).findFirst().orElse(null);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        byte[] in = ex.getRequestBody().readAllBytes();
        Reply r;
        try {
            if (gatewayPage != null) r = new Reply(502, gatewayPage.getBytes(StandardCharsets.UTF_8), "text/html");
            else synchronized (this) { r = route(ex, in); }
        } catch (Fail f) {
            r = json(f.code, "statusCode", f.code, "message", f.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            r = json(500, "statusCode", 500, "message", String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
        if (r.body.length > 0) ex.getResponseBody().write(r.body);
        ex.close();
    }

    private Reply route(HttpExchange ex, byte[] in) {
        String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
        if (path.startsWith("/files/")) return file(method, path.substring(7), ex.getRequestURI().getRawQuery(), in);
        if (path.startsWith("/v2/meetings/")) return recordings(path.split("/")[3], ex.getRequestHeaders().getFirst("Authorization"));
        JsonObject b = in.length == 0 ? new JsonObject() : new JsonParser().parse(new String(in, StandardCharsets.UTF_8)).getAsJsonObject();
        switch (path) {
            case "/api/teacher/askTeacherForOtpOrPassword": {
                Teacher t = byPhone(str(b, "phoneNumber"));
                if (t.password != null && !t.password.isEmpty()) return json(200, "statusCode", 200, "message", "Enter your password");
                sendOtp(t);
                return json(200, "statusCode", 201, "message", "OTP sent to " + t.phoneNumber);
            }
            case "/api/teacher/signInTeacher": {
                Teacher t = byPhone(str(b, "phoneNumber"));
                if (t.password == null || t.password.isEmpty()) throw new Fail(400, "No password set for this number, sign in with OTP");
                if (!t.password.equals(str(b, "password"))) throw new Fail(401, "Incorrect password");
                t.notificationId = str(b, "notificationid");
                t.isLoggedIn = true;
                return json(200, "statusCode", 200, "message", "Signed in", "teacher", teacherJson(t));
            }
            case "/api/teacher/verifyOtp": {
                String code = str(b, "OTP");
                String phone = otps.entrySet().stream().filter(e -> e.getValue().equals(code)).map(Map.Entry::getKey).findFirst().orElse(null);
                if (phone == null) return json(200, "statusCode", 400, "message", "Invalid OTP");
                otps.remove(phone);
                Teacher t = teacher(phone);
                t.notificationId = str(b, "notificationid");
                t.timeZone = str(b, "timezone");
                t.isLoggedIn = true;
                return json(200, "statusCode", 200, "message", "OTP verified", "teacher", teacherJson(t));
            }
            case "/api/teacher/forgotpassword":
                sendOtp(byPhone(str(b, "phoneNumber")));
                return json(200, "statusCode", 201, "message", "OTP sent");
            case "/api/images/getPreSignedURL": {
                String name = str(b, "fileName").replaceAll("[^A-Za-z0-9._-]", "_");
                String signature = UUID.randomUUID().toString().replace("-", "");
                signatures.put("images/" + name, signature);
                String url = base + "/files/images/" + name;
                return json(200, "statusCode", 200, "urls", url + "?X-Signature=" + signature, "img_url", url);
            }
            default: break;
        }
        Teacher t = find(teachers, x -> x.token != null && x.token.equals(ex.getRequestHeaders().getFirst("x-access-token")));
        if (t == null) throw new Fail(401, "Invalid or missing access token");
        switch (path) {
            case "/api/teacher/updatePassword":
                if (!t.phoneNumber.equals(str(b, "phoneNumber_"))) throw new Fail(403, "Phone number does not match the signed-in teacher");
                t.password = str(b, "newpassword_");
                return json(200, "statusCode", 201, "message", "Password updated");
            case "/api/teacher/changeteacherpassword":
                if (!t.phoneNumber.equals(str(b, "phoneNumber"))) throw new Fail(403, "Phone number does not match the signed-in teacher");
                if (t.password == null || !t.password.equals(str(b, "oldpassword"))) throw new Fail(400, "Old password is incorrect");
                t.password = str(b, "newpassword");
                return json(200, "statusCode", 201, "message", "Password changed");
            case "/api/teacher/profilesetup":
                if (b.has("description")) t.bio = str(b, "description");
                if (b.has("image")) t.imageUrl = str(b, "image");
                return json(200, "statusCode", 200, "message", "Profile updated", "teacher", teacherJson(t));
            case "/api/schedule/setTeacherTimingNew":
            case "/api/schedule/updateteacheravalabletimenew": {
                ZoneId zone = zone(str(b, "timeZone"));
                Map<String, List<String>> schedule = new LinkedHashMap<>();
                for (String day : DAYS) {
                    if (!b.has(day) || b.getAsJsonArray(day).size() == 0) throw new Fail(400, "Please add timing for " + day);
                    List<String> ranges = new ArrayList<>();
                    for (JsonElement e : b.getAsJsonArray(day)) {
                        String[] hours = e.getAsString().split(" - ");
                        ranges.add(hours.length < 2 ? "N/A" : utc(hours[0], zone) + "-" + utc(hours[1], zone));
                    }
                    schedule.put(day, ranges);
                }
                t.schedule = schedule;
                t.workingHours = true; t.timeSynced = true; t.timeZone = zone.getId();
                return json(200, "statusCode", 201, "message", path.contains("update") ? "Timing updated" : "Timing added");
            }
            case "/api/schedule/getTeacherTimingnew": {
                if (t.schedule == null || t.schedule.isEmpty()) return new Reply(204, new byte[0], "application/json");
                JsonArray list = new JsonArray();
                for (String day : DAYS)
                    for (String range : t.schedule.getOrDefault(day, List.of())) {
                        String[] p = range.equals("N/A") ? new String[]{"N/A", "N/A"} : range.split("-");
                        list.add(obj("day", day, "startTime", p[0], "endTime", p[1]));
                    }
                return json(200, "statusCode", 200, "message", "Teacher schedule", "teacherSchedule", list);
            }
            case "/api/schedule/isTeacherSync":
                t.timeZone = zone(str(b, "timeZone")).getId();
                t.timeSynced = true;
                return json(200, "statusCode", 201, "message", "Time zone synced");
            case "/api/session/teacherPendingRequests":
                return json(200, "statusCode", 200, "message", "Pending requests", "sessions",
                        sessionsJson(mine(t).filter(s -> s.status.equals("pending")).sorted(ORDER).collect(Collectors.toList())));
            case "/api/session/teacherupcomingsessionnew":
            case "/api/session/teacherpastsessionnew": {
                String today = LocalDate.now(zone(str(b, "timezone"))).toString();
                boolean up = path.contains("upcoming");
                List<Session> list = mine(t).filter(s -> s.status.equals("accepted")
                        && (up ? !s.sessionAttended && s.sessionDate.compareTo(today) >= 0 : s.sessionAttended || s.sessionDate.compareTo(today) < 0))
                        .sorted(up ? ORDER : ORDER.reversed()).collect(Collectors.toList());
                int page = Math.max(1, b.has("page") ? b.get("page").getAsInt() : 1), limit = b.has("limit") ? b.get("limit").getAsInt() : 10;
                List<Session> pageList = list.subList(Math.min(list.size(), (page - 1) * limit), Math.min(list.size(), page * limit));
                long attended = mine(t).filter(s -> s.sessionAttended).count();
                if (!up) return json(200, "statusCode", 200, "message", "Past sessions", "sessions", sessionsJson(pageList),
                        "classesTaken", String.valueOf(attended));
                JsonArray videos = new JsonArray();
                for (Video v : libraries) videos.add(obj("title", v.title, "url", base + "/files/videos/" + v.file));
                return json(200, "statusCode", 200, "message", "Upcoming sessions", "sessions", sessionsJson(pageList),
                        "earnings", attended * t.ratePerClass, "classesTaken", String.valueOf(list.size()), "libraries", videos,
                        "zoomToken", zoomToken, "zoomKey", zoomKey, "zoomSecret", zoomSecret, "zoomSdkType", zoomSdkType);
            }
            case "/api/session/acceptorreject": {
                Session s = mySession(t, str(b, "sessionID"));
                if (!s.status.equals("pending")) throw new Fail(400, "This request is no longer pending");
                String status = str(b, "status");
                if (!"accept".equals(status) && !"decline".equals(status)) throw new Fail(400, "Unknown status " + status);
                s.status = status.equals("accept") ? "accepted" : "declined";
                return json(200, "statusCode", 200, "message", status.equals("accept") ? "Accept" : "Decline");
            }
            case "/api/session/isSessionAttended": {
                Session s = mySession(t, str(b, "sessionId"));
                if (s.sessionAttended) return json(200, "statusCode", 200, "message", "Session already marked as attended");
                s.sessionAttended = true;
                return json(200, "statusCode", 201, "message", "Session marked as attended");
            }
            case "/api/session/updateSpeakerJoiningTime":
                mySession(t, str(b, "sessionID")).joiningTime = str(b, "joiningTime");
                return json(200, "statusCode", 201, "message", "Joining time updated");
            case "/api/session/teacherFeedback": {
                Session s = mySession(t, str(b, "sessionID"));
                Feedback f = new Feedback();
                f.sessionId = s.id; f.rating = Integer.parseInt(str(b, "teacherRating")); f.text = str(b, "feedback");
                feedbacks.add(f);
                return json(200, "statusCode", 201, "message", "Feedback submitted");
            }
            case "/api/teacher/getBlockedLearners": {
                JsonArray list = new JsonArray();
                for (String id : blocked.getOrDefault(t.id, Set.of())) list.add(learnerJson(learner(id)));
                return json(200, "statusCode", 200, "message", "Blocked learners", "learners", list);
            }
            case "/api/teacher/blockLearner": {
                Learner l = learner(str(b, "learnerId"));
                if (l == null) throw new Fail(404, "Learner not found");
                blocked.computeIfAbsent(t.id, k -> new LinkedHashSet<>()).add(l.id);
                return json(200, "statusCode", 200, "message", l.name + " blocked");
            }
            case "/api/teacher/unBlockLearner": {
                if (!blocked.getOrDefault(t.id, new LinkedHashSet<>()).remove(str(b, "learnerId")))
                    throw new Fail(404, "This learner is not blocked");
                return json(200, "statusCode", 200, "message", "Learner unblocked");
            }
            case "/api/learner/findLearner": {
                String key = str(b, "phoneNumber"), via = str(b, "via");
                Learner l = find(learners, x -> key != null && key.equals("_id".equals(via) ? x.id : x.phoneNumber));
                if (l == null) return json(200, "statusCode", 404, "message", "Learner not found");
                return json(200, "statusCode", 200, "message", "Learner found", "learner", learnerJson(l));
            }
            case "/api/query/insert": {
                Query q = new Query();
                q.teacherId = str(b, "userID"); q.text = str(b, "userquery");
                if (q.text == null || q.text.trim().isEmpty()) throw new Fail(400, "Query is empty");
                queries.add(q);
                return json(200, "statusCode", 201, "message", "Query submitted");
            }
            case "/api/teacher/findteacherNoteByCount": {
                int count = b.has("sessionCount") ? b.get("sessionCount").getAsInt() : 0;
                Note n = notes.get(count);
                if (n == null) return json(200, "statusCode", 404, "message", "No note for session " + count);
                String pdf = base + "/files/notes/note" + count + ".pdf";
                return json(200, "statusCode", 200, "message", "Note found",
                        "note", obj("sessionCount", count, "title", n.title, "noteLink", base + "/files/viewer?file=" + pdf));
            }
            default:
                throw new Fail(404, "No such endpoint: " + method + " " + path);
        }
    }

    // ---- Zoom recordings and files ----

    private Reply recordings(String meetingNo, String authorization) {
        if (!("Bearer " + zoomToken).equals(authorization)) return json(401, "code", 124, "message", "Invalid access token.");
        List<String> types = recordings.get(meetingNo);
        if (types == null) return json(404, "code", 3301, "message", "This recording does not exist.");
        JsonArray list = new JsonArray();
        // Zoom's recordings reply carries no message field on success, and each of its
        // recording_files entries also gives fields such as download_url, file_size and status.
        // This stub adds a message, builds entries holding only meeting_id, recording_type,
        // file_type and play_url, and sets file_type to MP4 for every recording type, where Zoom
        // uses types such as M4A for audio-only files.
        for (String type : types)
            list.add(obj("meeting_id", meetingNo, "recording_type", type, "file_type", "MP4",
                    "play_url", base + "/files/recordings/" + meetingNo + "/" + type));
        boolean gallery = types.contains("shared_screen_with_gallery_view");
        return json(200, "id", meetingNo, "recording_count", types.size(), "recording_files", list,
                "message", gallery ? "Recording found" : "No gallery view recording for this meeting");
    }

    private Reply file(String method, String name, String query, byte[] in) {
        if (method.equals("PUT")) {
            String signature = signatures.get(name);
            if (signature == null || query == null || !query.equals("X-Signature=" + signature)) throw new Fail(403, "Upload URL not signed");
            signatures.remove(name);
            files.put(name, in);
            return json(200, "message", "Stored " + name);
        }
        if (files.containsKey(name)) return new Reply(200, files.get(name), name.endsWith(".png") ? "image/png" : "application/octet-stream");
        String[] p = name.split("/");
        if (p[0].equals("notes") && p.length == 2 && p[1].matches("note\\d+\\.pdf") && notes.containsKey(Integer.parseInt(p[1].replaceAll("\\D", ""))))
            return new Reply(200, pdf(notes.get(Integer.parseInt(p[1].replaceAll("\\D", "")))), "application/pdf");
        if (p[0].equals("videos") && p.length == 2 && find(libraries, v -> v.file.equals(p[1])) != null)
            return new Reply(200, ("stand-in video " + p[1]).getBytes(StandardCharsets.UTF_8), "video/mp4");
        if (p[0].equals("recordings") && p.length == 3 && p[2].endsWith(".mp4") && recordings.getOrDefault(p[1], List.of()).contains(p[2].replace(".mp4", "")))
            return new Reply(200, ("stand-in recording " + name).getBytes(StandardCharsets.UTF_8), "video/mp4");
        if (p[0].equals("recordings") && p.length == 3 && recordings.getOrDefault(p[1], List.of()).contains(p[2]))
            return html("Recording of meeting " + p[1], "<video controls src=\"" + base + "/files/" + name + ".mp4\"></video><p>" + p[2] + "</p>");
        if (p[0].equals("viewer") && query != null && query.startsWith("file="))
            return html("Session note", "<a href=\"" + URLDecoder.decode(query.substring(5), StandardCharsets.UTF_8) + "\">Open the note</a>");
        throw new Fail(404, "No such file: " + name);
    }

    static Reply html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
        return new Reply(200, page.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    /** A valid PDF with the note's pages, each showing the note title and page number. */
    static byte[] pdf(Note note) {
        List<String> objects = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        objects.add("<</Type/Catalog/Pages 2 0 R>>");
        objects.add(null); // page tree, filled in below
        objects.add("<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>");
        for (int i = 1; i <= note.pages; i++) {
            String text = "BT /F1 18 Tf 40 200 Td (" + note.title.replaceAll("[()\\\\]", "") + " - page " + i + ") Tj ET";
            kids.append(objects.size() + 1).append(" 0 R ");
            objects.add("<</Type/Page/Parent 2 0 R/MediaBox[0 0 420 300]/Resources<</Font<</F1 3 0 R>>>>/Contents " + (objects.size() + 2) + " 0 R>>");
            objects.add("<</Length " + text.length() + ">>\nstream\n" + text + "\nendstream");
        }
        objects.set(1, "<</Type/Pages/Kids[" + kids.toString().trim() + "]/Count " + note.pages + ">>");
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.size(); i++) {
            xref.append(String.format("%010d 00000 n \n", out.length()));
            out.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int start = out.length();
        out.append(xref).append("trailer\n<</Size ").append(objects.size() + 1).append("/Root 1 0 R>>\nstartxref\n").append(start).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    static byte[] png() {
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 8; x++) for (int y = 0; y < 8; y++) image.setRGB(x, y, (x + y) % 2 == 0 ? 0x3F51B5 : 0xFFFFFF);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try { ImageIO.write(image, "png", out); } catch (IOException e) { throw new RuntimeException(e); }
        return out.toByteArray();
    }

    // ---- helpers ----

    static final Comparator<Session> ORDER = Comparator.comparing((Session s) -> s.sessionDate).thenComparing(s -> s.startTime);

    private void sendOtp(Teacher t) {
        String code = String.valueOf(1000 + random.nextInt(9000)); // the PinView holds 4 digits
        otps.put(t.phoneNumber, code);
        System.out.println("OTP for " + t.phoneNumber + ": " + code);
    }

    private Teacher byPhone(String phone) {
        Teacher t = phone == null ? null : teacher(phone);
        if (t == null) throw new Fail(404, "No teacher is registered with this number");
        return t;
    }

    private java.util.stream.Stream<Session> mine(Teacher t) { return sessions.stream().filter(s -> t.id.equals(s.teacherId)); }

    private Session mySession(Teacher t, String id) {
        Session s = find(sessions, x -> x.id.equals(id) && t.id.equals(x.teacherId));
        if (s == null) throw new Fail(404, "Session not found");
        return s;
    }

    /** Converts an hour of the day ("14") in the given zone to UTC "HH:mm" on today's date there. */
    static String utc(String hour, ZoneId zone) {
        int h = Integer.parseInt(hour.trim()) % 24;
        return ZonedDateTime.of(LocalDate.now(zone), LocalTime.of(h, 0), zone).withZoneSameInstant(ZoneOffset.UTC).toLocalTime().toString();
    }

    static ZoneId zone(String id) {
        try { return id == null ? ZoneId.systemDefault() : ZoneId.of(id); } catch (RuntimeException e) { throw new Fail(400, "Unknown time zone " + id); }
    }

    static String str(JsonObject b, String key) {
        JsonElement e = b.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    JsonObject teacherJson(Teacher t) {
        return obj("_id", t.id, "name", t.name, "phoneNumber", t.phoneNumber, "token", t.token, "imageUrl", t.imageUrl,
                "bio", t.bio, "workingHours", t.workingHours, "timeSynced", t.timeSynced, "isLoggedIn", t.isLoggedIn);
    }

    static JsonObject learnerJson(Learner l) {
        return obj("_id", l.id, "name", l.name, "city", l.city, "profession", l.profession, "level", l.level, "feedback", l.feedback);
    }

    JsonArray sessionsJson(List<Session> list) {
        JsonArray a = new JsonArray();
        for (Session s : list) {
            Teacher t = find(teachers, x -> x.id.equals(s.teacherId));
            Learner l = learner(s.learnerId);
            a.add(obj("_id", s.id, "sessionDate", s.sessionDate + "T00:00:00.000Z", "startTime", s.startTime, "endTime", s.endTime,
                    "isUtcTime", s.isUtcTime, "meetingNo", s.meetingNo, "meetingPassword", s.meetingPassword,
                    "teacher", obj("_id", t.id, "name", t.name, "phoneNumber", t.phoneNumber, "imageUrl", t.imageUrl),
                    "learner", l == null ? null : learnerJson(l), "sessionCount", s.sessionCount, "type", s.type,
                    "status", s.status, "sessionAttended", s.sessionAttended,
                    "recording", recordings.containsKey(s.meetingNo) ? base + "/files/recordings/" + s.meetingNo : null,
                    "link", s.link, "webUrl", s.webUrl));
        }
        return a;
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v) : v instanceof Boolean ? new JsonPrimitive((Boolean) v)
                    : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    static Reply json(int code, Object... kv) {
        return new Reply(code, obj(kv).toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }
}
