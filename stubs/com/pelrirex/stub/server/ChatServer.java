/*
 * Stand-in for the LineChat IM server (tourist consultations), which can't be had: a WebSocket server
 * (Java-WebSocket) on 127.0.0.1 speaking the app's JSON packets {cmd_id, seq_id, data}: 259 login
 * (answer 260), 513 session list (514), 769 send a chat (answer 770 to the sender, 769 pushed to the
 * receiver), 771 mark read (772), 777 history (778). Chats are kept in the Store table "chats"; as the app's
 * chat store does, a conversation's cid is the uid of the other party, seen from the client it is sent to.
 * Started with the API stand-in; its address goes to the system property "xunjia.chat", which the
 * app's ImService reads.
 */
package com.pelrirex.stub.server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class ChatServer extends WebSocketServer {
    public static final String URL_PROPERTY = "xunjia.chat";
    private static ChatServer running;

    private final Store store;
    private final Gson gson = new Gson();
    private final CountDownLatch started = new CountDownLatch(1);
    /** Logged-in users: socket → uid, and uid → socket. */
    private final Map<WebSocket, String> users = new ConcurrentHashMap<>();
    private final Map<String, WebSocket> sockets = new ConcurrentHashMap<>();
    private long nextId = 1;

    private ChatServer(Store store) {
        super(new InetSocketAddress("127.0.0.1", 0));
        this.store = store;
        setReuseAddr(true);
    }

    /** Starts the chat server once (per class loader) and publishes its address in "xunjia.chat". */
    public static synchronized ChatServer start(Store store) {
        if (running == null) {
            ChatServer server = new ChatServer(store);
            server.setDaemon(true);
            server.start();
            try {
                server.started.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            running = server;
        }
        // this class loader's server, also when another class loader's server set the address since (as ApiServer does)
        System.setProperty(URL_PROPERTY, "ws://127.0.0.1:" + running.getPort() + "/");
        return running;
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        String uid = users.remove(conn);
        if (uid != null) sockets.remove(uid, conn);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        Map<String, Object> packet = gson.fromJson(message, new TypeToken<Map<String, Object>>() { }.getType());
        if (packet == null || packet.get("cmd_id") == null) return;
        int cmd = (int) MessageRoutes.num(packet.get("cmd_id"));
        Object seq = packet.get("seq_id") == null ? -1 : MessageRoutes.num(packet.get("seq_id"));
        @SuppressWarnings("unchecked")
        Map<String, Object> data = packet.get("data") instanceof Map ? (Map<String, Object>) packet.get("data") : new LinkedHashMap<>();
        synchronized (this) {
            switch (cmd) {
                case 259:
                    login(conn, seq, data);
                    break;
                case 513:
                    sessions(conn, seq, data);
                    break;
                case 769:
                    send(conn, seq, data);
                    break;
                case 771:
                    markRead(conn, seq, data);
                    break;
                case 777:
                    history(conn, seq, data);
                    break;
                default:
                    reply(conn, cmd + 1, seq, -1, null);
            }
        }
    }

    private void reply(WebSocket conn, int cmd, Object seq, int code, Object data) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("cmd_id", cmd);
        out.put("seq_id", seq);
        out.put("code", code);
        if (data != null) out.put("data", data);
        if (conn.isOpen()) conn.send(gson.toJson(out));
    }

    private static String str(Object o) {
        if (o == null) return "";
        if (o instanceof Double && ((Double) o) == Math.floor((Double) o)) return String.valueOf(((Double) o).longValue());
        return String.valueOf(o);
    }

    /** A member (user_type 1) must be a known account; a tourist (2) only needs an id. */
    private void login(WebSocket conn, Object seq, Map<String, Object> data) {
        String uid = str(data.get("login_id"));
        String type = str(data.get("user_type"));
        boolean ok = !uid.isEmpty();
        if (ok && !"2".equals(type) && !store.table("accounts").isEmpty()) {
            Map<String, Object> session = store.sessionUser(str(data.get("token")));
            ok = store.find("accounts", "uid", uid) != null || (session != null && uid.equals(str(session.get("uid"))));
        }
        if (ok) {
            users.put(conn, uid);
            sockets.put(uid, conn);
        }
        reply(conn, 260, seq, ok ? 0 : -1, null);
    }

    private String me(WebSocket conn) {
        return users.get(conn);
    }

    private List<Map<String, Object>> chatsOf(String uid) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : store.table("chats")) {
            if (uid.equals(str(c.get("fid"))) || uid.equals(str(c.get("tid")))) out.add(c);
        }
        return out;
    }

    private static String other(Map<String, Object> chat, String uid) {
        return uid.equals(str(chat.get("fid"))) ? str(chat.get("tid")) : str(chat.get("fid"));
    }

    /** The chat as the client of uid sees it: its cid is the other party. */
    private static Map<String, Object> view(Map<String, Object> chat, String uid) {
        Map<String, Object> copy = new LinkedHashMap<>(chat);
        copy.put("cid", other(chat, uid));
        return copy;
    }

    /** One row per conversation of the user, newest first, within start_date/end_date, at most count. */
    private void sessions(WebSocket conn, Object seq, Map<String, Object> data) {
        String uid = me(conn);
        if (uid == null) {
            reply(conn, 514, seq, -1, null);
            return;
        }
        Map<String, Map<String, Object>> byCid = new LinkedHashMap<>();
        for (Map<String, Object> c : chatsOf(uid)) {
            String other = other(c, uid);
            String cid = other;
            Map<String, Object> conv = byCid.get(cid);
            String otherType = uid.equals(str(c.get("fid"))) ? str(c.get("tt")) : str(c.get("ft"));
            if (conv == null) {
                conv = new LinkedHashMap<>();
                conv.put("cid", cid);
                conv.put("ctype", "1");
                Map<String, Object> user = store.find("accounts", "uid", other);
                conv.put("name", user != null && user.get("contact_name") != null ? str(user.get("contact_name")) : "游客" + other);
                conv.put("img", "");
                conv.put("from_type", "1");
                conv.put("to_type", otherType.isEmpty() ? "2" : otherType);
                conv.put("unread_count", "0");
                conv.put("total_count", "0");
                byCid.put(cid, conv);
            }
            conv.put("total_count", String.valueOf(MessageRoutes.num(conv.get("total_count")) + 1));
            if (uid.equals(str(c.get("tid"))) && "0".equals(str(c.get("is_read")))) {
                conv.put("unread_count", String.valueOf(MessageRoutes.num(conv.get("unread_count")) + 1));
            }
            if (MessageRoutes.num(c.get("date")) >= MessageRoutes.num(conv.get("date"))) {
                conv.put("date", str(c.get("date")));
                conv.put("latest", view(c, uid));
            }
        }
        long start = MessageRoutes.num(data.get("start_date"));
        long end = data.get("end_date") == null ? Long.MAX_VALUE : MessageRoutes.num(data.get("end_date"));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> conv : byCid.values()) {
            long d = MessageRoutes.num(conv.get("date"));
            if (d >= start && d < end) list.add(conv);
        }
        list.sort(Comparator.comparingLong((Map<String, Object> m) -> MessageRoutes.num(m.get("date"))).reversed());
        long count = MessageRoutes.num(data.get("count"));
        if (count > 0 && list.size() > count) list = new ArrayList<>(list.subList(0, (int) count));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("conversations", list);
        reply(conn, 514, seq, 0, out);
    }

    /** Stores the chat, answers the sender with it (770) and pushes it to the receiver (769). */
    private void send(WebSocket conn, Object seq, Map<String, Object> data) {
        String uid = me(conn);
        String tid = str(data.get("tid"));
        boolean hasText = !str(data.get("text")).isEmpty();
        boolean hasMedia = data.get("media") instanceof List && !((List<?>) data.get("media")).isEmpty();
        if (uid == null || tid.isEmpty() || (!hasText && !hasMedia)) {
            reply(conn, 770, seq, -1, null);
            return;
        }
        Map<String, Object> chat = new LinkedHashMap<>();
        chat.put("id", String.valueOf(nextId++));
        chat.put("fid", uid);
        chat.put("ft", str(data.get("ft")));
        chat.put("tid", tid);
        chat.put("tt", str(data.get("tt")));
        chat.put("text", data.get("text"));
        chat.put("media", data.get("media"));
        chat.put("date", String.valueOf(System.currentTimeMillis() / 1000));
        chat.put("is_read", "0");
        store.insert("chats", chat);
        reply(conn, 770, seq, 0, view(chat, uid));
        WebSocket to = sockets.get(tid);
        if (to != null) reply(to, 769, -1, 0, view(chat, tid));
    }

    /** Marks the chats to the user read, in one conversation (cid) or all (mark_read_all). */
    private void markRead(WebSocket conn, Object seq, Map<String, Object> data) {
        String uid = me(conn);
        if (uid == null) {
            reply(conn, 772, seq, -1, null);
            return;
        }
        String cid = str(data.get("cid"));
        StringBuilder ids = new StringBuilder();
        for (Map<String, Object> c : chatsOf(uid)) {
            if (!uid.equals(str(c.get("tid"))) || !"0".equals(str(c.get("is_read")))) continue;
            if (!cid.isEmpty() && !cid.equals(other(c, uid))) continue;
            c.put("is_read", "1");
            if (ids.length() > 0) ids.append(',');
            ids.append(str(c.get("id")));
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("cmd_id", 772);
        out.put("seq_id", seq);
        out.put("code", 0);
        out.put("ids", ids.toString());
        conn.send(gson.toJson(out));
    }

    /** Chats of one conversation between from_msg_id and last_msg_id, newest first, at most msg_count. */
    private void history(WebSocket conn, Object seq, Map<String, Object> data) {
        String uid = me(conn);
        String cid = str(data.get("cid"));
        if (uid == null || cid.isEmpty()) {
            reply(conn, 778, seq, -1, null);
            return;
        }
        long from = MessageRoutes.num(data.get("from_msg_id"));
        long last = data.get("last_msg_id") == null ? Long.MAX_VALUE : MessageRoutes.num(data.get("last_msg_id"));
        List<Map<String, Object>> msgs = new ArrayList<>();
        for (Map<String, Object> c : chatsOf(uid)) {
            long id = MessageRoutes.num(c.get("id"));
            if (cid.equals(other(c, uid)) && id > from && id < last) msgs.add(view(c, uid));
        }
        msgs.sort(Comparator.comparingLong((Map<String, Object> m) -> MessageRoutes.num(m.get("id"))).reversed());
        long count = MessageRoutes.num(data.get("msg_count"));
        boolean ended = count <= 0 || msgs.size() <= count;
        if (!ended) msgs = new ArrayList<>(msgs.subList(0, (int) count));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("msgs", msgs);
        out.put("ended", ended ? "1" : "0");
        reply(conn, 778, seq, 0, out);
    }
}
