// Stand-in for the library API's reference scanner (libapi .../v1/ocr/findReferences, POST of a JPEG photo).
// It cannot read text from a photo: the test tells it what the photographed page says, and for each JPEG it
// receives it finds the Bible references in that text ("John 3:16", "Rom 5:8-10") and answers the references JSON.
package stubs.server;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ReferenceScannerService implements HttpHandler {
    private static final Map<String, Integer> BOOKS = new LinkedHashMap<>();
    private static final Map<Integer, String> NAMES = new LinkedHashMap<>();

    static {
        // Only the books listed here are known, so a reference to any other book is skipped and
        // never reported, where a real reference scanner knows every book of the Bible.
        String[][] books = {{"1", "Genesis", "gen"}, {"2", "Exodus", "exod", "ex"}, {"19", "Psalms", "psalm", "ps"},
                {"61", "Matthew", "matt", "mt"}, {"62", "Mark", "mk"}, {"63", "Luke", "lk"}, {"64", "John", "jn"},
                {"65", "Acts"}, {"66", "Romans", "rom"}, {"70", "Ephesians", "eph"}};
        for (String[] book : books) {
            NAMES.put(Integer.parseInt(book[0]), book[1]);
            for (int i = 1; i < book.length; i++)
                BOOKS.put(book[i].toLowerCase(Locale.ROOT), Integer.parseInt(book[0]));
        }
    }

    private volatile String pageText = "";
    private final List<Integer> photoSizes = new CopyOnWriteArrayList<>();

    /** The text on the page the camera is pointed at. */
    public ReferenceScannerService page(String text) {
        pageText = text;
        return this;
    }

    /** The size of each photo received. */
    public List<Integer> photoSizes() {
        return photoSizes;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        byte[] photo;
        try (InputStream in = exchange.getRequestBody()) {
            photo = in.readAllBytes();
        }
        if (!"POST".equals(exchange.getRequestMethod()) || !exchange.getRequestURI().getPath().endsWith("/ocr/findReferences")) {
            LoopbackWeb.sendJson(exchange, 404, "{\"message\":\"not found\"}");
            return;
        }
        if (exchange.getRequestHeaders().getFirst("Authorization") == null) {
            LoopbackWeb.sendJson(exchange, 401, "{\"message\":\"sign in\"}");
            return;
        }
        if (photo.length < 3 || (photo[0] & 0xff) != 0xFF || (photo[1] & 0xff) != 0xD8) {
            LoopbackWeb.sendJson(exchange, 400, "{\"message\":\"not a JPEG image\"}");
            return;
        }
        photoSizes.add(photo.length);
        List<Map<String, Object>> references = new ArrayList<>();
        Matcher m = Pattern.compile("\\b([A-Za-z]+)\\.?\\s+(\\d+):(\\d+)(?:-(\\d+))?").matcher(pageText);
        while (m.find()) {
            Integer book = BOOKS.get(m.group(1).toLowerCase(Locale.ROOT));
            if (book == null)
                continue;
            String raw = "bible." + book + "." + m.group(2) + "." + m.group(3)
                    + (m.group(4) == null ? "" : "-bible." + book + "." + m.group(2) + "." + m.group(4));
            String display = NAMES.get(book) + " " + m.group(2) + ":" + m.group(3) + (m.group(4) == null ? "" : "-" + m.group(4));
            Map<String, Object> reference = new LinkedHashMap<>();
            reference.put("raw", raw);
            reference.put("display", display);
            references.add(Map.of("reference", reference));
        }
        LoopbackWeb.sendJson(exchange, 200, new ObjectMapper().writeValueAsString(Map.of("references", references)));
    }
}
