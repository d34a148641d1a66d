// Stand-in for the app's REST backend, a whole business server that is not rebuilt here: an HTTP
// server on 127.0.0.1 (the JDK's own) that answers each request from a folder of JSON files, one a
// method and path, and records every request so that a run can read what the app sent.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A request to METHOD /some/path is answered from the file METHOD/some/path.json of the data
 * folder, with status 200 and the file as its body, or 404 when there is no such file. A file whose
 * top-level object has "$status", "$headers" or "$body" gives those instead.
 * <p>
 * The server listens on the port of the system property brarato.backend (the address the app is
 * pointed at); its first data folder is the property brarato.backend.data.
 */
public final class Backend {
    /** What the app sent. Header names are lower case. */
    public static final class Request {
        public final String method, path, query, body;
        public final Map<String, String> headers;

        Request(String method, String path, String query, Map<String, String> headers, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + (query == null ? "" : "?" + query);
        }
    }

    private static Backend shared;

    private final HttpServer server;
    private final List<Request> requests = new CopyOnWriteArrayList<>();
    private volatile File data;

    private Backend(int port, File data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    /** The server of this run, started on first use. */
    public static synchronized Backend shared() throws IOException {
        if (shared == null) {
            URI address = URI.create(System.getProperty("brarato.backend"));
            shared = new Backend(address.getPort(), new File(System.getProperty("brarato.backend.data")));
        }
        return shared;
    }

    /** Answers from [folder] from now on, and forgets the requests recorded so far. */
    public Backend useData(File folder) {
        data = folder;
        requests.clear();
        return this;
    }

    /** Every request since the data folder was last set, in order. */
    public List<Request> requests() {
        return new ArrayList<>(requests);
    }

    /** The last request to METHOD path, or null. */
    public Request last(String method, String path) {
        Request found = null;
        for (Request r : requests) if (r.method.equals(method) && r.path.equals(path)) found = r;
        return found;
    }

    private void answer(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        Map<String, String> headers = new TreeMap<>();
        exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), String.join(",", v)));
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String method = exchange.getRequestMethod();
        requests.add(new Request(method, uri.getPath(), uri.getRawQuery(), headers, body));

        File file = new File(data, method + uri.getPath() + ".json");
        int status = 404;
        String reply = "{\"errorCode\":\"NOT_FOUND\",\"message\":\"no answer for " + method + " " + uri.getPath() + "\"}";
        if (file.isFile()) {
            status = 200;
            reply = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            JsonElement json = JsonParser.parseString(reply);
            if (json.isJsonObject() && isEnvelope(json.getAsJsonObject())) {
                JsonObject envelope = json.getAsJsonObject();
                if (envelope.has("$status")) status = envelope.get("$status").getAsInt();
                if (envelope.has("$headers")) {
                    envelope.getAsJsonObject("$headers").entrySet().forEach(e ->
                            exchange.getResponseHeaders().add(e.getKey(), e.getValue().getAsString()));
                }
                reply = envelope.has("$body") ? envelope.get("$body").toString() : "";
            }
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static boolean isEnvelope(JsonObject json) {
        return json.has("$status") || json.has("$headers") || json.has("$body");
    }
}
