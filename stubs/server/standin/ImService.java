// Stand-in server part: the IM calls of the older JMessage screens (im/tools/UploadUtils) on
// ws/im_service.php (form fields action "im_service" and data {cmd, ...}) and ws/im_file_upload.php
// (multipart, action "file_upload"): a chat thread per member and doctor, the messages archived in
// each thread, the doctors a chat can be transferred to (the catalogue's doctors by hospital) and
// the transfers made. StandInServer registers both paths.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class ImService {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final StandInServer server;
    private final Map<String, Integer> threads = new ConcurrentHashMap<>();
    private final Map<Integer, List<JsonObject>> messages = new ConcurrentHashMap<>();
    private final List<JsonObject> transfers = new CopyOnWriteArrayList<>();
    private final AtomicInteger nextThread = new AtomicInteger(100);

    ImService(StandInServer server) {
        this.server = server;
    }

    // ---- state a test or run reads ----

    /** The thread of a member and a doctor, or null when none was asked for yet. */
    public Integer thread(int userId, int doctorId) {
        return threads.get(userId + ":" + doctorId);
    }

    /** The messages archived in a thread, oldest first: usertype, kind, message or file_url, add_time. */
    public List<JsonObject> messages(int threadId) {
        return new ArrayList<>(messages.getOrDefault(threadId, List.of()));
    }

    public List<JsonObject> transfers() {
        return new ArrayList<>(transfers);
    }

    // ---- ws/im_service.php ----

    JsonObject service(String action, JsonObject data) {
        if (!"im_service".equals(action)) {
            return fail("未知的接口：" + action);
        }
        String cmd = text(data, "cmd");
        try {
            switch (cmd) {
                case "get_thread":
                    return ok("thread_id", threadOf(number(data, "user_id"), number(data, "doctor_id")));
                case "send_message": {
                    JsonObject message = archive(data);
                    message.addProperty("message", text(data, "message"));
                    return ok("messageid", message.get("messageid").getAsInt());
                }
                case "get_doctors":
                    return doctorsByHospital(text(data, "doctor_id"));
                case "transfer":
                    return transfer(data);
                default:
                    return fail("未知的接口：im_service/" + cmd);
            }
        } catch (IllegalArgumentException e) {
            return fail(e.getMessage());
        }
    }

    private JsonObject doctorsByHospital(String exceptDoctor) {
        Map<String, JsonArray> byHospital = new LinkedHashMap<>();
        for (JsonElement e : server.catalogue().getAsJsonArray("doctors")) {
            JsonObject doctor = e.getAsJsonObject();
            if (text(doctor, "doctor_id").equals(exceptDoctor)) {
                continue;
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("doctor_id", text(doctor, "doctor_id"));
            entry.addProperty("department_name", text(doctor, "doctor_department"));
            entry.addProperty("doctor_name", text(doctor, "doctor_truename"));
            byHospital.computeIfAbsent(text(doctor, "doctor_hospital"), h -> new JsonArray()).add(entry);
        }
        JsonArray hosts = new JsonArray();
        byHospital.forEach((hospital, doctors) -> {
            JsonObject host = new JsonObject();
            host.addProperty("host_name", hospital);
            host.add("doctor_info", doctors);
            hosts.add(host);
        });
        JsonObject reply = success();
        reply.add("host_info", hosts);
        return reply;
    }

    private JsonObject transfer(JsonObject data) {
        int userId = number(data, "user_id");
        int doctorId = number(data, "doctor_id");
        int newDoctorId = number(data, "new_doctor_id");
        if (newDoctorId == doctorId || !isDoctor(newDoctorId)) {
            throw new IllegalArgumentException("无法转接给该医生");
        }
        JsonObject message = archive(data);
        message.addProperty("message", text(data, "message"));
        message.addProperty("new_doctor_id", newDoctorId);
        int newThread = threadOf(userId, newDoctorId);
        JsonObject transfer = new JsonObject();
        transfer.addProperty("user_id", userId);
        transfer.addProperty("doctor_id", doctorId);
        transfer.addProperty("new_doctor_id", newDoctorId);
        transfer.addProperty("thread_id", number(data, "thread_id"));
        transfer.addProperty("new_thread_id", newThread);
        transfer.addProperty("message", text(data, "message"));
        transfers.add(transfer);
        return ok("thread_id", newThread);
    }

    private boolean isDoctor(int doctorId) {
        for (JsonElement e : server.catalogue().getAsJsonArray("doctors")) {
            if (text(e.getAsJsonObject(), "doctor_id").equals(String.valueOf(doctorId))) {
                return true;
            }
        }
        return false;
    }

    // ---- ws/im_file_upload.php ----

    void upload(HttpExchange ex) throws IOException {
        Multipart form = Multipart.parse(ex);
        JsonObject reply;
        if (!"file_upload".equals(form.fields.get("action")) || !"message_upload".equals(form.fields.get("cmd"))) {
            reply = fail("未知的接口");
        } else if (form.files.isEmpty()) {
            reply = fail("没有上传文件");
        } else {
            JsonObject data = new JsonObject();
            form.fields.forEach(data::addProperty);
            try {
                threadOf(data);
                String url = server.store(form.files.get(0));
                JsonObject message = archive(data);
                message.addProperty("file_url", url);
                reply = success();
                reply.addProperty("file_url", url);
                if ("10".equals(text(data, "kind"))) {
                    reply.addProperty("video_image_url", server.baseUrl() + "img/video_" + message.get("messageid").getAsInt() + ".png");
                }
            } catch (IllegalArgumentException e) {
                reply = fail(e.getMessage());
            }
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    // ---- threads and the archive ----

    private int threadOf(int userId, int doctorId) {
        return threads.computeIfAbsent(userId + ":" + doctorId, k -> {
            int id = nextThread.incrementAndGet();
            messages.put(id, new CopyOnWriteArrayList<>());
            return id;
        });
    }

    /** The request's thread_id, which must be the thread of its user_id and doctor_id. */
    private List<JsonObject> threadOf(JsonObject data) {
        int threadId = number(data, "thread_id");
        if (!Integer.valueOf(threadId).equals(thread(number(data, "user_id"), number(data, "doctor_id")))) {
            throw new IllegalArgumentException("会话不存在：" + threadId);
        }
        return messages.get(threadId);
    }

    /** A new message archived in the request's thread with its sender type and kind. */
    private JsonObject archive(JsonObject data) {
        List<JsonObject> thread = threadOf(data);
        JsonObject message = new JsonObject();
        message.addProperty("usertype", text(data, "usertype"));
        message.addProperty("kind", text(data, "kind"));
        message.addProperty("add_time", LocalDateTime.now().format(TIME));
        synchronized (thread) {
            message.addProperty("messageid", thread.size() + 1);
            thread.add(message);
        }
        return message;
    }

    private static int number(JsonObject data, String key) {
        try {
            return Integer.parseInt(text(data, key));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("参数错误：" + key);
        }
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject success() {
        JsonObject reply = new JsonObject();
        reply.addProperty("result_code", "SUCCESS");
        return reply;
    }

    private static JsonObject ok(String key, int value) {
        JsonObject reply = success();
        reply.addProperty(key, value);
        return reply;
    }

    private static JsonObject fail(String desc) {
        JsonObject reply = new JsonObject();
        reply.addProperty("result_code", "FAIL");
        reply.addProperty("err_code", "1");
        reply.addProperty("err_code_desc", desc);
        return reply;
    }
}
