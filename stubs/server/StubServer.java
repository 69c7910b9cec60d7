// Stands in for every server the app calls (ApiConfig's api/push/img.telnedor.example, api.news-feed.example, api.feedhost.example, service.search-host.example, news.telnedor.example pages, https noembed.com and img.youtube.com), reached as the JVM's HTTP/HTTPS proxy.
package server;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * One small HTTP server for all the app's addresses. Plain http requests come in absolute form
 * (GET http://host/path), https ones through CONNECT and TLS with the keystore that the build makes
 * (target/stub-tls.jks). State is kept in memory, seeded from stubs/server/data.json; every answer
 * is computed from it and the request. Run alone: mvn -q compile exec:java -Dexec.args=8080
 */
public class StubServer {
    static final String PASSWORD = "changeit";
    private static StubServer inProcess;

    private final ServerSocket serverSocket;
    private final SSLSocketFactory tls;
    private final JsonArray sites;
    private final JsonArray fastNews;
    private final Map<String, JsonObject> articles = new LinkedHashMap<>();
    private final Map<String, Set<String>> likes = new HashMap<>();
    private final Map<String, String> videos = new HashMap<>();
    private final Map<String, String[]> pages = new HashMap<>();
    private final Map<String, Map<String, String>> users = new HashMap<>();
    private final List<Map<String, String>> pushes = new ArrayList<>();
    private final Map<String, Map<String, String>> received = new HashMap<>();
    private int nextId = 1000;

    private record Answer(int status, String type, byte[] body) {
    }

    public StubServer(int port) throws Exception {
        JsonObject data;
        try (Reader r = new FileReader(System.getProperty("stub.data", "stubs/server/data.json"), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(r).getAsJsonObject();
        }
        sites = data.getAsJsonArray("sites");
        fastNews = data.getAsJsonArray("fastnews");
        for (JsonElement e : sites) page(e, "link", "name", "name", "image");
        for (JsonElement e : fastNews) page(e, "link", "title", "description", "image");
        for (JsonElement e : data.getAsJsonArray("articles")) {
            JsonObject a = e.getAsJsonObject();
            articles.put(s(a, "articleId"), a);
            likes.put(s(a, "articleId"), new HashSet<>());
            page(a, "shareLink", "title", "title", "shareImage");
        }
        for (JsonElement e : data.getAsJsonArray("videos")) videos.put(s(e.getAsJsonObject(), "id"), s(e.getAsJsonObject(), "title"));

        File store = keystore();
        if (!store.exists()) throw new IllegalStateException(store + " is missing: the build makes it (mvn generate-resources)");
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(store)) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        tls = context.getSocketFactory();
        context.createSSLEngine(); // sets up the JDK's TLS tables now, before a test puts Conscrypt first among the providers
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public static void main(String[] args) throws Exception {
        StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("StubServer: proxy on 127.0.0.1:" + server.getPort() + ", trust " + keystore().getAbsolutePath());
        server.serve();
    }

    /** Starts the server once in this JVM on a free port and points the JVM's proxy and trust store at it. */
    public static synchronized StubServer startInProcess() {
        try {
            if (inProcess == null) {
                inProcess = new StubServer(0);
                Thread t = new Thread(inProcess::serve, "stub-server");
                t.setDaemon(true);
                t.start();
            }
        } catch (Exception e) {
            throw new IllegalStateException("stub server: " + e, e);
        }
        for (String scheme : new String[] {"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(inProcess.getPort()));
        }
        System.setProperty("http.nonProxyHosts", "");
        System.setProperty("javax.net.ssl.trustStore", keystore().getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "JKS");
        return inProcess;
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** The query and form values of the last request to a path. */
    public synchronized Map<String, String> received(String path) {
        return received.get(path);
    }

    static File keystore() {
        return new File(System.getProperty("stub.keystore", "target/stub-tls.jks"));
    }

    private void serve() {
        while (true) {
            try {
                Socket socket = serverSocket.accept();
                Thread t = new Thread(() -> handle(socket, null));
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void handle(Socket socket, String tlsHost) {
        try (Socket c = socket) {
            InputStream in = c.getInputStream();
            String[] line = readLine(in).split(" ");
            Map<String, String> headers = new HashMap<>();
            for (String h = readLine(in); !h.isEmpty(); h = readLine(in)) {
                int i = h.indexOf(':');
                if (i > 0) headers.put(h.substring(0, i).trim().toLowerCase(), h.substring(i + 1).trim());
            }
            if (line[0].equals("CONNECT")) {
                c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.UTF_8));
                String host = line[1].split(":")[0];
                SSLSocket ssl = (SSLSocket) tls.createSocket(c, host, c.getPort(), true);
                ssl.setUseClientMode(false);
                handle(ssl, host);
                return;
            }
            String target = line[1];
            String host = tlsHost != null ? tlsHost : headers.getOrDefault("host", "").split(":")[0];
            if (target.startsWith("http://")) {
                int slash = target.indexOf('/', 7);
                host = target.substring(7, slash < 0 ? target.length() : slash).split(":")[0];
                target = slash < 0 ? "/" : target.substring(slash);
            }
            int q = target.indexOf('?');
            String path = (q < 0 ? target : target.substring(0, q)).replaceAll("/+", "/");
            Map<String, String> params = parse(q < 0 ? "" : target.substring(q + 1));
            int length = Integer.parseInt(headers.getOrDefault("content-length", "0"));
            params.putAll(parse(new String(in.readNBytes(length), StandardCharsets.UTF_8)));
            Answer a = answer(host, path, params);
            OutputStream out = c.getOutputStream();
            out.write(("HTTP/1.1 " + a.status + (a.status < 300 ? " OK" : " Failed") + "\r\nContent-Type: " + a.type
                    + "\r\nContent-Length: " + a.body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(a.body);
            out.flush();
        } catch (Exception e) {
            // a broken connection ends only that request
        }
    }

    private synchronized Answer answer(String host, String path, Map<String, String> p) throws IOException {
        received.put(path, p);
        switch (host + path) {
            case "api.telnedor.example/gx_signup_temp.php":
                return signup(p, "deviceid", "pushToken", "res");
            case "api.telnedor.example/_service_signup_facebook.php":
                return signup(p, "fbid", "fbtoken", "result");
            case "api.telnedor.example/_service_signup_kakao.php":
                return signup(p, "kakaoid", "kas_token", "result");
            case "api.telnedor.example/_service_myung_detail.php": {
                JsonObject a = articles.get(p.get("idx"));
                if (a == null) return fail(404, "result", "no article " + p.get("idx"));
                JsonObject ok = result("result", 1);
                ok.add("items", new JsonArray());
                ok.getAsJsonArray("items").add(article(a));
                return json(200, ok);
            }
            case "api.telnedor.example/_service_get_comment_myung.php": {
                JsonObject a = articles.get(p.get("qid"));
                if (a == null) return fail(404, "result", "no article " + p.get("qid"));
                JsonObject ok = result("result", 1);
                ok.add("comments", a.get("comments"));
                return json(200, ok);
            }
            case "api.telnedor.example/_service_write_myung_comment.php": {
                JsonObject a = articles.get(p.get("bbsid"));
                Map<String, String> user = users.get(p.get("uid"));
                if (a == null) return fail(404, "result", "no article " + p.get("bbsid"));
                if (user == null) return fail(403, "result", "로그인이 필요합니다");
                if (blank(p.get("text")) || p.get("uname") == null) return fail(400, "result", "댓글 내용이 없습니다");
                JsonObject c = new JsonObject();
                c.addProperty("id", String.valueOf(nextId++));
                c.addProperty("userId", user.get("uid"));
                c.addProperty("username", p.get("uname"));
                c.addProperty("comment", p.get("text"));
                c.addProperty("date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
                c.addProperty("picture", user.get("photo"));
                a.getAsJsonArray("comments").add(c);
                return message("result", "댓글이 등록되었습니다");
            }
            case "api.telnedor.example/_service_delete_comment_myung.php": {
                JsonObject a = articles.get(p.get("tid"));
                if (a == null) return fail(404, "code", "no article " + p.get("tid"));
                for (JsonElement e : a.getAsJsonArray("comments")) {
                    JsonObject c = e.getAsJsonObject();
                    if (!s(c, "id").equals(p.get("idx"))) continue;
                    Map<String, String> user = users.get(s(c, "userId"));
                    if (!s(c, "userId").equals(p.get("uid")) || user == null || !user.get("token").equals(p.get("token")))
                        return fail(403, "code", "본인 댓글만 삭제할 수 있습니다");
                    a.getAsJsonArray("comments").remove(e);
                    return message("code", "삭제되었습니다");
                }
                return fail(404, "code", "no comment " + p.get("idx"));
            }
            case "api.telnedor.example/_service_myung_like.php": {
                Set<String> liked = likes.get(p.get("idx"));
                if (liked == null) return fail(404, "result", "no article " + p.get("idx"));
                if (!users.containsKey(p.get("uid"))) return fail(403, "result", "로그인이 필요합니다");
                if (!liked.add(p.get("uid"))) return fail(409, "result", "이미 좋아요를 눌렀습니다");
                return message("result", "좋아요 성공");
            }
            case "push.telnedor.example/gx_reqpush.php": {
                if (blank(p.get("title")) || blank(p.get("link"))) return fail(400, "result", "title and link are required");
                Map<String, String> push = new HashMap<>(p);
                push.put("id", Integer.toString(nextId++, 36));
                pushes.add(push);
                return new Answer(200, "text/plain; charset=utf-8", push.get("id").getBytes(StandardCharsets.UTF_8));
            }
            case "api.news-feed.example/gx_newslist.php": {
                JsonObject list = new JsonObject();
                list.add("items", sites);
                return json(200, list);
            }
            case "api.feedhost.example/gx_fastnews.php": {
                if (!"0".equals(p.get("type")) && !"1".equals(p.get("type"))) return fail(400, "result", "type is 0 or 1");
                JsonArray items = new JsonArray();
                for (JsonElement e : fastNews) if (s(e.getAsJsonObject(), "type").equals(p.get("type"))) items.add(e);
                return json(200, items);
            }
            case "service.search-host.example/searchnews.php": {
                String keyword = p.get("keyword");
                JsonObject found = blank(keyword) ? result("result", 0) : result("result", 1);
                if (blank(keyword)) found.addProperty("message", "keyword is required");
                found.add("items", new JsonArray());
                for (JsonElement e : fastNews) {
                    JsonObject n = e.getAsJsonObject();
                    if (blank(keyword) || !s(n, "title").toLowerCase().contains(keyword.toLowerCase())) continue;
                    JsonObject item = new JsonObject();
                    for (String[] k : new String[][] {{"id", "newsId"}, {"name", "title"}, {"link", "link"}, {"title", "title"}, {"subtitleStart", "description"}})
                        item.add(k[0], n.get(k[1]));
                    item.addProperty("subtitleEnd", s(n, "type").equals("0") ? "속보" : "Google News");
                    found.getAsJsonArray("items").add(item);
                }
                return json(blank(keyword) ? 400 : 200, found);
            }
            case "noembed.com/embed": {
                String url = String.valueOf(p.get("url"));
                String title = videos.get(videoId(url));
                // Only url and then title or error are sent back, and only videos listed in the
                // seeded data get a title; noembed.com answers any public YouTube video and adds
                // fields such as html, provider_name and thumbnail_url.
                JsonObject o = new JsonObject();
                o.addProperty("url", url);
                if (title == null) o.addProperty("error", "no matching providers found");
                else o.addProperty("title", title);
                return json(200, o);
            }
        }
        // Every thumbnail name gets the same 120x90 image of one flat colour taken from the path's
        // hash, unlike img.youtube.com, which serves a frame of the video at a size that depends
        // on the name.
        Matcher thumb = Pattern.compile("/vi/([^/]+)/\\w+\\.jpg").matcher(path);
        if (host.equals("img.youtube.com") && thumb.matches() && videos.containsKey(thumb.group(1)))
            return new Answer(200, "image/jpeg", image(path, "jpg"));
        if (host.equals("img.telnedor.example"))
            return path.endsWith(".jpg") ? new Answer(200, "image/jpeg", image(path, "jpg")) : new Answer(200, "image/png", image(path, "png"));
        String[] page = pages.get(host + path);
        if (page != null) {
            // a page without an image has no og:image tag
            String head = "<meta property=\"og:title\" content=\"" + esc(page[0]) + "\">\n<meta property=\"og:description\" content=\"" + esc(page[1])
                    + "\">\n" + (page[2].isEmpty() ? "" : "<meta property=\"og:image\" content=\"" + esc(page[2]) + "\">\n") + "<title>" + esc(page[0]) + "</title>";
            String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">\n" + head + "</head>\n<body><h1>" + esc(page[0])
                    + "</h1><p>" + esc(page[1]) + "</p></body></html>\n";
            return new Answer(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
        return new Answer(404, "text/plain", new byte[0]);
    }

    private Answer signup(Map<String, String> p, String idKey, String tokenKey, String resultKey) {
        if (blank(p.get(idKey)) || blank(p.get(tokenKey))) return fail(400, resultKey, idKey + " and " + tokenKey + " are required");
        String key = idKey + ":" + p.get(idKey);
        Map<String, String> user = null;
        for (Map<String, String> u : users.values()) if (u.get("key").equals(key)) user = u;
        if (user == null) {
            user = new HashMap<>();
            user.put("key", key);
            user.put("uid", "u" + nextId++);
            user.put("token", UUID.randomUUID().toString());
            user.put("isad", "0");
            user.put("photo", "");
            users.put(user.get("uid"), user);
        }
        for (String k : new String[] {"deviceid", "pushToken", "email", "nickname"}) if (p.get(k) != null) user.put(k, p.get(k));
        String photo = p.containsKey("fbimg") ? p.get("fbimg") : p.get("kas_img");
        if (photo != null) user.put("photo", photo);
        JsonObject ok = result(resultKey, 1);
        ok.addProperty("uid", user.get("uid"));
        ok.addProperty("token", user.get("token"));
        if (resultKey.equals("res")) ok.addProperty("isad", user.get("isad"));
        else ok.addProperty("photo", user.get("photo"));
        return json(200, ok);
    }

    private JsonObject article(JsonObject a) {
        JsonObject o = a.deepCopy();
        o.remove("comments");
        o.remove("likes");
        o.addProperty("replyCount", String.valueOf(a.getAsJsonArray("comments").size()));
        o.addProperty("likeCount", String.valueOf(a.get("likes").getAsInt() + likes.get(s(a, "articleId")).size()));
        return o;
    }

    private void page(JsonElement e, String link, String title, String description, String image) {
        JsonObject o = e.getAsJsonObject();
        pages.put(s(o, link).replaceFirst("^https?://", ""), new String[] {s(o, title), s(o, description), s(o, image)});
    }

    private static String videoId(String url) {
        Matcher m = Pattern.compile("(?:[?&]v=|youtu\\.be/|/embed/)([\\w-]+)").matcher(url);
        return m.find() ? m.group(1) : "";
    }

    private static byte[] image(String path, String format) throws IOException {
        BufferedImage img = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
        Arrays.fill(((DataBufferInt) img.getRaster().getDataBuffer()).getData(), path.hashCode() & 0xffffff);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format, out);
        return out.toByteArray();
    }

    private static JsonObject result(String key, int value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o;
    }

    private static Answer message(String key, String message) {
        JsonObject o = result(key, 1);
        o.addProperty("message", message);
        return json(200, o);
    }

    private static Answer fail(int status, String key, String message) {
        JsonObject o = result(key, 0);
        o.addProperty("message", message);
        return json(status, o);
    }

    private static Answer json(int status, JsonElement body) {
        return new Answer(status, "application/json; charset=utf-8", new GsonBuilder().disableHtmlEscaping().create().toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static String s(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static boolean blank(String s) {
        return s == null || s.isEmpty();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> m = new LinkedHashMap<>();
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            m.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b < 0) throw new IOException("connection closed");
            if (b != '\r') line.write(b);
        }
        return line.toString(StandardCharsets.UTF_8);
    }
}
