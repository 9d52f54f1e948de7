// Stand-in for the presentation service (proclaimservices .../v1/) that ProclaimService calls:
// GET onair?ownership=Any[&groupIds=a,b][&latitude=&longitude=&meters=] lists the presentations on air
// (by group, or within the given distance), GET onair/{id}/signals gives an on-air presentation's signals.
// Presentations are put on air in memory; callers are checked through the account server stand-in.
package stubs.server;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.time.Instant;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ProclaimWebService implements HttpHandler {
    private static final ObjectMapper JSON = new ObjectMapper();
    private final AccountService m_accounts;
    private final List<ObjectNode> m_onAir = new CopyOnWriteArrayList<>();

    public ProclaimWebService(AccountService accounts) {
        m_accounts = accounts;
    }

    /** Puts a presentation with signals on air for a group, at a place, starting now. */
    public void putOnAir(String onAirId, long groupId, String groupName, String title, String presentationId, double latitude, double longitude) {
        ObjectNode presentation = JSON.createObjectNode();
        presentation.put("id", onAirId).put("title", title).put("latitude", latitude).put("longitude", longitude)
                .put("groupId", groupId).put("groupName", groupName).put("startTime", Instant.now().toString())
                .put("presentationId", presentationId).put("presentationRevision", 1).put("hasSignals", true);
        m_onAir.add(presentation);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (m_accounts.accessTokenUserId(exchange.getRequestHeaders().getFirst("Authorization")) < 0) {
            LoopbackWeb.sendJson(exchange, 401, "{\"error\":\"not signed in\"}");
            return;
        }
        String[] path = exchange.getRequestURI().getPath().replaceAll("^/v1/", "").split("/");
        Map<String, String> query = LoopbackWeb.query(exchange.getRequestURI().getRawQuery());
        if (exchange.getRequestMethod().equals("GET") && path.length == 1 && path[0].equals("onair")) {
            ObjectNode result = JSON.createObjectNode();
            ArrayNode onAir = result.putArray("onAir");
            List<String> groupIds = query.containsKey("groupIds") ? Arrays.asList(query.get("groupIds").split(",")) : null;
            for (ObjectNode presentation : m_onAir) {
                boolean inGroups = groupIds != null && groupIds.contains(presentation.path("groupId").asText());
                boolean near = query.containsKey("latitude") && distanceMeters(Double.parseDouble(query.get("latitude")), Double.parseDouble(query.get("longitude")),
                        presentation.path("latitude").asDouble(), presentation.path("longitude").asDouble()) <= Double.parseDouble(query.getOrDefault("meters", "1000"));
                if (inGroups || near)
                    onAir.add(presentation);
            }
            LoopbackWeb.sendJson(exchange, 200, result.toString());
        } else if (exchange.getRequestMethod().equals("GET") && path.length == 3 && path[0].equals("onair") && path[2].equals("signals")
                && m_onAir.stream().anyMatch(p -> p.path("id").asText().equals(path[1]))) {
            // Every on-air presentation answers here with empty signal lists, whatever it shows,
            // although putOnAir marks it as having signals; the real service reports the
            // presentation's actual signals.
            LoopbackWeb.sendJson(exchange, 200, "{\"signals\":[],\"activeSignalIds\":[],\"lastActiveSignalIds\":[]}");
        } else {
            LoopbackWeb.sendJson(exchange, 404, "{\"error\":\"not found\"}");
        }
    }

    private static double distanceMeters(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
