package net.pelvevik.androidcolocator;

import android.app.Application;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.squareup.wire.Wire;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import net.pelvevik.androidcolocator.messaging.AliasMessage;
import net.pelvevik.androidcolocator.messaging.AndroidSettings;
import net.pelvevik.androidcolocator.messaging.AndroidWifiSettings;
import net.pelvevik.androidcolocator.messaging.ClientMessage;
import net.pelvevik.androidcolocator.messaging.ServerMessage;
import net.pelvevik.androidcolocator.messaging.WifiMessage;
import net.pelvevik.androidcolocator.observer.wifi.WifiObserver;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockWebServer;
import okio.ByteString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import uk.co.garrono.AppStart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The library as the app's start runs it, against a local TLS websocket server (LocalServer) that
 * stands in for the CoLocator server.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class CoLocatorTest {

    private final StringBuffer seen = new StringBuffer();
    private volatile WebSocket serverSide;

    @Test
    public void connectorTalksToTheServerAndStopsAtExpiry() throws Exception {
        Application app = AppStart.startApp();
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // A fixed port, so that the server binds it with SO_REUSEADDR both times.
        MockWebServer server = server(port);
        CoLocator.init(app, "localhost:" + port, "key");
        CoLocator coLocator = CoLocator.instance();
        coLocator.setAlias("push", "before");
        assertEquals("", coLocator.getDeviceId());
        await("capability location=true;");
        await("alias push=before;");
        assertEquals("", coLocator.getDeviceId());

        // The server's id and Wi-Fi settings: a scan starts and its results come back.
        ScanResult scan = new ScanResult();
        scan.BSSID = "00:11:22:33:44:55";
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Collections.singletonList(scan));
        UUID id = UUID.randomUUID();
        AndroidWifiSettings wifi = new AndroidWifiSettings.Builder().enabled(true).interval(60000L).build();
        serverSide.send(ByteString.of(new ServerMessage.Builder()
                .deviceId(ByteString.of(ByteBuffer.allocate(16).putLong(id.getMostSignificantBits())
                        .putLong(id.getLeastSignificantBits()).array()))
                .androidSettings(new AndroidSettings.Builder().wifiSettings(wifi).build())
                .build().toByteArray()));
        await("wifi 00:11:22:33:44:55;");
        assertEquals(id.toString(), coLocator.getDeviceId());
        coLocator.setAlias("push", "after");
        await("alias push=after;");

        // Made while the server is down, sent once it is back on the same port.
        server.shutdown();
        Thread.sleep(500);
        coLocator.setAlias("push", "offline");
        server = server(port);
        await("alias push=offline;");

        ShadowAlarmManager.setAutoSchedule(true);
        coLocator.setExpiryTime(new Date(0));
        ShadowLooper.idleMainLooper();
        assertTrue(AppStart.stopServiceIfAsked());
        await("closed 1000;");
        server.shutdown();
    }

    @Test
    public void destroyStopsTheServiceAndAMissingPermissionStartsNothing() throws Exception {
        Application app = AppStart.startApp();
        CoLocator.instance().destroy();
        assertTrue(AppStart.stopServiceIfAsked());
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            assertFalse(receiver.getBroadcastReceiver() instanceof WifiObserver);
        }

        shadowOf(app).clearStartedServices();
        shadowOf(app).denyPermissions("android.permission.BLUETOOTH");
        try {
            CoLocator.init(app, "localhost:1", "key");
            fail("init without a permission");
        } catch (SecurityException expected) {
        }
        assertTrue(shadowOf(app).getAllStartedServices().isEmpty());
    }

    /** Runs the main looper, the clock going with real time, until the server has seen the event. */
    private void await(String event) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (seen.indexOf(event) < 0) {
            if (System.currentTimeMillis() > end) {
                fail("no " + event + " in " + seen);
            }
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    private MockWebServer server(int port) throws Exception {
        return LocalServer.start(port, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                serverSide = webSocket;
            }

            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                try {
                    ClientMessage message = new Wire().parseFrom(bytes.toByteArray(), ClientMessage.class);
                    if (message.capability != null) {
                        seen.append("capability location=" + message.capability.hasLocationPermission + ";");
                    }
                    for (AliasMessage alias : message.alias) {
                        seen.append("alias " + alias.key + "=" + alias.value + ";");
                    }
                    for (WifiMessage wifi : message.wifiMessage) {
                        seen.append("wifi " + wifi.bssid + ";");
                    }
                } catch (IOException e) {
                    seen.append(e);
                }
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                seen.append("closed " + code + ";");
                webSocket.close(code, null);
            }
        });
    }
}
