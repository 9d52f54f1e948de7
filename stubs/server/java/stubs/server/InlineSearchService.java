// Stand-in for the mobile API's inline search (libapi .../v1/mobile/inlinesearch and inlinesearch/contextkinds):
// searches the text of a resource that a test adds, word by word, and answers the hits as indexed offsets into
// that text, each with its paragraph as context; the context kinds are the ones the test gives the resource.
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class InlineSearchService implements HttpHandler {
    private final Map<String, String> texts = new ConcurrentHashMap<>();
    private final Map<String, List<String>> contextKinds = new ConcurrentHashMap<>();
    private final List<JsonNode> searches = new CopyOnWriteArrayList<>();

    /** Adds a resource's text (paragraphs separated by blank lines) and the context kinds it offers ("paragraph", "verse"...). */
    public InlineSearchService resource(String resourceId, String text, String... kinds) {
        texts.put(resourceId, text);
        contextKinds.put(resourceId, List.of(kinds));
        return this;
    }

    /** The inline search requests received. */
    public List<JsonNode> searches() {
        return searches;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        JsonNode request;
        try (InputStream in = exchange.getRequestBody()) {
            request = new ObjectMapper().readTree(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        String path = exchange.getRequestURI().getPath();
        String resourceId = request.path("resourceId").asText();
        ObjectMapper json = new ObjectMapper();
        if (path.endsWith("/inlinesearch/contextkinds")) {
            Map<String, Object> response = new LinkedHashMap<>();
            response.put("resourceId", resourceId);
            response.put("contextualizationKinds", contextKinds.getOrDefault(resourceId, List.of()));
            LoopbackWeb.sendJson(exchange, 200, json.writeValueAsString(response));
        } else if (path.endsWith("/inlinesearch")) {
            searches.add(request);
            String text = texts.get(resourceId);
            if (text == null) {
                LoopbackWeb.sendJson(exchange, 404, "{\"message\":\"unknown resource\"}");
                return;
            }
            List<Map<String, Object>> hits = new ArrayList<>();
            String[] terms = request.path("query").asText().toLowerCase(Locale.ROOT).trim().split("\\s+");
            for (int term = 0; term < terms.length; term++) {
                Matcher word = Pattern.compile("\\b" + Pattern.quote(terms[term]) + "\\b", Pattern.CASE_INSENSITIVE).matcher(text);
                while (word.find()) {
                    int before = text.lastIndexOf("\n\n", word.start());
                    int after = text.indexOf("\n\n", word.end());
                    int start = before < 0 ? 0 : before + 2;
                    int end = after < 0 ? text.length() : after;
                    Map<String, Object> hit = new LinkedHashMap<>();
                    hit.put("offset", word.start());
                    hit.put("length", word.end() - word.start());
                    hit.put("contextOffset", start);
                    hit.put("contextLength", end - start);
                    hit.put("header", text.substring(start, Math.min(end, start + 30)));
                    hit.put("termId", term);
                    hits.add(hit);
                }
            }
            Map<String, Object> response = new LinkedHashMap<>();
            response.put("resourceId", resourceId);
            response.put("resourceVersion", request.path("resourceVersion").asText(null));
            response.put("totalHits", hits.size());
            response.put("searchHits", hits);
            response.put("contextualizationKind", request.path("contextualizationKind").asText(null));
            LoopbackWeb.sendJson(exchange, 200, json.writeValueAsString(response));
        } else {
            LoopbackWeb.sendJson(exchange, 404, "{\"message\":\"not found\"}");
        }
    }
}
