/*
 * Runs an HTTP server and a proxy socket on the loopback address, points the JVM's proxy settings
 * and default TLS context at them, and sends each request to the handler whose host matches and
 * whose path prefix is longest. close must be called to restore the saved properties and TLS
 * defaults. A real HTTPS proxy tunnels the bytes after CONNECT to the named host. This one instead
 * ends the TLS session itself, using a certificate it made for that host.
 */
package stubs.server;

// Stand-in: a loopback replacement for the web services the app calls, reached through the JVM's proxy
// and trust settings. It listens on 127.0.0.1 only; the app's hard-coded https://host/... URLs go
// through its proxy port (CONNECT host:443 is answered with TLS for that host, signed by a CA made here
// with the JDK's keytool and trusted by this JVM), and each request goes to the handler routed for its
// host and longest path prefix.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.nio.file.StandardOpenOption;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public final class LoopbackWeb {
    private static final char[] PASSWORD = "loopback".toCharArray();
    private static final String[] PROPERTIES = { "http.proxyHost", "http.proxyPort", "https.proxyHost",
            "https.proxyPort", "http.nonProxyHosts", "javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword",
            "javax.net.ssl.trustStoreType" };
    private static final Map<String, SSLContext> s_hostContexts = new ConcurrentHashMap<>();

    private final Map<String, HttpHandler> m_routes = new ConcurrentHashMap<>();
    private final Map<String, String> m_savedProperties = new HashMap<>();
    private final ExecutorService m_threads = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "LoopbackWeb");
        thread.setDaemon(true);
        return thread;
    });
    private HttpServer m_server;
    private ServerSocket m_proxy;
    private SSLContext m_savedDefaultContext;
    private SSLSocketFactory m_savedHttpsFactory;

    private LoopbackWeb() {
    }

    public static LoopbackWeb start() {
        LoopbackWeb web = new LoopbackWeb();
        try {
            web.open();
        } catch (Exception e) {
            web.close();
            throw new IllegalStateException("LoopbackWeb did not start", e);
        }
        return web;
    }

    /**
     * Routes requests for host (without port) whose path starts with pathPrefix to handler. The host's
     * certificate is made here, before the app asks: made at the app's first CONNECT, its three keytool runs
     * (seconds each on a loaded machine, one machine at a time under the lock) would hold back the proxy's
     * answer and eat into the app's own timeouts and the tests' waits.
     */
    public LoopbackWeb route(String host, String pathPrefix, HttpHandler handler) {
        m_routes.put(host.toLowerCase(Locale.ROOT) + " " + pathPrefix, handler);
        try {
            contextFor(host.toLowerCase(Locale.ROOT));
        } catch (Exception e) {
            throw new IllegalStateException("no certificate for " + host, e);
        }
        return this;
    }

    public void close() {
        if (m_server != null)
            m_server.stop(0);
        try {
            if (m_proxy != null)
                m_proxy.close();
        } catch (IOException ignored) {
        }
        m_threads.shutdownNow();
        for (Map.Entry<String, String> entry : m_savedProperties.entrySet()) {
            if (entry.getValue() == null)
                System.clearProperty(entry.getKey());
            else
                System.setProperty(entry.getKey(), entry.getValue());
        }
        m_savedProperties.clear();
        if (m_savedDefaultContext != null)
            SSLContext.setDefault(m_savedDefaultContext);
        if (m_savedHttpsFactory != null)
            HttpsURLConnection.setDefaultSSLSocketFactory(m_savedHttpsFactory);
    }

    private void open() throws Exception {
        primeJsse();
        File dir = workDirectory();
        File trustStore = new File(dir, "trust.p12");
        InetAddress loopback = InetAddress.getLoopbackAddress();
        m_server = HttpServer.create(new InetSocketAddress(loopback, 0), 50);
        m_server.createContext("/", this::dispatch);
        m_server.setExecutor(m_threads);
        m_server.start();
        m_proxy = new ServerSocket(0, 50, loopback);
        m_threads.execute(this::acceptProxyConnections);

        for (String name : PROPERTIES)
            m_savedProperties.put(name, System.getProperty(name));
        String proxyPort = Integer.toString(m_proxy.getLocalPort());
        System.setProperty("http.proxyHost", loopback.getHostAddress());
        System.setProperty("http.proxyPort", proxyPort);
        System.setProperty("https.proxyHost", loopback.getHostAddress());
        System.setProperty("https.proxyPort", proxyPort);
        // The JDK's default for http.nonProxyHosts, which https also uses, excludes localhost and
        // 127.*, so emptying it sends even loopback requests through this proxy.
        System.setProperty("http.nonProxyHosts", "");
        System.setProperty("javax.net.ssl.trustStore", trustStore.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

        KeyStore trusted = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(trustStore)) {
            trusted.load(in, PASSWORD);
        }
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
        trustManagers.init(trusted);
        SSLContext client = SSLContext.getInstance("TLS", "SunJSSE");
        client.init(null, trustManagers.getTrustManagers(), null);
        m_savedDefaultContext = SSLContext.getDefault();
        m_savedHttpsFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        // From here on, the default context trusts only the CA in the store made here. HTTPS to
        // real hosts through the default context therefore fails until close puts the saved
        // context back.
        SSLContext.setDefault(client);
        HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
    }

    // Under Robolectric, Conscrypt is the first security provider and the JDK's TLS fails to set up its
    // named groups through it; set them up once with Conscrypt out of the list, then put it back.
    private static synchronized void primeJsse() throws Exception {
        Provider[] providers = Security.getProviders();
        Map<Integer, Provider> removed = new TreeMap<>();
        for (int i = 0; i < providers.length; i++) {
            if (providers[i].getName().equals("Conscrypt")) {
                removed.put(i + 1, providers[i]);
                Security.removeProvider(providers[i].getName());
            }
        }
        try {
            SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
            context.init(null, null, null);
            context.createSSLEngine();
        } finally {
            for (Map.Entry<Integer, Provider> entry : removed.entrySet())
                Security.insertProviderAt(entry.getValue(), entry.getKey());
        }
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost();
        if (host == null) {
            host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "");
        }
        host = host.toLowerCase(Locale.ROOT);
        String path = uri.getRawPath() == null ? "/" : uri.getRawPath();
        HttpHandler best = null;
        int bestLength = -1;
        for (Map.Entry<String, HttpHandler> entry : m_routes.entrySet()) {
            int space = entry.getKey().indexOf(' ');
            String prefix = entry.getKey().substring(space + 1);
            if (entry.getKey().substring(0, space).equals(host) && path.startsWith(prefix)
                    && prefix.length() > bestLength) {
                best = entry.getValue();
                bestLength = prefix.length();
            }
        }
        // one exchange per connection, so the relay can give the response's header names their usual case
        exchange.getResponseHeaders().set("Connection", "close");
        try {
            if (best != null) {
                best.handle(exchange);
            } else {
                byte[] body = ("no route for " + host + path).getBytes(StandardCharsets.UTF_8);
                // A host or path with no route gets a 404 that names them, never an answer from
                // the real host.
                exchange.sendResponseHeaders(404, body.length);
                exchange.getResponseBody().write(body);
            }
        } finally {
            exchange.close();
        }
    }

    private void acceptProxyConnections() {
        while (!m_proxy.isClosed()) {
            try {
                Socket client = m_proxy.accept();
                m_threads.execute(() -> serveProxyConnection(client));
            } catch (IOException | RuntimeException e) {
                return;
            }
        }
    }

    // Reads the proxy request's head; CONNECT gets TLS for its host, anything else goes to the server as is.
    private void serveProxyConnection(Socket client) {
        try {
            InputStream in = client.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                head.write(b);
                byte[] bytes = head.toByteArray();
                int n = bytes.length;
                if (n >= 4 && bytes[n - 4] == '\r' && bytes[n - 3] == '\n' && bytes[n - 2] == '\r' && bytes[n - 1] == '\n')
                    break;
            }
            String text = head.toString(StandardCharsets.ISO_8859_1);
            Socket upstream = new Socket(InetAddress.getLoopbackAddress(), m_server.getAddress().getPort());
            if (text.startsWith("CONNECT ")) {
                String target = text.substring(8, text.indexOf(' ', 8));
                // Only the host of the CONNECT target is kept and its port is dropped. The 200
                // reply below comes without any connection to that host, since none is ever made.
                String host = target.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
                SSLContext context = contextFor(host);
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                client.getOutputStream().flush();
                SSLSocket tls = (SSLSocket) context.getSocketFactory().createSocket(client, host, client.getPort(), true);
                tls.setUseClientMode(false);
                relay(tls, upstream, new byte[0]);
            } else {
                // A plain request is forwarded with its head unchanged, absolute URI included, so
                // dispatch can read the host from the URI.
                relay(client, upstream, head.toByteArray());
            }
        } catch (Exception e) {
            closeQuietly(client);
        }
    }

    private void relay(Socket client, Socket upstream, byte[] first) throws IOException {
        upstream.getOutputStream().write(first);
        m_threads.execute(() -> {
            try {
                client.getOutputStream().write(canonicalHead(upstream.getInputStream()));
            } catch (IOException e) {
                closeQuietly(client);
            }
            copy(upstream, client);
        });
        copy(client, upstream);
    }

    // The JDK's server sends header names as "Set-cookie"; Android's clients and servers use "Set-Cookie".
    private static byte[] canonicalHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            head.write(b);
            if (head.size() >= 4 && head.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n"))
                break;
        }
        StringBuilder out = new StringBuilder();
        for (String line : head.toString(StandardCharsets.ISO_8859_1).split("\r\n", -1)) {
            int colon = line.indexOf(':');
            if (out.length() > 0 && colon > 0) {
                StringBuilder name = new StringBuilder();
                for (String word : line.substring(0, colon).split("-"))
                    name.append(name.length() > 0 ? "-" : "").append(word.isEmpty() ? "" : Character.toUpperCase(word.charAt(0)) + word.substring(1));
                // Title-casing each dash-separated word turns "Content-type" into "Content-Type".
                // The few names whose usual form is not title case are then put back by hand, such
                // as "Etag" to "ETag".
                String fixed = name.toString().replace("Www-", "WWW-").replace("Etag", "ETag").replace("-Md5", "-MD5");
                line = fixed + line.substring(colon);
            }
            out.append(out.length() > 0 ? "\r\n" : "").append(line);
        }
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static void copy(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buffer = new byte[16384];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                out.flush();
            }
        } catch (IOException ignored) {
        } finally {
            closeQuietly(from);
            closeQuietly(to);
        }
    }

    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    // The CA, the trust store and each host's certificate are made once and kept in a folder under the
    // temp dir that later test JVMs reuse; a file lock (and a JVM-wide monitor) keeps concurrent runs apart.
    private static final String LOCK = "stubs.server.LoopbackWeb.lock";

    private interface Work<T> {
        T run(File dir) throws Exception;
    }

    private static <T> T locked(Work<T> work) throws Exception {
        File dir = new File(System.getProperty("java.io.tmpdir"), "loopbackweb-" + System.getProperty("user.name"));
        dir.mkdirs();
        synchronized (LOCK.intern()) {
            try (FileChannel channel = FileChannel.open(new File(dir, "lock").toPath(), StandardOpenOption.CREATE,
                    StandardOpenOption.WRITE); FileLock ignored = channel.lock()) {
                return work.run(dir);
            }
        }
    }

    private static File workDirectory() throws Exception {
        return locked(dir -> {
            if (!new File(dir, "trust.p12").isFile()) {
                new File(dir, "ca.p12").delete();
                keytool(dir, "-genkeypair", "-alias", "ca", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                        "-dname", "CN=LoopbackWeb test CA", "-ext", "bc:c", "-keystore", "ca.p12");
                keytool(dir, "-exportcert", "-alias", "ca", "-keystore", "ca.p12", "-file", "ca.cer");
                keytool(dir, "-importcert", "-noprompt", "-alias", "ca", "-file", "ca.cer", "-keystore", "trust.tmp");
                new File(dir, "trust.tmp").renameTo(new File(dir, "trust.p12"));
            }
            return dir;
        });
    }

    private static SSLContext contextFor(String host) throws Exception {
        SSLContext context = s_hostContexts.get(host);
        if (context != null)
            return context;
        return locked(dir -> {
            String name = host.replaceAll("[^a-z0-9.-]", "_");
            File store = new File(dir, name + ".p12");
            File cert = new File(dir, name + ".cer");
            if (!cert.isFile()) {
                store.delete();
                keytool(dir, "-genkeypair", "-alias", "host", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=" + host,
                        "-keystore", store.getName());
                keytool(dir, "-certreq", "-alias", "host", "-keystore", store.getName(), "-file", name + ".csr");
                keytool(dir, "-gencert", "-alias", "ca", "-keystore", "ca.p12", "-infile", name + ".csr",
                        "-outfile", name + ".tmp", "-validity", "3650", "-ext", "SAN=dns:" + host);
                new File(dir, name + ".tmp").renameTo(cert);
            }
            KeyStore hostStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                hostStore.load(in, PASSWORD);
            }
            Key key = hostStore.getKey("host", PASSWORD);
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            List<Certificate> chain = new ArrayList<>();
            try (InputStream in = new FileInputStream(cert)) {
                chain.add(factory.generateCertificate(in));
            }
            try (InputStream in = new FileInputStream(new File(dir, "ca.cer"))) {
                chain.add(factory.generateCertificate(in));
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(null, PASSWORD);
            keys.setKeyEntry("host", (PrivateKey) key, PASSWORD, chain.toArray(new Certificate[0]));
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            keyManagers.init(keys, PASSWORD);
            SSLContext made = SSLContext.getInstance("TLS", "SunJSSE");
            made.init(keyManagers.getKeyManagers(), null, null);
            s_hostContexts.put(host, made);
            return made;
        });
    }

    private static void keytool(File dir, String... args) throws Exception {
        List<String> command = new ArrayList<>();
        command.add(new File(System.getProperty("java.home"), "bin/keytool").getPath());
        command.add("-J-XX:TieredStopAtLevel=1");
        command.add("-J-XX:+UseSerialGC");
        for (String arg : args)
            command.add(arg);
        command.add("-storetype");
        command.add("PKCS12");
        command.add("-storepass");
        command.add(new String(PASSWORD));
        Process process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0)
            throw new IOException("keytool " + String.join(" ", args) + ": " + output);
    }

    public static Map<String, String> query(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null)
            return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    public static void sendJson(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
