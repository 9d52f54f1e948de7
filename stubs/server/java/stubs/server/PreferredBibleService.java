// Stand-in for the library API's preferred-Bible call (POST libapi .../v1/preferredBible?resourceId=LLS$ID)
// that PreferredResourcesService makes: it keeps each signed-in user's preferred Bibles, newest first,
// checking the caller through the account server stand-in's access tokens.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PreferredBibleService implements HttpHandler {
    private final AccountService m_accounts;
    private final Map<Integer, List<String>> m_preferred = new ConcurrentHashMap<>();

    public PreferredBibleService(AccountService accounts) {
        m_accounts = accounts;
    }

    /** The user's preferred Bible resource ids as the server holds them (newest first). */
    public List<String> preferredBibles(int userId) {
        List<String> bibles = m_preferred.get(userId);
        return bibles == null ? Collections.emptyList() : new ArrayList<>(bibles);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        exchange.getRequestBody().readAllBytes();
        int userId = m_accounts.accessTokenUserId(exchange.getRequestHeaders().getFirst("Authorization"));
        String query = exchange.getRequestURI().getQuery();
        String resourceId = null;
        if (query != null)
            for (String pair : query.split("&"))
                if (pair.startsWith("resourceId="))
                    resourceId = pair.substring("resourceId=".length()).replace('$', ':');
        if (userId < 0) {
            exchange.sendResponseHeaders(401, -1);
        } else if (!exchange.getRequestMethod().equals("POST") || resourceId == null || resourceId.isEmpty()) {
            exchange.sendResponseHeaders(400, -1);
        } else {
            List<String> bibles = m_preferred.computeIfAbsent(userId, id -> Collections.synchronizedList(new ArrayList<>()));
            bibles.remove(resourceId);
            bibles.add(0, resourceId);
            exchange.sendResponseHeaders(200, -1);
        }
    }
}
