// Stand-in for the library API's place maps (libapi .../v1/places/{placeId}/{fileId} and
// .../v1/metadata/map/{mapId}?contentType=json): serves the map images and metadata a test adds.
package stubs.server;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PlacesMapService implements HttpHandler {
    private final Map<String, Map<String, Object>> metadata = new ConcurrentHashMap<>();
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();

    /** Adds a map: its metadata (title, copyright as plain text, sent as rich text; size) and its image, served for any place that shows it. */
    public PlacesMapService map(String mapId, String title, String copyright, int width, int height, byte[] image) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("mapId", mapId);
        m.put("baseMapId", mapId);
        m.put("title", title);
        m.put("copyright", "<Paragraph><Run Text=\"" + copyright.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;") + "\" /></Paragraph>");
        m.put("credits", "");
        m.put("width", width);
        m.put("height", height);
        metadata.put(mapId, m);
        images.put(mapId, image);
        return this;
    }

    /** Each request's path and query, as received. */
    public List<String> requests() {
        return requests;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), StandardCharsets.UTF_8);
        requests.add(path + (exchange.getRequestURI().getRawQuery() == null ? "" : "?" + exchange.getRequestURI().getRawQuery()));
        String[] parts = path.split("/");
        // Only the last path segment is looked at, so the place id and the whole query,
        // contentType included, are ignored, and a map's image is served for every place.
        if (path.contains("/metadata/map/") && metadata.containsKey(parts[parts.length - 1])) {
            LoopbackWeb.sendJson(exchange, 200, new ObjectMapper().writeValueAsString(metadata.get(parts[parts.length - 1])));
        } else if (path.contains("/places/") && parts.length >= 2 && images.containsKey(parts[parts.length - 1])) {
            byte[] image = images.get(parts[parts.length - 1]);
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, image.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(image);
            }
        } else {
            LoopbackWeb.sendJson(exchange, 404, "{\"message\":\"not found\"}");
        }
    }
}
