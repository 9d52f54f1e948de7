// Stand-in for the TV web API (tvapi.lansavio.com/v1): GET items?categoryId&limit&fields, answering
// the items of a category kept in memory, newest first, up to limit, each with the fields asked for.
package stubs.server;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class TvApiService implements HttpHandler {
    private final ObjectMapper json = new ObjectMapper();
    private final Map<String, List<Map<String, Object>>> itemsByCategory = Collections.synchronizedMap(new HashMap<>());

    /** Publishes an item (id, title, description, covers [{url,width,height}], formats [{url,type}], ...) in a category. */
    public void publish(String categoryId, Map<String, Object> item) {
        itemsByCategory.computeIfAbsent(categoryId, k -> Collections.synchronizedList(new ArrayList<>())).add(0, item);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!"GET".equals(exchange.getRequestMethod()) || !exchange.getRequestURI().getPath().equals("/v1/items")) {
            LoopbackWeb.sendJson(exchange, 404, "{\"error\":\"not found\"}");
            return;
        }
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        String categoryId = query.get("categoryId");
        if (categoryId == null) {
            LoopbackWeb.sendJson(exchange, 400, "{\"error\":\"categoryId is required\"}");
            return;
        }
        int limit;
        try {
            limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : Integer.MAX_VALUE;
        } catch (NumberFormatException e) {
            LoopbackWeb.sendJson(exchange, 400, "{\"error\":\"bad limit\"}");
            return;
        }
        List<String> fields = query.containsKey("fields") ? Arrays.asList(query.get("fields").split(",")) : null;
        List<Map<String, Object>> answer = new ArrayList<>();
        for (Map<String, Object> item : new ArrayList<>(itemsByCategory.getOrDefault(categoryId, Collections.emptyList()))) {
            if (answer.size() >= limit)
                break;
            Map<String, Object> shown = new LinkedHashMap<>();
            for (Map.Entry<String, Object> field : item.entrySet())
                if (fields == null || fields.contains(field.getKey()))
                    shown.put(field.getKey(), field.getValue());
            answer.add(shown);
        }
        LoopbackWeb.sendJson(exchange, 200, json.writeValueAsString(Collections.singletonMap("items", answer)));
    }
}
