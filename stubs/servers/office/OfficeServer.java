// 替身：办公后台的替代服务器（公司后台无法获得），见 README。
package office;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * 办公后台的替身：HTTP 80 与 HTTPS 443（127.0.0.1），按路径分发到 {@link Api}，
 * 数据来自 ${seed.dir}/office/seed.txt，运行期间的状态保存在内存中。
 */
public final class OfficeServer {

    private OfficeServer() {
    }

    public static void main(String[] args) throws Exception {
        Path seedFile = Paths.get(System.getProperty("seed.dir", "stubs/servers"), "office", "seed.txt");
        Api api = new Api(readSeed(seedFile));

        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 64);
        http.createContext("/", ex -> serve(ex, api));
        http.setExecutor(Executors.newFixedThreadPool(8));
        http.start();

        char[] pwd = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(Paths.get(System.getProperty("ssl.dir", "target/ssl"), "server.p12").toFile())) {
            ks.load(in, pwd);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pwd);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 64);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", ex -> serve(ex, api));
        https.setExecutor(Executors.newFixedThreadPool(8));
        https.start();
        System.out.println("office server: http 127.0.0.1:80, https 127.0.0.1:443, seed " + seedFile);
    }

    /** 种子文件：每行 "种类|键=值|..."，得到 种类 -> 行列表。 */
    static Map<String, List<Map<String, String>>> readSeed(Path file) throws Exception {
        Map<String, List<Map<String, String>>> seed = new LinkedHashMap<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] parts = line.split("\\|");
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 1; i < parts.length; i++) {
                int eq = parts[i].indexOf('=');
                row.put(parts[i].substring(0, eq).trim(), parts[i].substring(eq + 1).trim());
            }
            seed.computeIfAbsent(parts[0].trim(), k -> new ArrayList<>()).add(row);
        }
        return seed;
    }

    private static void serve(HttpExchange ex, Api api) {
        Api.Resp resp;
        try {
            Req req = new Req(ex);
            resp = api.route(req);
        } catch (Api.Fail f) {
            resp = Api.error(f.status, f.code, f.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            resp = Api.error(500, 500, "服务器内部错误: " + e);
        }
        try {
            ex.getResponseHeaders().set("Content-Type", resp.type);
            ex.getResponseHeaders().set("Cache-Control", "no-store");
            ex.sendResponseHeaders(resp.status, resp.data.length == 0 ? -1 : resp.data.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(resp.data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    /** 一次请求：方法、主机、规整后的路径、查询参数、Cookie、请求体。 */
    static final class Req {
        final String method;
        final String host;
        final String path;
        final Map<String, String> query = new LinkedHashMap<>();
        final Map<String, String> cookies = new LinkedHashMap<>();
        final HttpExchange ex;
        final byte[] raw;
        private Object json;
        private boolean parsed;

        Req(HttpExchange ex) throws Exception {
            this.ex = ex;
            method = ex.getRequestMethod().toUpperCase();
            String h = ex.getRequestHeaders().getFirst("Host");
            host = h == null ? "" : h.replaceAll(":\\d+$", "").toLowerCase();
            // 按原始请求行取路径（"//hxmobile/…" 不能当成主机名），双斜杠归一
            String uri = ex.getRequestURI().toString().replaceFirst("(?i)^https?://[^/]*", "");
            int q = uri.indexOf('?');
            path = (q < 0 ? uri : uri.substring(0, q)).replaceAll("/{2,}", "/");
            parseForm(q < 0 ? null : uri.substring(q + 1), query);
            String cookie = ex.getRequestHeaders().getFirst("Cookie");
            if (cookie != null) {
                for (String c : cookie.split(";")) {
                    int eq = c.indexOf('=');
                    if (eq > 0) {
                        cookies.put(c.substring(0, eq).trim(), c.substring(eq + 1).trim());
                    }
                }
            }
            try (InputStream in = ex.getRequestBody()) {
                raw = in.readAllBytes();
            }
        }

        static void parseForm(String s, Map<String, String> into) {
            if (s == null) {
                return;
            }
            for (String kv : s.split("&")) {
                if (kv.isEmpty()) {
                    continue;
                }
                int eq = kv.indexOf('=');
                String k = eq < 0 ? kv : kv.substring(0, eq);
                String v = eq < 0 ? "" : kv.substring(eq + 1);
                into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        String body() {
            return new String(raw, StandardCharsets.UTF_8);
        }

        /** 请求体按 JSON 解析（表单体则转成 Map），不是 JSON 时为 null。 */
        Object json() {
            if (!parsed) {
                parsed = true;
                String b = body().trim();
                try {
                    json = Json.parse(b);
                } catch (RuntimeException e) {
                    String type = header("Content-Type");
                    if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                        Map<String, String> form = new LinkedHashMap<>();
                        parseForm(b, form);
                        json = new LinkedHashMap<String, Object>(form);
                    }
                }
            }
            return json;
        }

        /** 按给出的名字依次在查询参数、请求体字段中取值；都没有时为 null。 */
        String param(String... names) {
            for (String n : names) {
                if (query.containsKey(n)) {
                    return query.get(n);
                }
            }
            Object j = json();
            if (j instanceof Map) {
                for (String n : names) {
                    Object v = ((Map<?, ?>) j).get(n);
                    if (v != null) {
                        return v instanceof Double && (Double) v == Math.rint((Double) v)
                                ? String.valueOf(((Double) v).longValue()) : v instanceof Map || v instanceof List ? Json.write(v) : v.toString();
                    }
                }
            }
            return null;
        }
    }
}
