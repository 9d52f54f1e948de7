// Stand-in for the verse-of-the-day web service (votdapi .../v1/verses): the two queries VotdClient makes,
// the day's verse by date and language with its best-fitting image, and one verse's reference by id,
// answered from the verses published to it in memory.
package stubs.server;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class VotdWebService implements HttpHandler {
    private final List<Map<String, Object>> verses = new CopyOnWriteArrayList<>();
    private final ObjectMapper json = new ObjectMapper();

    /** Publishes a verse for a day (yyyy-MM-dd) in a language; returns its id. */
    public String publish(String date, String language, String referenceValue, String referenceText, String text) {
        Map<String, Object> reference = new LinkedHashMap<>();
        reference.put("value", referenceValue);
        reference.put("text", referenceText);
        Map<String, Object> verse = new LinkedHashMap<>();
        verse.put("id", "votd-" + (verses.size() + 1));
        verse.put("dates", List.of(date));
        verse.put("language", language);
        verse.put("text", text);
        verse.put("reference", reference);
        verse.put("files", new CopyOnWriteArrayList<Map<String, Object>>());
        verses.add(verse);
        return (String) verse.get("id");
    }

    /** Adds an image of a published verse. */
    @SuppressWarnings("unchecked")
    public void addImage(String verseId, String layout, int width, int height, String uri) {
        Map<String, Object> file = new LinkedHashMap<>();
        file.put("uri", uri);
        file.put("layout", layout);
        file.put("mediaType", "image/jpeg");
        file.put("width", width);
        file.put("height", height);
        for (Map<String, Object> verse : verses)
            if (verse.get("id").equals(verseId))
                ((List<Map<String, Object>>) verse.get("files")).add(file);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = LoopbackWeb.query(exchange.getRequestURI().getRawQuery());
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        // Only the header's OAuth prefix is checked here and the signature in it is never
        // verified, unlike a real OAuth-signed service, which rejects a request whose signature
        // does not match.
        if (authorization == null || !authorization.startsWith("OAuth")) {
            reply(exchange, 401, Map.of("error", "OAuth consumer signature required"));
            return;
        }
        int limit = Integer.parseInt(query.getOrDefault("limit", "10"));
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> verse : verses) {
            if (items.size() >= limit)
                break;
            if (query.containsKey("id")) {
                if (verse.get("id").equals(query.get("id")))
                    items.add("items.reference".equals(query.get("fields")) ? Map.of("reference", verse.get("reference")) : verse);
                continue;
            }
            if (query.containsKey("date") && !((List<String>) verse.get("dates")).contains(query.get("date")))
                continue;
            if (query.containsKey("language") && !query.get("language").equals(verse.get("language")))
                continue;
            List<Map<String, Object>> files = files((List<Map<String, Object>>) verse.get("files"), query);
            if (files.size() < Integer.parseInt(query.getOrDefault("minFiles", "0")))
                continue;
            Map<String, Object> item = new LinkedHashMap<>(verse);
            item.put("files", files);
            items.add(item);
        }
        reply(exchange, 200, Map.of("items", items));
    }

    // fileSort "fill:WxH" puts first the smallest image that covers W x H, "fit:WxH" the largest that fits in it.
    private static List<Map<String, Object>> files(List<Map<String, Object>> all, Map<String, String> query) {
        List<Map<String, Object>> files = new ArrayList<>();
        for (Map<String, Object> file : all)
            if (!query.containsKey("layout") || query.get("layout").equals(file.get("layout")))
                files.add(file);
        String sort = query.get("fileSort");
        if (sort != null) {
            String[] parts = sort.split("[:x]");
            int width = Integer.parseInt(parts[1]), height = Integer.parseInt(parts[2]);
            boolean fill = "fill".equals(parts[0]);
            Comparator<Map<String, Object>> order = Comparator.comparingInt(file -> {
                int w = (Integer) file.get("width"), h = (Integer) file.get("height");
                boolean suits = fill ? w >= width && h >= height : w <= width && h <= height;
                return (suits ? 0 : Integer.MAX_VALUE / 2) + (fill ? w * h : -w * h) / 2;
            });
            files.sort(order);
        }
        int fileLimit = Integer.parseInt(query.getOrDefault("fileLimit", String.valueOf(files.size())));
        return new ArrayList<>(files.subList(0, Math.min(fileLimit, files.size())));
    }

    private void reply(HttpExchange exchange, int status, Object body) throws IOException {
        LoopbackWeb.sendJson(exchange, status, json.writeValueAsString(body));
    }
}
