package net.pelvevik.androidcolocator;

import java.io.FileInputStream;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * A local TLS websocket server standing in for the CoLocator server; its certificate
 * (stubs/standin.p12) is trusted through javax.net.ssl.trustStore.
 */
public final class LocalServer {

    private LocalServer() {
    }

    /** Starts it on the port (0 for any free one); its first request becomes the listener's websocket. */
    public static MockWebServer start(int port, WebSocketListener listener) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(new FileInputStream("stubs/standin.p12"), "changeit".toCharArray());
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        MockWebServer server = new MockWebServer();
        server.useHttps(tls.getSocketFactory(), false);
        server.enqueue(new MockResponse().withWebSocketUpgrade(listener));
        server.start(port);
        return server;
    }
}
