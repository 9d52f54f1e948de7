// Stand-in for the Bible comparison API (biblecomparisonapi .../v1/comparison): compares, verse by verse, the
// texts a test adds for each Bible against the base Bible's text (a word diff) and answers GetComparisonResponseDto JSON.
package stubs.server;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Verses keep the order of their first add. Each request reads up to limit verses (10 by default)
 * from the reference, diffing each resource's text against the base's.
 */
public final class BibleComparisonService implements HttpHandler {
    private final List<String> verses = new CopyOnWriteArrayList<>();
    private final Map<String, Map<String, String>> texts = new ConcurrentHashMap<>();

    /** Adds a resource's text of a verse ("bible.64.3.16"); verses keep the order they are first added in. */
    public BibleComparisonService verse(String reference, String resourceId, String text) {
        if (!verses.contains(reference))
            verses.add(reference);
        texts.computeIfAbsent(reference, r -> new ConcurrentHashMap<>()).put(resourceId, text);
        return this;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = LoopbackWeb.query(exchange.getRequestURI().getRawQuery());
        String base = query.get("baseResource");
        String reference = query.get("reference");
        if (!exchange.getRequestURI().getPath().endsWith("/comparison") || base == null || reference == null || query.get("resources") == null) {
            LoopbackWeb.sendJson(exchange, 400, "{\"message\":\"baseResource, resources and reference are required\"}");
            return;
        }
        List<String> resources = new ArrayList<>(Arrays.asList(query.get("resources").split(",")));
        resources.remove(base);
        resources.add(0, base);
        int start = verses.indexOf(reference);
        if (start < 0) {
            LoopbackWeb.sendJson(exchange, 404, "{\"message\":\"unknown reference\"}");
            return;
        }
        int limit = query.get("limit") == null ? 10 : Integer.parseInt(query.get("limit"));
        int end = Math.min(verses.size(), start + limit);

        List<Object> comparisons = new ArrayList<>();
        for (String verse : verses.subList(start, end)) {
            Map<String, String> verseTexts = texts.get(verse);
            String baseText = verseTexts.get(base);
            List<Object> resourceDtos = new ArrayList<>();
            for (String resourceId : resources) {
                String text = verseTexts.get(resourceId);
                // A resource, the base included, is left out of a verse when it or the base has no
                // text there.
                if (text == null || baseText == null)
                    continue;
                Map<String, Object> dto = new LinkedHashMap<>();
                dto.put("resourceReference", referenceDto(verse));
                dto.put("resourceId", resourceId);
                dto.put("text", text);
                if (!resourceId.equals(base)) {
                    List<Map<String, Object>> segments = diff(baseText, text);
                    int changed = 0;
                    for (Map<String, Object> segment : segments)
                        changed += (Integer) segment.get("length") + ((String) segment.getOrDefault("removed", "")).length();
                    dto.put("diffSegments", segments);
                    // For base "a b c" and text "a x c", diff gives a removal of "b " (2) and an
                    // addition of length 2, so 4 of 10 characters differ: 40.0.
                    dto.put("percentDifference", 100.0 * changed / Math.max(1, text.length() + baseText.length()));
                }
                resourceDtos.add(dto);
            }
            Map<String, Object> verseContent = new LinkedHashMap<>();
            verseContent.put("reference", referenceDto(verse));
            verseContent.put("resources", resourceDtos);
            Map<String, Object> comparison = new LinkedHashMap<>();
            comparison.put("kind", "verseContent");
            comparison.put("verseContent", verseContent);
            comparisons.add(comparison);
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("reference", referenceDto(reference));
        body.put("previousReference", start > 0 ? verses.get(start - 1) : null);
        body.put("nextReference", end < verses.size() ? verses.get(end) : null);
        body.put("comparisons", comparisons);
        LoopbackWeb.sendJson(exchange, 200, new ObjectMapper().writeValueAsString(body));
    }

    private static Map<String, Object> referenceDto(String raw) {
        Map<String, Object> dto = new LinkedHashMap<>();
        dto.put("raw", raw);
        dto.put("rendered", raw);
        return dto;
    }

    /**
     * Word diff of text against base: a segment with a length marks words only in text (offset into text); a
     * segment of length 0 carries the base words that text lacks, at the offset where they would stand.
     */
    static List<Map<String, Object>> diff(String base, String text) {
        String[] a = base.split(" "), b = text.split(" ");
        int[] bOffsets = new int[b.length + 1];
        for (int j = 0; j < b.length; j++)
            bOffsets[j + 1] = bOffsets[j] + b[j].length() + 1;
        int[][] lcs = new int[a.length + 1][b.length + 1];
        for (int i = a.length - 1; i >= 0; i--)
            for (int j = b.length - 1; j >= 0; j--)
                lcs[i][j] = a[i].equals(b[j]) ? lcs[i + 1][j + 1] + 1 : Math.max(lcs[i + 1][j], lcs[i][j + 1]);
        List<Map<String, Object>> segments = new ArrayList<>();
        int i = 0, j = 0;
        while (i < a.length || j < b.length) {
            if (i < a.length && j < b.length && a[i].equals(b[j])) {
                i++;
                j++;
                continue;
            }
            StringBuilder removed = new StringBuilder();
            // Base words are taken as removed while skipping them keeps the longest common run at
            // least as long as skipping a text word.
            while (i < a.length && (j >= b.length || lcs[i + 1][j] >= lcs[i][j + 1]) && !(j < b.length && a[i].equals(b[j])))
                removed.append(a[i++]).append(' ');
            if (removed.length() > 0)
                segments.add(segment(Math.min(bOffsets[j], text.length()), 0, removed.toString()));
            int added = j;
            while (j < b.length && (i >= a.length || lcs[i][j + 1] > lcs[i + 1][j]) && !(i < a.length && a[i].equals(b[j])))
                j++;
            if (j > added)
                segments.add(segment(bOffsets[added], Math.min(bOffsets[j], text.length()) - bOffsets[added], null));
        }
        return segments;
    }

    private static Map<String, Object> segment(int offset, int length, String removed) {
        Map<String, Object> segment = new LinkedHashMap<>();
        segment.put("offset", offset);
        segment.put("length", length);
        if (removed != null)
            segment.put("removed", removed);
        return segment;
    }
}
