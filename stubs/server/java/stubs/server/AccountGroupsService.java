// Stand-in for the accounts API's group search (accountsapi .../v1/groups): answers GroupResults JSON with the
// groups a test adds, filtered by the signed-in user's relationship to each (relationship=Admin,Member,...),
// by the q words in the name, and paged by start and count.
package stubs.server;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Groups and the user's relationship to each sit in two parallel lists that group() appends to
 * together; relationship matching is on exact text, and count defaults to 25.
 */
public final class AccountGroupsService implements HttpHandler {
    private final List<Map<String, Object>> groups = new CopyOnWriteArrayList<>();
    private final List<String> relationships = new CopyOnWriteArrayList<>();

    /** Adds a group; relationship is the user's ("Admin", "Member", "Follower"... or "None"). */
    public AccountGroupsService group(int id, String token, String name, String description, String relationship, boolean pinned) {
        Map<String, Object> group = new LinkedHashMap<>();
        group.put("groupId", id);
        group.put("token", token);
        group.put("name", name);
        group.put("description", description);
        group.put("kind", "group");
        group.put("privacy", "open");
        group.put("isPinned", pinned);
        group.put("membership", "None".equals(relationship) ? List.of() : List.of(relationship));
        groups.add(group);
        relationships.add(relationship);
        return this;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!"GET".equals(exchange.getRequestMethod()) || !path.endsWith("/v1/groups")) {
            LoopbackWeb.sendJson(exchange, 404, "{\"message\":\"not found\"}");
            return;
        }
        Map<String, String> query = LoopbackWeb.query(exchange.getRequestURI().getRawQuery());
        List<String> wanted = query.containsKey("relationship") ? Arrays.asList(query.get("relationship").split(",")) : null;
        String words = query.getOrDefault("q", "").toLowerCase(Locale.ROOT);
        List<Map<String, Object>> matched = new ArrayList<>();
        for (int i = 0; i < groups.size(); i++) {
            Map<String, Object> group = groups.get(i);
            if (wanted != null && !wanted.contains(relationships.get(i)))
                continue;
            if (!words.isEmpty() && !((String) group.get("name")).toLowerCase(Locale.ROOT).contains(words))
                continue;
            matched.add(group);
        }
        int start = query.containsKey("start") ? Integer.parseInt(query.get("start")) : 0;
        int count = query.containsKey("count") ? Integer.parseInt(query.get("count")) : 25;
        Map<String, Object> results = new LinkedHashMap<>();
        // A start past the end gives an empty page, while total still counts every match.
        results.put("groups", matched.subList(Math.min(start, matched.size()), Math.min(start + count, matched.size())));
        results.put("total", matched.size());
        LoopbackWeb.sendJson(exchange, 200, new ObjectMapper().writeValueAsString(results));
    }
}
