// Stand-in for the app's servers, which can't be had here: the content mirrors (http on port 80 for
// every host name in stubs/hosts, https on 443 for themes.example) and the community API
// (mirror-b.example:3010). Content comes from stubs/data/mirror; a folder is sent as a zip made on
// the fly (X.hwt/ answers X.hwt), its sub-folders with a dot in their name as nested zips
// (com.android.systemui). The API computes its lists from stubs/data and keeps users and likes.
// The JVM resolves the host names through -Djdk.net.hosts.file=stubs/hosts, and the server binds to
// the address that file gives; its certificate, stubs/themes.example.p12, is the test JVM's trust
// store. The data folder is the system property stubs.dir (default "stubs").
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    // Robolectric loads this class once per sandbox, so the state of the one server of the JVM
    // lives in system properties under this prefix, where every copy of the class sees it.
    private static final String STATE = "stubserver.";
    private static final String STARTED = STATE + "started";
    private static final char[] PASSWORD = "stubserver".toCharArray();
    // how many themes the latest list holds
    private static final int FEW = 4;
    // theme types kept for each EMUI level, as ThemeLoader.filterByVersion keeps them; 0 keeps all
    private static final List<List<String>> LEVEL_TYPES = Arrays.asList(null,
            Arrays.asList("EMUI5", "EMUI4", "EMUI3"),
            Arrays.asList("EMUI4", "EMUI4Only", "EMUI3"),
            Arrays.asList("EMUI3", "EMUI3Only"));

    private interface Route {
        void answer(HttpExchange exchange) throws Exception;
    }

    private StubServer() {
    }

    /** Starts the server once per JVM; later calls do nothing. */
    public static void start() {
        synchronized (System.getProperties()) {
            if (System.getProperty(STARTED) != null) return;
            try {
                InetAddress address = address();
                File dir = new File(System.getProperty("stubs.dir", "stubs"));
                File mirror = new File(dir, "data/mirror");
                HttpServer http = HttpServer.create(new InetSocketAddress(address, 80), 0);
                HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(sslContext(new File(dir, "themes.example.p12"))));
                HttpServer api = HttpServer.create(new InetSocketAddress(address, 3010), 0);
                serve(http, exchange -> content(exchange, mirror));
                serve(https, exchange -> content(exchange, mirror));
                serve(api, exchange -> api(exchange, new File(dir, "data")));
                System.setProperty(STARTED, address.getHostAddress());
            } catch (IOException e) {
                throw new UncheckedIOException("Stub server could not start (ports 80, 443 and 3010 need root and a free address)", e);
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Forgets users, likes and downed hosts. */
    public static void reset() {
        synchronized (System.getProperties()) {
            for (String key : System.getProperties().stringPropertyNames())
                if (key.startsWith(STATE) && !key.equals(STARTED)) System.clearProperty(key);
        }
    }

    /** A downed host name answers HTTP 503 to every request. */
    public static void setDown(String host, boolean down) {
        if (down) System.setProperty(STATE + "down." + host, "true");
        else System.clearProperty(STATE + "down." + host);
    }

    private static InetAddress address() {
        try {
            return InetAddress.getByName("mirror-a.example");
        } catch (IOException e) {
            throw new UncheckedIOException("Start the JVM with -Djdk.net.hosts.file=stubs/hosts", e);
        }
    }

    private static SSLContext sslContext(File keyStoreFile) throws IOException, GeneralSecurityException {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private static void serve(HttpServer server, Route route) {
        server.createContext("/", exchange -> {
            try {
                String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
                if (System.getProperty(STATE + "down." + host) != null) send(exchange, 503, "text/plain", "down");
                else route.answer(exchange);
            } catch (Exception e) {
                send(exchange, 500, "text/plain", String.valueOf(e));
            } finally {
                exchange.close();
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
    }

    // ---- content mirrors

    private static void content(HttpExchange exchange, File mirror) throws IOException {
        File file = new File(mirror, exchange.getRequestURI().getPath());
        if (file.isDirectory()) {
            send(exchange, 200, "application/zip", zip(file));
        } else if (file.isFile()) {
            String type = URLConnection.guessContentTypeFromName(file.getName());
            if (file.getName().endsWith(".json")) type += "; charset=utf-8";
            send(exchange, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 404, "text/plain", "no such file");
        }
    }

    private static byte[] zip(File dir) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            addEntries(zip, dir, "");
        }
        return bytes.toByteArray();
    }

    private static void addEntries(ZipOutputStream zip, File dir, String prefix) throws IOException {
        File[] files = dir.listFiles();
        Arrays.sort(files);
        for (File file : files) {
            String name = prefix + file.getName();
            if (file.isDirectory() && !file.getName().contains(".")) {
                addEntries(zip, file, name + "/");
            } else {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(file.isDirectory() ? zip(file) : Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
        }
    }

    // ---- community API: GET <action>/<uid or level or language>[/<folder or query>]

    private static void api(HttpExchange exchange, File data) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring(1).split("/", 3);
        String action = path[0];
        String arg = path.length > 1 ? path[1] : "";
        String item = path.length > 2 ? path[2] : "";
        String kind = action.contains("font") ? "font" : "theme";
        JsonArray themes = read(new File(data, "mirror/THEMES_EMUI/Production/Themes-Data-New.json"));
        JsonArray exclusive = read(new File(data, "api/Exclusive-Themes.json"));
        JsonArray fonts = read(new File(data, "api/Fonts.json"));
        switch (action) {
            case "create":
                System.setProperty(STATE + "user." + arg, "true");
                send(exchange, 200, "text/plain", "OK");
                break;
            case "add_like_theme":
            case "add_like_font":
            case "remove_like_theme":
            case "remove_like_font":
                synchronized (System.getProperties()) {
                    String likes = likes(kind, arg).replace("/" + item + "/", "/");
                    System.setProperty(STATE + kind + "likes." + arg, action.startsWith("add") ? likes + item + "/" : likes);
                }
                send(exchange, 200, "text/plain", "OK");
                break;
            case "is_theme_liked":
            case "is_font_liked":
                send(exchange, 200, "text/plain", String.valueOf(likes(kind, arg).contains("/" + item + "/")));
                break;
            case "liked_themes":
                themes.addAll(exclusive);
                json(exchange, filter(themes, t -> likes("theme", arg).contains("/" + field(t, "folder") + "/")));
                break;
            case "liked_fonts":
                json(exchange, filter(fonts, f -> likes("font", arg).contains("/" + field(f, "folder") + "/")));
                break;
            case "getLastesThemes":
                json(exchange, first(byLevel(themes, arg)));
                break;
            case "themesByQuery":
                String query = item.toLowerCase(Locale.ROOT);
                json(exchange, filter(byLevel(themes, arg), t -> field(t, "title").toLowerCase(Locale.ROOT).contains(query)
                        || field(t, "summary").toLowerCase(Locale.ROOT).contains(query)));
                break;
            case "getExclusiveThemes":
                json(exchange, byLevel(exclusive, arg));
                break;
            case "fontsByLanguage":
                json(exchange, filter(fonts, f -> field(f, "locale").equals(arg)));
                break;
            default:
                send(exchange, 404, "text/plain", "no such request");
        }
    }

    /** The folders that the user liked, as "/a/b/" ("/" for none). */
    private static String likes(String kind, String uid) {
        return System.getProperty(STATE + kind + "likes." + uid, "/");
    }

    private static JsonArray read(File file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            return JsonParser.parseReader(reader).getAsJsonArray();
        }
    }

    private static String field(JsonElement element, String name) {
        JsonElement value = element.getAsJsonObject().get(name);
        return value == null ? "" : value.getAsString();
    }

    private static List<JsonElement> filter(Iterable<JsonElement> list, Predicate<JsonElement> keep) {
        List<JsonElement> kept = new ArrayList<>();
        for (JsonElement element : list)
            if (keep.test(element)) kept.add(element);
        return kept;
    }

    private static List<JsonElement> byLevel(JsonArray themes, String level) {
        int emui = Integer.parseInt(level);
        if (emui == 0) return filter(themes, t -> true);
        List<String> types = emui > 0 && emui < LEVEL_TYPES.size() ? LEVEL_TYPES.get(emui) : Collections.<String>emptyList();
        return filter(themes, t -> types.contains(field(t, "type")));
    }

    private static List<JsonElement> first(List<JsonElement> list) {
        return list.subList(0, Math.min(FEW, list.size()));
    }

    private static void json(HttpExchange exchange, List<JsonElement> list) throws IOException {
        send(exchange, 200, "application/json", new Gson().toJson(list));
    }
}
