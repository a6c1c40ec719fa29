/* Stand-in for the app's own server, which can't be had. */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the app's own server (which can't be had): a small HTTP server on the JDK's
 * HttpServer that answers the paths the app calls (ActionUrl and the literal URLs in the code)
 * from the data it ships (stubserver/library.json on the class path: books with chapter text,
 * classify groups, ranks, ad networks per site id, app settings). Users, their cloud bookshelf,
 * reading progress, sex, coins and unlocked chapters are kept in memory while it runs. It routes
 * by path only (the app's hosts are placeholders) and ignores the signature parameters; the
 * user and device come from the request's _p parameter.
 * <p>
 * Point the app at it with the system property evveza.server (e.g. http://127.0.0.1:8080), which
 * util.net.HttpClient reads once. Start: {@link #start(int)} in a test, or {@link #main} with the
 * port as its argument.
 */
public class StubServer {

    /**
     * One endpoint. It returns the envelope's data, a {@link Fail} for a non-zero code, or a
     * {@link Raw} body sent as it is.
     */
    interface Handler {
        Object handle(Req r) throws Exception;
    }

    /**
     * An answer with a code other than 0.
     */
    static final class Fail {
        final int code;
        final String msg;

        Fail(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }
    }

    /**
     * A body that is not an envelope (plain text, an image, an archive).
     */
    static final class Raw {
        final String type;
        final byte[] body;

        Raw(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    final Library library;
    final Users users = new Users();
    /**
     * The app update offered by checkAppUpdate: the data's "appUpdate" (none by default), or what
     * a test sets.
     */
    volatile JsonObject appUpdate;
    /**
     * A book pushed to this device (see {@link #pushBook}), or 0.
     */
    volatile int pushedBook;
    /**
     * Path prefixes the server refuses (see {@link #refuse}).
     */
    private final java.util.Set<String> refused = ConcurrentHashMap.newKeySet();
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();
    private final HttpServer http;
    private final ExecutorService workers = Executors.newFixedThreadPool(8);

    private StubServer(int port) throws IOException {
        library = Library.load();
        reset();
        CatalogRoutes.register(this);
        ChapterRoutes.register(this);
        UserRoutes.register(this);
        AdRoutes.register(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(workers);
        http.createContext("/", this::serve);
        http.start();
    }

    /**
     * Starts a server on the port (0 = any free port).
     */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server could not start on port " + port, e);
        }
    }

    public static void main(String[] args) {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stand-in server on " + server.baseUrl() + " (run the app with -Devveza.server="
                + server.baseUrl() + ")");
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /**
     * Back to the state the data gives: no users, no pushed book, no refused paths, the data's app
     * update, no request counted. Tests call it when the app starts anew.
     */
    public void reset() {
        users.clear();
        pushedBook = 0;
        refused.clear();
        hits.clear();
        appUpdate = library.root.has("appUpdate") && library.root.get("appUpdate").isJsonObject()
                ? library.root.getAsJsonObject("appUpdate") : null;
    }

    /**
     * How many requests reached the path so far.
     */
    public int hits(String path) {
        AtomicInteger n = hits.get(path);
        return n == null ? 0 : n.get();
    }

    /**
     * Offers an app update from now on (apkVersion and url as checkAppUpdate answers them).
     */
    public void setAppUpdate(String apkVersion, String url, boolean force) {
        JsonObject update = new JsonObject();
        update.addProperty("apkVersion", apkVersion);
        update.addProperty("url", url);
        update.addProperty("title", "发现新版本 " + apkVersion);
        update.addProperty("forceUpdate", force);
        appUpdate = update;
    }

    /**
     * A book pushed to the device (an ad for it tapped outside the app): the next shelf pull
     * (pullBook) adds it and marks it to open at once (dftOpen 1).
     */
    public void pushBook(int bookId) {
        pushedBook = bookId;
    }

    /**
     * Every user the server knows has this many coins.
     */
    public void setCoins(int coins) {
        users.setCoins(coins);
    }

    /**
     * From now on every path under the prefix answers 503, as if the server could not be
     * reached for it.
     */
    public void refuse(String pathPrefix) {
        refused.add(pathPrefix);
    }

    /**
     * The last verification code sent to the phone number (the stand-in for the SMS).
     */
    public String phoneCode(String phone) {
        return users.phoneCode(phone);
    }

    /**
     * Adds an endpoint; a path ending in "/" takes every path under it that has no endpoint of
     * its own.
     */
    void on(String path, Handler handler) {
        routes.put(path, handler);
    }

    private Handler route(String path) {
        Handler handler = routes.get(path);
        if (handler != null) {
            return handler;
        }
        for (Map.Entry<String, Handler> e : routes.entrySet()) {
            if (e.getKey().endsWith("/") && path.startsWith(e.getKey())) {
                return e.getValue();
            }
        }
        return null;
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().trim();
        hits.computeIfAbsent(path, k -> new AtomicInteger()).incrementAndGet();
        for (String prefix : refused) {
            if (path.startsWith(prefix)) {
                send(ex, 503, "text/plain; charset=utf-8", ("refused: " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        try {
            Handler handler = route(path);
            if (handler == null) {
                send(ex, 404, "text/plain; charset=utf-8", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Req req = new Req(this, ex, readAll(ex.getRequestBody()));
            Object result = handler.handle(req);
            if (result instanceof Raw) {
                Raw raw = (Raw) result;
                sendRanged(ex, raw);
                return;
            }
            Map<String, Object> envelope = new LinkedHashMap<>();
            if (result instanceof Fail) {
                envelope.put("code", ((Fail) result).code);
                envelope.put("msg", ((Fail) result).msg);
                envelope.put("data", null);
            } else {
                envelope.put("code", 0);
                envelope.put("msg", "");
                envelope.put("data", result);
            }
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(envelope).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Honours a "Range: bytes=N-" header (the TTS downloader resumes with it).
     */
    private static void sendRanged(HttpExchange ex, Raw raw) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
            int from = Integer.parseInt(range.substring(6, range.length() - 1).trim());
            if (from >= raw.body.length) {
                send(ex, 416, raw.type, new byte[0]);
                return;
            }
            byte[] part = java.util.Arrays.copyOfRange(raw.body, from, raw.body.length);
            ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (raw.body.length - 1) + "/" + raw.body.length);
            send(ex, from == 0 ? 200 : 206, raw.type, part);
            return;
        }
        send(ex, 200, raw.type, raw.body);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
