// Stand-in for the library web API's search endpoints (libapi .../v1/search/{bible|basic} and
// .../v1/fuzzysearch): searches the texts a test adds, word by word, and answers the search results JSON.
package stubs.server;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LibrarySearchService implements HttpHandler {
    private static final class Text {
        final String resourceId, resourceTitle, abbreviatedTitle, title, reference, text;

        Text(String resourceId, String resourceTitle, String abbreviatedTitle, String title, String reference, String text) {
            this.resourceId = resourceId;
            this.resourceTitle = resourceTitle;
            this.abbreviatedTitle = abbreviatedTitle;
            this.title = title;
            this.reference = reference;
            this.text = text;
        }
    }

    private final List<Text> texts = new CopyOnWriteArrayList<>();
    private final List<String> queries = new CopyOnWriteArrayList<>();

    /** Adds a searchable article; reference is a Bible reference ("bible.1.1.1") or null for other books. */
    public LibrarySearchService add(String resourceId, String resourceTitle, String abbreviatedTitle, String title, String reference, String text) {
        texts.add(new Text(resourceId, resourceTitle, abbreviatedTitle, title, reference, text));
        return this;
    }

    /** The request paths with their queries, as received. */
    public List<String> queries() {
        return queries;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = LoopbackWeb.query(exchange.getRequestURI().getRawQuery());
        queries.add(path + "?" + exchange.getRequestURI().getRawQuery());
        boolean fuzzy = path.contains("/fuzzysearch");
        boolean bible = path.endsWith("/bible");
        String q = query.get("q");
        if (q == null || q.trim().isEmpty()) {
            LoopbackWeb.sendJson(exchange, 400, "{\"message\":\"q is required\"}");
            return;
        }
        int start = intParam(query, "start", 0);
        int limit = intParam(query, "limit", 20);
        String[] terms = q.toLowerCase(Locale.ROOT).replace("\"", " ").trim().split("\\s+");

        List<Map<String, Object>> hits = new ArrayList<>();
        for (Text text : texts) {
            if (bible && text.reference == null)
                continue;
            String[] words = text.text.split("\\s+");
            boolean[] hit = new boolean[words.length];
            boolean all = true;
            for (String term : terms) {
                boolean found = false;
                for (int i = 0; i < words.length; i++) {
                    if (matches(normalize(words[i]), term, fuzzy)) {
                        hit[i] = true;
                        found = true;
                    }
                }
                all &= found;
            }
            if (!all)
                continue;
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("resourceId", text.resourceId);
            result.put("resourceTitle", text.resourceTitle);
            result.put("resourceAbbreviatedTitle", text.abbreviatedTitle);
            result.put("title", text.title);
            result.put("reference", text.reference);
            result.put("preview", preview(words, hit));
            hits.add(result);
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("query", q);
        body.put("type", fuzzy ? "fuzzy" : bible ? "bible" : "basic");
        body.put("results", hits.subList(Math.min(start, hits.size()), Math.min(start + limit, hits.size())));
        LoopbackWeb.sendJson(exchange, 200, new ObjectMapper().writeValueAsString(body));
    }

    private static boolean matches(String word, String term, boolean fuzzy) {
        return word.equals(term) || (fuzzy && distance(word, term) <= 1);
    }

    private static String normalize(String word) {
        return word.toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N}]", "");
    }

    private static int distance(String a, String b) {
        int[] row = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++)
            row[j] = j;
        for (int i = 1; i <= a.length(); i++) {
            int diagonal = row[0];
            row[0] = i;
            for (int j = 1; j <= b.length(); j++) {
                int above = row[j];
                row[j] = Math.min(Math.min(row[j] + 1, row[j - 1] + 1), diagonal + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1));
                diagonal = above;
            }
        }
        return row[b.length()];
    }

    /** The article as a rich text fragment, hit words in bold runs. */
    private static String preview(String[] words, boolean[] hit) {
        StringBuilder xml = new StringBuilder("<Paragraph>");
        for (int i = 0; i < words.length; i++) {
            String word = escape(words[i]) + (i + 1 < words.length ? " " : "");
            xml.append("<Run Text=\"").append(word).append('"').append(hit[i] ? " FontBold=\"True\"" : "").append(" />");
        }
        return xml.append("</Paragraph>").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static int intParam(Map<String, String> query, String name, int fallback) {
        try {
            return Integer.parseInt(query.get(name));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
