// Stand-in for the visual copy media API (mediaapi .../v1/media, POST GetMediaItemsRequestDto): filters the media
// items a test adds by query words, Bible reference and purpose, and pages them by offset and limit.
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class VisualCopyMediaService implements HttpHandler {
    private static final class Item {
        final String id, title, purpose, reference;
        final List<String> tags;

        Item(String id, String title, String purpose, String reference, List<String> tags) {
            this.id = id;
            this.title = title;
            this.purpose = purpose;
            this.reference = reference;
            this.tags = tags;
        }
    }

    private final List<Item> items = new CopyOnWriteArrayList<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();

    /** Adds a media item; purpose is "reference" or "quote", reference a Bible reference ("bible.64.3.16") or null. */
    public VisualCopyMediaService item(String id, String title, String purpose, String reference, String... tags) {
        items.add(new Item(id, title, purpose, reference, Arrays.asList(tags)));
        return this;
    }

    /** Each request's method, path and body, as received. */
    public List<String> requests() {
        return requests;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
        String path = exchange.getRequestURI().getPath();
        requests.add(exchange.getRequestMethod() + " " + path + " " + body);
        if (!"POST".equals(exchange.getRequestMethod()) || !path.endsWith("/v1/media")) {
            LoopbackWeb.sendJson(exchange, 404, "{\"message\":\"not found\"}");
            return;
        }
        JsonNode request = new ObjectMapper().readTree(body.isEmpty() ? "{}" : body);
        Map<String, String> query = LoopbackWeb.query(exchange.getRequestURI().getRawQuery());
        int offset = query.containsKey("offset") ? Integer.parseInt(query.get("offset")) : request.path("offset").asInt(0);
        int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : request.path("limit").asInt(50);
        String text = request.path("query").asText("").toLowerCase(Locale.ROOT);
        String reference = request.path("reference").asText(null);
        List<String> purposes = new ArrayList<>();
        request.path("purposes").forEach(p -> purposes.add(p.asText()));

        List<Map<String, Object>> matched = new ArrayList<>();
        for (Item item : items) {
            if (!purposes.isEmpty() && !purposes.contains(item.purpose))
                continue;
            if (reference != null && !reference.equals(item.reference))
                continue;
            if (!text.isEmpty() && !matches(item, text))
                continue;
            matched.add(dto(item));
        }
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("total", matched.size());
        response.put("items", matched.subList(Math.min(offset, matched.size()), Math.min(offset + limit, matched.size())));
        LoopbackWeb.sendJson(exchange, 200, new ObjectMapper().writeValueAsString(response));
    }

    private static boolean matches(Item item, String text) {
        for (String word : text.split("\\s+")) {
            boolean found = item.title.toLowerCase(Locale.ROOT).contains(word);
            for (String tag : item.tags)
                found |= tag.toLowerCase(Locale.ROOT).equals(word);
            if (!found)
                return false;
        }
        return true;
    }

    private static Map<String, Object> dto(Item item) {
        Map<String, Object> file = new LinkedHashMap<>();
        // Every item gets the same fixed 400 by 300 JPEG format, used as both its preview and its
        // full format, where the real service describes each item's own files and sizes.
        file.put("width", 400);
        file.put("height", 300);
        file.put("mediaType", "image/jpeg");
        file.put("uri", "https://mediaapi.publisher.example/v1/media/" + item.id + "/preview.jpg");
        Map<String, Object> format = new LinkedHashMap<>();
        format.put("width", 400);
        format.put("height", 300);
        format.put("file", file);
        Map<String, Object> dto = new LinkedHashMap<>();
        dto.put("id", item.id);
        dto.put("title", item.title);
        dto.put("purpose", item.purpose);
        dto.put("kind", "image");
        dto.put("previewFormats", List.of(format));
        dto.put("formats", List.of(format));
        return dto;
    }
}
