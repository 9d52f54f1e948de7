// Stand-in for the user events service (usereventsapi .../v1/events) that UserEventServiceClient reads: for
// the signed-in user it reports, per event name (a sync client's item name, e.g. "Prefs"), the revision the
// matching sync stand-in holds, with an ETag so unchanged events answer 304.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

public final class UserEventsService implements HttpHandler {
    private final AccountService m_accounts;
    private final Map<String, JsonSyncWebService> m_events = new TreeMap<>();

    public UserEventsService(AccountService accounts) {
        m_accounts = accounts;
    }

    /** Reports changes of the items in this sync stand-in under the event name. */
    public synchronized UserEventsService track(String eventName, JsonSyncWebService sync) {
        m_events.put(eventName, sync);
        return this;
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        int userId = m_accounts.accessTokenUserId(exchange.getRequestHeaders().getFirst("Authorization"));
        if (userId < 0 || !exchange.getRequestMethod().equals("GET") || !exchange.getRequestURI().getPath().endsWith("/events")) {
            exchange.sendResponseHeaders(userId < 0 ? 401 : 404, -1);
            return;
        }
        StringBuilder json = new StringBuilder("{\"events\":{");
        for (Map.Entry<String, JsonSyncWebService> event : m_events.entrySet())
            json.append(json.charAt(json.length() - 1) == '{' ? "" : ",").append('"').append(event.getKey())
                    .append("\":{\"rev\":\"").append(event.getValue().revision(userId)).append("\"}");
        byte[] body = json.append("}}").toString().getBytes(StandardCharsets.UTF_8);
        String etag = "\"" + Integer.toHexString(json.toString().hashCode()) + "\"";
        exchange.getResponseHeaders().set("ETag", etag);
        if (etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
            exchange.sendResponseHeaders(304, -1);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
