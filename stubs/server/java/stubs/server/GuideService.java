// Stand-in for the library API's passage guide page (libapi .../v1/guide/passage/{reference}.html): builds the
// guide for a Bible reference ("bible.64.3.16") from the articles a test adds, listing those whose verse range
// covers it, with the head meta tags (dataTypeReference, reference) the app reads its guide key from.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class GuideService implements HttpHandler {
    private static final class Article {
        final String section, resourceTitle, heading;
        final int book, chapter, firstVerse, lastVerse;

        Article(String section, String resourceTitle, String heading, int book, int chapter, int firstVerse, int lastVerse) {
            this.section = section;
            this.resourceTitle = resourceTitle;
            this.heading = heading;
            this.book = book;
            this.chapter = chapter;
            this.firstVerse = firstVerse;
            this.lastVerse = lastVerse;
        }
    }

    private final List<Article> articles = new CopyOnWriteArrayList<>();

    /** Adds an article of a guide section (e.g. "Commentaries") on the verses book chapter:firstVerse-lastVerse. */
    public GuideService article(String section, String resourceTitle, String heading, int book, int chapter, int firstVerse, int lastVerse) {
        articles.add(new Article(section, resourceTitle, heading, book, chapter, firstVerse, lastVerse));
        return this;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), StandardCharsets.UTF_8);
        String prefix = "/guide/passage/";
        int at = path.indexOf(prefix);
        String[] parts = at < 0 || !path.endsWith(".html") ? new String[0]
                : path.substring(at + prefix.length(), path.length() - ".html".length()).split("\\.");
        if (parts.length != 4 || !parts[0].equals("bible")) {
            reply(exchange, 404, "<html><head></head><body>Reference not found</body></html>");
            return;
        }
        int book = Integer.parseInt(parts[1]), chapter = Integer.parseInt(parts[2]), verse = Integer.parseInt(parts[3]);
        String reference = String.join(".", parts);
        StringBuilder html = new StringBuilder("<html><head><meta name=\"dataTypeReference\" content=\"").append(reference)
                .append("\" /><title>Passage Guide</title></head><body><h1>Passage Guide</h1>");
        String section = null;
        for (Article article : articles) {
            if (article.book != book || article.chapter != chapter || verse < article.firstVerse || verse > article.lastVerse)
                continue;
            if (!article.section.equals(section)) {
                html.append(section == null ? "" : "</ul>").append("<h2>").append(article.section).append("</h2><ul>");
                section = article.section;
            }
            html.append("<li>").append(article.resourceTitle).append(": ").append(article.heading).append("</li>");
        }
        html.append(section == null ? "<p>No results</p>" : "</ul>").append("</body></html>");
        reply(exchange, 200, html.toString());
    }

    private static void reply(HttpExchange exchange, int status, String html) throws IOException {
        byte[] bytes = html.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
