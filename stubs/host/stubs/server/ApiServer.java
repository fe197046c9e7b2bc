/*
 * Stand-in for the app's API server (the backend the app reaches at FlavorConstant.BASE, i.e.
 * http://beta.ecg-service.example:8082/beta, with the API under /beta/api/). Test/run
 * infrastructure only; not shipped with the app. Uses only the JDK's com.sun.net.httpserver.
 *
 * Requests are POST forms (url-encoded or multipart); every answer is the JSON envelope of Reply.
 * Authentication is a session cookie (JSESSIONID) set by u/login; a call that needs a login
 * without a live session gets callResult 4. All state (accounts, verification codes, bindings,
 * addresses, records...) lives in memory in ServiceState. Verification codes are printed on the
 * console. Files uploaded as ECG records are served back under <base>/files/. A route may be kept for
 * one host name alone (the reference-data host of ReferenceEndpoints, on the same port and path). The media
 * host's files (the user guide's video, /video/...) are served from stubs/media.
 *
 * Start: java -cp <test classes> stubs.server.ApiServer [baseUrl]
 *   (default base URL http://beta.ecg-service.example:8082/beta; it listens on the URL's port,
 *   80 when none is given, any free one for port 0, on all local addresses, and serves the URL's path).
 * System properties: ecg.server.sessionMinutes (idle session lifetime, default 30),
 *   ecg.server.latestVersion / ecg.server.latestApkUrl (a published app release; none by default).
 */
package stubs.server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

public final class ApiServer {

    public static final String DEFAULT_BASE = "http://beta.ecg-service.example:8082/beta";

    static final String SESSION_COOKIE = "JSESSIONID";

    /** A route below /api/: whether it needs a logged-in session, and what answers it. */
    record Route(boolean needsLogin, Function<ApiCall, Reply> handler) {
    }

    private final String contextPath;
    private final int port;
    private final ServiceState state;
    private final Map<String, Route> routes = new HashMap<>();
    private HttpServer server;
    private ExecutorService executor;

    public ApiServer(String baseUrl) {
        URI uri = URI.create(baseUrl);
        this.port = uri.getPort() >= 0 ? uri.getPort() : ("https".equals(uri.getScheme()) ? 443 : 80);
        String path = uri.getPath() == null ? "" : uri.getPath();
        while (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        this.contextPath = path;
        this.state = new ServiceState(Long.getLong("ecg.server.sessionMinutes", 30L) * 60_000L);
        AccountEndpoints.register(this);
        RecordEndpoints.register(this);
        ServiceEndpoints.register(this);
        MonitorEndpoints.register(this);
        ReferenceEndpoints.register(this);
    }

    public ApiServer() {
        this(DEFAULT_BASE);
    }

    void route(String path, boolean needsLogin, Function<ApiCall, Reply> handler) {
        routes.put(path, new Route(needsLogin, handler));
    }

    public ServiceState state() {
        return state;
    }

    public int port() {
        return server == null ? port : server.getAddress().getPort();
    }

    public synchronized ApiServer start() throws IOException {
        if (server != null) {
            return this;
        }
        server = HttpServer.create(new InetSocketAddress(port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "api-server");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext(contextPath.isEmpty() ? "/" : contextPath, this::handle);
        server.start();
        System.out.println("[api-server] listening on port " + port() + ", API at " + contextPath + "/api/");
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    private static ApiServer shared;

    /**
     * The server on the default base URL, started on first use and then shared by the start
     * command and the tests of one JVM.
     */
    public static synchronized ApiServer shared() throws IOException {
        if (shared == null) {
            shared = new ApiServer().start();
        }
        return shared;
    }

    public static void main(String[] args) throws IOException {
        ApiServer apiServer = new ApiServer(args.length > 0 ? args[0] : DEFAULT_BASE);
        apiServer.start();
        Runtime.getRuntime().addShutdownHook(new Thread(apiServer::stop));
    }

    // ---------------------------------------------------------------------------------------------

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String local = path.substring(Math.min(contextPath.length(), path.length()));
            String host = exchange.getRequestHeaders().getFirst("Host");
            String publicBase = "http://" + (host == null ? "localhost:" + port() : host) + contextPath;
            if (local.startsWith("/api/")) {
                handleApi(exchange, local.substring(5), publicBase);
            } else if (local.startsWith("/files/") || local.startsWith("/upload/")) {
                byte[] bytes = state.file(local);
                if (bytes == null) {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "application/octet-stream", bytes);
                }
            } else if (local.startsWith("/video/") && !local.contains("..") && MEDIA != null && new File(MEDIA, local).isFile()) {
                send(exchange, 200, local.endsWith(".m3u8") ? "application/vnd.apple.mpegurl" : "video/mp2t",
                        Files.readAllBytes(new File(MEDIA, local).toPath()));
            } else if (local.equals("/sysInfo.action") || local.equals("/status")) {
                // The medical network check (work station; the remote-monitor broker's status on its own
                // port): reachable when it answers success.
                Map<String, Object> info = new HashMap<>();
                info.put("time", System.currentTimeMillis());
                sendJson(exchange, Reply.ok(info), null, false);
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private void handleApi(HttpExchange exchange, String routePath, String publicBase) throws IOException {
        ApiCall call = new ApiCall(routePath, publicBase);
        parseQuery(call, exchange.getRequestURI().getRawQuery());
        byte[] body = readAll(exchange.getRequestBody());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.toLowerCase().startsWith("multipart/")) {
            Multipart.parse(contentType, body, call);
        } else if (body.length > 0) {
            parseQuery(call, new String(body, StandardCharsets.UTF_8));
        }
        String sessionId = cookie(exchange.getRequestHeaders(), SESSION_COOKIE);
        call.account = state.accountOfSession(sessionId);

        // a route kept for the host name the client used ("host/path") comes before the one of every host
        Route route = routes.getOrDefault(URI.create(publicBase).getHost() + "/" + routePath, routes.get(routePath));
        Reply reply;
        if (route == null) {
            send(exchange, 404, "text/plain", ("no such API: " + routePath).getBytes(StandardCharsets.UTF_8));
            return;
        } else if (route.needsLogin() && call.account == null) {
            reply = Reply.code(Reply.SESSION_EXPIRED, null).withError("登录已过期，请重新登录");
        } else {
            synchronized (state) {
                reply = route.handler().apply(call);
            }
        }
        System.out.println("[api-server] " + routePath + " " + call.params.keySet() + " -> " + reply.callResult);
        if (call.connectionLost) {
            // the connection breaks before the answer is through: the client reads a cut-off reply
            exchange.sendResponseHeaders(200, 1);
            exchange.getResponseBody().close();
            return;
        }
        if (call.sessionEnded && sessionId != null) {
            state.endSession(sessionId);
        }
        sendJson(exchange, reply, call.newSessionId, call.sessionEnded);
    }

    private void sendJson(HttpExchange exchange, Reply reply, String newSessionId, boolean clearCookie) throws IOException {
        Headers headers = exchange.getResponseHeaders();
        String cookiePath = contextPath.isEmpty() ? "/" : contextPath;
        if (newSessionId != null) {
            headers.add("Set-Cookie", SESSION_COOKIE + "=" + newSessionId + "; Path=" + cookiePath + "; HttpOnly");
        } else if (clearCookie) {
            headers.add("Set-Cookie", SESSION_COOKIE + "=deleted; Path=" + cookiePath + "; Max-Age=0; HttpOnly");
        }
        send(exchange, 200, "application/json;charset=UTF-8", Json.write(reply.toMap()).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    /** stubs/media (under the working directory or a parent): the media host's files; null when none. */
    private static final File MEDIA = mediaDir();

    private static File mediaDir() {
        for (File dir = new File(System.getProperty("user.dir")).getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            File candidate = new File(dir, "stubs/media");
            if (candidate.isDirectory()) {
                return candidate;
            }
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseQuery(ApiCall call, String query) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            call.add(name, value);
        }
    }

    private static String cookie(Headers headers, String name) {
        List<String> values = headers.get("Cookie");
        if (values == null) {
            return null;
        }
        for (String header : values) {
            for (String part : header.split(";")) {
                String trimmed = part.trim();
                if (trimmed.startsWith(name + "=")) {
                    return trimmed.substring(name.length() + 1);
                }
            }
        }
        return null;
    }
}
