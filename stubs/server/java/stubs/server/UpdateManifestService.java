// Stand-in for the app update server (updates.publisher.example, the UpdateService "manifestUri"
// meta-data): serves GET /android/{channel}/{abi}/manifest.json for the releases published to it.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class UpdateManifestService implements HttpHandler {
    private final Map<String, String> manifests = new ConcurrentHashMap<>();
    private final List<String> served = new CopyOnWriteArrayList<>();

    /** Publishes a release of packageName to channel; every ABI gets it. */
    public UpdateManifestService publish(String channel, String packageName, int versionCode, String versionName) {
        String apk = "https://updates.publisher.example/android/" + channel + "/" + packageName + "-" + versionCode + ".apk";
        manifests.put(channel, "{\"package\":\"" + packageName + "\",\"versionCode\":" + versionCode + ",\"versionName\":\""
                + versionName + "\",\"applicationLabel\":\"" + packageName + "\",\"url\":\"" + apk + "\"}");
        return this;
    }

    /** The paths of the manifests served. */
    public List<String> served() {
        return served;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        String manifest = parts.length == 5 && "manifest.json".equals(parts[4]) && "GET".equals(exchange.getRequestMethod())
                ? manifests.get(parts[2]) : null;
        if (manifest == null) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        served.add(exchange.getRequestURI().getPath());
        byte[] body = manifest.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
