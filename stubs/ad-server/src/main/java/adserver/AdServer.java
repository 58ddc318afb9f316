package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the Vallania SDK's ad service, which cannot be reached here. It listens on loopback,
 * builds each answer from the request (app key, ad type, placement id) and the data file
 * ad-server.properties, and records every request it receives.
 * Routes: POST /appsetting?k=KEY, /adtypeSetting, /unitSetting, /bidding, /ad, /event, /googleInlineUrl;
 * GET /media/NAME.mp4 answers a small MP4 it makes, GET /media/NAME.png a small image; GET /click/CHAIN/N a chain of N redirects that ends
 * where the data file's click.CHAIN.end says; GET /page/NAME.html the ad pages of the data file; any
 * other GET (e.g. /win, /pixel, /landing/...) answers 200 with a small page.
 */
public final class AdServer {

    /** One request as received. */
    public record Received(String method, String path, String query, String body) {
    }

    private static final String[] AD_TYPE_KEYS = {"", "banner", "interstitial", "rewarded_video", "native_setting"};

    private final HttpServer server;
    private final Properties data = new Properties();
    private final List<Received> received = new CopyOnWriteArrayList<>();
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final Set<String> failPaths = ConcurrentHashMap.newKeySet();
    private final Set<String> failPlacements = ConcurrentHashMap.newKeySet();

    private AdServer(int port) throws IOException {
        try (InputStream in = AdServer.class.getResourceAsStream("/ad-server.properties")) {
            if (in == null) {
                throw new IOException("ad-server.properties not on the classpath");
            }
            data.load(in);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public static AdServer start(int port) throws IOException {
        AdServer adServer = new AdServer(port);
        adServer.server.start();
        return adServer;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public List<Received> received() {
        return new ArrayList<>(received);
    }

    public List<Received> received(String path) {
        List<Received> out = new ArrayList<>();
        for (Received r : received) {
            if (r.path().equals(path)) {
                out.add(r);
            }
        }
        return out;
    }

    /** event_name of every data[] item that reached POST /event, in order. */
    public List<String> events() {
        return new ArrayList<>(events);
    }

    public void failPath(String path) {
        failPaths.add(path);
    }

    public void failPlacement(String placementId) {
        failPlacements.add(placementId);
    }

    public void clearFailures() {
        failPaths.clear();
        failPlacements.clear();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        received.add(new Received(ex.getRequestMethod(), path, query == null ? "" : query, body));
        String placement = field(body, "placement_id");
        if (failPaths.contains(path) || (placement != null && failPlacements.contains(placement))) {
            reply(ex, 500, "{\"msg\":\"failure asked for\"}");
            return;
        }
        if ("GET".equals(ex.getRequestMethod())) {
            if (path.startsWith("/media/") && path.endsWith(".png")) {
                reply(ex, 200, "image/png", png(path));
            } else if (path.startsWith("/media/")) {
                reply(ex, 200, "video/mp4", mp4(path));
            } else if (path.startsWith("/click/")) {
                click(ex, path);
            } else if (path.startsWith("/page/") && data.getProperty("page." + path.substring(6)) != null) {
                reply(ex, 200, "text/html; charset=utf-8", withBase(data.getProperty("page." + path.substring(6)))
                        .getBytes(StandardCharsets.UTF_8));
            } else {
                reply(ex, 200, "text/html; charset=utf-8", ("<html><body>" + path + "</body></html>").getBytes(StandardCharsets.UTF_8));
            }
            return;
        }
        switch (path) {
            case "/appsetting" -> appSetting(ex, param(query, "k"));
            case "/adtypeSetting" -> adTypeSetting(ex, field(body, "ad_type"));
            case "/unitSetting" -> reply(ex, 200, "{\"ad_load_type\":" + num(field(body, "ad_load_type"), "-1")
                    + ",\"cache_seconds\":" + data.getProperty("unit.cache_seconds", "3600")
                    + ",\"max_track_retry_count\":" + data.getProperty("unit.max_track_retry_count", "3")
                    + ",\"reward_name\":" + quote(data.getProperty("unit.reward_name", ""))
                    + ",\"reward_amount\":" + data.getProperty("unit.reward_amount", "0")
                    + ",\"ad_type_setting\":" + quote("unit-" + placement) + "}");
            case "/bidding" -> bidding(ex, placement, field(body, "timestamp"));
            case "/ad" -> ad(ex, field(body, "pid"), param(query, "request_id"));
            // the store's inline install sheet of the target app, with the click in its referrer
            case "/googleInlineUrl" -> reply(ex, 200, "{\"inline_url\":" + quote("https://play.google.com/d?id="
                    + field(body, "target_package") + "&referrer=" + java.net.URLEncoder.encode(
                    String.valueOf(field(body, "click_through")), StandardCharsets.UTF_8)) + "}");
            case "/event" -> {
                Matcher m = Pattern.compile("\"event_name\"\\s*:\\s*\"([^\"]*)\"").matcher(body);
                while (m.find()) {
                    events.add(m.group(1));
                }
                reply(ex, 200, "{}");
            }
            default -> reply(ex, 404, "{\"msg\":\"unknown route\"}");
        }
    }

    private void appSetting(HttpExchange ex, String appKey) throws IOException {
        if (appKey == null || appKey.isEmpty()) {
            reply(ex, 400, "{\"msg\":\"missing app key\"}");
            return;
        }
        StringBuilder json = new StringBuilder("{\"app_id\":").append(quote("app-" + appKey))
                .append(",\"sdk_server_host\":").append(quote(baseUrl()))
                .append(",\"event_url\":").append(quote(baseUrl()));
        for (String name : new TreeSet<>(data.stringPropertyNames())) {
            if (name.startsWith("appsetting.")) {
                String value = data.getProperty(name);
                json.append(",").append(quote(name.substring(11))).append(":").append(isLiteral(value) ? value : quote(value));
            }
        }
        reply(ex, 200, json.append("}").toString());
    }

    private void adTypeSetting(HttpExchange ex, String adType) throws IOException {
        int type = Integer.parseInt(num(adType, "0"));
        if (type < 1 || type > 4) {
            reply(ex, 400, "{\"msg\":\"unknown ad_type\"}");
            return;
        }
        reply(ex, 200, "{\"test_ids\":" + quote(data.getProperty("adtype.test_ids", "")) + ",\""
                + AD_TYPE_KEYS[type] + "\":{\"cache_seconds\":" + data.getProperty("adtype.cache_seconds", "3600") + "}}");
    }

    private void bidding(HttpExchange ex, String placement, String timestamp) throws IOException {
        if (Boolean.parseBoolean(data.getProperty("placement." + placement + ".nobid"))) {
            reply(ex, 200, "{}");
            return;
        }
        String requestId = "bid-" + placement + "-" + (timestamp == null ? received.size() : timestamp);
        String ecpm = data.getProperty("placement." + placement + ".ecpm", data.getProperty("placement.default.ecpm", "0"));
        reply(ex, 200, "{\"bid_result\":{\"request_id\":" + quote(requestId) + ",\"ecpm\":" + ecpm
                + ",\"nurl\":" + quote(baseUrl() + "/win?request_id=" + requestId) + "}}");
    }

    /**
     * The ad answer for a placement: 204 when it has no fill, state 1 for a blocked device, else one
     * ad of the placement's ad_type whose media is on this server. A load by bid names the bid's
     * request id as the ad's adRequestId.
     */
    private void ad(HttpExchange ex, String placement, String bidRequestId) throws IOException {
        String key = "placement." + placement + ".";
        if (Boolean.parseBoolean(data.getProperty(key + "nofill"))) {
            reply(ex, 204, "");
            return;
        }
        if (Boolean.parseBoolean(data.getProperty(key + "black"))) {
            reply(ex, 200, "{\"state\":1,\"code\":0}");
            return;
        }
        String adType = data.getProperty(key + "ad_type");
        if (adType == null) {
            reply(ex, 200, "{\"state\":0,\"code\":0,\"msg\":\"placement not found or inactive\"}");
            return;
        }
        String requestId = bidRequestId != null ? bidRequestId : "ad-" + placement + "-" + received.size();
        String ad = "{\"adRequestId\":" + quote(requestId) + ",\"ad_type\":" + quote(adType)
                + ",\"ad_unit_id\":" + quote(placement) + ",\"creative_id\":" + quote("creative-" + placement)
                + ",\"media_file\":" + quote(baseUrl() + "/media/" + placement + ".mp4")
                + ",\"video_duration\":" + data.getProperty("ad.video_duration", "15")
                + ",\"expire\":" + data.getProperty("ad.expire", "3600")
                + ",\"price\":" + data.getProperty(key + "ecpm", data.getProperty("placement.default.ecpm", "0"))
                + adFields(key + "ad.") + "}";
        reply(ex, 200, "{\"state\":0,\"code\":0,\"ort\":1,\"ad_responses\":[" + ad + "]}");
    }

    /**
     * GET /click/CHAIN/N: a redirect to /click/CHAIN/N-1, and from /click/CHAIN/0 to the chain's end
     * in the data file (click.CHAIN.end; {base} is this server).
     */
    private void click(HttpExchange ex, String path) throws IOException {
        String[] parts = path.split("/");
        String end = parts.length == 4 ? data.getProperty("click." + parts[2] + ".end") : null;
        if (end == null || !parts[3].matches("[0-9]+")) {
            reply(ex, 404, "{\"msg\":\"unknown click chain\"}");
            return;
        }
        int left = Integer.parseInt(parts[3]);
        ex.getResponseHeaders().set("Location", left > 0 ? "/click/" + parts[2] + "/" + (left - 1) : withBase(end));
        ex.sendResponseHeaders(302, -1);
        ex.close();
    }

    private String withBase(String text) {
        return text.replace("{base}", baseUrl());
    }

    /** An MP4 of a file-type box, an empty movie box and a media-data box filled from the name. */
    private static byte[] mp4(String name) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        box(out, "ftyp", "isom\0\0\2\0isommp41".getBytes(StandardCharsets.ISO_8859_1));
        box(out, "moov", new byte[0]);
        byte[] media = new byte[64 * 1024];
        for (int i = 0; i < media.length; i++) {
            media[i] = (byte) name.charAt(i % name.length());
        }
        box(out, "mdat", media);
        return out.toByteArray();
    }

    /** A 64x64 PNG of one colour taken from the name. */
    private static byte[] png(String name) throws IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(new java.awt.Color(name.hashCode() & 0xFFFFFF));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void box(java.io.ByteArrayOutputStream out, String type, byte[] payload) {
        int size = 8 + payload.length;
        out.write(size >>> 24);
        out.write(size >>> 16);
        out.write(size >>> 8);
        out.write(size);
        out.writeBytes(type.getBytes(StandardCharsets.ISO_8859_1));
        out.writeBytes(payload);
    }

    /** The ad fields a placement's data gives as placement.ID.ad.FIELD ({base} is this server). */
    private String adFields(String prefix) {
        StringBuilder json = new StringBuilder();
        for (String name : new TreeSet<>(data.stringPropertyNames())) {
            if (name.startsWith(prefix)) {
                String value = withBase(data.getProperty(name));
                json.append(",").append(quote(name.substring(prefix.length()))).append(":")
                        .append(isLiteral(value) || value.startsWith("[") || value.startsWith("{") ? value : quote(value));
            }
        }
        return json.toString();
    }

    /** Value of a top-level string or number field of a JSON body, or null. */
    private static String field(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*(\"([^\"]*)\"|[-0-9.]+)").matcher(json);
        return m.find() ? (m.group(2) != null ? m.group(2).replace("\\/", "/") : m.group(1)) : null;
    }

    private static String param(String query, String key) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(key + "=")) {
                    return java.net.URLDecoder.decode(pair.substring(key.length() + 1), StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }

    private static String num(String value, String fallback) {
        return value != null && value.matches("-?[0-9]+") ? value : fallback;
    }

    private static boolean isLiteral(String value) {
        return value.matches("-?[0-9]+(\\.[0-9]+)?|true|false");
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void reply(HttpExchange ex, int status, String body) throws IOException {
        reply(ex, status, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange ex, int status, String contentType, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        AdServer adServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(adServer.baseUrl());
    }
}
