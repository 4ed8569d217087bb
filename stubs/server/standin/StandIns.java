// Starts the stand-in servers that the app and the location library reach through stubs/hosts: the
// club site (ClubSite) on 127.0.0.1:80, the location server (LocationServer), Cognito (Cognito) and
// SNS (Sns) sharing 127.0.0.1:443 over TLS with the certificate in stubs/standin.p12. The time
// server (SntpServer) is left to the start, whose AppStart starts it in its own JVM (UDP 123 takes
// one owner). Arguments: the site's folder and the location server's settings file.
package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.conscrypt.Conscrypt;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public final class StandIns {

    /** Every line the stand-ins have printed, in order. */
    public static final List<String> heard = new CopyOnWriteArrayList<>();

    /** MockWebServer's own log, kept to warnings so that the stand-ins' lines stand out. */
    private static final Logger SERVER_LOG = Logger.getLogger(MockWebServer.class.getName());

    private StandIns() {
    }

    public static void main(String[] args) throws Exception {
        SERVER_LOG.setLevel(Level.WARNING);
        startTls(new File(args[1]));
        startSite(new File(args[0]));
        print("stand-ins ready");
    }

    static void print(String line) {
        heard.add(line);
        System.out.println(line);
    }

    /** The club site on 127.0.0.1:80, serving the folder's files. */
    public static MockWebServer startSite(File folder) throws IOException {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new ClubSite(folder));
        server.start(InetAddress.getByName("127.0.0.1"), 80);
        return server;
    }

    /** Cognito, SNS and the location server on 127.0.0.1:443, told apart by the Host header. */
    public static MockWebServer startTls(File settings) throws Exception {
        final Cognito cognito = new Cognito();
        final Sns sns = new Sns();
        final LocationServer location = new LocationServer(settings);
        MockWebServer server = new MockWebServer();
        server.useHttps(tls(), false);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String host = request.getHeader("Host");
                if (host.startsWith("cognito-identity.")) {
                    return cognito.answer(request);
                }
                if (host.startsWith("sns.")) {
                    return sns.answer(request);
                }
                return location.answer(request);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 443);
        return server;
    }

    /** TLS with the stand-ins' own certificate, stubs/standin.p12. */
    public static SSLSocketFactory tls() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/standin.p12")) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        // Conscrypt, as on Android: the JDK's own TLS refuses the underscore in the location server's name.
        SSLContext tls = SSLContext.getInstance("TLS", Conscrypt.newProvider());
        tls.init(keyManagers.getKeyManagers(), null, null);
        return tls.getSocketFactory();
    }
}
