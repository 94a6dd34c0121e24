/*
 * Talks to a CalDAV server by sending XML PROPFIND and REPORT requests and reading the 207
 * multistatus replies with DOM. Callers work through it in order: getUserPrincipal from the base
 * URL, getCalendarHomes on that principal, getCalendarsFromSet on the home set, getCalendarEvents
 * on each calendar URI, and finally getEvents with the listed events to fetch their data. All
 * requests share one HTTP client and one credential pair. Each request carries a Basic
 * authorization header built up front. Every href in a reply is resolved against the URI that was
 * queried, so relative paths become absolute URIs.
 */
package com.dordator.android.calendar.caldav;

import android.util.Log;

import com.dordator.android.calendar.caldav.http.HttpPropFind;
import com.dordator.android.calendar.caldav.http.HttpReport;
import com.dordator.android.calendar.caldav.model.CalendarEvent;
import com.dordator.android.calendar.caldav.model.DavCalendar;

import org.apache.http.auth.AuthenticationException;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.protocol.BasicHttpContext;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * CalDAV客户端：按 用户主体 -> 日历主目录 -> 日历列表 -> 日程 的顺序查询服务器（PROPFIND/REPORT，Basic认证）
 */
public class CaldavController {

    private static final String TAG = "CaldavController";
    /**
     * children() compares these namespace URIs with each element's namespace, so whatever prefixes
     * the server uses in its reply do not matter.
     */
    private static final String NS_DAV = "DAV:";
    private static final String NS_CALDAV = "urn:ietf:params:xml:ns:caldav";
    private static final String NS_CS = "http://calendarserver.org/ns/";
    private static final String NS_ICAL = "http://apple.com/ns/ical/";

    private final URI baseUri;
    private final UsernamePasswordCredentials credentials;
    private final CloseableHttpClient httpClient;

    /**
     * The string is parsed first as a URL and then converted to a URI, so a string that URL
     * accepts but URI rejects still surfaces as MalformedURLException.
     */
    public CaldavController(String user, String password, String url) throws MalformedURLException {
        try {
            baseUri = new URL(url).toURI();
        } catch (URISyntaxException e) {
            throw new MalformedURLException(e.getMessage());
        }
        credentials = new UsernamePasswordCredentials(user, password);
        httpClient = HttpClients.createDefault();
    }

    // 当前用户的主体地址（current-user-principal）
    public URI getUserPrincipal() throws IOException, URISyntaxException, AuthenticationException {
        Document doc = execute(new HttpPropFind(), baseUri, 0,
                "<d:propfind xmlns:d=\"DAV:\"><d:prop><d:current-user-principal/></d:prop></d:propfind>");
        return baseUri.resolve(new URI(propHref(doc, NS_DAV, "current-user-principal")));
    }

    // 用户主体下的日历主目录（calendar-home-set）
    public URI getCalendarHomes(URI principal) throws IOException, URISyntaxException, AuthenticationException {
        Document doc = execute(new HttpPropFind(), principal, 0,
                "<d:propfind xmlns:d=\"DAV:\" xmlns:c=\"" + NS_CALDAV + "\"><d:prop><c:calendar-home-set/></d:prop></d:propfind>");
        // The href is resolved against the principal, not the base URI, because it is relative to
        // the resource just queried.
        return principal.resolve(new URI(propHref(doc, NS_CALDAV, "calendar-home-set")));
    }

    // 日历主目录下的全部日历
    public List<DavCalendar> getCalendarsFromSet(URI homeSet) throws IOException, URISyntaxException, AuthenticationException {
        // Depth 1 returns the home set itself plus its direct members, which is why the loop below
        // filters by resource type.
        Document doc = execute(new HttpPropFind(), homeSet, 1,
                "<d:propfind xmlns:d=\"DAV:\" xmlns:cs=\"" + NS_CS + "\" xmlns:ic=\"" + NS_ICAL + "\"><d:prop>"
                        + "<d:resourcetype/><d:displayname/><ic:calendar-color/><cs:getctag/></d:prop></d:propfind>");
        List<DavCalendar> calendars = new ArrayList<>();
        for (Element response : children(doc.getDocumentElement(), NS_DAV, "response")) {
            Element prop = okProp(response);
            // A response without a propstat whose status is 200 has no prop, so it is skipped
            // along with collections that are not calendars.
            Element type = prop == null ? null : child(prop, NS_DAV, "resourcetype");
            if (type == null || child(type, NS_CALDAV, "calendar") == null) {
                continue; // 主目录本身或非日历集合
            }
            DavCalendar calendar = new DavCalendar();
            calendar.href = text(child(response, NS_DAV, "href"));
            // Properties the server omits, or reports with a non-200 status, come back as null
            // through text(null).
            calendar.displayname = text(child(prop, NS_DAV, "displayname"));
            calendar.calendarColor = text(child(prop, NS_ICAL, "calendar-color"));
            calendar.cTag = text(child(prop, NS_CS, "getctag"));
            calendar.uri = homeSet.resolve(new URI(calendar.href));
            calendars.add(calendar);
        }
        return calendars;
    }

    // 日历中全部日程的地址和eTag（calendar-query，不取日程数据）
    public List<CalendarEvent> getCalendarEvents(URI calendarUri) throws IOException, URISyntaxException, AuthenticationException {
        // The filter keeps only calendar objects that contain a VEVENT. Only getetag is requested,
        // so this listing stays small and the event data is fetched later by getEvents.
        Document doc = execute(new HttpReport(), calendarUri, 1,
                "<c:calendar-query xmlns:d=\"DAV:\" xmlns:c=\"" + NS_CALDAV + "\"><d:prop><d:getetag/></d:prop>"
                        + "<c:filter><c:comp-filter name=\"VCALENDAR\"><c:comp-filter name=\"VEVENT\"/></c:comp-filter></c:filter>"
                        + "</c:calendar-query>");
        List<CalendarEvent> events = new ArrayList<>();
        for (Element response : children(doc.getDocumentElement(), NS_DAV, "response")) {
            Element prop = okProp(response);
            // Responses without a 200 propstat, such as a 404 entry, are dropped rather than
            // returned with a null eTag.
            if (prop == null) {
                continue;
            }
            CalendarEvent event = new CalendarEvent();
            event.href = text(child(response, NS_DAV, "href"));
            event.eTag = text(child(prop, NS_DAV, "getetag"));
            event.uri = calendarUri.resolve(new URI(event.href));
            event.calendarURI = calendarUri;
            events.add(event);
        }
        return events;
    }

    // 按地址批量取日程数据（calendar-multiget）并用ical4j解析；解析不了的日程跳过
    public List<CalendarEvent> getEvents(URI calendarUri, List<CalendarEvent> events) throws IOException, URISyntaxException, AuthenticationException {
        List<CalendarEvent> result = new ArrayList<>();
        // An empty list returns at once, without contacting the server.
        if (events.isEmpty()) {
            return result;
        }
        StringBuilder body = new StringBuilder("<c:calendar-multiget xmlns:d=\"DAV:\" xmlns:c=\"" + NS_CALDAV + "\">"
                + "<d:prop><d:getetag/><c:calendar-data/></d:prop>");
        for (CalendarEvent event : events) {
            // Each href is escaped so that a path holding &, < or > keeps the request XML well
            // formed.
            body.append("<d:href>").append(escape(event.href)).append("</d:href>");
        }
        body.append("</c:calendar-multiget>");
        Document doc = execute(new HttpReport(), calendarUri, 1, body.toString());
        // A response that cannot be turned into an event is logged and skipped, so the rest are
        // still returned. A URISyntaxException from a bad href is not caught here and ends the
        // whole call.
        for (Element response : children(doc.getDocumentElement(), NS_DAV, "response")) {
            try {
                result.add(toEvent(calendarUri, response));
            } catch (CaldavProtocolException e) {
                Log.e(TAG, e.getMessage());
            }
        }
        return result;
    }

    /**
     * Builds a full event from one multiget response. Every failure is raised as
     * CaldavProtocolException, so getEvents can skip that one entry.
     */
    private CalendarEvent toEvent(URI calendarUri, Element response) throws CaldavProtocolException, URISyntaxException {
        String href = text(child(response, NS_DAV, "href"));
        Element prop = okProp(response);
        Element data = prop == null ? null : child(prop, NS_CALDAV, "calendar-data");
        // This covers both a missing 200 propstat and a 200 prop that lacks calendar-data.
        if (data == null) {
            throw new CaldavProtocolException("服务器没有返回日程数据: " + href);
        }
        CalendarEvent event = new CalendarEvent();
        event.href = href;
        event.eTag = text(child(prop, NS_DAV, "getetag"));
        event.calendarData = text(data);
        event.uri = calendarUri.resolve(new URI(href));
        event.calendarURI = calendarUri;
        try {
            // Any exception from parsing is wrapped, together with the href, in
            // CaldavProtocolException, so one bad calendar object does not abort the batch.
            event.parseCalendarData();
        } catch (Exception e) {
            throw new CaldavProtocolException("日程解析失败: " + href + ", " + e);
        }
        // hasEvent is checked after parsing, so data that parses but yields no event is also
        // rejected.
        if (!event.hasEvent) {
            throw new CaldavProtocolException("日程数据中没有VEVENT: " + href);
        }
        return event;
    }

    // 发送PROPFIND/REPORT，带Basic认证，返回207多状态应答的XML文档
    private Document execute(HttpEntityEnclosingRequestBase request, URI uri, int depth, String body)
            throws IOException, AuthenticationException {
        request.setURI(uri);
        // Depth 0 targets the resource itself; depth 1 also includes its direct members.
        request.setHeader("Depth", String.valueOf(depth));
        request.setEntity(new StringEntity("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + body,
                ContentType.create("application/xml", "UTF-8")));
        // BasicScheme computes the Authorization header straight from the credentials, so the
        // request is authenticated without waiting for a 401 challenge.
        request.addHeader(new BasicScheme().authenticate(credentials, request, new BasicHttpContext()));
        CloseableHttpResponse response = httpClient.execute(request);
        try {
            int status = response.getStatusLine().getStatusCode();
            // A 401 maps to AuthenticationException, so callers can tell bad credentials from
            // other failures. Any status other than 207, including 200, becomes an IOException.
            if (status == 401) {
                throw new AuthenticationException("CalDAV认证失败: " + credentials.getUserName());
            }
            if (status != 207) {
                throw new IOException(request.getMethod() + " " + uri + ": " + response.getStatusLine());
            }
            InputStream in = response.getEntity().getContent();
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Namespace awareness is required: without it, getNamespaceURI and getLocalName return
            // null and children() would match nothing.
            factory.setNamespaceAware(true);
            return factory.newDocumentBuilder().parse(in);
        } catch (IOException | AuthenticationException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("CalDAV应答无法解析: " + e.getMessage());
        } finally {
            // Closing in finally releases the connection on success and on every exception path.
            response.close();
        }
    }

    // 多状态应答中第一个response里某个属性下的href
    private static String propHref(Document doc, String ns, String name) throws IOException {
        // Responses are scanned in order. The method returns the href of the first one whose 200
        // prop holds the named property with a DAV:href child; if none has it, an IOException
        // naming the property is thrown.
        for (Element response : children(doc.getDocumentElement(), NS_DAV, "response")) {
            Element prop = okProp(response);
            Element value = prop == null ? null : child(prop, ns, name);
            if (value != null && child(value, NS_DAV, "href") != null) {
                return text(child(value, NS_DAV, "href"));
            }
        }
        throw new IOException("CalDAV应答中没有" + name);
    }

    // response中状态为200的prop
    private static Element okProp(Element response) {
        for (Element propstat : children(response, NS_DAV, "propstat")) {
            String status = text(child(propstat, NS_DAV, "status"));
            // Status lines look like "HTTP/1.1 200 OK". A propstat reading "HTTP/1.1 404 Not
            // Found" fails this check and the next propstat is tried; the first match wins.
            if (status != null && status.contains(" 200 ")) {
                return child(propstat, NS_DAV, "prop");
            }
        }
        return null;
    }

    private static List<Element> children(Element parent, String ns, String name) {
        List<Element> list = new ArrayList<>();
        // Only direct children are examined, not deeper descendants. Matching is by namespace URI
        // plus local name, ignoring prefixes.
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && ns.equals(n.getNamespaceURI()) && name.equals(n.getLocalName())) {
                list.add((Element) n);
            }
        }
        return list;
    }

    private static Element child(Element parent, String ns, String name) {
        List<Element> list = children(parent, ns, name);
        // Returns the first match in document order, or null when there is none.
        return list.isEmpty() ? null : list.get(0);
    }

    private static String text(Element element) {
        // Trims surrounding whitespace, since replies may be pretty-printed. A null element gives
        // null, so calls on missing elements can be chained without checks.
        return element == null ? null : element.getTextContent().trim();
    }

    private static String escape(String s) {
        // & is replaced first; replacing it later would turn the &lt; just produced into &amp;lt;.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
