// Stand-in for the company web site's home page (https://www.solvolio.com/), which
// ConnectivityUtility.isInternetAvailable probes with HEAD and needs to answer 200.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public final class CompanySiteService implements HttpHandler {
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        boolean home = exchange.getRequestURI().getPath().equals("/") || exchange.getRequestURI().getPath().isEmpty();
        byte[] body = (home ? "<html><body>Home</body></html>" : "<html><body>Not found</body></html>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        if (exchange.getRequestMethod().equals("HEAD")) {
            exchange.sendResponseHeaders(home ? 200 : 404, -1);
            return;
        }
        exchange.sendResponseHeaders(home ? 200 : 404, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
