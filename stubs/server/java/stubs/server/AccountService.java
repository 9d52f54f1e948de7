/*
 * handle, accountsApi() and devicesApi() serve separate paths but share one in-memory state.
 * Sign-in and registration store a random session under a host-dependent cookie name and mint a
 * token and secret through credentialsJson. accesscredentials trades that cookie for a fresh
 * token. The other two APIs accept a request only while accessTokenUserId maps its token back to a
 * user, which ends when expireSignIns drops both. Every request is logged for calls() before any
 * check.
 */
package stubs.server;

// Stand-in for the account/sign-in server (auth.../oauth/v1/) that LansavioAccountServerUtilities calls
// (and, through accountsApi() and devicesApi(), the accounts API users/{id}, users/{id}/roles and the
// device services' devices and registrations):
// POST users/signin, POST users?application=&platform= (create a user), GET users/accesscredentials.
// Users, SSO sessions and access tokens live in memory. Consumers are checked by their OAuth1 headers
// (PLAINTEXT for sign-in and registration, HMAC-SHA1 for access credentials); accessTokenUserId lets
// other stand-ins check an access-token header. It lets the code run; it is not a licence server.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class AccountService implements HttpHandler {
    public static final class User {
        public final int id;
        public final String name;
        public final String email;
        final String password;

        User(int id, String name, String email, String password) {
            this.id = id;
            this.name = name;
            this.email = email;
            this.password = password;
        }
    }

    private final Map<String, String> m_consumers = new ConcurrentHashMap<>();
    private final Map<String, User> m_usersByEmail = new ConcurrentHashMap<>();
    private final Map<String, User> m_sessions = new ConcurrentHashMap<>();
    private final Map<String, String[]> m_tokens = new ConcurrentHashMap<>(); // token -> {userId, secret}
    private final List<String> m_calls = Collections.synchronizedList(new ArrayList<>());
    private final AtomicInteger m_nextUserId = new AtomicInteger(5001);
    private final SecureRandom m_random = new SecureRandom();

    public AccountService(String consumerKey, String consumerSecret) {
        m_consumers.put(consumerKey, consumerSecret);
    }

    public User registerUser(String name, String email, String password) {
        User user = new User(m_nextUserId.getAndIncrement(), name, email, password);
        if (m_usersByEmail.putIfAbsent(email.toLowerCase(Locale.ROOT), user) != null)
            throw new IllegalStateException("email in use: " + email);
        return user;
    }

    public User user(String email) {
        return m_usersByEmail.get(email.toLowerCase(Locale.ROOT));
    }

    /** Ends every SSO session and access token of the user, as when they expire on the server. */
    public void expireSignIns(int userId) {
        m_sessions.values().removeIf(user -> user.id == userId);
        m_tokens.values().removeIf(token -> token[0].equals(Integer.toString(userId)));
    }

    /** The requests served, as "METHOD path". */
    public List<String> calls() {
        synchronized (m_calls) {
            return new ArrayList<>(m_calls);
        }
    }

    /** The user id of an OAuth1 access-token header from a known consumer, or -1. */
    public int accessTokenUserId(String authorization) {
        Map<String, String> oauth = oauthParameters(authorization);
        String consumerSecret = m_consumers.get(decode(oauth.getOrDefault("oauth_consumer_key", "")));
        String[] token = m_tokens.get(decode(oauth.getOrDefault("oauth_token", "")));
        if (consumerSecret == null || token == null)
            return -1;
        // Only the PLAINTEXT form is matched: the encoded consumer secret and token secret joined
        // by '&'. oauth_signature_method is never read, so an HMAC-SHA1 signed request gets -1,
        // though OAuth 1.0a allows that method.
        String expected = percentEncode(consumerSecret) + "&" + percentEncode(token[1]);
        return expected.equals(decode(oauth.getOrDefault("oauth_signature", ""))) ? Integer.parseInt(token[0]) : -1;
    }

    /**
     * The accounts API (accountsapi.../v2/) on the same users: GET users/{id|me} and users/{id}/roles for
     * the access token's own user; an unknown or ended token gets 401 with WWW-Authenticate.
     */
    public HttpHandler accountsApi() {
        return exchange -> {
            String path = exchange.getRequestURI().getPath();
            m_calls.add(exchange.getRequestMethod() + " " + path);
            int userId = accessTokenUserId(exchange.getRequestHeaders().getFirst("Authorization"));
            if (userId == -1) {
                exchange.getResponseHeaders().set("WWW-Authenticate", "OAuth realm=\"accounts\"");
                send(exchange, 401, "{\"error\":\"invalid or expired token\"}", null);
                return;
            }
            String[] parts = path.substring(path.indexOf("/users/") + 7).split("/");
            User user = null;
            for (User candidate : m_usersByEmail.values())
                if (candidate.id == userId)
                    user = candidate;
            if (!exchange.getRequestMethod().equals("GET") || !(parts[0].equals("me") || parts[0].equals(Integer.toString(userId)))) {
                send(exchange, 404, "{\"error\":\"not found\"}", null);
            } else if (parts.length == 1) {
                send(exchange, 200, "{\"id\":" + user.id + ",\"name\":\"" + jsonEscape(user.name) + "\",\"email\":\"" + jsonEscape(user.email) + "\"}", null);
            } else if (parts.length == 2 && parts[1].equals("roles")) {
                send(exchange, 200, "{\"roleNames\":[]}", null);
            } else {
                send(exchange, 404, "{\"error\":\"not found\"}", null);
            }
        };
    }

    /**
     * The device services (services.../devices/v1/) that registration at start calls for a signed-in user:
     * POST devices (one id per hardwareId) and POST registrations (an app on a known device).
     */
    public HttpHandler devicesApi() {
        Map<String, Integer> devices = new ConcurrentHashMap<>();
        AtomicInteger nextId = new AtomicInteger(301);
        return exchange -> {
            String path = exchange.getRequestURI().getPath();
            m_calls.add(exchange.getRequestMethod() + " " + path);
            if (accessTokenUserId(exchange.getRequestHeaders().getFirst("Authorization")) == -1) {
                exchange.getResponseHeaders().set("WWW-Authenticate", "OAuth realm=\"devices\"");
                send(exchange, 401, "{\"error\":\"invalid or expired token\"}", null);
                return;
            }
            Map<String, String> body = parseFlatJson(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (exchange.getRequestMethod().equals("POST") && path.endsWith("/devices")) {
                int id = devices.computeIfAbsent(body.getOrDefault("hardwareId", ""), key -> nextId.getAndIncrement());
                send(exchange, 200, "{\"id\":" + id + ",\"hardwareId\":\"" + jsonEscape(body.getOrDefault("hardwareId", ""))
                        + "\",\"model\":\"" + jsonEscape(body.getOrDefault("model", "")) + "\",\"name\":\"" + jsonEscape(body.getOrDefault("name", "")) + "\"}", null);
            } else if (exchange.getRequestMethod().equals("POST") && path.endsWith("/registrations")) {
                if (!devices.containsValue(Integer.parseInt(body.getOrDefault("deviceId", "0"))))
                    send(exchange, 400, "{\"error\":\"unknown device\"}", null);
                else
                    send(exchange, 200, "{\"id\":" + nextId.getAndIncrement() + "}", null);
            } else {
                send(exchange, 404, "{\"error\":\"not found\"}", null);
            }
        };
    }

    private static String jsonEscape(String value) {
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        m_calls.add(method + " " + path);
        String cookieName = hostOf(exchange).startsWith("test.") ? "test-auth-services" : "auth-services";
        if (method.equals("POST") && path.endsWith("/users/signin")) {
            if (!plaintextConsumerIsKnown(exchange)) {
                send(exchange, 401, "{\"error\":\"unknown consumer\"}", null);
                return;
            }
            Map<String, String> body = parseFlatJson(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            User user = user(body.getOrDefault("email", ""));
            if (user == null || !user.password.equals(body.get("password"))) {
                send(exchange, 401, "{\"error\":\"invalid email or password\"}", null);
                return;
            }
            signIn(exchange, user, cookieName);
        } else if (method.equals("POST") && path.endsWith("/users")) {
            if (!plaintextConsumerIsKnown(exchange)) {
                send(exchange, 401, "{\"error\":\"unknown consumer\"}", null);
                return;
            }
            Map<String, String> body = parseFlatJson(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String email = body.getOrDefault("email", "");
            String password = body.getOrDefault("password", "");
            if (email.indexOf('@') < 1 || password.isEmpty()) {
                send(exchange, 400, "{\"error\":\"email and password are required\"}", null);
                return;
            }
            User user;
            try {
                user = registerUser(body.getOrDefault("name", ""), email, password);
            } catch (IllegalStateException e) {
                send(exchange, 409, "{\"error\":\"email in use\"}", null);
                return;
            }
            signIn(exchange, user, cookieName);
        } else if (method.equals("GET") && path.endsWith("/users/accesscredentials")) {
            User user = m_sessions.get(cookieValue(exchange.getRequestHeaders().getFirst("Cookie"), cookieName));
            if (user == null || !hmacConsumerIsKnown(exchange)) {
                send(exchange, 401, "{\"error\":\"not signed in\"}", null);
                return;
            }
            send(exchange, 200, credentialsJson(user), null);
        } else {
            send(exchange, 404, "{\"error\":\"not found\"}", null);
        }
    }

    private void signIn(HttpExchange exchange, User user, String cookieName) throws IOException {
        String session = randomString();
        m_sessions.put(session, user);
        send(exchange, 200, credentialsJson(user), cookieName + "=" + session + "; path=/; secure; HttpOnly");
    }

    private String credentialsJson(User user) {
        String token = randomString();
        String secret = randomString();
        m_tokens.put(token, new String[] { Integer.toString(user.id), secret });
        return "{\"userId\":" + user.id + ",\"accessCredentials\":{\"token\":\"" + token + "\",\"secret\":\"" + secret + "\"}}";
    }

    private boolean plaintextConsumerIsKnown(HttpExchange exchange) {
        Map<String, String> oauth = oauthParameters(exchange.getRequestHeaders().getFirst("Authorization"));
        String secret = m_consumers.get(oauth.getOrDefault("oauth_consumer_key", ""));
        // The header value is compared undecoded with the consumer secret followed by an encoded
        // '&' and nothing more, so a PLAINTEXT signature that carries a token secret is refused;
        // OAuth 1.0a puts the encoded token secret after the '&'.
        return secret != null && (secret + "%26").equals(oauth.get("oauth_signature"));
    }

    // HMAC-SHA1 over METHOD&https://host/path&sorted oauth and query parameters (OAuth 1.0a, section 3.4).
    private boolean hmacConsumerIsKnown(HttpExchange exchange) {
        Map<String, String> oauth = oauthParameters(exchange.getRequestHeaders().getFirst("Authorization"));
        String secret = m_consumers.get(decode(oauth.getOrDefault("oauth_consumer_key", "")));
        if (secret == null || !"HMAC-SHA1".equals(oauth.get("oauth_signature_method")))
            return false;
        Map<String, String> parameters = new HashMap<>();
        for (Map.Entry<String, String> entry : oauth.entrySet())
            if (!entry.getKey().equals("oauth_signature"))
                parameters.put(entry.getKey(), decode(entry.getValue()));
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null)
            for (String pair : query.split("&"))
                parameters.put(decode(pair.split("=", 2)[0]), pair.contains("=") ? decode(pair.split("=", 2)[1]) : "");
        List<String> keys = new ArrayList<>(parameters.keySet());
        Collections.sort(keys);
        List<String> normalized = new ArrayList<>();
        for (String key : keys)
            normalized.add(percentEncode(key) + "=" + percentEncode(parameters.get(key)));
        // The base URI always says https and takes the Host header with any port removed; OAuth
        // 1.0a uses the request's own scheme and keeps a port that is not that scheme's default.
        String base = exchange.getRequestMethod().toUpperCase(Locale.US) + "&"
                + percentEncode("https://" + hostOf(exchange) + exchange.getRequestURI().getPath()) + "&"
                + percentEncode(String.join("&", normalized));
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec((percentEncode(secret) + "&").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            String expected = Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8)));
            return expected.equals(decode(oauth.getOrDefault("oauth_signature", "")));
        } catch (Exception e) {
            return false;
        }
    }

    private static Map<String, String> oauthParameters(String authorization) {
        Map<String, String> parameters = new HashMap<>();
        if (authorization == null || !authorization.startsWith("OAuth "))
            return parameters;
        for (String part : authorization.substring(6).split(",")) {
            String[] pair = part.trim().split("=", 2);
            if (pair.length == 2)
                parameters.put(pair[0], pair[1].replaceAll("^\"|\"$", ""));
        }
        return parameters;
    }

    private static String cookieValue(String cookieHeader, String name) {
        if (cookieHeader != null)
            for (String part : cookieHeader.split(";")) {
                String[] pair = part.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals(name))
                    return pair[1];
            }
        return "";
    }

    private static String hostOf(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        return host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.US);
    }

    private static void send(HttpExchange exchange, int status, String json, String cookie) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        if (cookie != null)
            exchange.getResponseHeaders().add("Set-Cookie", cookie);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private String randomString() {
        byte[] bytes = new byte[18];
        m_random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    static String percentEncode(String value) {
        StringBuilder builder = new StringBuilder();
        for (byte b : value.getBytes(StandardCharsets.UTF_8)) {
            char c = (char) (b & 0xff);
            if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '-' || c == '.' || c == '_' || c == '~')
                builder.append(c);
            else
                builder.append(String.format("%%%02X", b & 0xff));
        }
        return builder.toString();
    }

    private static String decode(String value) {
        // URLDecoder reads + as a space, as HTML forms do; OAuth percent-encoding gives + no such
        // meaning, so it is escaped first to come through as itself.
        return URLDecoder.decode(value.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    /** Reads a flat JSON object of string, number and boolean members. */
    static Map<String, String> parseFlatJson(String json) {
        Map<String, String> members = new HashMap<>();
        int i = json.indexOf('{') + 1;
        while (i > 0 && i < json.length()) {
            int keyStart = json.indexOf('"', i);
            if (keyStart < 0)
                break;
            StringBuilder key = new StringBuilder();
            i = readString(json, keyStart, key);
            i = json.indexOf(':', i) + 1;
            while (Character.isWhitespace(json.charAt(i)))
                i++;
            StringBuilder value = new StringBuilder();
            if (json.charAt(i) == '"') {
                i = readString(json, i, value);
            } else {
                while (i < json.length() && ",}".indexOf(json.charAt(i)) < 0)
                    value.append(json.charAt(i++));
            }
            members.put(key.toString(), value.toString().trim());
            i = json.indexOf(',', i) + 1;
        }
        return members;
    }

    private static int readString(String json, int quote, StringBuilder out) {
        int i = quote + 1;
        while (json.charAt(i) != '"') {
            char c = json.charAt(i++);
            if (c == '\\') {
                char e = json.charAt(i++);
                switch (e) {
                    case 'n': out.append('\n'); break;
                    case 't': out.append('\t'); break;
                    case 'r': out.append('\r'); break;
                    case 'b': out.append('\b'); break;
                    case 'f': out.append('\f'); break;
                    case 'u': out.append((char) Integer.parseInt(json.substring(i, i + 4), 16)); i += 4; break;
                    default: out.append(e);
                }
            } else {
                out.append(c);
            }
        }
        return i + 1;
    }
}
