package net.pelvevik.androidcolocator;

import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import standin.StandIns;

/**
 * A local TLS websocket server standing in for the CoLocator server; its certificate
 * (stubs/standin.p12) is trusted through javax.net.ssl.trustStore.
 */
public final class LocalServer {

    private LocalServer() {
    }

    /** Starts it on the port (0 for any free one); its first request becomes the listener's websocket. */
    public static MockWebServer start(int port, WebSocketListener listener) throws Exception {
        MockWebServer server = new MockWebServer();
        server.useHttps(StandIns.tls(), false);
        // Only one upgrade is queued, so the server answers a single websocket connection.
        server.enqueue(new MockResponse().withWebSocketUpgrade(listener));
        server.start(port);
        return server;
    }
}
