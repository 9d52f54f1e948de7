// Stand-in for the client messages service (clientservices.../messages/v1/MessageDeliveryService.svc/Messages/{feedId})
// that RemoteMessageManager reads: it serves, as an RSS feed, the messages posted to each feed id in memory.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

public final class RemoteMessagesService implements HttpHandler {
    private static final String PREFIX = "/messages/v1/MessageDeliveryService.svc/Messages/";
    private final Map<String, List<String[]>> m_feeds = new ConcurrentHashMap<>();

    /** Posts a message (title, HTML summary, link) to a feed, dated now. */
    public void post(String feedId, String title, String summary, String link) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        m_feeds.computeIfAbsent(feedId, id -> new ArrayList<>()).add(new String[] { title, summary, link, format.format(new Date()) });
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!exchange.getRequestMethod().equals("GET") || !path.startsWith(PREFIX)) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        StringBuilder rss = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><rss version=\"2.0\"><channel><title>Messages</title>");
        for (String[] message : m_feeds.getOrDefault(path.substring(PREFIX.length()), new ArrayList<>()))
            rss.append("<item><title>").append(escape(message[0])).append("</title><description>").append(escape(message[1]))
                    .append("</description><link>").append(escape(message[2])).append("</link><pubDate>").append(message[3])
                    .append("</pubDate></item>");
        byte[] body = rss.append("</channel></rss>").toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/rss+xml; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
