// Stand-in for the library API's word lookup (GET libapi .../v1/wordLookup/{resourceId}?contentType=json&position=...)
// that the app's WordLookupService calls: it keeps the words a test gives it for a resource (text, indexed offset and
// length in the resource's indexed text, lemma, further properties) and answers a lookup in that resource with them
// as the wordDataList JSON the app reads into WordData, property values as rich text paragraphs (the form the app's
// LocalWordLookup builds; "language" stays a plain code); the app keeps those whose range meets the selection.
// A resource it holds no words for gets 404, as the library API's other per-resource calls answer an unknown resource.
package stubs.server;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class WordLookupWebService implements HttpHandler {
    private final Map<String, List<Map<String, Object>>> words = new ConcurrentHashMap<>();
    private final List<String> lookups = new CopyOnWriteArrayList<>();

    /**
     * Adds a word of a resource: its text at indexedOffset, indexedLength long, its lemma reference ("lemma.g.agapao",
     * or null) and further properties as name, value pairs ("Gloss", "to love", "language", "en").
     */
    public WordLookupWebService word(String resourceId, String text, int indexedOffset, int indexedLength, String lemma, String... properties) {
        List<Map<String, Object>> wordProperties = new ArrayList<>();
        wordProperties.add(property("Text", text));
        for (int i = 0; i + 1 < properties.length; i += 2)
            wordProperties.add(property(properties[i], properties[i + 1]));
        Map<String, Object> wordStudyKey = new LinkedHashMap<>();
        wordStudyKey.put("surfaceText", text);
        wordStudyKey.put("lemma", lemma);
        Map<String, Object> word = new LinkedHashMap<>();
        word.put("indexedOffset", indexedOffset);
        word.put("indexedLength", indexedLength);
        word.put("wordProperties", wordProperties);
        word.put("wordStudyKey", wordStudyKey);
        words.computeIfAbsent(resourceId, id -> new CopyOnWriteArrayList<>()).add(word);
        return this;
    }

    /** Each lookup received, as its resource id and the position parameter ("LLS:ESV|position"). */
    public List<String> lookups() {
        return lookups;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        exchange.getRequestBody().readAllBytes();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = LoopbackWeb.query(exchange.getRequestURI().getRawQuery());
        String marker = "/wordLookup/";
        int at = path.indexOf(marker);
        if (!"GET".equals(exchange.getRequestMethod()) || at < 0 || !"json".equals(query.get("contentType")) || !query.containsKey("position")) {
            LoopbackWeb.sendJson(exchange, 400, "{\"message\":\"bad request\"}");
            return;
        }
        String resourceId = path.substring(at + marker.length()).replace('$', ':');
        lookups.add(resourceId + "|" + query.get("position"));
        List<Map<String, Object>> found = words.get(resourceId);
        if (found == null)
            LoopbackWeb.sendJson(exchange, 404, "{\"message\":\"unknown resource\"}");
        else
            LoopbackWeb.sendJson(exchange, 200, new ObjectMapper().writeValueAsString(Collections.singletonMap("wordDataList", found)));
    }

    private static Map<String, Object> property(String name, String value) {
        Map<String, Object> property = new LinkedHashMap<>();
        property.put("property", name);
        property.put("value", "language".equals(name) ? value
                : "<Paragraph><Run Text=\"" + value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;") + "\"/></Paragraph>");
        return property;
    }
}
