// 替身：办公后台的替代服务器（公司后台无法获得），见 README。
package office;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/** 办公后台各接口：数据取自种子，运行期状态（令牌、已读、常用联系人、打卡……）保存在内存。 */
final class Api {

    static final String API = "https://api.company.example/";

    /** 以 HTTP 状态码 + {"error":code,"msg":...} 回答的错误。 */
    static final class Fail extends RuntimeException {
        final int status;
        final int code;

        Fail(int status, int code, String msg) {
            super(msg);
            this.status = status;
            this.code = code;
        }
    }

    static final class Resp {
        final int status;
        final String type;
        final byte[] data;

        Resp(int status, String type, byte[] data) {
            this.status = status;
            this.type = type;
            this.data = data;
        }
    }

    static Resp error(int status, int code, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("error", code);
        m.put("msg", msg);
        return new Resp(status, "application/json; charset=utf-8", Json.write(m).getBytes(StandardCharsets.UTF_8));
    }

    /** 登录账号 */
    private static final class User {
        String name;
        String pwd;
        int person;
        long ttl;
        List<Integer> scope;
        int lvMin;
        int lvMax;
        Map<String, Object> gesture;
        int im;
        final Map<Integer, Integer> push = new LinkedHashMap<>();
        long meetingsSeen;
    }

    private static final class Token {
        User user;
        long expires;
        String client;
        int revoked;
    }

    private final long start = System.currentTimeMillis();
    private final Map<String, String> conf;
    private final Map<String, List<Map<String, String>>> seed;
    private final Map<Integer, Map<String, Object>> depts = new LinkedHashMap<>();
    private final Map<Integer, Map<String, Object>> persons = new LinkedHashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Token> tokens = new HashMap<>();
    private final Map<Integer, Map<String, Object>> modules = new LinkedHashMap<>();
    private final List<Map<String, Object>> messages = new ArrayList<>();
    private final List<Map<String, Object>> favs = new ArrayList<>();
    private final List<Map<String, Object>> apps = new ArrayList<>();
    private final Map<String, Long> badgeSeen = new HashMap<>();
    private final List<Map<String, Object>> ads = new ArrayList<>();
    private final Map<String, Integer> counters = new HashMap<>();
    private final List<Map<String, Object>> places = new ArrayList<>();
    private final List<Map<String, Object>> records = new ArrayList<>();
    private final List<Map<String, Object>> meetings = new ArrayList<>();
    private int nextId = 1;

    Api(Map<String, List<Map<String, String>>> seed) {
        this.seed = seed;
        conf = rows("conf").isEmpty() ? new HashMap<>() : rows("conf").get(0);
        for (Map<String, String> r : rows("dept")) {
            Map<String, Object> d = fields(r, "parent", "deleted", "updated");
            d.put("parent_id", conv(r.get("parent")));
            depts.put(Integer.parseInt(r.get("id")), stamp(d, r));
        }
        for (Map<String, String> r : rows("person")) {
            Map<String, Object> p = fields(r, "deleted", "updated");
            int id = Integer.parseInt(r.get("id"));
            p.put("all_name", r.get("last_name") + r.get("first_name"));
            p.put("avatar", "avatar/" + id + ".png");
            p.put("avatar_big", "avatar/" + id + ".png");
            p.put("status", 0);
            p.put("unavailable", 0);
            Map<String, Object> d = depts.get(Integer.parseInt(r.get("dept_id")));
            p.put("dept_name", d == null ? "" : d.get("descript"));
            persons.put(id, stamp(p, r));
        }
        for (Map<String, String> r : rows("user")) {
            User u = new User();
            u.name = r.get("name");
            u.pwd = r.get("pwd");
            u.person = Integer.parseInt(r.get("person"));
            u.ttl = Long.parseLong(r.getOrDefault("ttl", conf.getOrDefault("token_ttl", "7200")));
            u.scope = ints(r.get("scope"));
            List<Integer> lv = ints(r.getOrDefault("level", "[1,9]"));
            u.lvMin = lv.get(0);
            u.lvMax = lv.get(1);
            u.im = Integer.parseInt(r.getOrDefault("im", "0"));
            if (r.get("gesture") != null) {
                u.gesture = new LinkedHashMap<>();
                u.gesture.put("secret_key", r.get("gesture"));
                u.gesture.put("module_list", ints(r.get("locked")));
            }
            for (int f : ints(r.get("fav"))) {
                Map<String, Object> fav = new LinkedHashMap<>();
                fav.put("id", nextId++);
                fav.put("user_id", f);
                fav.put("is_delete", 0);
                fav.put("_owner", u.person);
                fav.put("_upd", start - 86400000L);
                favs.add(fav);
            }
            users.put(u.name, u);
        }
        for (Map<String, String> r : rows("module")) {
            modules.put(Integer.parseInt(r.get("id")), fields(r));
        }
        for (Map<String, String> r : rows("msg")) {
            Map<String, Object> mod = modules.get(Integer.parseInt(r.get("module")));
            Map<String, Object> from = persons.get(Integer.parseInt(r.get("from")));
            long sent = time(r.get("ago"));
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", Integer.parseInt(r.get("id")));
            m.put("receiver_person_id", Integer.parseInt(r.get("to")));
            m.put("title", r.get("title"));
            m.put("content", r.get("content"));
            m.put("msg_time", dt(sent));
            m.put("is_read", Integer.parseInt(r.getOrDefault("read", "0")));
            m.put("todo_type", Integer.parseInt(r.getOrDefault("todo", "0")));
            m.put("typeID", mod.get("type"));
            m.put("goto_mode", 1);
            m.put("biz_module_id", mod.get("id"));
            m.put("goto_url", r.get("url"));
            m.put("moduleName", mod.get("name"));
            m.put("moduleName_en", mod.get("name_en"));
            m.put("moduleIcon", "icon/module" + mod.get("id") + ".png"); // 列表在基地址后接 "/" 与此路径
            if (r.get("start") != null) { // 日程消息：网页上的日程链接
                m.put("_start", time(r.get("start")));
                m.put("_end", time(r.get("end")));
                m.put("_location", r.getOrDefault("location", ""));
            }
            m.put("allName", from.get("all_name"));
            m.put("deptName", from.get("dept_name"));
            m.put("update_time", dt(sent));
            m.put("_sent", sent);
            messages.add(m);
        }
        for (Map<String, String> r : rows("app")) {
            Map<String, Object> a = fields(r, "depts");
            a.put("icon", API + "icon/app" + r.get("id") + ".png");
            a.put("_depts", ints(r.get("depts")));
            apps.add(a);
        }
        for (Map<String, String> r : rows("ad")) {
            Map<String, Object> a = fields(r, "start", "end");
            a.put("islogin", r.get("islogin"));
            a.put("isall", r.get("isall"));
            a.put("ad_img_src", API + "ad/" + r.get("id") + ".png");
            a.put("start_time", dt(time(r.get("start"))));
            a.put("end_time", dt(time(r.get("end"))));
            ads.add(a);
        }
        for (Map<String, String> r : rows("place")) {
            Map<String, Object> p = fields(r, "updated");
            p.put("lat", r.get("lat"));
            p.put("lng", r.get("lng"));
            p.put("scope", r.get("scope"));
            p.put("status", 0);
            p.putIfAbsent("is_delete", 0);
            p.put("_upd", time(r.getOrDefault("updated", "30d")));
            places.add(p);
        }
    }

    // ===================================================== 分发

    synchronized Resp route(OfficeServer.Req r) throws Exception {
        String p = r.path;
        if (p.startsWith("/sc/")) {
            p = p.substring(3); // 测试环境域名的前缀
        }
        if (p.endsWith(".png")) {
            return png(p);
        }
        if (p.startsWith("/schedule/")) {
            return schedulePage(r, p.substring(10));
        }
        if (p.startsWith("/itsupport/")) {
            return itSupportPage(r, p.substring(11));
        }
        switch (p) {
            case "/version/check":
            case "/zx/checkversion.json":
                return ok(version(r.header("company")));
            case "/1.0/getappconfig":
                return ok(map("list", appConfig()));
            case "/1.0/login":
                return "DELETE".equals(r.method) ? logout(r) : ok(login(r, true));
            case "/simulate/load":
                return ok(login(r, false));
            case "/modifypassword":
                return modifyPassword(r);
            case "/help":
            case "/help/en":
                return helpPage(p.endsWith("/en"));
            case "/1.0/refreshcookie":
                return ok(refreshCookie(r));
            case "/1.0/my/profile":
                return ok("GET".equals(r.method) ? profile(user(r)) : updateProfile(r));
            case "/openhx":
                return ok(openIm(r));
            case "/1.0/my/settings":
                return ok(settings(r));
            case "/1.0/levelAuth": {
                User u = user(r);
                return ok(map("min", u.lvMin, "max", u.lvMax));
            }
            case "/1.0/personowndeptscope":
                return ok(deptScope(user(r)));
            case "/1.0/desktop":
                return json(200, desktop(user(r)));
            case "/1.0/desktop/relabel":
                return ok(map("list", badges(user(r))));
            case "/1.0/desktop/relabel/read":
                badgeSeen.put(user(r).person + ":" + need(r, "id"), now());
                return ok(map());
            case "/cp/meeting/message":
                return ok(map("count", meetingCount(user(r))));
            case "/cloud/api/then":
                return ok(createMeeting(r));
            case "/cloud/api/index":
                return meetingPage(r);
            case "/1.0/gesture/save":
            case "/1.0/gesture/module":
                return ok(gesture(r, p.endsWith("save")));
            case "/1.0/message":
            case "/1.0/message/newdiff":
                return ok(newMessages(r));
            case "/1.0/message/gettodolistall":
                return ok(todoAll(r));
            case "/1.0/message/getsyncmessage":
                return ok(syncPage(r));
            case "/1.0/message/read":
                return ok(read(r));
            case "/1.0/message/allread":
                return ok(allRead(r));
            case "/1.0/mailinfo":
                return ok(mailInfo(user(r)));
            case "/1.0/anniversary/show":
                return ok(anniversary(r));
            case "/1.0/ad/adlist":
                return ok(map("adlist", pub(ads)));
            case "/1.0/ad/adshowcount":
            case "/1.0/ad/adclicks":
                return ok(adCount(r, p.endsWith("clicks") ? "click" : "show"));
            case "/1.0/user/ad":
                return ok(platformAds(user(r)));
            case "/1.0/clickstatistics":
                user(r);
                return ok(map("count", counters.merge("click:" + need(r, "id"), 1, Integer::sum)));
            case "/1.0/contact/isall":
                return ok(isAll(r));
            case "/1.0/contact/versionnum":
                user(r);
                return ok(map("content", "all_" + ts(dirVersion()) + ".zip"));
            case "/1.0/contact/alldownload":
                user(r);
                return new Resp(200, "application/zip", contactsZip());
            case "/1.0/contact/updated":
                return ok(updated(r));
            case "/1.0/frequentcontact/list":
                return ok(favList(r));
            case "/1.0/frequentcontact":
                return ok("DELETE".equals(r.method) ? favDelete(r) : favAdd(r));
            case "/1.0/attendance/iscanuse":
                return ok(canUse(user(r)) ? map() : map("msg", "no", "errorinfo", "您所在的部门未开通移动考勤"));
            case "/1.0/attendance/getconfig":
                user(r);
                return ok(map("time", ts(now()), "configlist", List.of(attConf())));
            case "/1.0/attendance/location":
                return ok(locations(r));
            case "/1.0/attendance/getrecord":
                return ok(recordResult(user(r)));
            case "/1.0/attendance/postrecord":
                return ok(postRecord(r));
            case "/1.0/attendance/showstatistics":
                return statisticsPage(user(r));
            case "/1.0/attendance/mark":
                return markPage(r);
            case "/1.0/attendance/approvalnum":
                return ok(map("num", String.valueOf(approvalNum(user(r)))));
            case "/1.0/uploadlogfile":
                return json(200, uploadLog(r));
            case "/hxmobile/uploadfile":
                return ok(upload(r));
            default:
                return docs(r, p);
        }
    }

    // ===================================================== 版本、配置

    private Map<String, Object> version(String company) {
        for (Map<String, String> v : rows("version")) {
            if (v.get("company").equals(company)) {
                return map("version", v.get("version"), "lowest_version", v.get("min"), "url", v.get("url"),
                        "md5", v.get("md5"), "desc", v.get("desc"));
            }
        }
        throw new Fail(404, 40401, "该公司没有发布版本: " + company);
    }

    private List<Object> appConfig() {
        List<Object> list = new ArrayList<>();
        for (Map<String, String> c : rows("appconfig")) {
            list.add(map("config", c.get("config"), "value", c.get("value")));
        }
        return list;
    }

    // ===================================================== 登录与令牌

    private Map<String, Object> login(OfficeServer.Req r, boolean withPassword) {
        String name = r.param("username", "userName", "user_name");
        String pwd = r.param("password", "userPWD", "pwd");
        if (name == null || name.isEmpty() || withPassword && (pwd == null || pwd.isEmpty())) {
            throw new Fail(400, 40001, "请输入用户名和密码");
        }
        User u = users.get(name);
        if (u == null || withPassword && !u.pwd.equals(pwd)) {
            throw new Fail(401, 100003, withPassword ? "用户名或密码错误" : "用户不存在");
        }
        // 同一账号在另一台设备登录后，旧设备上的令牌失效（100005）
        String client = r.header("client_id");
        for (Token t : tokens.values()) {
            if (t.user == u && t.revoked == 0 && client != null && t.client != null && !client.equals(t.client)) {
                t.revoked = 100005;
            }
        }
        Token t = new Token();
        t.user = u;
        t.client = client;
        t.expires = now() + u.ttl * 1000;
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, t);
        // 客户端按 yyyy-MM-dd HH:mm 解析令牌的到期时间
        return map("user_id", u.person, "username", u.name, "access_token", token,
                "token_expires_in", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(t.expires)), "cookie", cookies(u, token),
                "cookie_expires_in", String.valueOf(u.ttl));
    }

    private List<Object> cookies(User u, String token) {
        return List.of(map("key", "access_token", "value", token), map("key", "user_id", "value", String.valueOf(u.person)));
    }

    private String tokenOf(OfficeServer.Req r) {
        String t = r.header("access_token");
        if (t == null || t.isEmpty()) {
            t = r.cookies.get("access_token");
        }
        if (t == null || t.isEmpty()) {
            t = r.query.get("access_token");
        }
        return t == null || t.isEmpty() || "null".equals(t) ? null : t;
    }

    /** 当前用户；没有令牌 100000，未知或过期 100001，被其他设备顶掉 100005，密码已修改 100008。 */
    private User user(OfficeServer.Req r) {
        String t = tokenOf(r);
        if (t == null) {
            throw new Fail(401, 100000, "您还没有登录，请先登录");
        }
        Token k = tokens.get(t);
        if (k == null || k.expires < now()) {
            throw new Fail(401, 100001, "登录已过期，请重新登录");
        }
        if (k.revoked == 100005) {
            throw new Fail(401, 100005, "您的账号已在其他设备登录，请重新登录");
        }
        if (k.revoked == 100008) {
            throw new Fail(401, 100008, "您的密码已在其他设备修改，请重新登录");
        }
        return k.user;
    }

    private Resp logout(OfficeServer.Req r) {
        user(r);
        tokens.remove(tokenOf(r));
        return ok(map());
    }

    private Map<String, Object> refreshCookie(OfficeServer.Req r) {
        User u = user(r);
        String t = tokenOf(r);
        tokens.get(t).expires = now() + u.ttl * 1000;
        return map("cookie", cookies(u, t), "cookie_expires_in", String.valueOf(u.ttl));
    }

    /** 修改密码页（CHANGE_PWD_URL 在网页中打开）：GET 给表单，POST 改密码，其他设备上的令牌 100008。 */
    private Resp modifyPassword(OfficeServer.Req r) {
        String name = r.param("username");
        if ("GET".equals(r.method)) {
            String html = "<html><body><form method='post' action='/modifypassword'>"
                    + "<input name='username' value='" + (name == null ? "" : name.replaceAll("[<>'\"&]", "")) + "'>"
                    + "<input type='password' name='oldpassword'><input type='password' name='newpassword'>"
                    + "<button>修改密码</button></form></body></html>";
            return new Resp(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
        User u = users.get(name);
        String old = r.param("oldpassword");
        String nw = r.param("newpassword");
        if (u == null || !u.pwd.equals(old)) {
            throw new Fail(401, 100003, "用户名或原密码错误");
        }
        if (nw == null || nw.length() < 6) {
            throw new Fail(400, 40002, "新密码至少6位");
        }
        u.pwd = nw;
        String mine = tokenOf(r);
        for (Map.Entry<String, Token> e : tokens.entrySet()) {
            if (e.getValue().user == u && !e.getKey().equals(mine)) {
                e.getValue().revoked = 100008;
            }
        }
        return ok(map());
    }

    // ===================================================== 个人资料、设置

    private Map<String, Object> profile(User u) {
        Map<String, Object> m = pub(persons.get(u.person));
        m.put("fullName", m.get("all_name"));
        m.put("rn", "1");
        m.put("isOpenHx", u.im);
        m.put("gesture", u.gesture);
        return m;
    }

    private Map<String, Object> updateProfile(OfficeServer.Req r) {
        User u = user(r);
        Map<String, Object> p = persons.get(u.person);
        String sign = r.param("sign");
        String addr = r.param("addr");
        if (sign != null) {
            p.put("sign", sign);
        }
        if (addr != null) {
            p.put("addr", addr);
        }
        touch(p);
        return map();
    }

    private Map<String, Object> openIm(OfficeServer.Req r) {
        User u = user(r);
        String s = need(r, "status");
        if (!s.equals("0") && !s.equals("1")) {
            throw new Fail(400, 40003, "status 只能是 0 或 1");
        }
        u.im = Integer.parseInt(s);
        return map("isOpenHx", u.im);
    }

    /** 消息设置：每个消息模块一个开关；PUT/POST 体为 {"bizModuleID","isOpen"} 或 {"list":[...]}。 */
    private Map<String, Object> settings(OfficeServer.Req r) {
        User u = user(r);
        if (!"GET".equals(r.method)) {
            Object b = r.json();
            Object list = b instanceof Map && ((Map<?, ?>) b).get("list") != null ? ((Map<?, ?>) b).get("list") : b;
            for (Object o : list instanceof List ? (List<?>) list : List.of(list == null ? Map.of() : list)) {
                Map<?, ?> s = o instanceof Map ? (Map<?, ?>) o : Map.of();
                Object mod = s.get("bizModuleID") != null ? s.get("bizModuleID") : s.get("biz_module_id");
                Object open = s.get("isOpen");
                if (mod == null || open == null || !modules.containsKey(toInt(mod))) {
                    throw new Fail(400, 40004, "设置项无效");
                }
                u.push.put(toInt(mod), toInt(open) == 0 ? 0 : 1);
            }
        }
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> m : modules.values()) {
            int id = num(m, "id");
            list.add(map("bizModuleID", id, "moduleName", m.get("name"), "moduleName_en", m.get("name_en"),
                    "isOpen", u.push.getOrDefault(id, 1)));
        }
        return map("rn", "1", "list", list);
    }

    private Map<String, Object> gesture(OfficeServer.Req r, boolean save) {
        User u = user(r);
        if (save) {
            String key = r.param("secret_key", "gesture", "password");
            if (key == null || key.isEmpty()) {
                u.gesture = null; // 关闭手势密码
                return map("gesture", null);
            }
            if (key.length() < 4) {
                throw new Fail(400, 40005, "手势密码至少连接4个点");
            }
            if (u.gesture == null) {
                u.gesture = new LinkedHashMap<>();
                u.gesture.put("module_list", new ArrayList<Integer>());
            }
            u.gesture.put("secret_key", key);
        } else {
            if (u.gesture == null) {
                throw new Fail(400, 40006, "请先设置手势密码");
            }
            String list = r.param("module_list", "modules");
            u.gesture.put("module_list", ints(list == null ? "" : list));
        }
        return map("gesture", u.gesture);
    }

    // ===================================================== 通讯录

    private long dirVersion() {
        long v = 0;
        for (Map<String, Object> x : all()) {
            v = Math.max(v, Math.max((Long) x.get("_upd"), (Long) x.get("_del")));
        }
        return v;
    }

    private List<Map<String, Object>> all() {
        List<Map<String, Object>> l = new ArrayList<>(persons.values());
        l.addAll(depts.values());
        return l;
    }

    /** "-1"：日期太旧或无效，须全量下载；否则为此后变动的人员数。 */
    private Map<String, Object> isAll(OfficeServer.Req r) {
        user(r);
        long d = parseTime(r.param("date"));
        long keep = now() - Long.parseLong(conf.getOrDefault("contact_keep_days", "90")) * 86400000L;
        if (d <= 0 || d < keep) {
            return map("content", "-1");
        }
        int n = 0;
        for (Map<String, Object> p : persons.values()) {
            if ((Long) p.get("_upd") > d || (Long) p.get("_del") > d) {
                n++;
            }
        }
        return map("content", String.valueOf(n));
    }

    private byte[] contactsZip() throws Exception {
        List<Object> ps = new ArrayList<>();
        List<Object> ds = new ArrayList<>();
        for (Map<String, Object> p : persons.values()) {
            if ((Long) p.get("_del") == 0) {
                ps.add(pub(p));
            }
        }
        for (Map<String, Object> d : depts.values()) {
            if ((Long) d.get("_del") == 0) {
                ds.add(pub(d));
            }
        }
        String json = Json.write(map("persons", ps, "depts", ds, "time", ts(now())));
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bo)) {
            zip.putNextEntry(new ZipEntry("contacts.json"));
            zip.write(json.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bo.toByteArray();
    }

    private Map<String, Object> updated(OfficeServer.Req r) {
        user(r);
        long d = parseTime(r.param("date"));
        List<Object> up = new ArrayList<>(), upD = new ArrayList<>(), del = new ArrayList<>(), delD = new ArrayList<>();
        for (Map<String, Object> p : persons.values()) {
            sort(p, d, up, del);
        }
        for (Map<String, Object> x : depts.values()) {
            sort(x, d, upD, delD);
        }
        return map("time", ts(now()), "updates", map("persons", up, "depts", upD), "deletes", map("persons", del, "depts", delD));
    }

    private void sort(Map<String, Object> x, long since, List<Object> up, List<Object> del) {
        if ((Long) x.get("_del") > since) {
            del.add(pub(x));
        } else if ((Long) x.get("_del") == 0 && (Long) x.get("_upd") > since) {
            up.add(pub(x));
        }
    }

    private Map<String, Object> deptScope(User u) {
        if (u.scope.isEmpty()) {
            return map("disable", 1, "deptids", List.of());
        }
        return map("disable", 0, "deptids", new ArrayList<>(subtree(u.scope)));
    }

    /** 部门及其全部下级部门 */
    private Set<Integer> subtree(Collection<Integer> roots) {
        Set<Integer> s = new LinkedHashSet<>(roots);
        boolean grew = true;
        while (grew) {
            grew = false;
            for (Map<String, Object> d : depts.values()) {
                if ((Long) d.get("_del") == 0 && s.contains(num(d, "parent_id")) && s.add(num(d, "id"))) {
                    grew = true;
                }
            }
        }
        return s;
    }

    private Map<String, Object> favList(OfficeServer.Req r) {
        User u = user(r);
        long d = parseTime(r.param("date"));
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> f : favs) {
            if (num(f, "_owner") == u.person && (Long) f.get("_upd") > d) {
                list.add(pub(f));
            }
        }
        return map("time", ts(now()), "list", list);
    }

    private Map<String, Object> favAdd(OfficeServer.Req r) {
        User u = user(r);
        int pid = toInt(need(r, "id"));
        Map<String, Object> p = persons.get(pid);
        if (p == null || (Long) p.get("_del") != 0) {
            throw new Fail(404, 40402, "联系人不存在");
        }
        for (Map<String, Object> f : favs) {
            if (num(f, "_owner") == u.person && num(f, "user_id") == pid && num(f, "is_delete") == 0) {
                return map("id", f.get("id"));
            }
        }
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("id", nextId++);
        f.put("user_id", pid);
        f.put("is_delete", 0);
        f.put("_owner", u.person);
        f.put("_upd", now());
        favs.add(f);
        return map("id", f.get("id"));
    }

    private Map<String, Object> favDelete(OfficeServer.Req r) {
        User u = user(r);
        int id = toInt(need(r, "id"));
        for (Map<String, Object> f : favs) {
            if (num(f, "id") == id && num(f, "_owner") == u.person && num(f, "is_delete") == 0) {
                f.put("is_delete", 1);
                f.put("_upd", now());
                return map();
            }
        }
        throw new Fail(404, 40403, "常用联系人不存在");
    }

    // ===================================================== 消息

    private List<Map<String, Object>> inbox(User u) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> m : messages) {
            if (num(m, "receiver_person_id") == u.person) {
                l.add(m);
            }
        }
        l.sort((a, b) -> Long.compare((Long) b.get("_sent"), (Long) a.get("_sent")));
        return l;
    }

    /** date 之后收到的消息（带当前已读状态） */
    private Map<String, Object> newMessages(OfficeServer.Req r) {
        User u = user(r);
        long d = parseTime(r.param("date"));
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> m : inbox(u)) {
            if ((Long) m.get("_sent") > d) {
                l.add(pub(m));
            }
        }
        return map("time", ts(now()), "messages", l);
    }

    private Map<String, Object> todoAll(OfficeServer.Req r) {
        User u = user(r);
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> m : inbox(u)) {
            if (num(m, "todo_type") != 0) {
                l.add(pub(m));
            }
        }
        return map("time", ts(now()), "messages", l);
    }

    /** 分页：page 从 1 开始，pagesize 默认 20，可按 module_id 过滤 */
    private Map<String, Object> syncPage(OfficeServer.Req r) {
        User u = user(r);
        String mod = r.param("module_id", "biz_module_id", "moduleid");
        int page = Math.max(1, toInt(r.param("page") == null ? "1" : r.param("page")));
        int size = Math.max(1, toInt(r.param("pagesize", "size") == null ? "20" : r.param("pagesize", "size")));
        List<Map<String, Object>> box = new ArrayList<>();
        for (Map<String, Object> m : inbox(u)) {
            if (mod == null || String.valueOf(m.get("biz_module_id")).equals(mod)) {
                box.add(m);
            }
        }
        List<Object> l = new ArrayList<>();
        for (int i = (page - 1) * size; i < Math.min(box.size(), page * size); i++) {
            l.add(pub(box.get(i)));
        }
        return map("time", ts(now()), "page", page, "total", box.size(), "messages", l);
    }

    private Map<String, Object> read(OfficeServer.Req r) {
        User u = user(r);
        int id = toInt(need(r, "id"));
        for (Map<String, Object> m : inbox(u)) {
            if (num(m, "id") == id) {
                if (num(m, "is_read") == 0) {
                    markRead(m);
                }
                return map("id", id, "is_read", 1);
            }
        }
        throw new Fail(404, 40404, "消息不存在");
    }

    private Map<String, Object> allRead(OfficeServer.Req r) {
        User u = user(r);
        String mod = r.param("module_id", "moduleid", "moduleId", "biz_module_id", "bizModuleID", "id");
        if (mod == null || !modules.containsKey(toInt(mod))) {
            throw new Fail(400, 40007, "消息模块不存在");
        }
        int n = 0;
        for (Map<String, Object> m : inbox(u)) {
            if (String.valueOf(m.get("biz_module_id")).equals(mod) && num(m, "is_read") == 0) {
                markRead(m);
                n++;
            }
        }
        return map("count", n);
    }

    private void markRead(Map<String, Object> m) {
        m.put("is_read", 1);
        m.put("update_time", dt(now()));
    }

    private Map<String, Object> mailInfo(User u) {
        Map<String, Object> mail = null;
        for (Map<String, Object> m : modules.values()) {
            if ("1".equals(String.valueOf(m.get("mail")))) {
                mail = m;
            }
        }
        int count = 0;
        Map<String, Object> latest = null;
        for (Map<String, Object> m : inbox(u)) {
            if (mail != null && m.get("biz_module_id").equals(mail.get("id"))) {
                count += num(m, "is_read") == 0 ? 1 : 0;
                if (latest == null || ((String) m.get("msg_time")).compareTo((String) latest.get("msg_time")) > 0) {
                    latest = m;
                }
            }
        }
        return map("module_id", mail == null ? 0 : mail.get("id"), "module_name", mail == null ? "" : mail.get("name"),
                "count", count, "title", latest == null ? "" : latest.get("title"),
                "time", latest == null ? "" : latest.get("msg_time"), "url", conf.get("mail_url"));
    }

    private Map<String, Object> anniversary(OfficeServer.Req r) {
        user(r);
        for (Map<String, String> a : rows("anniversary")) {
            if (time(a.get("start")) <= now() && now() <= time(a.get("end"))) {
                return map("title", a.get("title"), "anniversaryurl1", API + "anniversary/banner.png", "anniversaryurl2", a.get("url"));
            }
        }
        return map("msg", "none");
    }

    // ===================================================== 工作平台

    private List<Object> desktop(User u) {
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> a : visibleApps(u)) {
            l.add(pub(a));
        }
        return l;
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> visibleApps(User u) {
        List<Map<String, Object>> l = new ArrayList<>();
        int dept = num(persons.get(u.person), "dept_id");
        for (Map<String, Object> a : apps) {
            List<Integer> ds = (List<Integer>) a.get("_depts");
            if (ds.isEmpty() || subtree(ds).contains(dept)) {
                l.add(a);
            }
        }
        l.sort((x, y) -> num(x, "order_index") - num(y, "order_index"));
        return l;
    }

    /** 每个应用的角标：该模块自上次查看（relabel/read）后收到的未读消息数 */
    private List<Object> badges(User u) {
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> a : visibleApps(u)) {
            long seen = badgeSeen.getOrDefault(u.person + ":" + a.get("id"), 0L);
            int n = 0;
            for (Map<String, Object> m : inbox(u)) {
                if (m.get("biz_module_id").equals(a.get("id")) && num(m, "is_read") == 0
                        && parseTime((String) m.get("msg_time")) > seen) {
                    n++;
                }
            }
            l.add(map("id", a.get("id"), "count", n));
        }
        return l;
    }

    private Map<String, Object> createMeeting(OfficeServer.Req r) {
        User u = user(r);
        List<Integer> who = new ArrayList<>();
        String attend = r.param("attend");
        for (String n : (attend == null ? "" : attend).split(",")) {
            if (n.trim().isEmpty()) {
                continue;
            }
            Integer id = null;
            for (Map<String, Object> p : persons.values()) {
                if (n.trim().equals(p.get("person_id_mdm")) && (Long) p.get("_del") == 0) {
                    id = num(p, "id");
                }
            }
            if (id == null) {
                throw new Fail(400, 40008, "参会人不存在: " + n.trim());
            }
            who.add(id);
        }
        if (who.isEmpty()) {
            throw new Fail(400, 40009, "请选择参会人");
        }
        long mid = 8800000000L + meetings.size() + 1;
        String base = "https://time.company.example/cloud/api/";
        Map<String, Object> m = map("meeting_id", String.valueOf(mid), "uid", String.valueOf(u.person),
                "token", UUID.randomUUID().toString().replace("-", ""),
                "start_url", base + "start/" + mid, "join_url", base + "join/" + mid, "joinUrl", base + "join/" + mid,
                "appJoin", "zxmobileoa://zoom/join?id=" + mid, "meeting_capacity", "100");
        meetings.add(map("id", mid, "host", u.person, "attend", who, "time", now(), "info", m));
        return m;
    }

    @SuppressWarnings("unchecked")
    private int meetingCount(User u) {
        int n = 0;
        for (Map<String, Object> m : meetings) {
            if (((List<Integer>) m.get("attend")).contains(u.person) && (Long) m.get("time") > u.meetingsSeen) {
                n++;
            }
        }
        return n;
    }

    /** 我的会议页（网页）：列出与我有关的会议，并记为已查看 */
    @SuppressWarnings("unchecked")
    private Resp meetingPage(OfficeServer.Req r) {
        User u = user(r);
        StringBuilder b = new StringBuilder("<html><body><h3>我的会议</h3><ul>");
        for (Map<String, Object> m : meetings) {
            if (num(m, "host") == u.person || ((List<Integer>) m.get("attend")).contains(u.person)) {
                b.append("<li>").append(m.get("id")).append(" ").append(dt((Long) m.get("time")))
                        .append(" <a href='").append(((Map<String, Object>) m.get("info")).get("join_url")).append("'>加入</a></li>");
            }
        }
        u.meetingsSeen = now();
        return new Resp(200, "text/html; charset=utf-8", b.append("</ul></body></html>").toString().getBytes(StandardCharsets.UTF_8));
    }

    // ===================================================== 广告

    private Map<String, Object> adCount(OfficeServer.Req r, String kind) {
        int id = toInt(need(r, "id"));
        for (Map<String, Object> a : ads) {
            if (num(a, "id") == id) {
                return map("count", counters.merge(kind + ":" + id, 1, Integer::sum));
            }
        }
        throw new Fail(404, 40405, "广告不存在");
    }

    private Map<String, Object> platformAds(User u) {
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> a : ads) {
            if (num(a, "type") == 3 && parseTime((String) a.get("start_time")) <= now() && now() <= parseTime((String) a.get("end_time"))) {
                l.add(map("id", a.get("id"), "title", a.get("ad_desc"), "img_url", a.get("ad_img_src"), "jump_url", a.get("jump_url")));
            }
        }
        return map("list", l);
    }

    // ===================================================== 考勤

    private Map<String, String> attConf() {
        Map<String, String> c = new LinkedHashMap<>(rows("attconf").get(0));
        c.remove("depts");
        return c;
    }

    private boolean canUse(User u) {
        return subtree(ints(rows("attconf").get(0).get("depts"))).contains(num(persons.get(u.person), "dept_id"));
    }

    private Map<String, Object> locations(OfficeServer.Req r) {
        user(r);
        long d = parseTime(r.param("date"));
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> p : places) {
            if ((Long) p.get("_upd") > d) {
                l.add(pub(p));
            }
        }
        return map("time", ts(now()), "addresslist", l);
    }

    /** 考勤日从 cross_day_time（如 04:00）开始 */
    private long dayStart() {
        String[] hm = attConf().getOrDefault("cross_day_time", "00:00").split(":");
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
        c.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        if (c.getTimeInMillis() > now()) {
            c.add(Calendar.DAY_OF_MONTH, -1);
        }
        return c.getTimeInMillis();
    }

    private List<Object> today(User u) {
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> rec : records) {
            if (num(rec, "_user") == u.person && (Long) rec.get("_created") >= dayStart()) {
                l.add(pub(rec));
            }
        }
        return l;
    }

    private Map<String, Object> recordResult(User u) {
        Map<String, Object> p = persons.get(u.person);
        Map<String, Object> d = depts.get(num(p, "dept_id"));
        String org = d == null ? "" : (String) d.get("descript");
        while (d != null && depts.get(num(d, "parent_id")) != null) {
            d = depts.get(num(d, "parent_id"));
            org = d.get("descript") + "/" + org;
        }
        return map("is_leave", 0, "leave_type", "", "is_travel", 0, "dept_org", org,
                "recordlist", today(u), "servicetime", now());
    }

    /** 打卡、重新打卡（带 id 与 location_id）、修改备注（带 id 与 mark）、补充备注（status 2） */
    private Map<String, Object> postRecord(OfficeServer.Req r) {
        User u = user(r);
        if (!canUse(u)) {
            throw new Fail(403, 20001, "您所在的部门未开通移动考勤");
        }
        String id = r.param("id");
        String loc = r.param("location_id");
        String mark = r.param("mark");
        if (id != null) {
            Map<String, Object> rec = null;
            for (Map<String, Object> x : records) {
                if (num(x, "id") == toInt(id) && num(x, "_user") == u.person) {
                    rec = x;
                }
            }
            if (rec == null) {
                throw new Fail(404, 20005, "打卡记录不存在");
            }
            if (loc != null) {
                punch(u, rec, loc, r.param("phone_sign"), r.param("phone_type"));
            }
            if (mark != null) {
                rec.put("mark", mark);
            }
        } else if ("2".equals(r.param("status"))) {
            if (mark == null || mark.trim().isEmpty()) {
                throw new Fail(400, 20006, "请填写备注");
            }
            Map<String, Object> rec = newRecord(u, r.param("sign"));
            rec.put("mark", mark);
            rec.put("status", 2);
        } else {
            if (loc == null) {
                throw new Fail(400, 20002, "请选择打卡地点");
            }
            Map<String, Object> rec = punch(u, null, loc, r.param("phone_sign"), r.param("phone_type"));
            rec.put("sign", toInt(r.param("sign") == null ? "1" : r.param("sign")));
        }
        return map("recordlist", today(u));
    }

    private Map<String, Object> newRecord(User u, String sign) {
        Map<String, Object> rec = new LinkedHashMap<>();
        rec.put("id", nextId++);
        rec.put("datetimes", "");
        rec.put("location", "");
        rec.put("location_bus", "");
        rec.put("mark", "");
        rec.put("sign", toInt(sign == null ? "1" : sign));
        rec.put("status", 0);
        rec.put("_user", u.person);
        rec.put("_created", now());
        records.add(rec);
        return rec;
    }

    /** 一次打卡：地点须有效，两次打卡间隔不少于 time_interval 秒，打卡设备数不超过 device_max_limit */
    private Map<String, Object> punch(User u, Map<String, Object> rec, String loc, String phone, String phoneType) {
        Map<String, Object> place = null;
        for (Map<String, Object> p : places) {
            if (String.valueOf(p.get("id")).equals(loc) && num(p, "is_delete") == 0 && num(p, "status") == 0) {
                place = p;
            }
        }
        if (place == null) {
            throw new Fail(400, 20002, "打卡地点无效");
        }
        long interval = Long.parseLong(attConf().getOrDefault("time_interval", "0")) * 1000;
        Set<String> devices = new LinkedHashSet<>();
        for (Map<String, Object> x : records) {
            if (num(x, "_user") == u.person && x.get("_punched") != null) {
                if (now() - (Long) x.get("_punched") < interval) {
                    throw new Fail(400, 20003, "打卡太频繁，请" + (interval / 1000) + "秒后再试");
                }
                devices.add(String.valueOf(x.get("_phone")));
            }
        }
        if (phone != null && !devices.contains(phone)
                && devices.size() >= Integer.parseInt(attConf().getOrDefault("device_max_limit", "3"))) {
            throw new Fail(400, 20004, "打卡设备超过上限");
        }
        if (rec == null) {
            rec = newRecord(u, null);
        }
        rec.put("datetimes", dt(now()));
        rec.put("location", place.get("address_name"));
        rec.put("location_id", place.get("id"));
        rec.put("status", 0);
        rec.put("_punched", now());
        rec.put("_phone", phone);
        rec.put("_phone_type", phoneType);
        return rec;
    }

    /** 待审批数：职级 5 及以上可审批本部门（含下级）其他人提交的备注（status 2） */
    private int approvalNum(User u) {
        Map<String, Object> me = persons.get(u.person);
        if (num(me, "job_level") < 5) {
            return 0;
        }
        Set<Integer> mine = subtree(List.of(num(me, "dept_id")));
        int n = 0;
        for (Map<String, Object> rec : records) {
            int who = num(rec, "_user");
            if (who != u.person && num(rec, "status") == 2 && mine.contains(num(persons.get(who), "dept_id"))) {
                n++;
            }
        }
        return n;
    }

    // ===================================================== 网页：帮助、IT 支持、日程、考勤统计与备注

    /** 最简单的网页：标题加正文 */
    private static Resp plainPage(String title, CharSequence body) {
        return html(esc(title), "<h3>" + esc(title) + "</h3>" + body);
    }

    private static String esc(Object o) {
        return String.valueOf(o == null ? "" : o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("'", "&#39;").replace("\"", "&quot;");
    }

    private Resp helpPage(boolean en) {
        StringBuilder b = new StringBuilder("<dl>");
        for (Map<String, String> h : rows("help")) {
            b.append("<dt>").append(esc(h.get(en ? "q_en" : "q"))).append("</dt><dd>").append(esc(h.get(en ? "a_en" : "a"))).append("</dd>");
        }
        return plainPage(en ? "Help" : "帮助", b.append("</dl>"));
    }

    /** IT 支持页：该部门（含下级）的支持人员与热线 */
    private Resp itSupportPage(OfficeServer.Req r, String id) {
        User u = user(r);
        for (Map<String, String> it : rows("itsupport")) {
            if (it.get("id").equals(id)) {
                Set<Integer> ds = subtree(ints(it.get("dept")));
                StringBuilder b = new StringBuilder("<p>").append(esc(persons.get(u.person).get("all_name")))
                        .append("，服务热线 ").append(esc(it.get("tel"))).append("</p><table border='1'>");
                for (Map<String, Object> p : persons.values()) {
                    if ((Long) p.get("_del") == 0 && ds.contains(num(p, "dept_id"))) {
                        b.append("<tr><td>").append(esc(p.get("all_name"))).append("</td><td>").append(esc(p.get("title")))
                                .append("</td><td><a href='tel:").append(esc(p.get("mobile"))).append("'>").append(esc(p.get("mobile")))
                                .append("</a></td><td>").append(esc(p.get("email"))).append("</td></tr>");
                    }
                }
                return plainPage(it.get("title"), b.append("</table>"));
            }
        }
        throw new Fail(404, 404, "页面不存在: " + r.path);
    }

    /** 日程消息的网页：带 hxoaschedule://add 链接，可把日程写入手机日历 */
    private Resp schedulePage(OfficeServer.Req r, String id) {
        User u = user(r);
        for (Map<String, Object> m : inbox(u)) {
            if (String.valueOf(m.get("id")).equals(id) && m.get("_start") != null) {
                String link = "hxoaschedule://add?title=" + enc(m.get("title")) + "&start=" + enc(dt((Long) m.get("_start")))
                        + "&end=" + enc(dt((Long) m.get("_end"))) + "&location=" + enc(m.get("_location"))
                        + "&description=" + enc(m.get("content")) + "&allday=0&remind=15";
                return plainPage((String) m.get("title"), "<p>" + esc(dt((Long) m.get("_start"))) + " - " + esc(dt((Long) m.get("_end")))
                        + "</p><p>" + esc(m.get("_location")) + "</p><p>" + esc(m.get("content")) + "</p><p>" + esc(m.get("allName"))
                        + "</p><a href='" + esc(link) + "'>添加到日历</a>");
            }
        }
        throw new Fail(404, 40404, "消息不存在");
    }

    private static String enc(Object v) {
        return java.net.URLEncoder.encode(String.valueOf(v), StandardCharsets.UTF_8).replace("+", "%20");
    }

    /** 考勤统计页：本月的打卡与备注 */
    private Resp statisticsPage(User u) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        StringBuilder b = new StringBuilder("<p>").append(esc(persons.get(u.person).get("all_name"))).append(" ")
                .append(new SimpleDateFormat("yyyy-MM").format(c.getTime())).append("</p><table border='1'><tr><th>时间</th><th>上/下班</th><th>地点</th><th>备注</th></tr>");
        int n = 0;
        for (Map<String, Object> rec : records) {
            if (num(rec, "_user") == u.person && (Long) rec.get("_created") >= c.getTimeInMillis()) {
                n++;
                b.append("<tr><td>").append(esc(dt((Long) rec.get("_created")))).append("</td><td>").append(num(rec, "sign") == 1 ? "上班" : "下班")
                        .append("</td><td>").append(esc(rec.get("location"))).append("</td><td>").append(esc(rec.get("mark"))).append("</td></tr>");
            }
        }
        return plainPage("考勤统计", b.append("</table><p>本月打卡 ").append(n).append(" 次</p>"));
    }

    /** 考勤备注页：表单按备注界面的方式提交到 postrecord（有 id 改该记录的备注，否则 status 2 补充备注） */
    private Resp markPage(OfficeServer.Req r) {
        User u = user(r);
        String id = r.param("id");
        String nth = r.param("num") == null ? "1" : r.param("num");
        String sign = r.param("sign") != null ? r.param("sign") : "1".equals(nth) ? "1" : "2";
        Map<String, Object> rec = null;
        for (Map<String, Object> x : records) {
            if (id != null && String.valueOf(x.get("id")).equals(id) && num(x, "_user") == u.person) {
                rec = x;
            }
        }
        if (id != null && rec == null) {
            throw new Fail(404, 20005, "打卡记录不存在");
        }
        StringBuilder b = new StringBuilder("<p>第 ").append(esc(nth)).append(" 次打卡");
        if (rec != null) {
            b.append(" ").append(esc(rec.get("datetimes"))).append(" ").append(esc(rec.get("location")));
        }
        b.append("</p><form method='post' action='/1.0/attendance/postrecord'>");
        if (rec != null) {
            b.append("<input type='hidden' name='id' value='").append(esc(id)).append("'><input type='hidden' name='status' value='0'>");
        } else {
            b.append("<input type='hidden' name='status' value='2'>");
        }
        b.append("<input type='hidden' name='sign' value='").append(esc(sign)).append("'><textarea name='mark'>")
                .append(esc(rec == null ? "" : rec.get("mark"))).append("</textarea><button>保存</button></form>");
        return plainPage("考勤备注", b);
    }

    /** 日志上传（multipart 或原始内容）：成功时 error 为 "true"（客户端如此判断） */
    private Map<String, Object> uploadLog(OfficeServer.Req r) {
        String text = new String(r.raw, StandardCharsets.ISO_8859_1);
        String name = r.query.get("filename");
        int i = text.indexOf("filename=\"");
        if (i >= 0) {
            name = new String(text.substring(i + 10, text.indexOf('"', i + 10)).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        }
        if (r.raw.length == 0 || name == null || name.isEmpty()) {
            return map("error", "false", "info", "没有收到日志文件");
        }
        counters.merge("log:" + name, r.raw.length, Integer::sum);
        return map("error", "true", "info", "上传成功", "name", name);
    }

    // ===================================================== 公文页（带网页与客户端交互的链接，格式见客户端 BaseConstants）、上传的文件

    private final List<byte[]> files = new ArrayList<>();
    private final List<Map<String, Object>> submits = new ArrayList<>();
    private static final String[] ATT = {"说明.pdf", "方案.doc", "预算.xls", "汇报.ppt", "备注.txt", "现场.jpg", "录音.wav"};

    /** /hxmobile/uploadfile：请求体 {"name":文件名,"content":Base64}，存下文件，答出它的地址 */
    private Map<String, Object> upload(OfficeServer.Req r) {
        user(r);
        byte[] data = java.util.Base64.getDecoder().decode(need(r, "content"));
        files.add(data);
        return map("id", files.size(), "size", data.length, "url", API + "hxmobile/file/" + files.size() + "/" + need(r, "name"));
    }

    /** 上传的文件 /hxmobile/file/{id}/{名}；公文页 /doc/{消息id}、附件 /doc/{id}/att/{序号}.{扩展名}、提交 /doc/{id}/submit */
    private Resp docs(OfficeServer.Req r, String p) throws Exception {
        String[] s = p.split("/");
        if (p.matches("/hxmobile/file/\\d+/.+") && Integer.parseInt(s[3]) <= files.size()) {
            user(r);
            return new Resp(200, "image/jpeg", files.get(Integer.parseInt(s[3]) - 1));
        }
        Map<String, Object> m = null;
        for (Map<String, Object> x : messages) {
            m = p.matches("/doc/\\d+(/.*)?") && x.get("id").equals(Integer.parseInt(s[2])) ? x : m;
        }
        if (m == null) {
            return seedPage(r, r.host + p);
        }
        String title = (String) m.get("title");
        if (p.endsWith("/submit")) {
            String link;
            try {
                submits.add(map("doc", m.get("id"), "user", user(r).name, "opinion", r.param("opinion"),
                        "approvers", r.param("approvers"), "photo", r.param("photo")));
                link = "oasubmitsuccess://";
            } catch (Fail e) {
                link = "oasubmitfailed://http://" + r.host + r.ex.getRequestURI().getRawPath() + "?" + r.ex.getRequestURI().getRawQuery();
            }
            return html(title, "<script>location.href='" + link + "'</script><a href='" + link + "'>" + link + "</a>");
        }
        user(r);
        if (s.length == 5 && s[3].equals("att")) {
            String name = ATT[Integer.parseInt(s[4].replaceAll("\\..*", ""))];
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            if (name.endsWith(".jpg")) {
                BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
                img.getGraphics().fillRect(40, 40, 240, 160);
                ImageIO.write(img, "jpg", bo);
            } else if (name.endsWith(".wav")) {
                byte[] pcm = new byte[8000];
                javax.sound.sampled.AudioSystem.write(new javax.sound.sampled.AudioInputStream(new java.io.ByteArrayInputStream(pcm),
                        new javax.sound.sampled.AudioFormat(8000, 8, 1, true, false), pcm.length),
                        javax.sound.sampled.AudioFileFormat.Type.WAVE, bo);
            } else {
                bo.write((title + "\n" + m.get("content") + "\n" + name).getBytes(StandardCharsets.UTF_8));
            }
            return new Resp(200, "application/octet-stream", bo.toByteArray());
        }
        Map<String, Object> from = null;
        for (Map<String, Object> x : persons.values()) {
            from = x.get("all_name").equals(m.get("allName")) ? x : from;
        }
        String doc = "http/oa.company.example/doc/" + m.get("id") + "/att/";
        Map<String, String> place = rows("place").get(0);
        StringBuilder b = new StringBuilder("<h3>" + title + "</h3><p>" + m.get("content") + "</p><p>发文：<a href='hxoaperson://"
                + from.get("id") + "'>" + from.get("all_name") + "</a> <a href='tel:" + from.get("mobile") + "'>" + from.get("mobile")
                + "</a> <a href='hxoacopy://?text=" + enc(title) + "'>复制标题</a></p><p>附件：");
        for (int i = 0; i < ATT.length; i++) {
            b.append("<a href='hxoagoto://").append(doc).append(i).append(ATT[i].substring(ATT[i].indexOf('.'))).append('#')
                    .append(enc(ATT[i])).append("'>").append(ATT[i]).append("</a> ");
        }
        b.append("<a href='hxoasavephoto://?url=http://").append(doc.substring(5)).append("5.jpg'>保存现场照片</a></p><p><a href='hxoaschedule://add?title=")
                .append(enc(title)).append("&start=").append(enc(dt(now() + 86400000L))).append("&end=").append(enc(dt(now() + 90000000L)))
                .append("&location=").append(enc(place.get("address_name"))).append("'>加入日程</a> <a href='hxoalocation://?lat=")
                .append(place.get("lat")).append("&lng=").append(place.get("lng")).append("&address=").append(enc(place.get("address_name")))
                .append("'>办理地点</a></p><ul>");
        for (Map<String, Object> x : submits) {
            if (x.get("doc").equals(m.get("id"))) {
                b.append("<li>").append(x.get("user")).append("：").append(x.get("opinion")).append("，审批人 ").append(x.get("approvers"))
                        .append("，照片 ").append(x.get("photo")).append("</li>");
            }
        }
        return html(title, b.append("</ul><form action='/doc/").append(m.get("id")).append("/submit'>意见 <input id='opinion' name='opinion'>"
                + "<input type='hidden' id='approvers' name='approvers'><input type='hidden' id='photo' name='photo'> <input type='file'>"
                + " <a href='hxoaphoto://?callback=onPhoto'>附加照片</a> <a href='hxoacontact://?callback=onApprover'>选择审批人</a>"
                + " <a href='hxoasweep://sweep/?callback=onScan'>扫一扫</a> <a href='hxoagesture://?callback=onVerified'>验证手势并提交</a>"
                + "</form><a href='hxoatab://2'>通讯录</a><script>function set(i,v){document.getElementById(i).value=v}"
                + "function onPhoto(a){set('photo',JSON.parse(a).url)}"
                + "function onApprover(a){set('approvers',JSON.parse(a).map(function(p){return p.username}).join(','))}"
                + "function onScan(t){set('opinion',t)}function onVerified(ok){if(ok=='1')document.forms[0].submit()}</script>")
                .toString());
    }

    /** 种子条目自己的网页（address 为主机加路径）：消息、应用（该用户此模块的消息，各链到其网页）、广告的说明（不需登录）、周年庆的标题 */
    private Resp seedPage(OfficeServer.Req r, String address) {
        for (Map<String, Object> m : messages) {
            if (address.equals(bare(m.get("goto_url")))) {
                if (num(m, "receiver_person_id") != user(r).person) {
                    throw new Fail(404, 40404, "消息不存在");
                }
                return plainPage((String) m.get("title"), "<p>" + esc(m.get("allName")) + " " + esc(m.get("msg_time")) + "</p><p>"
                        + esc(m.get("content")) + "</p>");
            }
        }
        for (Map<String, Object> a : apps) {
            if (address.equals(bare(a.get("url")))) {
                StringBuilder b = new StringBuilder("<ul>");
                for (Map<String, Object> m : inbox(user(r))) {
                    if (m.get("biz_module_id").equals(a.get("id"))) {
                        b.append("<li><a href='").append(esc(m.get("goto_url"))).append("'>").append(esc(m.get("title"))).append("</a> ")
                                .append(esc(m.get("allName"))).append(" ").append(esc(m.get("msg_time"))).append("</li>");
                    }
                }
                return plainPage((String) a.get("name"), b.append("</ul>"));
            }
        }
        for (Map<String, Object> a : ads) {
            if (address.equals(bare(a.get("ad_url")))) { // islogin 只决定谁看到广告，网页本身不要求登录
                return plainPage((String) a.get("ad_desc"), "");
            }
        }
        for (Map<String, String> a : rows("anniversary")) {
            if (address.equals(bare(a.get("url")))) {
                user(r);
                return plainPage(a.get("title"), "");
            }
        }
        throw new Fail(404, 404, "接口不存在: " + r.method + " " + r.path);
    }

    /** 地址去掉 http:// 或 https:// */
    private static String bare(Object url) {
        return String.valueOf(url).replaceFirst("^https?://", "");
    }

    /** 网页应答（title 已转义或不需转义） */
    private static Resp html(String title, String body) {
        return new Resp(200, "text/html; charset=utf-8", ("<html><head><meta charset='utf-8'><title>" + title + "</title></head><body>"
                + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    // ===================================================== 图片（占位的纯色 PNG）

    private Resp png(String p) throws Exception {
        boolean known = p.startsWith("/icon/") || p.startsWith("/anniversary/");
        if (p.matches("/avatar/\\d+\\.png")) {
            known = persons.containsKey(Integer.parseInt(p.replaceAll("\\D", "")));
        } else if (p.matches("/ad/\\d+\\.png")) {
            for (Map<String, Object> a : ads) {
                known |= p.equals("/ad/" + a.get("id") + ".png");
            }
        }
        if (!known) {
            throw new Fail(404, 404, "图片不存在: " + p);
        }
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = img.getGraphics();
        g.setColor(new Color(p.hashCode() | 0x404040));
        g.fillRect(0, 0, 64, 64);
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bo);
        return new Resp(200, "image/png", bo.toByteArray());
    }

    // ===================================================== 工具

    private List<Map<String, String>> rows(String kind) {
        return seed.getOrDefault(kind, List.of());
    }

    /** 种子行转为 JSON 字段（去掉 skip 中的控制键） */
    private static Map<String, Object> fields(Map<String, String> r, String... skip) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : r.entrySet()) {
            if (!List.of(skip).contains(e.getKey())) {
                m.put(e.getKey(), conv(e.getValue()));
            }
        }
        return m;
    }

    /** 通讯录条目的修改/删除时间 */
    private Map<String, Object> stamp(Map<String, Object> m, Map<String, String> r) {
        long upd = time(r.getOrDefault("updated", "60d"));
        long del = r.get("deleted") == null ? 0 : time(r.get("deleted"));
        m.put("update_time", ts(upd));
        m.put("is_delete", del == 0 ? 0 : 1);
        m.put("delete_time", del == 0 ? "" : ts(del));
        m.put("_upd", upd);
        m.put("_del", del);
        return m;
    }

    private void touch(Map<String, Object> m) {
        m.put("_upd", now());
        m.put("update_time", ts(now()));
    }

    static Object conv(String v) {
        if (v == null) {
            return null;
        }
        if (v.startsWith("[") && v.endsWith("]")) {
            List<Object> l = new ArrayList<>();
            for (String s : v.substring(1, v.length() - 1).split(",")) {
                if (!s.trim().isEmpty()) {
                    l.add(conv(s.trim()));
                }
            }
            return l;
        }
        return v.matches("-?(0|[1-9]\\d{0,8})") ? (Object) Integer.parseInt(v) : v;
    }

    private static List<Integer> ints(String v) {
        List<Integer> l = new ArrayList<>();
        for (String s : (v == null ? "" : v.replaceAll("[\\[\\]\\s]", "")).split(",")) {
            if (!s.isEmpty()) {
                l.add(Integer.parseInt(s));
            }
        }
        return l;
    }

    private static int num(Map<String, Object> m, String k) {
        return toInt(m.get(k));
    }

    private static int toInt(Object o) {
        if (o instanceof Number) {
            return ((Number) o).intValue();
        }
        try {
            return Integer.parseInt(String.valueOf(o).trim());
        } catch (NumberFormatException e) {
            throw new Fail(400, 40010, "参数不是数字: " + o);
        }
    }

    private static String need(OfficeServer.Req r, String name) {
        String v = r.param(name);
        if (v == null || v.isEmpty()) {
            throw new Fail(400, 40011, "缺少参数 " + name);
        }
        return v;
    }

    /** 去掉内部字段（以 _ 开头） */
    private static Map<String, Object> pub(Map<String, Object> m) {
        Map<String, Object> o = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : m.entrySet()) {
            if (!e.getKey().startsWith("_")) {
                o.put(e.getKey(), e.getValue());
            }
        }
        return o;
    }

    private static List<Object> pub(List<Map<String, Object>> l) {
        List<Object> o = new ArrayList<>();
        for (Map<String, Object> m : l) {
            o.add(pub(m));
        }
        return o;
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static Resp json(int status, Object o) {
        return new Resp(status, "application/json; charset=utf-8", Json.write(o).getBytes(StandardCharsets.UTF_8));
    }

    /** 成功：{"error":0,"msg":"ok", ...}（字段里的 msg 优先） */
    private static Resp ok(Map<String, Object> fields) {
        Map<String, Object> m = map("error", 0, "msg", "ok");
        m.putAll(fields);
        return json(200, m);
    }

    private long now() {
        return System.currentTimeMillis();
    }

    /** "3d"/"2h"/"30m"/"10s" 为启动前多久，"in3d" 为启动后多久 */
    private long time(String rel) {
        boolean after = rel.startsWith("in");
        String v = after ? rel.substring(2) : rel;
        long n = Long.parseLong(v.substring(0, v.length() - 1));
        long unit = Map.of('d', 86400000L, 'h', 3600000L, 'm', 60000L, 's', 1000L).get(v.charAt(v.length() - 1));
        return after ? start + n * unit : start - n * unit;
    }

    static String ts(long t) {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(t));
    }

    static String dt(long t) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t));
    }

    /** yyyyMMddHHmmss、yyyy-MM-dd HH:mm:ss 等（只看数字）；无效为 0 */
    static long parseTime(String s) {
        String d = s == null ? "" : s.replaceAll("\\D", "");
        if (d.length() < 8) {
            return 0;
        }
        d = (d + "000000").substring(0, 14);
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
            f.setLenient(false);
            return f.parse(d).getTime();
        } catch (Exception e) {
            return 0;
        }
    }
}
