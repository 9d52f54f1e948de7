// Stand-in for the reading plan web services: the templates list and template details of the reading plans
// API (readingplansapi .../v3/templates) and the library API's plan generation (libapi .../v1/defaultReadingPlan/
// {resourceId}/{startDate}?templateId=...), which lays a template's sessions out one a day from the start date
// on the given resource. Templates are held in memory. Route both hosts to one instance.
package stubs.server;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ReadingPlanWebService implements HttpHandler {
    private final List<Map<String, Object>> templates = new CopyOnWriteArrayList<>();
    private final ObjectMapper json = new ObjectMapper();

    /** Adds a template; each session is {title, reference, reference...}. Returns its id. */
    public String addTemplate(String title, String description, List<List<String>> sessions) {
        List<Map<String, Object>> templateSessions = new ArrayList<>();
        for (List<String> session : sessions) {
            Map<String, Object> templateSession = new LinkedHashMap<>();
            templateSession.put("title", session.get(0));
            templateSession.put("readings", new ArrayList<>(session.subList(1, session.size())));
            templateSessions.add(templateSession);
        }
        Map<String, Object> template = new LinkedHashMap<>();
        template.put("id", "template-" + (templates.size() + 1));
        template.put("title", title);
        template.put("description", description);
        template.put("sessions", templateSessions);
        templates.add(template);
        return (String) template.get("id");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = LoopbackWeb.query(exchange.getRequestURI().getRawQuery());
        String[] parts = path.split("/");
        if (path.startsWith("/v3/templates/") && parts.length == 4) {
            Map<String, Object> template = template(URLDecoder.decode(parts[3], StandardCharsets.UTF_8));
            reply(exchange, template != null ? 200 : 404, template != null ? template : Map.of("error", "no such template"));
        } else if (path.equals("/v3/templates")) {
            int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
            int limit = Integer.parseInt(query.getOrDefault("limit", "10"));
            List<Map<String, Object>> page = new ArrayList<>();
            for (int i = offset; i < Math.min(templates.size(), offset + limit); i++) {
                Map<String, Object> summary = new LinkedHashMap<>(templates.get(i));
                summary.remove("sessions");
                page.add(summary);
            }
            reply(exchange, 200, Map.of("total", templates.size(), "templates", page));
        } else if (path.startsWith("/v1/defaultReadingPlan/") && parts.length == 5) {
            String resourceId = URLDecoder.decode(parts[3], StandardCharsets.UTF_8).replace('$', ':');
            LocalDate start = LocalDate.parse(parts[4]);
            Map<String, Object> template = query.containsKey("templateId") ? template(query.get("templateId")) : null;
            if (template == null) {
                reply(exchange, 404, Map.of("error", "no template to generate the plan from"));
                return;
            }
            reply(exchange, 200, plan(template, resourceId, start));
        } else {
            reply(exchange, 404, Map.of("error", "not found: " + path));
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> plan(Map<String, Object> template, String resourceId, LocalDate start) {
        List<Map<String, Object>> sessionInfos = new ArrayList<>();
        List<Map<String, Object>> scheduleSessions = new ArrayList<>();
        LocalDate day = start;
        for (Map<String, Object> templateSession : (List<Map<String, Object>>) template.get("sessions")) {
            List<Map<String, Object>> readings = new ArrayList<>();
            List<Map<String, Object>> scheduleReadings = new ArrayList<>();
            for (String reference : (List<String>) templateSession.get("readings")) {
                Map<String, Object> reading = new LinkedHashMap<>();
                reading.put("reference", reference);
                reading.put("resourceId", resourceId);
                reading.put("title", reference);
                readings.add(reading);
                scheduleReadings.add(Map.of("resourceId", resourceId, "reference", reference));
            }
            Map<String, Object> sessionInfo = new LinkedHashMap<>();
            sessionInfo.put("date", day.toString());
            sessionInfo.put("title", templateSession.get("title"));
            sessionInfo.put("readings", readings);
            sessionInfos.add(sessionInfo);
            Map<String, Object> scheduleSession = new LinkedHashMap<>();
            scheduleSession.put("title", templateSession.get("title"));
            scheduleSession.put("date", day.toString());
            scheduleSession.put("readings", List.of(scheduleReadings));
            scheduleSessions.add(scheduleSession);
            day = day.plusDays(1);
        }
        Map<String, Object> schedule = new LinkedHashMap<>();
        schedule.put("id", template.get("id") + ":" + resourceId + ":" + start);
        schedule.put("sessions", scheduleSessions);
        Map<String, Object> plan = new LinkedHashMap<>();
        plan.put("sessions", sessionInfos);
        plan.put("schedule", schedule);
        return plan;
    }

    private Map<String, Object> template(String id) {
        for (Map<String, Object> template : templates)
            if (template.get("id").equals(id))
                return template;
        return null;
    }

    private void reply(HttpExchange exchange, int status, Object body) throws IOException {
        LoopbackWeb.sendJson(exchange, status, json.writeValueAsString(body));
    }
}
