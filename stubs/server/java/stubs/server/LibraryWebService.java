// Stand-in for the library API (LibraryService/ResourceService on libapi .../v1/) and the resource file host:
// a catalogue kept in memory, answering resourceTitles.json (with ETag / 304), POST metadata.json,
// metadata/{id}.json, bundle/{id}.zip (metadata.json + resourcefile.json) and the resource files themselves.
package stubs.server;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class LibraryWebService implements HttpHandler {
    private final ObjectMapper json = new ObjectMapper();
    private final Map<String, Map<String, Object>> metadata = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<String, byte[]> files = Collections.synchronizedMap(new LinkedHashMap<>());
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    /**
     * Adds a resource in the library API's metadata form (resourceId, version, titles, resourceType,
     * resourceFileUrl, ...); its file, if given, is served at resourceFileUrl.
     */
    public void addResource(Map<String, Object> resourceMetadata, byte[] file) {
        String id = (String) resourceMetadata.get("resourceId");
        metadata.put(id, resourceMetadata);
        if (file != null)
            files.put(URI.create((String) resourceMetadata.get("resourceFileUrl")).getPath(), file);
    }

    public void removeResource(String resourceId) {
        // Removal drops only the metadata. A file added with the resource is still served at its
        // URL.
        metadata.remove(resourceId);
    }

    /** Method and path of each request received. */
    public List<String> requests() {
        return requests;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(exchange.getRequestMethod() + " " + path);
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        // Routing looks only at the end of the path (and, for metadata.json, at the method), so
        // any prefix before it, the API version included, is accepted.
        if (path.endsWith("/resourceTitles.json")) {
            titles(exchange);
        } else if (path.endsWith("/metadata.json") && "POST".equals(exchange.getRequestMethod())) {
            List<Object> found = new ArrayList<>();
            for (Object id : (List<?>) json.readValue(body, Map.class).get("resourceIds")) {
                Map<String, Object> item = metadata.get((String) id);
                if (item != null)
                    found.add(item);
            }
            reply(exchange, 200, "application/json", json.writeValueAsBytes(Collections.singletonMap("metadata", found)));
        } else if (path.contains("/metadata/") && path.endsWith(".json")) {
            Map<String, Object> item = metadata.get(resourceId(path, "/metadata/", ".json"));
            if (item == null)
                reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            else
                reply(exchange, 200, "application/json", json.writeValueAsBytes(item));
        } else if (path.contains("/bundle/") && path.endsWith(".zip")) {
            Map<String, Object> item = metadata.get(resourceId(path, "/bundle/", ".zip"));
            if (item == null)
                reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            else
                reply(exchange, 200, "application/zip", bundle(item));
        } else if (files.containsKey(path)) {
            reply(exchange, 200, "application/octet-stream", files.get(path));
        } else {
            reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private void titles(HttpExchange exchange) throws IOException {
        List<Map<String, Object>> titles = new ArrayList<>();
        synchronized (metadata) {
            for (Map<String, Object> item : metadata.values()) {
                Map<String, Object> title = new LinkedHashMap<>();
                title.put("resourceId", item.get("resourceId"));
                title.put("title", firstValue(item.get("titles")));
                title.put("abbreviatedTitle", firstValue(item.get("abbreviatedTitles")));
                title.put("version", item.get("version"));
                titles.add(title);
            }
        }
        byte[] content = json.writeValueAsBytes(titles);
        // The ETag is a hash of this stub's own JSON body. HTTP allows If-None-Match to carry weak
        // tags or a list of tags, but here only a header that repeats the tag exactly gets the
        // 304.
        String etag = "\"" + Integer.toHexString(java.util.Arrays.hashCode(content)) + "\"";
        exchange.getResponseHeaders().set("ETag", etag);
        if (etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match")))
            reply(exchange, 304, null, null);
        else
            reply(exchange, 200, "application/json", content);
    }

    private byte[] bundle(Map<String, Object> item) throws IOException {
        Map<String, Object> fileInfo = new LinkedHashMap<>();
        fileInfo.put("resourceId", item.get("resourceId"));
        fileInfo.put("version", item.get("version"));
        fileInfo.put("url", item.get("resourceFileUrl"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("metadata.json"));
            zip.write(json.writeValueAsBytes(item));
            zip.putNextEntry(new ZipEntry("resourcefile.json"));
            zip.write(json.writeValueAsBytes(fileInfo));
        }
        return bytes.toByteArray();
    }

    private static String resourceId(String path, String marker, String suffix) {
        String encoded = path.substring(path.lastIndexOf(marker) + marker.length(), path.length() - suffix.length());
        // A "$" in the id taken from the path becomes ":", so ids that contain ":" are requested
        // with "$" in its place.
        return encoded.replace("$", ":");
    }

    private static Object firstValue(Object languageStrings) {
        if (!(languageStrings instanceof List) || ((List<?>) languageStrings).isEmpty())
            return null;
        return ((Map<?, ?>) ((List<?>) languageStrings).get(0)).get("value");
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] content) throws IOException {
        if (type != null)
            exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, content == null ? -1 : content.length);
        if (content != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(content);
            }
        }
    }
}
