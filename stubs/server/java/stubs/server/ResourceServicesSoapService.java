// Stand-in for the legacy ResourceServices SOAP web service (ResourceServices.asmx): only the ReportTypo
// operation, which keeps each typo report it receives in memory.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ResourceServicesSoapService implements HttpHandler {
    private static final String NS = "http://libronix.net/webservices/resourceservices/";
    private static final String[] FIELDS = {"ResourceID", "ResourceVersion", "Position", "OriginalText", "CorrectedText", "Description", "Email"};
    private final List<Map<String, String>> typoReports = Collections.synchronizedList(new ArrayList<>());
    private volatile boolean down;

    /** While down, every call is answered 503, as an unavailable service answers. */
    public void setDown(boolean down) {
        this.down = down;
    }

    /** The typo reports received, each as its ReportTypo fields by element name. */
    public List<Map<String, String>> typoReports() {
        return typoReports;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        if (down) {
            reply(exchange, 503, fault("Service unavailable"));
            return;
        }
        String action = exchange.getRequestHeaders().getFirst("SOAPAction");
        if (!"POST".equals(exchange.getRequestMethod()) || action == null || !action.replace("\"", "").equals(NS + "ReportTypo")) {
            reply(exchange, 500, fault("Unknown operation"));
            return;
        }
        Matcher call = Pattern.compile("<ReportTypo[^>]*>(.*)</ReportTypo>", Pattern.DOTALL).matcher(body);
        if (!call.find()) {
            reply(exchange, 500, fault("No ReportTypo element"));
            return;
        }
        Map<String, String> report = new LinkedHashMap<>();
        for (String field : FIELDS) {
            Matcher value = Pattern.compile("<" + field + ">(.*?)</" + field + ">|<" + field + "\\s*/>", Pattern.DOTALL).matcher(call.group(1));
            report.put(field, value.find() ? unescape(value.group(1) == null ? "" : value.group(1)) : null);
        }
        if (report.get("ResourceID") == null || report.get("CorrectedText") == null) {
            reply(exchange, 500, fault("ResourceID and CorrectedText are required"));
            return;
        }
        typoReports.add(report);
        reply(exchange, 200, envelope("<ReportTypoResponse xmlns=\"" + NS + "\" />"));
    }

    private static String unescape(String text) {
        // Only the five predefined XML entities are decoded; numeric character references such as
        // &#233; stay as written, where the real service's XML parser would decode them.
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }

    private static String fault(String message) {
        return envelope("<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + message + "</faultstring></soap:Fault>");
    }

    private static String envelope(String content) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + content + "</soap:Body></soap:Envelope>";
    }

    private static void reply(HttpExchange exchange, int status, String xml) throws IOException {
        byte[] bytes = xml.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
