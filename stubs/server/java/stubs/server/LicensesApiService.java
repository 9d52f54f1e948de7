// Stand-in for the licences web service (licensesapi .../v5: licensesfile, alllicensesfile, licenses) that
// LicenseService calls. Like the licence server stand-in must, it refuses every request (403), so no
// Licenses.dat and no licence list is ever handed out; it keeps the requests it refused.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LicensesApiService implements HttpHandler {
    private final List<String> m_refused = Collections.synchronizedList(new ArrayList<>());

    /** The requests refused, as "METHOD path". */
    public List<String> refused() {
        synchronized (m_refused) {
            return new ArrayList<>(m_refused);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        // The request body is read and dropped; nothing in it changes the answer.
        exchange.getRequestBody().readAllBytes();
        m_refused.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
        byte[] body = "{\"error\":\"licences are not available from this server\",\"code\":\"Forbidden\"}".getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(403, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
