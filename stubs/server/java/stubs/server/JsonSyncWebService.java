// Stand-in for one JsonSyncService endpoint of the sync servers (e.g. https://settings.example/v2/prefs/sync):
// GET {base} gives the server info, POST {base}/up stores submitted items under a new revision number and
// POST {base}/down returns the items newer than the client's milestone (plus the ones it asks for).
// Items are kept in memory per signed-in user, checked through the account server stand-in's access tokens.
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

public final class JsonSyncWebService implements HttpHandler {
    private static final ObjectMapper JSON = new ObjectMapper();
    private final AccountService m_accounts;
    private final String m_serverId = UUID.randomUUID().toString();
    private final Map<Integer, Map<String, ObjectNode>> m_items = new ConcurrentHashMap<>();
    private long m_revision;

    public JsonSyncWebService(AccountService accounts) {
        m_accounts = accounts;
    }

    /** The item the user has on the server under this id (with its "rev"), or null. */
    public synchronized JsonNode item(int userId, String id) {
        return items(userId).get(id);
    }

    /** The newest revision among the user's items (0 when there are none). */
    public synchronized long revision(int userId) {
        long newest = 0;
        for (ObjectNode item : items(userId).values())
            newest = Math.max(newest, item.path("rev").asLong());
        return newest;
    }

    /** Stores an item (JSON with "id") under a new revision, as a submit from another device does. */
    public synchronized void submitFromAnotherDevice(int userId, String itemJson) throws IOException {
        ObjectNode request = JSON.createObjectNode();
        request.putArray("items").add(JSON.readTree(itemJson));
        submit(userId, request);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int userId = m_accounts.accessTokenUserId(exchange.getRequestHeaders().getFirst("Authorization"));
        if (userId < 0) {
            LoopbackWeb.sendJson(exchange, 401, "{\"error\":\"not signed in\"}");
            return;
        }
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        if (method.equals("GET")) {
            LoopbackWeb.sendJson(exchange, 200, "{\"v\":0,\"serverId\":\"" + m_serverId + "\"}");
        } else if (method.equals("POST") && path.endsWith("/up")) {
            LoopbackWeb.sendJson(exchange, 200, submit(userId, readBody(exchange)).toString());
        } else if (method.equals("POST") && path.endsWith("/down")) {
            LoopbackWeb.sendJson(exchange, 200, latest(userId, readBody(exchange)).toString());
        } else {
            LoopbackWeb.sendJson(exchange, 404, "{\"error\":\"not found\"}");
        }
    }

    private synchronized ObjectNode submit(int userId, JsonNode request) {
        ObjectNode result = JSON.createObjectNode();
        ArrayNode success = result.putArray("success");
        long revision = ++m_revision;
        for (JsonNode item : request.path("items")) {
            ObjectNode stored = ((ObjectNode) item).deepCopy();
            stored.put("rev", revision);
            items(userId).put(item.path("id").asText(), stored);
            success.add(item.path("id").asText());
        }
        result.put("rev", revision);
        return result;
    }

    private synchronized ObjectNode latest(int userId, JsonNode request) {
        String milestone = request.path("itemMilestone").asText("");
        long since = milestone.isEmpty() || milestone.startsWith(":") ? -1 : Long.parseLong(milestone.split(":", 2)[0]);
        Set<String> requested = new HashSet<>();
        for (JsonNode id : request.path("requests"))
            requested.add(id.asText());
        TreeMap<Long, List<ObjectNode>> byRevision = new TreeMap<>();
        for (ObjectNode item : items(userId).values())
            if (item.path("rev").asLong() > since || requested.contains(item.path("id").asText()))
                byRevision.computeIfAbsent(item.path("rev").asLong(), r -> new ArrayList<>()).add(item);
        ObjectNode result = JSON.createObjectNode();
        ArrayNode items = result.putArray("items");
        String last = milestone;
        for (List<ObjectNode> sameRevision : byRevision.values())
            for (ObjectNode item : sameRevision) {
                items.add(item);
                last = item.path("rev").asLong() + ":" + item.path("id").asText();
            }
        if (!last.isEmpty())
            result.put("itemMilestone", last);
        return result;
    }

    private Map<String, ObjectNode> items(int userId) {
        return m_items.computeIfAbsent(userId, id -> new ConcurrentHashMap<>());
    }

    // The app sends large bodies as application/x-vnd.logos.compressed: a type byte (1), the original
    // length (4 bytes, little endian), then gzip data padded with zeros.
    private static JsonNode readBody(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-vnd.logos.compressed") && body.length > 5 && body[0] == 1) {
            try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(body, 5, body.length - 5))) {
                body = in.readAllBytes();
            }
        }
        return JSON.readTree(new String(body, StandardCharsets.UTF_8));
    }
}
