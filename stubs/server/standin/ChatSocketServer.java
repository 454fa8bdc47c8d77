// Stand-in for the doctor chat's webim server: the chat websocket (login, send_message relay and echo,
// heartbeats, read and play receipts, question turns) and its HTTP side (ws/webim_service.php history
// and order commands, ws/webim_file_upload.php uploads). Orders and their messages live in memory.
// Each connection runs Java-WebSocket's protocol engine on its own blocking reader and writer threads,
// as the library's client does: the library's NIO server loses a reply now and then (its selector
// can reset the write interest that a reply sent from the decoder thread has just set).
package standin;

import static standin.StandInServer.text;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import org.java_websocket.SocketChannelIOHelper;
import org.java_websocket.WebSocket;
import org.java_websocket.WebSocketAdapter;
import org.java_websocket.WebSocketImpl;
import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.Handshakedata;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public final class ChatSocketServer extends WebSocketAdapter {

    /** Usertype 0 is the member (patient), 1 the doctor. */
    public static final class Message {
        final int id;
        final int usertype;
        final int kind;
        final String data;
        final String addTime;
        final boolean[] read = new boolean[2];
        final boolean[] played = new boolean[2];

        Message(int id, int usertype, int kind, String data, String addTime) {
            this.id = id;
            this.usertype = usertype;
            this.kind = kind;
            this.data = data;
            this.addTime = addTime;
        }

        public int id() {
            return id;
        }

        public int kind() {
            return kind;
        }

        public String data() {
            return data;
        }

        public synchronized boolean read(int usertype) {
            return read[usertype];
        }

        public synchronized boolean played(int usertype) {
            return played[usertype];
        }
    }

    /** One chat between a member and a doctor; chat_type 2 is a question with a number of replies and a time limit. */
    public static final class Order {
        final int id;
        final int userId;
        final int doctorId;
        final int chatType;
        final int threadId;
        final long deadline;
        volatile int frequency;
        volatile boolean answered;
        volatile boolean closed;
        volatile int pushes;
        final List<Message> messages = new CopyOnWriteArrayList<>();

        Order(int id, int userId, int doctorId, int chatType, int threadId, int frequency, long deadline) {
            this.id = id;
            this.userId = userId;
            this.doctorId = doctorId;
            this.chatType = chatType;
            this.threadId = threadId;
            this.frequency = frequency;
            this.deadline = deadline;
        }

        public int frequency() {
            return frequency;
        }

        public boolean answered() {
            return answered;
        }

        public boolean closed() {
            return closed;
        }

        public int pushes() {
            return pushes;
        }

        public List<Message> messages() {
            return new ArrayList<>(messages);
        }
    }

    private record Session(int usertype, Order order) {
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final int PAGE = 10;

    private final StandInServer files;
    private final ServerSocketChannel listener;
    private final int port;
    private final Map<Integer, Order> orders = new ConcurrentHashMap<>();
    private final Map<WebSocket, Session> sessions = new ConcurrentHashMap<>();
    private final AtomicInteger threadIds = new AtomicInteger(1000);
    private final AtomicInteger messageIds = new AtomicInteger();

    ChatSocketServer(StandInServer files) throws IOException {
        this.files = files;
        listener = ServerSocketChannel.open().bind(new InetSocketAddress("127.0.0.1", 0));
        port = listener.socket().getLocalPort();
    }

    void begin() {
        daemon(() -> {
            try {
                while (true) {
                    SocketChannel channel = listener.accept();
                    daemon(() -> serve(channel));
                }
            } catch (IOException e) {
                // closed by halt()
            }
        });
    }

    /** Reads and decodes on this thread; a second thread writes what the engine queues, in order. */
    private void serve(SocketChannel channel) {
        WebSocketImpl conn = new WebSocketImpl(this, Collections.<Draft>singletonList(new Draft_17()));
        conn.channel = channel;
        Thread writer = daemon(() -> {
            try {
                while (true) {
                    SocketChannelIOHelper.writeBlocking(conn, channel);
                    if (conn.isFlushAndClose() && conn.outQueue.isEmpty()) {
                        conn.closeConnection(); // the server ends the connection, as the library's server does
                    }
                }
            } catch (IOException | InterruptedException e) {
                conn.eot();
            }
        });
        ByteBuffer buffer = ByteBuffer.allocate(WebSocketImpl.RCVBUF);
        try {
            while (SocketChannelIOHelper.read(buffer, conn, channel)) {
                conn.decode(buffer);
            }
        } catch (IOException e) {
            conn.eot();
        }
        writer.interrupt();
    }

    private static Thread daemon(Runnable r) {
        Thread t = new Thread(r, "standin-chat");
        t.setDaemon(true);
        t.start();
        return t;
    }

    void halt() {
        try {
            listener.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        sessions.keySet().forEach(WebSocket::close);
    }

    public String url() {
        return "ws://127.0.0.1:" + port + "/";
    }

    // ---- orders a run or test opens (the web page's side) and reads ----

    public void openChat(int orderId, int userId, int doctorId) {
        orders.put(orderId, new Order(orderId, userId, doctorId, 1, threadIds.incrementAndGet(), 0, 0));
    }

    public void openQuestion(int orderId, int userId, int doctorId, int frequency, int minutes) {
        orders.put(orderId, new Order(orderId, userId, doctorId, 2, threadIds.incrementAndGet(), frequency,
                System.currentTimeMillis() + minutes * 60000L));
    }

    public Order order(int orderId) {
        return orders.get(orderId);
    }

    public int online(int orderId, int usertype) {
        return (int) sessions.values().stream().filter(s -> s.order.id == orderId && s.usertype == usertype).count();
    }

    // ---- websocket ----

    @Override
    public void onWebsocketOpen(WebSocket conn, Handshakedata handshake) {
    }

    @Override
    public void onWebsocketClose(WebSocket conn, int code, String reason, boolean remote) {
        sessions.remove(conn);
    }

    @Override
    public void onWebsocketClosing(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onWebsocketCloseInitiated(WebSocket conn, int code, String reason) {
    }

    @Override
    public void onWebsocketError(WebSocket conn, Exception ex) {
        sessions.remove(conn);
    }

    @Override
    public void onWriteDemand(WebSocket conn) {
        // the connection's writer thread takes each frame from the engine's queue; an empty one wakes it to close
        if (((WebSocketImpl) conn).isFlushAndClose()) {
            ((WebSocketImpl) conn).outQueue.add(ByteBuffer.allocate(0));
        }
    }

    @Override
    public InetSocketAddress getLocalSocketAddress(WebSocket conn) {
        return (InetSocketAddress) ((SocketChannel) ((WebSocketImpl) conn).channel).socket().getLocalSocketAddress();
    }

    @Override
    public InetSocketAddress getRemoteSocketAddress(WebSocket conn) {
        return (InetSocketAddress) ((SocketChannel) ((WebSocketImpl) conn).channel).socket().getRemoteSocketAddress();
    }

    @Override
    public void onWebsocketMessage(WebSocket conn, ByteBuffer blob) {
    }

    @Override
    public void onWebsocketMessage(WebSocket conn, String text) {
        JsonObject msg;
        try {
            msg = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            conn.send(error("100", "格式错误"));
            return;
        }
        String cmd = text(msg, "cmd");
        if (cmd.equals("login")) {
            login(conn, msg);
            return;
        }
        Session session = sessions.get(conn);
        if (session == null) {
            conn.send(error("102", "未登录"));
            return;
        }
        synchronized (session.order) {
            switch (cmd) {
                case "list_heartbeat": {
                    JsonObject reply = reply("list_heartbeat", session.order);
                    reply.addProperty("online", String.valueOf(online(session.order.id, 1 - session.usertype)));
                    conn.send(GSON.toJson(reply));
                    break;
                }
                case "send_message":
                    sendMessage(conn, session, msg);
                    break;
                case "update_read":
                case "update_playstatus": {
                    Message m = find(session.order, text(msg, "messageid"));
                    if (m == null || m.usertype == session.usertype) {
                        conn.send(error("105", "消息不存在"));
                        break;
                    }
                    synchronized (m) {
                        (cmd.equals("update_read") ? m.read : m.played)[session.usertype] = true;
                    }
                    if (cmd.equals("update_read")) {
                        JsonObject receipt = reply("update_read", session.order);
                        receipt.addProperty("messageid", String.valueOf(m.id));
                        receipt.addProperty("usertype", String.valueOf(session.usertype));
                        sendTo(session.order, m.usertype, GSON.toJson(receipt));
                    }
                    break;
                }
                default:
                    conn.send(error("101", "未知的命令"));
            }
        }
    }

    private void login(WebSocket conn, JsonObject msg) {
        Order order = orders.get(parse(text(msg, "order_id")));
        int usertype = parse(text(msg, "usertype"));
        if (order == null || (usertype != 0 && usertype != 1)
                || parse(text(msg, "user_id")) != order.userId || parse(text(msg, "doctor_id")) != order.doctorId) {
            conn.send(error("104", "订单不存在"));
            return;
        }
        sessions.put(conn, new Session(usertype, order));
        JsonObject reply = reply("login", order);
        reply.addProperty("usertype", String.valueOf(usertype));
        reply.addProperty("thread_id", String.valueOf(order.threadId));
        conn.send(GSON.toJson(reply));
    }

    private void sendMessage(WebSocket conn, Session session, JsonObject msg) {
        Order order = session.order;
        int kind = parse(text(msg, "kind"));
        String data = text(msg, "data");
        String refusal = order.closed ? "问题已关闭"
                : order.chatType == 2 && order.frequency <= 0 ? "对话次数已用完"
                : kind < 1 || kind > 3 ? "消息类型错误"
                : data.isEmpty() ? "消息内容为空" : null;
        if (refusal != null) {
            JsonObject fail = new JsonObject();
            fail.addProperty("result_code", "FAIL");
            fail.addProperty("msgid", text(msg, "msgid"));
            fail.addProperty("err_code_des", refusal);
            conn.send(GSON.toJson(fail));
            return;
        }
        Message m = new Message(messageIds.incrementAndGet(), session.usertype, kind, data, LocalDateTime.now().format(TIME));
        order.messages.add(m);
        JsonObject out = reply("fromMsg", order);
        out.addProperty("usertype", String.valueOf(m.usertype));
        out.addProperty("kind", String.valueOf(kind));
        out.addProperty("messageid", String.valueOf(m.id));
        out.addProperty("thread_id", String.valueOf(order.threadId));
        out.addProperty("add_time", m.addTime);
        out.addProperty("data", data);
        sendTo(order, 1 - session.usertype, GSON.toJson(out));
        out.addProperty("msgid", text(msg, "msgid"));
        conn.send(GSON.toJson(out));
        if (order.chatType == 2 && session.usertype == 1) {
            order.frequency--;
            JsonObject turns = reply("question_frequency", order);
            turns.addProperty("frequency", String.valueOf(order.frequency));
            sendTo(order, 0, GSON.toJson(turns));
            sendTo(order, 1, GSON.toJson(turns));
        }
    }

    private void sendTo(Order order, int usertype, String text) {
        sessions.forEach((conn, s) -> {
            if (s.order == order && s.usertype == usertype && conn.isOpen()) {
                conn.send(text);
            }
        });
    }

    private static JsonObject reply(String cmd, Order order) {
        JsonObject reply = new JsonObject();
        reply.addProperty("cmd", cmd);
        reply.addProperty("order_id", String.valueOf(order.id));
        return reply;
    }

    private static String error(String code, String desc) {
        JsonObject reply = new JsonObject();
        reply.addProperty("cmd", "error");
        reply.addProperty("code", code);
        reply.addProperty("msg", desc);
        return GSON.toJson(reply);
    }

    // ---- ws/webim_service.php (action webim_service) ----

    void webimService(HttpExchange ex) throws IOException {
        Map<String, String> fields = StandInServer.formFields(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        JsonObject data;
        try {
            JsonElement parsed = JsonParser.parseString(fields.getOrDefault("data", "{}"));
            data = parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            data = new JsonObject();
        }
        JsonElement reply = "webim_service".equals(fields.get("action")) ? service(data) : result("fail", "未知的接口");
        StandInServer.send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private JsonElement service(JsonObject data) {
        String cmd = text(data, "cmd");
        Order order = orders.get(parse(text(data, "order_id")));
        switch (cmd) {
            case "getoneHistory":
                if (order == null || parse(text(data, "user_id")) != order.userId || parse(text(data, "doctor_id")) != order.doctorId) {
                    return new JsonArray();
                }
                return history(order, Integer.MAX_VALUE);
            case "getHistory":
                if (order == null || parse(text(data, "thread_id")) != order.threadId) {
                    return new JsonArray();
                }
                return history(order, parse(text(data, "messagesid")));
            case "get_spare_minuate": {
                if (order == null || order.chatType != 2) {
                    return result("fail", "不是问题订单");
                }
                long minutes = Math.max(0, (order.deadline - System.currentTimeMillis() + 59999) / 60000);
                JsonObject reply = new JsonObject();
                reply.addProperty("spare_hour", String.valueOf(minutes / 60));
                reply.addProperty("spare_minuate", String.valueOf(minutes % 60));
                return reply;
            }
            case "update_question":
                if (order == null || order.chatType != 2 || order.closed) {
                    return result("fail", "问题不存在或已关闭");
                }
                order.answered = true;
                return result("success", "问题已回复");
            case "update_question_state":
                if (order == null || order.chatType != 2) {
                    return result("fail", "不是问题订单");
                }
                order.closed = true;
                return result("success", "问题已关闭");
            case "im_jpush_doctor":
                if (order == null || parse(text(data, "user_id")) != order.userId || parse(text(data, "doctor_id")) != order.doctorId) {
                    return result("fail", "订单不存在");
                }
                order.pushes++;
                return result("success", "已通知医生");
            case "im_jpush_member":
                if (order == null || parse(text(data, "user_id")) != order.userId || parse(text(data, "doctor_id")) != order.doctorId) {
                    return result("fail", "订单不存在");
                }
                order.pushes++;
                return result("success", "已通知患者");
            default:
                return result("fail", "未知的接口：" + cmd);
        }
    }

    /** One page of the order's messages older than beforeId, newest first. */
    private static JsonArray history(Order order, int beforeId) {
        JsonArray page = new JsonArray();
        List<Message> messages = order.messages;
        for (int i = messages.size() - 1; i >= 0 && page.size() < PAGE; i--) {
            Message m = messages.get(i);
            if (m.id >= beforeId) {
                continue;
            }
            JsonObject row = new JsonObject();
            row.addProperty("usertype", String.valueOf(m.usertype));
            row.addProperty("kind", String.valueOf(m.kind));
            row.addProperty("add_time", m.addTime);
            row.addProperty("message", m.data);
            row.addProperty("messageid", String.valueOf(m.id));
            boolean[] seen = m.kind == 3 ? m.played : m.read;
            synchronized (m) {
                row.addProperty("read_user", seen[0] ? "1" : "0");
                row.addProperty("read_doctor", seen[1] ? "1" : "0");
            }
            page.add(row);
        }
        return page;
    }

    private static JsonObject result(String result, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("result", result);
        reply.addProperty("msg", msg);
        return reply;
    }

    // ---- ws/webim_file_upload.php: the file is kept and served back; an image also gets its "_sm" thumbnail ----

    void upload(HttpExchange ex) throws IOException {
        Multipart form = Multipart.parse(ex);
        String cmd = form.fields.getOrDefault("cmd", "");
        String name = form.fields.getOrDefault("name", "");
        Multipart.Part file = form.files.stream().filter(p -> p.name().equals(name)).findFirst().orElse(null);
        JsonObject reply = new JsonObject();
        if (!"file_upload".equals(form.fields.get("action")) || !(cmd.equals("image_upload") || cmd.equals("audio_upload"))
                || file == null || file.data().length == 0) {
            reply.addProperty("result_code", "FAIL");
            reply.addProperty("err_code_des", file == null ? "没有上传文件" : "参数错误");
        } else {
            String url = files.store(file);
            reply.addProperty("result_code", "SUCCESS");
            if (cmd.equals("image_upload")) {
                String stored = url.substring(url.lastIndexOf('/') + 1);
                int dot = stored.lastIndexOf('.');
                String thumb = dot < 0 ? stored + "_sm" : stored.substring(0, dot) + "_sm" + stored.substring(dot);
                reply.addProperty("original_url", url);
                reply.addProperty("thumb_name", files.storeAs(thumb, thumbnail(file.data(), dot < 0 ? "png" : stored.substring(dot + 1))));
            } else {
                reply.addProperty("thumb_name", url);
            }
        }
        StandInServer.send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    /** The image scaled to at most 200 px; bytes that don't decode as an image are kept as they are. */
    private static byte[] thumbnail(byte[] data, String format) throws IOException {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
        if (image == null) {
            return data;
        }
        double scale = Math.min(1.0, 200.0 / Math.max(image.getWidth(), image.getHeight()));
        int w = Math.max(1, (int) (image.getWidth() * scale));
        int h = Math.max(1, (int) (image.getHeight() * scale));
        BufferedImage small = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        small.getGraphics().drawImage(image.getScaledInstance(w, h, Image.SCALE_SMOOTH), 0, 0, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!ImageIO.write(small, format, out)) {
            return data;
        }
        return out.toByteArray();
    }

    // ---- plumbing ----

    private static Message find(Order order, String id) {
        int messageId = parse(id);
        for (Message m : order.messages) {
            if (m.id == messageId) {
                return m;
            }
        }
        return null;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

}
