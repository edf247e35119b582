// Stands in for the app's remote server (the default address held by http.ServerConfig): a small
// loopback HTTP server answering the update check (/config) and the files under /upload/ from a data
// folder (stubs/data), and the pocket SDK's /game/ and /mall/ endpoints (GameEndpoints, MallEndpoints)
// from the same folder.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ReplacementServer {

    private final File dataDir;
    private final Map<String, HttpHandler> routes = new LinkedHashMap<>();
    private final List<String> requests = new ArrayList<>();
    private final MallEndpoints mall;
    private HttpServer server;
    private ExecutorService executor;

    public ReplacementServer(File dataDir) {
        this.dataDir = dataDir;
        route("/game/", new GameEndpoints(this));
        mall = new MallEndpoints(this);
        route("/mall/", mall);
    }

    /** Binds 127.0.0.1 on a free port and returns the port. */
    public int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", this::dispatch);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "replacement-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
        return server.getAddress().getPort();
    }

    /** {@code http://127.0.0.1:<port>/} */
    public String origin() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Adds a handler for every path starting with {@code pathPrefix} (the longest prefix wins). */
    public void route(String pathPrefix, HttpHandler h) {
        synchronized (routes) {
            routes.put(pathPrefix, h);
        }
    }

    public File dataDir() {
        return dataDir;
    }

    /** The /mall/ endpoints; tests reach markPaid through them. */
    public MallEndpoints mall() {
        return mall;
    }

    /**
     * The request log, oldest first: {@code "<METHOD> <path> <fields>"}, fields being the query string
     * or the form body as sent (the entry is {@code "<METHOD> <path>"} when there are none).
     */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    private void dispatch(HttpExchange ex) throws IOException {
        try {
            byte[] body;
            try (InputStream in = ex.getRequestBody()) {
                body = in.readAllBytes();
            }
            ex.setStreams(new ByteArrayInputStream(body), null);
            String path = ex.getRequestURI().getPath();
            String fields = body.length > 0
                    ? new String(body, StandardCharsets.UTF_8) : ex.getRequestURI().getRawQuery();
            synchronized (requests) {
                requests.add(ex.getRequestMethod() + " " + path
                        + (fields == null || fields.isEmpty() ? "" : " " + fields));
            }
            HttpHandler handler = null;
            int best = -1;
            synchronized (routes) {
                for (Map.Entry<String, HttpHandler> e : routes.entrySet()) {
                    if (path.startsWith(e.getKey()) && e.getKey().length() > best) {
                        best = e.getKey().length();
                        handler = e.getValue();
                    }
                }
            }
            if (handler != null) {
                handler.handle(ex);
            } else if (path.equals("/config")) {
                sendFile(ex, new File(dataDir, "config.json"), "application/json; charset=utf-8");
            } else if (path.startsWith("/upload/")) {
                String name = path.substring(path.lastIndexOf('/') + 1);
                String type = name.endsWith(".html") ? "text/html; charset=utf-8"
                        : name.endsWith(".apk") ? "application/vnd.android.package-archive"
                        : "application/octet-stream";
                sendFile(ex, new File(new File(dataDir, "upload"), name), type);
            } else {
                ex.sendResponseHeaders(404, -1);
            }
        } finally {
            ex.close();
        }
    }

    private static void sendFile(HttpExchange ex, File file, String type) throws IOException {
        if (!file.isFile()) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        ex.getResponseHeaders().set("Content-Type", type);
        // Content-Length is set: the downloader divides by it.
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
