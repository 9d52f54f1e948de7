package fm;

import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

/**
 * A URL connection that only carries WebSocket request data and never connects.
 */
public class WebSocketMockRequest extends URLConnection {
    private HashMap<String, String> _headers = new HashMap<String, String>();
    private String _method;

    /**
     * Delegates with a null URL, so a default instance has no URL until setRequestUri supplies
     * one.
     */
    public WebSocketMockRequest() {
        this(null);
    }

    protected WebSocketMockRequest(URL url) {
        super(url);
    }

    /**
     * Intentionally does nothing: this connection is only a carrier for request data and never
     * opens a socket.
     */
    @Override
    public void connect() throws IOException {
    }

    /**
     * Gets the WebSocket request headers.
     *
     * @return The WebSocket request headers.
     */
    public HashMap<String, String> getHeaders() {
        return _headers;
    }

    /**
     * Sets the HTTP method.
     *
     * @param value The HTTP method.
     */
    public void setMethod(String value) {
        _method = value;
    }

    /**
     * Sets the URI that this instance will be connecting to.
     * An URI that cannot be converted to a URL is ignored.
     */
    public void setRequestUri(URI value) {
        try {
            // Writes the protected URLConnection field directly; a null value throws and is
            // swallowed, keeping the previous URL.
            url = value.toURL();
        }
        catch (Exception ex) {
        }
    }
}
