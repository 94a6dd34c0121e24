// 替身：IM 服务器的替代（真实 IM 服务器无法获得），见 README。
package im;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

/**
 * 替代的 IM 服务器（127.0.0.1:8000）。协议与客户端 com.mirero.ecloud 的外发包（Out00xx）和
 * PacketDecoder 中定义的应答包一致：2 字节总长度、2 字节命令字、4 字节流水号、包体，大端序。
 * 账号和人员取自办公服务器的种子（${seed.dir}/office/seed.txt：user 行的 name/pwd/person/im，
 * person 行的 id/zx_id/姓名/deleted），IM 自己的设置和群组取自 ${seed.dir}/im/im.txt。
 * 消息（单聊 0097，群组 0098 转给其他成员）在接收方确认（0076）之前一直保存，接收方每次登录时重发；
 * 建群和拉人入群（0111）告诉所有成员；种子中的服务号（1026）、通知消息（1025，日程、服务号及其分组和汇总、邮件通知）和广播（1027）
 * 在每次登录时发给收件人；
 * 文件在 127.0.0.1:8001 上传和下载。
 */
public final class ImServer {

    static final int LOGIN_ACK = 1021, KICKED = 1022, CHAT_MSG = 1024, SEND_ACK = 1097, READ_RECEIPT = 1073,
            STATUS = 1182, GROUP_EVENT = 1113, SYNC = 1186, NOTICE = 1025, PLATFORM = 1026, BROADCAST = 1027;

    static final class Person {
        int zx;
        String name;
    }

    static final class User {
        String login;
        String pwd;
        boolean im;
        Person person;
        int[] purviews = new int[0];
    }

    static final class Group {
        String id;
        String title;
        final Set<Integer> members = new LinkedHashSet<>();
    }

    static final class Msg {
        long id;
        int sender;
        int recver;
        /** 群组消息的群组 id，单聊为 null */
        String group;
        int time;
        int type;
        String text;
        FileEntry file;
    }

    static final class FileEntry {
        String name;
        byte[] data;
        String url;
    }

    private static final Object LOCK = new Object();
    private static final Map<String, User> users = new HashMap<>();
    private static final Map<Integer, Person> persons = new HashMap<>();
    private static final Map<String, Group> groups = new LinkedHashMap<>();
    private static final Map<Integer, List<Msg>> unacked = new HashMap<>();
    private static final Map<Integer, List<byte[]>> pending = new HashMap<>();
    private static final Map<Long, Msg> messages = new HashMap<>();
    private static final Map<Integer, Session> sessions = new HashMap<>();
    private static final Map<Integer, Map<String, int[]>> readPos = new HashMap<>();
    private static final Map<String, FileEntry> files = new HashMap<>();
    /** 种子中的服务号（发给每个登录的用户）和发给各用户的通知消息、广播（每次登录都发，客户端去掉已有的） */
    private static final List<byte[]> platforms = new ArrayList<>();
    private static final Map<Integer, List<byte[]>> notices = new HashMap<>();
    private static int companyId;
    private static int maxGroup;
    private static int filePort;
    private static long msgSeq;

    private ImServer() {
    }

    public static void main(String[] args) throws Exception {
        Path dir = Paths.get(System.getProperty("seed.dir", "stubs/servers"));
        loadSeed(dir);
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", filePort), 16);
        http.createContext("/", ImServer::serveFile);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
        ServerSocket server = new ServerSocket(8000, 50, InetAddress.getByName("127.0.0.1"));
        System.out.println("im server: 127.0.0.1:8000, files 127.0.0.1:" + filePort + ", " + users.size() + " users");
        while (true) {
            Socket s = server.accept();
            new Session(s).start();
        }
    }

    // ------------------------------------------------------------------ 种子

    static List<Map<String, String>> rows(Path file, String kind) throws IOException {
        List<Map<String, String>> list = new ArrayList<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            line = line.trim();
            String[] parts = line.split("\\|");
            if (line.startsWith("#") || !parts[0].equals(kind)) {
                continue;
            }
            Map<String, String> row = new HashMap<>();
            for (int i = 1; i < parts.length; i++) {
                int eq = parts[i].indexOf('=');
                row.put(parts[i].substring(0, eq).trim(), parts[i].substring(eq + 1).trim());
            }
            list.add(row);
        }
        return list;
    }

    static String[] list(String v) {
        String s = v == null ? "" : v.replace("[", "").replace("]", "").trim();
        return s.isEmpty() ? new String[0] : s.split("\\s*,\\s*");
    }

    static void loadSeed(Path dir) throws IOException {
        Path office = dir.resolve("office").resolve("seed.txt");
        Path im = dir.resolve("im").resolve("im.txt");
        Map<String, Person> byPersonId = new HashMap<>();
        for (Map<String, String> r : rows(office, "person")) {
            if (r.get("zx_id") == null || r.containsKey("deleted")) {
                continue;
            }
            Person p = new Person();
            p.zx = Integer.parseInt(r.get("zx_id"));
            p.name = r.getOrDefault("last_name", "") + r.getOrDefault("first_name", "");
            persons.put(p.zx, p);
            byPersonId.put(r.get("id"), p);
        }
        for (Map<String, String> r : rows(office, "user")) {
            User u = new User();
            u.login = r.get("name");
            u.pwd = r.get("pwd");
            u.im = "1".equals(r.get("im"));
            u.person = byPersonId.get(r.get("person"));
            if (u.person != null) {
                users.put(u.login, u);
            }
        }
        Map<String, String> conf = rows(im, "conf").get(0);
        companyId = Integer.parseInt(conf.get("company"));
        maxGroup = Integer.parseInt(conf.get("max_group"));
        filePort = Integer.parseInt(conf.get("file_port"));
        for (Map<String, String> r : rows(im, "purview")) {
            String[] l = list(r.get("list"));
            int[] p = new int[l.length];
            for (int i = 0; i < l.length; i++) {
                p[i] = Integer.parseInt(l[i]);
            }
            users.get(r.get("user")).purviews = p;
        }
        for (Map<String, String> r : rows(im, "group")) {
            Group g = new Group();
            g.id = r.get("id");
            g.title = r.get("title");
            for (String login : list(r.get("members"))) {
                g.members.add(users.get(login).person.zx);
            }
            groups.put(g.id, g);
        }
        int time = now();
        for (Map<String, String> r : rows(im, "platform")) {
            Out o = new Out(PLATFORM, 0);
            o.d.writeInt(Integer.parseInt(r.get("id")));
            platforms.add(o.str(r.get("pid")).str(r.get("title")).str(r.get("desc")).bytes());
        }
        long msgid = 1000000000L;
        for (Map<String, String> r : rows(im, "notice")) {
            Out o = new Out(NOTICE, 0);
            o.d.writeByte(Integer.parseInt(r.get("chattype")));
            o.d.writeByte(Integer.parseInt(r.getOrDefault("grouptype", "-1")));
            o.str(r.get("chatid")).str(r.get("subject"));
            o.d.writeInt(r.containsKey("from") ? users.get(r.get("from")).person.zx : 0);
            o.d.writeLong(++msgid);
            o.d.writeInt(time);
            toSeedUsers(r, o.str(r.get("text")).bytes());
        }
        for (Map<String, String> r : rows(im, "broadcast")) {
            Out o = new Out(BROADCAST, 0).str(r.get("sender"));
            o.d.writeInt(time);
            toSeedUsers(r, o.str(r.get("title")).str(r.get("content")).bytes());
        }
    }

    static void toSeedUsers(Map<String, String> row, byte[] packet) {
        for (String login : list(row.get("to"))) {
            notices.computeIfAbsent(users.get(login).person.zx, k -> new ArrayList<>()).add(packet);
        }
    }

    // ------------------------------------------------------------------ 编码

    /** 应答包：包头 + 包体，长度在 bytes() 时填入 */
    static final class Out {
        final ByteArrayOutputStream buf = new ByteArrayOutputStream();
        final DataOutputStream d = new DataOutputStream(buf);

        Out(int cmd, int tid) throws IOException {
            d.writeShort(0);
            d.writeShort(cmd);
            d.writeInt(tid);
        }

        Out str(String s) throws IOException {
            byte[] b = s.getBytes(StandardCharsets.UTF_8);
            d.writeShort(b.length);
            d.write(b);
            return this;
        }

        Out gid(String s) throws IOException {
            byte[] b = new byte[20];
            byte[] g = s.getBytes(StandardCharsets.UTF_8);
            System.arraycopy(g, 0, b, 0, Math.min(20, g.length));
            d.write(b);
            return this;
        }

        byte[] bytes() {
            byte[] b = buf.toByteArray();
            b[0] = (byte) (b.length >> 8);
            b[1] = (byte) b.length;
            return b;
        }
    }

    /** 长度(2) 加 UTF-8 内容的字符串 */
    static String str(ByteBuffer b) {
        byte[] t = new byte[b.getShort() & 0xffff];
        b.get(t);
        return new String(t, StandardCharsets.UTF_8);
    }

    static String gid(ByteBuffer b) {
        byte[] g = new byte[20];
        b.get(g);
        int n = 0;
        while (n < 20 && g[n] != 0) {
            n++;
        }
        return new String(g, 0, n, StandardCharsets.UTF_8);
    }

    static byte[] chatPacket(Msg m) throws IOException {
        Out o = new Out(CHAT_MSG, 0);
        o.d.writeLong(m.id);
        o.d.writeInt(m.sender);
        o.d.writeInt(m.recver);
        o.d.writeInt(m.time);
        o.d.writeByte(m.type);
        o.gid(m.group == null ? "" : m.group).str(persons.get(m.sender).name).str(m.text);
        o.d.writeInt(m.file == null ? 0 : m.file.data.length);
        o.str(m.file == null ? "" : m.file.name).str(m.file == null ? "" : m.file.url);
        return o.bytes();
    }

    static byte[] groupPacket(int type, Group g, int operator, String title) throws IOException {
        Out o = new Out(GROUP_EVENT, 0);
        o.d.writeByte(type);
        o.gid(g.id);
        o.d.writeInt(operator);
        o.d.writeInt(now());
        o.str(title);
        Set<Integer> members = type == 0 || type == 2 ? Set.of() : g.members;
        o.d.writeShort(members.size());
        for (int id : members) {
            o.d.writeInt(id);
            o.str(persons.get(id).name);
        }
        return o.bytes();
    }

    static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    /** 在线就发，不在线就留到下次登录 */
    static void deliver(int userid, byte[] packet) {
        Session s = sessions.get(userid);
        if (s != null) {
            s.send(packet);
        } else {
            pending.computeIfAbsent(userid, k -> new ArrayList<>()).add(packet);
        }
    }

    static void toMembers(Group g, byte[] packet) {
        for (int id : g.members) {
            Session s = sessions.get(id);
            if (s != null) {
                s.send(packet);
            }
        }
    }

    // ------------------------------------------------------------------ 会话

    static final class Session extends Thread {
        final Socket socket;
        OutputStream out;
        User user;
        int status = -1;

        Session(Socket socket) {
            this.socket = socket;
            setDaemon(true);
        }

        void send(byte[] packet) {
            synchronized (socket) {
                try {
                    out.write(packet);
                    out.flush();
                } catch (IOException e) {
                    close();
                }
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        @Override
        public void run() {
            try {
                out = socket.getOutputStream();
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    int len = in.readUnsignedShort();
                    if (len < 4) {
                        throw new IOException("bad length " + len);
                    }
                    byte[] data = new byte[len - 2];
                    in.readFully(data);
                    ByteBuffer b = ByteBuffer.wrap(data);
                    int cmd = b.getShort() & 0xffff;
                    // 0201 没有流水号
                    int tid = cmd == 201 ? 0 : b.getInt();
                    synchronized (LOCK) {
                        if (cmd == 21) {
                            login(b, tid);
                        } else if (user == null) {
                            throw new IOException("command " + cmd + " before login");
                        } else {
                            handle(cmd, tid, b);
                        }
                    }
                }
            } catch (EOFException e) {
                // 客户端断开
            } catch (Exception e) {
                System.out.println("im server: " + e);
            } finally {
                close();
                synchronized (LOCK) {
                    if (user != null && sessions.get(user.person.zx) == this) {
                        sessions.remove(user.person.zx);
                    }
                }
            }
        }

        void login(ByteBuffer b, int tid) throws IOException {
            b.position(b.position() + 20);
            byte[] mail = new byte[b.get() & 0xff];
            b.get(mail);
            b.get();
            byte[] pwd = new byte[16];
            b.get(pwd);
            int n = 0;
            while (n < 16 && pwd[n] != 0) {
                n++;
            }
            String login = new String(mail, StandardCharsets.UTF_8);
            String password = new String(pwd, 0, n, StandardCharsets.UTF_8);
            User u = users.get(login);
            int code;
            if (u == null || !(password.isEmpty() || password.equals(u.pwd))) {
                code = 1;
            } else if (!u.im) {
                code = 2;
            } else {
                code = 0;
            }
            Out o = new Out(LOGIN_ACK, tid);
            o.d.writeByte(code);
            o.d.writeInt(code == 0 ? u.person.zx : 0);
            o.d.writeInt(companyId);
            o.d.writeShort(maxGroup);
            int[] purviews = code == 0 ? u.purviews : new int[0];
            o.d.writeByte(purviews.length);
            for (int p : purviews) {
                o.d.writeByte(p);
            }
            o.str(code == 0 ? login : "").str(code == 0 ? u.person.name : "");
            send(o.bytes());
            if (code != 0) {
                close();
                return;
            }
            int me = u.person.zx;
            Session old = sessions.put(me, this);
            if (old != null) {
                old.send(new Out(KICKED, 0).bytes());
                old.close();
            }
            user = u;
            for (Group g : groups.values()) {
                if (g.members.contains(me)) {
                    send(groupPacket(3, g, 0, g.title));
                }
            }
            platforms.forEach(this::send);
            notices.getOrDefault(me, List.of()).forEach(this::send);
            for (Msg m : unacked.getOrDefault(me, List.of())) {
                send(chatPacket(m));
            }
            List<byte[]> waiting = pending.remove(me);
            if (waiting != null) {
                waiting.forEach(this::send);
            }
        }

        void handle(int cmd, int tid, ByteBuffer b) throws IOException {
            int me = user.person.zx;
            switch (cmd) {
            case 97:
            case 98: {
                // 0098 = 群组 id（20 字节）+ 与 0097 相同的 JSON（没有 toUser）
                Group g = cmd == 98 ? groups.get(gid(b)) : null;
                Map<?, ?> json = (Map<?, ?>) new Json(new String(b.array(), b.position(), b.remaining(),
                        StandardCharsets.UTF_8)).value();
                Map<?, ?> content = (Map<?, ?>) json.get("content");
                int to = cmd == 97 ? ((Number) json.get("toUser")).intValue() : 0;
                int type = Integer.parseInt(String.valueOf(json.get("msgType")));
                String text = String.valueOf(content.get("text"));
                FileEntry file = type == 2 ? files.get(text) : null;
                Out ack = new Out(SEND_ACK, tid);
                ack.d.writeInt(((Number) content.get("sequence")).intValue());
                boolean known = cmd == 97 ? persons.containsKey(to) : g != null && g.members.contains(me);
                if (!known || (type == 2 && file == null)) {
                    ack.d.writeByte(1);
                    ack.d.writeLong(0);
                    ack.d.writeInt(0);
                    send(ack.str("").bytes());
                    return;
                }
                Msg m = new Msg();
                m.id = ++msgSeq;
                m.sender = me;
                m.recver = to;
                m.group = g == null ? null : g.id;
                m.time = now();
                m.type = type;
                m.text = file == null ? text : file.name;
                m.file = file;
                messages.put(m.id, m);
                ack.d.writeByte(0);
                ack.d.writeLong(m.id);
                ack.d.writeInt(m.time);
                send(ack.str(g == null ? persons.get(to).name : g.title).bytes());
                // 每个接收方都保存到它确认（0076）为止；在线的马上转给它
                for (int r : g == null ? Set.of(to) : g.members) {
                    if (r != me || g == null) {
                        unacked.computeIfAbsent(r, k -> new ArrayList<>()).add(m);
                        Session s = sessions.get(r);
                        if (s != null) {
                            s.send(chatPacket(m));
                        }
                    }
                }
                break;
            }
            case 76: {
                b.getInt();
                b.getInt();
                long msgid = b.getLong();
                List<Msg> q = unacked.get(me);
                if (q != null) {
                    q.removeIf(m -> m.id == msgid);
                }
                break;
            }
            case 73: {
                int sender = b.getInt();
                b.getInt();
                long msgid = b.getLong();
                b.get();
                int readtime = b.getInt();
                Msg m = messages.get(msgid);
                if (m != null && m.recver == me && m.sender == sender) {
                    Out o = new Out(READ_RECEIPT, 0);
                    o.d.writeLong(msgid);
                    o.d.writeInt(me);
                    o.d.writeInt(readtime);
                    deliver(sender, o.bytes());
                }
                break;
            }
            case 111: {
                // 0111：群组 id、操作人、群名称、要加入的人；没有这个群组时以操作人和这些人建群
                String id = gid(b);
                Group g = groups.get(id);
                b.getInt();
                String title = str(b);
                Set<Integer> add = new LinkedHashSet<>();
                for (int n = b.getShort() & 0xffff; n > 0; n--) {
                    int p = b.getInt();
                    if (persons.containsKey(p)) {
                        add.add(p);
                    }
                }
                if (g == null) {
                    g = new Group();
                    g.id = id;
                    g.title = title;
                    g.members.add(me);
                } else if (!g.members.contains(me)) {
                    send(groupPacket(0, g, me, "不是群组成员"));
                    break;
                }
                Set<Integer> all = new LinkedHashSet<>(g.members);
                all.addAll(add);
                if (all.size() > maxGroup) {
                    send(groupPacket(0, g, me, "群组人数已满"));
                } else {
                    groups.put(id, g);
                    g.members.addAll(all);
                    toMembers(g, groupPacket(3, g, me, g.title));
                }
                break;
            }
            case 112:
            case 113: {
                String id = gid(b);
                b.getInt();
                Group g = groups.get(id);
                if (cmd == 112) {
                    String title = str(b).trim();
                    if (g == null || !g.members.contains(me) || title.isEmpty()) {
                        Group unknown = g != null ? g : new Group();
                        unknown.id = id;
                        send(groupPacket(0, unknown, me, g == null ? "群组不存在" : title.isEmpty() ? "名称不能为空" : "不是群组成员"));
                    } else {
                        g.title = title;
                        toMembers(g, groupPacket(1, g, me, title));
                    }
                } else if (b.getInt() == 1) {
                    if (g == null) {
                        g = new Group();
                        g.id = id;
                        g.title = id;
                        groups.put(id, g);
                    }
                    if (g.members.size() >= maxGroup) {
                        send(groupPacket(0, g, me, "群组人数已满"));
                    } else {
                        g.members.add(me);
                        toMembers(g, groupPacket(3, g, me, g.title));
                    }
                } else if (g != null && g.members.remove(me)) {
                    send(groupPacket(2, g, me, g.title));
                    toMembers(g, groupPacket(3, g, me, g.title));
                }
                break;
            }
            case 182: {
                b.getInt();
                b.get();
                b.getInt();
                b.get();
                int n = b.getShort() & 0xffff;
                Set<Integer> ids = new LinkedHashSet<>();
                for (int i = 0; i < n; i++) {
                    ids.add(b.getInt());
                }
                Out o = new Out(STATUS, tid);
                o.d.writeShort(ids.size());
                for (int id : ids) {
                    Session s = sessions.get(id);
                    o.d.writeInt(id);
                    o.d.writeByte(s != null && s.status == 0 ? 1 : 0);
                }
                send(o.bytes());
                break;
            }
            case 186: {
                b.getInt();
                b.get();
                int n = b.getShort() & 0xffff;
                Map<String, int[]> pos = readPos.computeIfAbsent(me, k -> new LinkedHashMap<>());
                for (int i = 0; i < n; i++) {
                    int ts = b.getInt();
                    int type = b.get();
                    String chatid = type == 1 ? String.valueOf(b.getInt()) : gid(b);
                    if (type == 1) {
                        b.position(b.position() + 16);
                    }
                    int[] old = pos.get(chatid);
                    if (old == null || old[1] < ts) {
                        pos.put(chatid, new int[] {type, ts});
                    }
                }
                Out o = new Out(SYNC, tid);
                o.d.writeShort(pos.size());
                for (Map.Entry<String, int[]> e : pos.entrySet()) {
                    o.d.writeByte(e.getValue()[0]);
                    o.gid(e.getKey());
                    o.d.writeInt(e.getValue()[1]);
                }
                send(o.bytes());
                break;
            }
            case 190:
                b.getInt();
                b.getInt();
                b.get();
                status = b.get();
                break;
            default:
                System.out.println("im server: command " + cmd + " ignored");
            }
        }
    }

    // ------------------------------------------------------------------ 文件

    /** POST /upload?name=文件名 保存文件并返回其地址；GET/HEAD 该地址取文件 */
    static void serveFile(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body;
            int status = 200;
            synchronized (LOCK) {
                if ("POST".equals(ex.getRequestMethod()) && path.equals("/upload")) {
                    String q = ex.getRequestURI().getRawQuery();
                    FileEntry f = new FileEntry();
                    f.name = q != null && q.startsWith("name=") ? URLDecoder.decode(q.substring(5), "UTF-8") : "file";
                    try (InputStream in = ex.getRequestBody()) {
                        f.data = in.readAllBytes();
                    }
                    f.url = "http://im.company.example:" + filePort + "/file/" + (files.size() + 1);
                    files.put(f.url, f);
                    body = f.url.getBytes(StandardCharsets.UTF_8);
                } else {
                    FileEntry f = files.get("http://im.company.example:" + filePort + path);
                    status = f == null ? 404 : 200;
                    body = f == null ? new byte[0] : f.data;
                }
            }
            boolean head = "HEAD".equals(ex.getRequestMethod());
            ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
            if (!head) {
                ex.getResponseBody().write(body);
            }
        } finally {
            ex.close();
        }
    }

    /** 0097/0098 包体的 JSON（对象、数组、字符串、数字、true/false/null） */
    static final class Json {
        private final String s;
        private int i;

        Json(String s) {
            this.s = s;
        }

        Object value() {
            skip();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                skip();
                while (s.charAt(i) != '}') {
                    String k = (String) value();
                    skip();
                    i++;
                    m.put(k, value());
                    skip();
                    if (s.charAt(i) == ',') {
                        i++;
                        skip();
                    }
                }
                i++;
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                skip();
                while (s.charAt(i) != ']') {
                    l.add(value());
                    skip();
                    if (s.charAt(i) == ',') {
                        i++;
                    }
                    skip();
                }
                i++;
                return l;
            }
            if (c == '"') {
                StringBuilder sb = new StringBuilder();
                for (i++; s.charAt(i) != '"'; i++) {
                    char ch = s.charAt(i);
                    if (ch == '\\') {
                        ch = s.charAt(++i);
                        if (ch == 'u') {
                            ch = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
                            i += 4;
                        } else {
                            ch = "bfnrt".indexOf(ch) >= 0 ? "\b\f\n\r\t".charAt("bfnrt".indexOf(ch)) : ch;
                        }
                    }
                    sb.append(ch);
                }
                i++;
                return sb.toString();
            }
            int start = i;
            while (i < s.length() && ",}] \n\r\t".indexOf(s.charAt(i)) < 0) {
                i++;
            }
            String t = s.substring(start, i);
            if (t.equals("true") || t.equals("false")) {
                return Boolean.valueOf(t);
            }
            return t.equals("null") ? null : (Object) Double.valueOf(t);
        }

        private void skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }
    }
}
