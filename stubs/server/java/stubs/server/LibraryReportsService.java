// Stand-in for the library reports API's report generation (libraryreportsapi .../v1/generate): looks the
// report key up among the factbook entries a test adds (by uavReference, or by text matching a title or alias)
// and answers the requested heading section; other requested section kinds get an error entry.
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LibraryReportsService implements HttpHandler {
    private static final class Entry {
        final String reference, title, description;
        final List<String> aliases;

        Entry(String reference, String title, String description, List<String> aliases) {
            this.reference = reference;
            this.title = title;
            this.description = description;
            this.aliases = aliases;
        }
    }

    private final List<Entry> entries = new CopyOnWriteArrayList<>();
    private final List<String> keys = new CopyOnWriteArrayList<>();

    /** Adds a factbook entry, e.g. ("person.Moses", "Moses", "Leader of Israel", "Mosheh"). */
    public LibraryReportsService entry(String reference, String title, String description, String... aliases) {
        entries.add(new Entry(reference, title, description, Arrays.asList(aliases)));
        return this;
    }

    /** The report keys asked for, as JSON. */
    public List<String> keys() {
        return keys;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        if (!"POST".equals(exchange.getRequestMethod()) || !exchange.getRequestURI().getPath().endsWith("/v1/generate")) {
            LoopbackWeb.sendJson(exchange, 404, "{\"message\":\"not found\"}");
            return;
        }
        JsonNode request = new ObjectMapper().readTree(body);
        JsonNode key = request.path("key");
        keys.add(key.toString());
        Entry found = null;
        for (Entry entry : entries) {
            String text = key.path("text").asText("");
            if (entry.reference.equals(key.path("uavReference").asText(null)) || entry.title.equalsIgnoreCase(text)
                    || entry.aliases.stream().anyMatch(text::equalsIgnoreCase))
                found = entry;
        }
        if (found == null) {
            LoopbackWeb.sendJson(exchange, 404, "{\"message\":\"no report for the key\"}");
            return;
        }
        List<Map<String, Object>> sections = new ArrayList<>();
        for (JsonNode input : request.path("sections")) {
            String kind = input.path("kind").asText();
            Map<String, Object> section = new LinkedHashMap<>();
            section.put("kind", kind);
            if ("heading".equals(kind)) {
                Map<String, Object> heading = new LinkedHashMap<>();
                heading.put("title", found.title);
                heading.put("descriptionRichText", "<Paragraph><Run Text=\"" + found.description + "\" /></Paragraph>");
                section.put("heading", heading);
            } else {
                section.put("error", Map.of("codes", List.of("NotAvailable")));
            }
            sections.add(section);
        }
        LoopbackWeb.sendJson(exchange, 200, new ObjectMapper().writeValueAsString(Map.of("sections", sections)));
    }
}
