// Stand-in for the app's backend (ws/*.php form API, WeChat service, uploads and served files),
// run on 127.0.0.1 for the start command and in-process by tests. State lives in memory.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiFunction;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class StandInServer {

    /** One temperature reading as add_tmp delivered it. */
    public record Reading(String datetime, double tmp) {
    }

    private static final class User {
        volatile String mac = "";
        volatile int notices;
        final List<Reading> temperatures = new CopyOnWriteArrayList<>();
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "standin-http");
        t.setDaemon(true);
        return t;
    });
    private final Map<String, User> users = new ConcurrentHashMap<>();
    private final Path uploadDir;
    private final AtomicInteger uploadCount = new AtomicInteger();
    private final JsonObject catalogue;
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private final Map<String, Integer> failures = new HashMap<>();
    private final AlkService alk = new AlkService();
    private final ShecareService shecare = new ShecareService();
    private final ImService im = new ImService(this);
    private final ChatSocketServer chat;

    private StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(executor);
        uploadDir = Files.createTempDirectory("standin-files");
        String file = System.getProperty("standin.catalogue", "stubs/server/catalogue.json");
        String text = Files.readString(Paths.get(file), StandardCharsets.UTF_8);
        catalogue = JsonParser.parseString(text.replace("{port}", String.valueOf(port()))).getAsJsonObject();

        form("/ws/xlyh_service.php", this::xlyhService);
        form("/ws/weixin_service.php", this::weixinService);
        route("/upload/", this::upload);
        route("/files/", this::download);
        route("/img/", this::image);
        route("/custom/", shecare::api);
        route("/curve", shecare::curve);
        form("/ws/im_service.php", im::service);
        route("/ws/im_file_upload.php", im::upload);
        chat = new ChatSocketServer(this);
        route("/ws/webim_service.php", chat::webimService);
        route("/ws/webim_file_upload.php", chat::upload);
    }

    public static StandInServer start(int port) {
        try {
            StandInServer server = new StandInServer(port);
            server.http.start();
            server.chat.begin();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.baseUrl());
        System.out.println(server.chatUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public String chatUrl() {
        return chat.url();
    }

    public void stop() {
        chat.halt();
        http.stop(0);
        executor.shutdownNow();
        try (Stream<Path> files = Files.walk(uploadDir)) {
            files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ---- state a test or run sets and reads ----

    public JsonObject catalogue() {
        return catalogue;
    }

    /** The action/cmd pairs ws/xlyh_service.php has received, oldest first. */
    public List<String> calls() {
        return new ArrayList<>(calls);
    }

    /** The next `times` requests of call (action/cmd) are answered with HTTP 500, as a failing server does. */
    public synchronized void failNext(String call, int times) {
        failures.put(call, times);
    }

    public synchronized int pendingFailures(String call) {
        return failures.getOrDefault(call, 0);
    }

    private synchronized boolean failing(String call) {
        Integer left = failures.remove(call);
        if (left != null && left > 1) failures.put(call, left - 1);
        return left != null;
    }

    public AlkService alk() {
        return alk;
    }

    public ShecareService shecare() {
        return shecare;
    }

    public ImService im() {
        return im;
    }

    public ChatSocketServer chat() {
        return chat;
    }

    public void addUser(String token) {
        users.putIfAbsent(token, new User());
    }

    public void setMac(String token, String mac) {
        user(token).mac = mac;
    }

    public String getMac(String token) {
        return user(token).mac;
    }

    public void setNotices(String token, int unread) {
        user(token).notices = unread;
    }

    public List<Reading> getTemperatures(String token) {
        return new ArrayList<>(user(token).temperatures);
    }

    private User user(String token) {
        User user = users.get(token);
        if (user == null) {
            throw new IllegalArgumentException("unknown token: " + token);
        }
        return user;
    }

    private int port() {
        return http.getAddress().getPort();
    }

    // ---- ws/xlyh_service.php ----

    private JsonObject xlyhService(String action, JsonObject data) {
        String call = action + "/" + text(data, "cmd");
        if (failing(call)) throw new IllegalStateException("服务器错误");
        if (action.equals("alk")) return alk.answer(data);
        calls.add(call);
        switch (call) {
            case "adv/slide":
                return list("banners");
            case "question/qa":
                return list("questions");
            case "knw/knowledge":
                return list("articles");
            case "doctor/recommend":
                return list("doctors");
            case "member/apk_update":
                return ok("data", catalogue.get("apk_update"));
            case "message/isHasNoticemobile":
            case "tmp/get_macaddress":
            case "tmp/bundling_add":
            case "tmp/add_tmp":
                User user = users.get(text(data, "token"));
                return user == null ? fail("用户未登录") : userService(call, user, data);
            default:
                return fail("未知的接口：" + call);
        }
    }

    private JsonObject userService(String call, User user, JsonObject data) {
        switch (call) {
            case "message/isHasNoticemobile":
                return ok("announce_num", GSON.toJsonTree(String.valueOf(user.notices)));
            case "tmp/get_macaddress":
                return ok("data", GSON.toJsonTree(user.mac));
            case "tmp/bundling_add":
                user.mac = text(data, "mac_address");
                return ok("data", GSON.toJsonTree(user.mac));
            case "tmp/add_tmp":
                for (JsonElement e : data.getAsJsonArray("info")) {
                    JsonObject reading = e.getAsJsonObject();
                    user.temperatures.add(new Reading(text(reading, "datetime"), reading.get("tmp").getAsDouble()));
                }
                return ok("data", GSON.toJsonTree(String.valueOf(user.temperatures.size())));
            default:
                throw new IllegalArgumentException(call);
        }
    }

    // ---- ws/weixin_service.php: sign-in answers an openid, payment is billing and stays unpaid ----

    private JsonObject weixinService(String action, JsonObject data) {
        switch (action) {
            case "weixin_login": {
                String code = text(data, "code");
                if (code.isEmpty() || !"0".equals(text(data, "ErrCode"))) {
                    return fail("微信授权失败");
                }
                JsonObject reply = ok("openid", GSON.toJsonTree("o" + sha256(code).substring(0, 27)));
                reply.add("state", data.get("state"));
                return reply;
            }
            case "weixin_payment":
                return fail("未支付");
            default:
                return fail("未知的接口：" + action);
        }
    }

    // ---- uploads and files ----

    private void upload(HttpExchange ex) throws IOException {
        Multipart form = Multipart.parse(ex);
        if (form.files.isEmpty()) {
            send(ex, 200, fail("没有上传文件"));
            return;
        }
        send(ex, 200, ok("url", GSON.toJsonTree(store(form.files.get(0)))));
    }

    /** Keeps an uploaded file and gives the address it is served back from. */
    String store(Multipart.Part file) throws IOException {
        String name = uploadCount.incrementAndGet() + "_" + file.filename().replaceAll("[^A-Za-z0-9._-]", "_");
        Files.write(uploadDir.resolve(name), file.data());
        return baseUrl() + "files/" + name;
    }

    /** Keeps a file under the given name beside the uploads (e.g. an image's thumbnail). */
    String storeAs(String name, byte[] data) throws IOException {
        Files.write(uploadDir.resolve(name), data);
        return baseUrl() + "files/" + name;
    }

    private void download(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/files/".length());
        Path file = uploadDir.resolve(name);
        if (name.isEmpty() || name.contains("/") || name.startsWith(".") || !Files.isRegularFile(file)) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = URLConnection.guessContentTypeFromName(name);
        send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file));
    }

    /** Any /img/<name> is a small solid PNG whose colour comes from the name. */
    private void image(HttpExchange ex) throws IOException {
        int rgb = ex.getRequestURI().getPath().hashCode();
        send(ex, 200, "image/png", png(160, 100, 0x40 + (rgb >> 16 & 0x7f), 0x40 + (rgb >> 8 & 0x7f), 0x40 + (rgb & 0x7f)));
    }

    // ---- plumbing ----

    /** A form-encoded service at path: fields action and data (JSON text), answered with JSON. */
    private void form(String path, BiFunction<String, JsonObject, JsonObject> service) {
        route(path, ex -> {
            Map<String, String> fields = formFields(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            JsonObject data;
            try {
                JsonElement parsed = JsonParser.parseString(fields.getOrDefault("data", "{}"));
                data = parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
            } catch (RuntimeException e) {
                send(ex, 200, fail("参数错误"));
                return;
            }
            send(ex, 200, service.apply(fields.getOrDefault("action", ""), data));
        });
    }

    private void route(String path, HttpHandler handler) {
        http.createContext(path, ex -> {
            try {
                handler.handle(ex);
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                ex.close();
            }
        });
    }

    static Map<String, String> formFields(String body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private JsonObject list(String key) {
        return ok("data", catalogue.get(key));
    }

    private static JsonObject ok(String key, JsonElement value) {
        JsonObject reply = new JsonObject();
        reply.addProperty("result_code", "SUCCESS");
        reply.add(key, value);
        return reply;
    }

    static JsonObject fail(String desc) {
        JsonObject reply = new JsonObject();
        reply.addProperty("result_code", "FAIL");
        reply.addProperty("err_code", "1");
        reply.addProperty("err_code_desc", desc);
        return reply;
    }

    static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static void send(HttpExchange ex, int status, JsonObject reply) throws IOException {
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String sha256(String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] png(int width, int height, int r, int g, int b) throws IOException {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            byte[] row = new byte[1 + width * 3];
            for (int x = 0; x < width; x++) {
                row[1 + x * 3] = (byte) r;
                row[2 + x * 3] = (byte) g;
                row[3 + x * 3] = (byte) b;
            }
            for (int y = 0; y < height; y++) {
                z.write(row);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(png, "IDAT", pixels.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(typeBytes);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
