package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Stand-in for the servers this app talks to and that can't be had here, listening on 127.0.0.1:
 * each pass's own web service (the webServiceURL in its pass.json, any path ending in /v1/...) and
 * the app's own server (latest version, store page, partner catalog, app details and icons, event
 * log, pass-type list, check-in page). It serves the .pkpass files of a folder, read anew on every
 * request, and keeps what it is sent (registrations, push tokens, deprecated serials, events).
 * Start: java standin.PassServer --port N --passes DIR [--apps apps.json] [--version 2.2.6]
 */
public class PassServer {
    private static final Pattern PASS = Pattern.compile(".*/v\\d+/passes/([^/]+)/([^/]+?)(/reload)?/?");
    private static final Pattern REGISTRATION = Pattern.compile(".*/v\\d+/devices/([^/]+)/registrations/([^/]+)/([^/]+)/?");
    private static final Pattern SERIALS = Pattern.compile(".*/v\\d+/devices/([^/]+)/registrations/([^/]+)/?");

    private final File passDir;
    private final File appsFile;
    private final String version;
    private HttpServer http;

    /** device|passType|serial -> push token */
    public final Map<String, String> registrations = new ConcurrentHashMap<>();
    /** device id -> push token posted to /v1/updateToken */
    public final Map<String, String> pushTokens = new ConcurrentHashMap<>();
    public final List<String> deprecatedSerials = new CopyOnWriteArrayList<>();
    public final List<JsonObject> events = new CopyOnWriteArrayList<>();
    public final List<String> checkins = new CopyOnWriteArrayList<>();

    public PassServer(File passDir, File appsFile, String version) {
        this.passDir = passDir;
        this.appsFile = appsFile;
        this.version = version;
    }

    /** Binds 127.0.0.1 at the port (0 takes a free one) and returns the port. */
    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
        http.start();
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        byte[] body = readAll(ex.getRequestBody());
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        Matcher m;
        // Any GET gets the pass, whatever its Authorization header, and always in full with 200.
        // Apple's pass web service instead answers 401 without the pass's ApplePass token, and may
        // answer 304 when an If-Modified-Since header shows the pass unchanged.
        if (method.equals("GET") && (m = PASS.matcher(path)).matches()) {
            File file = findPass(m.group(1), m.group(2));
            if (file == null) notFound(ex);
            else send(ex, 200, "application/vnd.apple.pkpass", Files.readAllBytes(file.toPath()));
        } else if ((m = REGISTRATION.matcher(path)).matches()) {
            File file = findPass(m.group(2), m.group(3));
            String key = m.group(1) + "|" + m.group(2) + "|" + m.group(3);
            if (file == null) {
                notFound(ex);
            } else if (!("ApplePass " + passJson(file).get("authenticationToken").getAsString()).equals(auth)) {
                send(ex, 401, "text/plain", new byte[0]);
            } else if (method.equals("DELETE")) {
                send(ex, registrations.remove(key) != null ? 200 : 404, "text/plain", new byte[0]);
            } else {
                String token = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().get("pushToken").getAsString();
                boolean isNew = registrations.put(key, token) == null;
                send(ex, isNew ? 201 : 200, "text/plain", new byte[0]);
            }
        } else if (method.equals("GET") && (m = SERIALS.matcher(path)).matches()) {
            serialNumbers(ex, m.group(1), m.group(2), auth);
        } else if (path.endsWith("/index2.php")) {
            deprecatedSerials.addAll(form(body).getOrDefault("serial_list[]", new ArrayList<>()));
            text(ex, "saved " + deprecatedSerials.size());
        } else if (path.endsWith("/v1/updateToken")) {
            Map<String, List<String>> form = form(body);
            pushTokens.put(first(form, "Device_id"), first(form, "push_token"));
            text(ex, "{\"status\":\"ok\"}");
        } else if (method.equals("GET") && path.startsWith("/passes/")) {
            servePassFile(ex, path.substring("/passes/".length()));
        } else if (path.matches(".*/mobile/(Google|Huawei)")) {
            text(ex, version);
        } else if (path.endsWith("/store/apps/details")) {
            StringBuilder html = new StringBuilder("<html><body>");
            String[] rows = {"Updated", "Size", "Installs", "Content rating", "Requires Android", "Offered by", version};
            for (String row : rows) html.append("<div class=\"htlgb\">").append(row).append("</div>");
            send(ex, 200, "text/html", html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
        } else if (path.matches(".*/crm/get_customer_list/.*")) {
            catalog(ex);
        } else if (path.matches(".*/crm/get_pass_update_list/.*")) {
            List<Map<String, String>> list = new ArrayList<>();
            for (String type : passTypes()) list.add(mapOf("passTypeId", type));
            json(ex, mapOf("pass_list", list));
        } else if (path.endsWith("/goutte/index.php")) {
            appDetail(ex, first(form(body), "package_name"));
        } else if (method.equals("GET") && path.startsWith("/appicons/")) {
            File icon = new File(appsFile.getParentFile(), new File(path).getName());
            if (icon.isFile()) send(ex, 200, "image/png", Files.readAllBytes(icon.toPath()));
            else notFound(ex);
        } else if (path.endsWith("/event_log")) {
            events.add(JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject());
            text(ex, "logged " + events.size());
        } else if (method.equals("POST") && path.endsWith("/checkin")) {
            Map<String, List<String>> form = form(body);
            checkins.add(first(form, "value") + " " + first(form, "serial"));
            send(ex, 200, "text/html", ("<html><body><p>Checked in " + first(form, "value") + " for " + first(form, "serial")
                    + "</p><script>MywalletApp.postMessage('open');</script></body></html>").getBytes(StandardCharsets.UTF_8));
        } else {
            notFound(ex);
        }
    }

    /**
     * Only the path is matched, so a passesUpdatedSince query is never read and every registered
     * serial of the type is returned. Apple's pass web service lists only the passes updated since
     * that tag.
     */
    private void serialNumbers(HttpExchange ex, String device, String passType, String auth) throws IOException {
        List<String> serials = new ArrayList<>();
        long lastUpdated = 0;
        boolean authorised = false;
        for (File file : passFiles()) {
            JsonObject pass = passJson(file);
            if (!passType.equals(pass.get("passTypeIdentifier").getAsString())) continue;
            authorised |= ("ApplePass " + pass.get("authenticationToken").getAsString()).equals(auth);
            String serial = pass.get("serialNumber").getAsString();
            if (registrations.containsKey(device + "|" + passType + "|" + serial)) {
                serials.add(serial);
                lastUpdated = Math.max(lastUpdated, file.lastModified());
            }
        }
        if (!authorised) send(ex, 401, "text/plain", new byte[0]);
        else if (serials.isEmpty()) send(ex, 204, "application/json", new byte[0]);
        else json(ex, mapOf("serialNumbers", serials, "lastUpdated", String.valueOf(lastUpdated)));
    }

    private void catalog(HttpExchange ex) throws IOException {
        List<Map<String, Object>> list = new ArrayList<>();
        for (File file : passFiles()) {
            JsonObject pass = passJson(file);
            String description = pass.has("description") ? pass.get("description").getAsString() : file.getName();
            list.add(mapOf("short_title", pass.get("organizationName").getAsString(), "title_en", description,
                    "title_th", description, "icon_link", url() + "passes/" + file.getName() + "/icon.png",
                    "download_url", url() + "passes/" + file.getName(), "download_txt_en", "Add", "download_txt_th", "เพิ่ม"));
        }
        json(ex, mapOf("customer_list", list));
    }

    private void appDetail(HttpExchange ex, String packageName) throws IOException {
        JsonObject apps = appsFile != null && appsFile.isFile()
                ? JsonParser.parseString(new String(Files.readAllBytes(appsFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject()
                : new JsonObject();
        if (packageName == null || !apps.has(packageName)) {
            notFound(ex);
            return;
        }
        JsonObject app = apps.getAsJsonObject(packageName).deepCopy();
        app.addProperty("image", url() + "appicons/" + app.get("image").getAsString());
        json(ex, app);
    }

    /** /passes/NAME serves the file; /passes/NAME/ENTRY serves one entry of it (the catalog's icons). */
    private void servePassFile(HttpExchange ex, String rest) throws IOException {
        String[] parts = rest.split("/", 2);
        File file = new File(passDir, new File(parts[0]).getName());
        if (!file.isFile()) {
            notFound(ex);
        } else if (parts.length == 1) {
            send(ex, 200, "application/vnd.apple.pkpass", Files.readAllBytes(file.toPath()));
        } else {
            byte[] entry = readEntry(file, parts[1]);
            if (entry == null) notFound(ex);
            else send(ex, 200, "image/png", entry);
        }
    }

    private List<File> passFiles() {
        File[] files = passDir.listFiles((dir, name) -> name.endsWith(".pkpass"));
        if (files == null) return new ArrayList<>();
        Arrays.sort(files);
        return Arrays.asList(files);
    }

    private File findPass(String passType, String serial) throws IOException {
        for (File file : passFiles()) {
            JsonObject pass = passJson(file);
            if (passType.equals(pass.get("passTypeIdentifier").getAsString()) && serial.equals(pass.get("serialNumber").getAsString())) {
                return file;
            }
        }
        return null;
    }

    private Set<String> passTypes() throws IOException {
        Set<String> types = new LinkedHashSet<>();
        for (File file : passFiles()) types.add(passJson(file).get("passTypeIdentifier").getAsString());
        return types;
    }

    private static JsonObject passJson(File file) throws IOException {
        byte[] json = readEntry(file, "pass.json");
        if (json == null) throw new IOException(file.getName() + " has no pass.json");
        return JsonParser.parseString(new String(json, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static byte[] readEntry(File zip, String name) throws IOException {
        try (ZipFile zipFile = new ZipFile(zip)) {
            ZipEntry entry = zipFile.getEntry(name);
            return entry == null ? null : readAll(zipFile.getInputStream(entry));
        }
    }

    private static Map<String, List<String>> form(byte[] body) throws IOException {
        Map<String, List<String>> form = new LinkedHashMap<>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            form.computeIfAbsent(URLDecoder.decode(kv[0], "UTF-8"), k -> new ArrayList<>())
                    .add(kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return form;
    }

    private static String first(Map<String, List<String>> form, String key) {
        List<String> values = form.get(key);
        return values == null ? null : values.get(0);
    }

    private static <V> Map<String, V> mapOf(Object... keyValues) {
        Map<String, V> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            @SuppressWarnings("unchecked") V value = (V) keyValues[i + 1];
            map.put((String) keyValues[i], value);
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        in.close();
        return out.toByteArray();
    }

    private static void json(HttpExchange ex, Object value) throws IOException {
        send(ex, 200, "application/json", new Gson().toJson(value).getBytes(StandardCharsets.UTF_8));
    }

    private static void text(HttpExchange ex, String text) throws IOException {
        send(ex, 200, "text/plain", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        Map<String, String> opts = new LinkedHashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) opts.put(args[i], args[i + 1]);
        String apps = opts.get("--apps");
        PassServer server = new PassServer(new File(opts.getOrDefault("--passes", ".")),
                apps == null ? null : new File(apps), opts.getOrDefault("--version", "2.2.6"));
        server.start(Integer.parseInt(opts.getOrDefault("--port", "8080")));
        System.out.println("Stand-in server at " + server.url() + " serving " + new File(opts.getOrDefault("--passes", ".")).getAbsolutePath());
    }
}
