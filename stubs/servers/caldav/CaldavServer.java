// Stand-in: replacement CalDAV server (the real calendar server cannot be had); see README.
package caldav;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Replacement CalDAV server: principals, calendar homes and calendars of the seed users, each user
 * starting with the seed calendars (caldav/*.ics, one resource per VEVENT). Answers PROPFIND, REPORT
 * (calendar-query, calendar-multiget), GET, PUT and DELETE with Basic auth; POST /admin/reset puts
 * every user's calendars back to the seed.
 */
public class CaldavServer {

    static final String DAV = "DAV:";
    static final String CALDAV = "urn:ietf:params:xml:ns:caldav";
    static final String CS = "http://calendarserver.org/ns/";
    static final String ICAL = "http://apple.com/ns/ical/";
    static final Map<String, String> PREFIX = Map.of(DAV, "d", CALDAV, "c", CS, "cs", ICAL, "ic");

    /** one calendar collection of one user */
    static class Cal {
        String displayName;
        String color;
        String head;
        String timezones;
        final Map<String, String> events = new LinkedHashMap<>(); // resource name -> iCalendar text
    }

    final Path dir;
    final Map<String, String> passwords = new HashMap<>();
    final Map<String, Map<String, Cal>> calendars = new HashMap<>();

    CaldavServer(Path dir) throws IOException {
        this.dir = dir;
        String padding = "";
        for (String line : Files.readAllLines(dir.resolve("users.txt"))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (line.startsWith("padding=")) {
                padding = line.substring("padding=".length());
            } else {
                // the client's CalDAV password: "MOA-" + upper-case MD5(user name + padding)
                passwords.put(line, "MOA-" + md5(line + padding).toUpperCase());
            }
        }
        reset();
    }

    synchronized void reset() throws IOException {
        calendars.clear();
        for (String user : passwords.keySet()) {
            Map<String, Cal> cals = new LinkedHashMap<>();
            try (Stream<Path> files = Files.list(dir)) {
                for (Path f : (Iterable<Path>) files.sorted()::iterator) {
                    String name = f.getFileName().toString();
                    if (name.endsWith(".ics")) {
                        cals.put(name.substring(0, name.length() - 4), load(Files.readString(f)));
                    }
                }
            }
            calendars.put(user, cals);
        }
    }

    // splits a VCALENDAR into the calendar's properties, its VTIMEZONEs and one resource per VEVENT
    static Cal load(String ics) {
        Cal cal = new Cal();
        StringBuilder head = new StringBuilder();
        StringBuilder tz = new StringBuilder();
        StringBuilder block = null;
        for (String line : ics.replace("\r\n", "\n").split("\n")) {
            if (line.isEmpty() || line.equals("BEGIN:VCALENDAR") || line.equals("END:VCALENDAR")) {
                continue;
            }
            if (line.equals("BEGIN:VEVENT") || line.equals("BEGIN:VTIMEZONE")) {
                block = new StringBuilder();
            }
            if (block != null) {
                block.append(line).append("\r\n");
                if (line.equals("END:VTIMEZONE")) {
                    tz.append(block);
                    block = null;
                } else if (line.equals("END:VEVENT")) {
                    cal.events.put(uid(block.toString()) + ".ics", block.toString());
                    block = null;
                }
            } else if (line.startsWith("X-WR-CALNAME:")) {
                cal.displayName = line.substring(13);
            } else if (line.startsWith("X-APPLE-CALENDAR-COLOR:")) {
                cal.color = line.substring(23);
            } else {
                head.append(line).append("\r\n");
            }
        }
        cal.head = head.toString();
        cal.timezones = tz.toString();
        cal.events.replaceAll((k, v) -> "BEGIN:VCALENDAR\r\n" + cal.head + cal.timezones + v + "END:VCALENDAR\r\n");
        return cal;
    }

    static String uid(String ics) {
        for (String line : ics.split("\r?\n")) {
            if (line.startsWith("UID:")) {
                return line.substring(4).trim();
            }
        }
        throw new IllegalArgumentException("VEVENT without UID");
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String etag(String ics) {
        return "\"" + md5(ics) + "\"";
    }

    static String ctag(Cal cal) {
        return md5(String.join(",", cal.events.keySet()) + cal.events.values().stream().map(CaldavServer::etag).reduce("", String::concat));
    }

    // ---------------------------------------------------------------- HTTP

    void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), StandardCharsets.UTF_8);
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.equals("/admin/reset") && method.equals("POST")) {
                reset();
                send(ex, 204, null, null);
                return;
            }
            String user = authenticate(ex);
            if (user == null) {
                ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"caldav\"");
                send(ex, 401, null, null);
                return;
            }
            synchronized (this) {
                route(ex, method, path, user, body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", e.toString());
        } finally {
            ex.close();
        }
    }

    String authenticate(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Basic ")) {
            return null;
        }
        String plain = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
        int colon = plain.indexOf(':');
        if (colon < 0) {
            return null;
        }
        String user = plain.substring(0, colon);
        return plain.substring(colon + 1).equals(passwords.get(user)) ? user : null;
    }

    void route(HttpExchange ex, String method, String path, String user, byte[] body) throws Exception {
        String[] p = path.replaceAll("^/+|/+$", "").split("/+");
        if (!path.equals("/") && !(p.length >= 2 && (p[0].equals("principals") || p[0].equals("calendars")))) {
            send(ex, 404, null, null);
            return;
        }
        if (p.length >= 2 && !p[1].equals(user)) {
            send(ex, 403, null, null);
            return;
        }
        Cal cal = p.length >= 3 && p[0].equals("calendars") ? calendars.get(user).get(p[2]) : null;
        String resource = p.length == 4 ? p[3] : null;
        if (p.length > 4 || (p.length >= 3 && (cal == null || p[0].equals("principals")))) {
            send(ex, 404, null, null);
            return;
        }
        switch (method) {
            case "PROPFIND":
                propfind(ex, path, p, user, cal, resource, body);
                break;
            case "REPORT":
                if (cal == null || resource != null) {
                    send(ex, 403, null, null);
                } else {
                    report(ex, user, p[2], cal, body);
                }
                break;
            case "GET":
                if (resource == null || !cal.events.containsKey(resource)) {
                    send(ex, 404, null, null);
                } else {
                    ex.getResponseHeaders().set("ETag", etag(cal.events.get(resource)));
                    send(ex, 200, "text/calendar; charset=utf-8", cal.events.get(resource));
                }
                break;
            // No If-Match or If-None-Match header is checked, so a PUT always writes and a DELETE
            // always removes, whereas a CalDAV server turns away a write whose ETag condition
            // fails with 412 Precondition Failed.
            case "PUT":
                String ics = new String(body, StandardCharsets.UTF_8);
                if (resource == null || !ics.contains("BEGIN:VEVENT")) {
                    send(ex, 400, null, null);
                    break;
                }
                boolean existed = cal.events.containsKey(resource);
                cal.events.put(resource, ics);
                ex.getResponseHeaders().set("ETag", etag(ics));
                send(ex, existed ? 204 : 201, null, null);
                break;
            case "DELETE":
                send(ex, resource != null && cal.events.remove(resource) != null ? 204 : 404, null, null);
                break;
            // OPTIONS and MKCALENDAR also end here with 405 in this stub, whereas a CalDAV server
            // answers OPTIONS with its DAV compliance classes and can create calendars through
            // MKCALENDAR.
            default:
                ex.getResponseHeaders().set("Allow", "PROPFIND, REPORT, GET, PUT, DELETE");
                send(ex, 405, null, null);
        }
    }

    void propfind(HttpExchange ex, String path, String[] p, String user, Cal cal, String resource, byte[] body)
            throws Exception {
        List<String[]> asked = askedProps(body);
        String depth = ex.getRequestHeaders().getFirst("Depth");
        boolean children = depth != null && !depth.equals("0");
        StringBuilder out = new StringBuilder();
        String home = "/calendars/" + user + "/";
        if (path.equals("/")) {
            out.append(response("/", asked, rootProps(user)));
        } else if (p[0].equals("principals")) {
            Map<String, String> props = rootProps(user);
            props.put(CALDAV + " calendar-home-set", href(home));
            props.put(DAV + " resourcetype", "<d:principal/>");
            props.put(DAV + " displayname", esc(user));
            out.append(response("/principals/" + user + "/", asked, props));
        } else if (cal == null) {
            Map<String, String> props = new HashMap<>();
            props.put(DAV + " resourcetype", "<d:collection/>");
            props.put(DAV + " current-user-principal", href("/principals/" + user + "/"));
            out.append(response(home, asked, props));
            if (children) {
                for (Map.Entry<String, Cal> c : calendars.get(user).entrySet()) {
                    out.append(response(home + c.getKey() + "/", asked, calProps(c.getValue())));
                }
            }
        } else if (resource == null) {
            out.append(response(home + p[2] + "/", asked, calProps(cal)));
            if (children) {
                for (Map.Entry<String, String> e : cal.events.entrySet()) {
                    out.append(response(home + p[2] + "/" + e.getKey(), asked, eventProps(e.getValue(), false)));
                }
            }
        } else if (cal.events.containsKey(resource)) {
            out.append(response(path, asked, eventProps(cal.events.get(resource), false)));
        } else {
            send(ex, 404, null, null);
            return;
        }
        multistatus(ex, out);
    }

    void report(HttpExchange ex, String user, String calName, Cal cal, byte[] body) throws Exception {
        Document doc = parse(body);
        Element root = doc.getDocumentElement();
        List<String[]> asked = askedProps(body);
        String base = "/calendars/" + user + "/" + calName + "/";
        StringBuilder out = new StringBuilder();
        if (CALDAV.equals(root.getNamespaceURI()) && root.getLocalName().equals("calendar-multiget")) {
            for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element && DAV.equals(n.getNamespaceURI()) && n.getLocalName().equals("href")) {
                    String href = n.getTextContent().trim();
                    String path = URLDecoder.decode(URI.create(href).getRawPath(), StandardCharsets.UTF_8);
                    String name = path.startsWith(base) ? path.substring(base.length()) : null;
                    if (name != null && cal.events.containsKey(name)) {
                        out.append(response(base + name, asked, eventProps(cal.events.get(name), true)));
                    } else {
                        out.append("<d:response><d:href>").append(esc(href)).append("</d:href>").append("<d:status>HTTP/1.1 404 Not Found</d:status></d:response>");
                    }
                }
            }
        } else if (CALDAV.equals(root.getNamespaceURI()) && root.getLocalName().equals("calendar-query")) {
            // Only the nested comp-filter names are matched, by a text search for each BEGIN line
            // in the stored resource. Time-range and prop filters are ignored, so every event of
            // the calendar comes back, whereas a CalDAV server returns only events inside the
            // requested time range.
            List<String> comps = new ArrayList<>();
            for (Element f = first(root, CALDAV, "filter"); f != null; f = first(f, CALDAV, "comp-filter")) {
                if (f.hasAttribute("name")) {
                    comps.add(f.getAttribute("name"));
                }
            }
            for (Map.Entry<String, String> e : cal.events.entrySet()) {
                if (comps.stream().allMatch(c -> e.getValue().contains("BEGIN:" + c + "\r\n"))) {
                    out.append(response(base + e.getKey(), asked, eventProps(e.getValue(), true)));
                }
            }
        } else {
            send(ex, 403, null, null);
            return;
        }
        multistatus(ex, out);
    }

    Map<String, String> rootProps(String user) {
        Map<String, String> props = new HashMap<>();
        props.put(DAV + " current-user-principal", href("/principals/" + user + "/"));
        props.put(DAV + " resourcetype", "<d:collection/>");
        return props;
    }

    Map<String, String> calProps(Cal cal) {
        Map<String, String> props = new HashMap<>();
        props.put(DAV + " resourcetype", "<d:collection/><c:calendar/>");
        props.put(DAV + " displayname", esc(cal.displayName));
        props.put(ICAL + " calendar-color", esc(cal.color));
        props.put(CS + " getctag", ctag(cal));
        props.put(CALDAV + " supported-calendar-component-set", "<c:comp name=\"VEVENT\"/>");
        return props;
    }

    Map<String, String> eventProps(String ics, boolean withData) {
        Map<String, String> props = new HashMap<>();
        props.put(DAV + " getetag", esc(etag(ics)));
        props.put(DAV + " getcontenttype", "text/calendar; charset=utf-8");
        props.put(DAV + " resourcetype", "");
        if (withData) {
            props.put(CALDAV + " calendar-data", esc(ics));
        }
        return props;
    }

    // ---------------------------------------------------------------- XML

    static Document parse(byte[] body) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        return f.newDocumentBuilder().parse(new ByteArrayInputStream(body));
    }

    static Element first(Element parent, String ns, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && ns.equals(n.getNamespaceURI()) && name.equals(n.getLocalName())) {
                return (Element) n;
            }
        }
        return null;
    }

    /** the {namespace, name} pairs under the request's prop; null for allprop or an empty body */
    static List<String[]> askedProps(byte[] body) throws Exception {
        if (body.length == 0) {
            return null;
        }
        Element prop = first(parse(body).getDocumentElement(), DAV, "prop");
        if (prop == null) {
            return null;
        }
        List<String[]> asked = new ArrayList<>();
        for (Node n = prop.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                asked.add(new String[]{n.getNamespaceURI() == null ? "" : n.getNamespaceURI(), n.getLocalName()});
            }
        }
        return asked;
    }

    static String response(String href, List<String[]> asked, Map<String, String> props) {
        StringBuilder found = new StringBuilder();
        StringBuilder missing = new StringBuilder();
        if (asked == null) {
            asked = new ArrayList<>();
            for (String key : props.keySet()) {
                asked.add(key.split(" ", 2));
            }
        }
        for (String[] a : asked) {
            String value = props.get(a[0] + " " + a[1]);
            String prefix = PREFIX.get(a[0]);
            String open = prefix != null ? prefix + ":" + a[1] : "x:" + a[1] + " xmlns:x=\"" + esc(a[0]) + "\"";
            String close = prefix != null ? prefix + ":" + a[1] : "x:" + a[1];
            (value != null ? found : missing).append('<').append(open).append('>')
                    .append(value != null ? value : "").append("</").append(close).append('>');
        }
        StringBuilder r = new StringBuilder("<d:response>").append(href(href));
        if (found.length() > 0) {
            r.append("<d:propstat><d:prop>").append(found).append("</d:prop><d:status>HTTP/1.1 200 OK</d:status></d:propstat>");
        }
        if (missing.length() > 0) {
            r.append("<d:propstat><d:prop>").append(missing).append("</d:prop><d:status>HTTP/1.1 404 Not Found</d:status></d:propstat>");
        }
        return r.append("</d:response>").toString();
    }

    static String href(String path) {
        StringBuilder sb = new StringBuilder();
        for (String part : path.split("(?<=/)")) {
            boolean slash = part.endsWith("/");
            String seg = slash ? part.substring(0, part.length() - 1) : part;
            sb.append(URLEncoder.encode(seg, StandardCharsets.UTF_8).replace("+", "%20")).append(slash ? "/" : "");
        }
        return "<d:href>" + esc(sb.toString()) + "</d:href>";
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    void multistatus(HttpExchange ex, StringBuilder responses) throws IOException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><d:multistatus");
        PREFIX.forEach((ns, prefix) -> xml.append(" xmlns:").append(prefix).append("=\"").append(ns).append('"'));
        xml.append('>').append(responses).append("</d:multistatus>");
        send(ex, 207, "application/xml; charset=utf-8", xml.toString());
    }

    static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        if (type != null) {
            ex.getResponseHeaders().set("Content-Type", type);
        }
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    public static void main(String[] args) throws Exception {
        Path dir = Path.of(System.getProperty("seed.dir", "stubs/servers"), "caldav");
        CaldavServer server = new CaldavServer(dir);
        char[] password = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(Path.of(System.getProperty("ssl.dir", "target/ssl"), "server.p12").toFile())) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.2", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", server::handle);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
        System.out.println("CaldavServer on https://127.0.0.2:443");
    }
}
