package net.pelvevik.androidcolocator.observer;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.squareup.wire.Wire;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import net.pelvevik.androidcolocator.CoLocator;
import net.pelvevik.androidcolocator.LocalServer;
import net.pelvevik.androidcolocator.connector.ServerConnector;
import net.pelvevik.androidcolocator.messaging.AndroidBeaconSettings;
import net.pelvevik.androidcolocator.messaging.AndroidGeoSettings;
import net.pelvevik.androidcolocator.messaging.BeaconFilter;
import net.pelvevik.androidcolocator.messaging.BeaconRanging;
import net.pelvevik.androidcolocator.messaging.BeaconRegion;
import net.pelvevik.androidcolocator.messaging.Bluetooth;
import net.pelvevik.androidcolocator.messaging.ClientMessage;
import net.pelvevik.androidcolocator.messaging.IBeacon;
import net.pelvevik.androidcolocator.messaging.LocationMessage;
import net.pelvevik.androidcolocator.observer.gps.GeoObserver;
import net.pelvevik.androidcolocator.observer.radius.BluetoothObserver;
import net.pelvevik.androidcolocator.utils.InternalCommunicationCode;
import net.pelvevik.androidcolocator.utils.TimeHelper;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockWebServer;
import okio.ByteString;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import uk.co.garrono.AppStart;

import static net.pelvevik.androidcolocator.utils.InternalCommunicationCode.BT_SETTINGS_MESSAGE;
import static net.pelvevik.androidcolocator.utils.InternalCommunicationCode.GEO_SETTINGS_MESSAGE;
import static net.pelvevik.androidcolocator.utils.InternalCommunicationCode.STOP_GEO;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The observers of the connector that the app's start runs, connected to a local stand-in of the
 * CoLocator server (LocalServer) that keeps what they send; they are handed settings as the
 * connector hands them, and the device's part is played by Robolectric's shadows.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ObserverMessagesTest {

    /**
     * Beacons are expected back as uuid.hex(), which is this UUID without its dashes.
     */
    private static final String UUID = "2f234454-cf6d-4a0f-adf2-f4911ba9ffa6";

    /**
     * The server's websocket thread adds to it while the test thread reads it.
     */
    private final List<ClientMessage> received = new CopyOnWriteArrayList<>();
    private MockWebServer server;
    private Application app;
    private ServerConnector connector;
    private Looper looper;

    private void connect() throws Exception {
        // A device with Bluetooth LE, which the beacon library asks for.
        ReflectionHelpers.<Map<String, Boolean>>getStaticField(ShadowPackageManager.class, "systemFeatureList")
                .put(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // The feature is set before the app starts, so it is in place when the beacon library
        // first asks.
        app = AppStart.startApp();
        server = LocalServer.start(0, new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                try {
                    // A frame that is not a ClientMessage throws on the server's thread, not in
                    // the test.
                    received.add(new Wire().parseFrom(bytes.toByteArray(), ClientMessage.class));
                } catch (IOException e) {
                    throw new AssertionError(e);
                }
            }
        });
        // Port 0 gave a free port; the app is pointed at it.
        CoLocator.init(app, "localhost:" + server.getPort(), "key");
        connector = ReflectionHelpers.getField(AppStart.service(), "serverConnector");
        // This is the connector's looper, idled after each hand so that the work queued on it
        // runs.
        looper = connector.getHandler().getLooper();
        // Returns once the first mark has come, so the connection is up before any step of a test.
        sentSince(0);
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /** Hands the observer of the type a message, as the connector does, and lets it act on it. */
    private void hand(Class<?> type, InternalCommunicationCode code, Object settings) {
        for (SettingsReceiver observer : ReflectionHelpers.<List<SettingsReceiver>>callInstanceMethod(connector, "getListeners")) {
            if (type.isInstance(observer)) {
                observer.getHandler().sendMessage(Message.obtain(observer.getHandler(), code.getValue(), settings));
            }
        }
        // Observers may post to the connector's looper, which only runs when idled here.
        shadowOf(looper).idle();
    }

    /**
     * The locations, beacons (uuid/major/minor) and Bluetooth addresses that the server has received
     * in its messages from the count on, once a mark sent after them has come.
     */
    private List<Object> sentSince(int count) throws Exception {
        // Messages that reached the server before the mark are expected to be in received by the
        // time it comes.
        AppStart.service().sendAlias("mark", "");
        List<Object> sent = new ArrayList<>();
        long end = System.currentTimeMillis() + 15000;
        // The list is rebuilt from received on each pass until one mark is in it. remove drops
        // that mark from the result.
        while (!sent.remove("mark")) {
            assertTrue("no mark in " + received, System.currentTimeMillis() < end);
            // The clock goes with real time, for the connector's reconnection.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
            sent.clear();
            // Messages before count, including earlier marks, are left out.
            for (ClientMessage message : received.subList(count, received.size())) {
                sent.addAll(message.locationMessage);
                for (IBeacon beacon : message.ibeaconMessage) {
                    sent.add(beacon.uuid.hex() + "/" + beacon.major + "/" + beacon.minor);
                }
                for (Bluetooth bluetooth : message.bluetoothMessage) {
                    sent.add(bluetooth.mac.utf8());
                }
                // Any message carrying an alias counts as the mark.
                if (!message.alias.isEmpty()) {
                    sent.add("mark");
                }
            }
        }
        return sent;
    }

    @Test
    public void locationFixesAreSentWhileGeoSettingsHaveAPriority() throws Exception {
        connect();
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // minTime without a priority registers no location listener.
        hand(GeoObserver.class, GEO_SETTINGS_MESSAGE, new AndroidGeoSettings.Builder().minTime(1000L).build());
        assertTrue(locations.getLocationUpdateListeners().isEmpty());

        hand(GeoObserver.class, GEO_SETTINGS_MESSAGE, new AndroidGeoSettings.Builder().priority(AndroidGeoSettings.Priority.HIGH_ACCURACY).build());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.6043);
        fix.setLongitude(-0.0662);
        // The fix is stamped with the elapsed time now, and then 5 s pass before it is handed on.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // Handed on five seconds after it was made: the timestamp is the fix's own time.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        long now = TimeHelper.getTime(app);
        int count = received.size();
        locations.simulateLocation(fix);
        shadowOf(looper).idle();
        List<Object> sent = sentSince(count);
        assertEquals(1, sent.size());
        LocationMessage location = (LocationMessage) sent.get(0);
        assertEquals(51.6043, location.latitude, 0);
        assertEquals(-0.0662, location.longitude, 0);
        // now is read after the 5 s, so the fix's timestamp is 5000 ms earlier, within 1000 ms.
        assertEquals(5000, now - location.timestamp, 1000);

        hand(GeoObserver.class, STOP_GEO, null);
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void rangedBeaconsAndNonBeaconScansAreSentAsTheSettingsSay() throws Exception {
        connect();
        BeaconManager beacons = BeaconManager.getInstanceForApplication(app);
        hand(BluetoothObserver.class, BT_SETTINGS_MESSAGE, new AndroidBeaconSettings.Builder().ranging(new BeaconRanging.Builder()
                .maxRunTime(1100L).minOffTime(0L).nonBeaconScan(true)
                .regions(Collections.singletonList(new BeaconRegion.Builder().UUID(UUID).major(1).build()))
                .filter(new BeaconFilter.Builder().excludeRegions(Collections.singletonList(
                        new BeaconRegion.Builder().UUID(UUID).major(1).minor(9).build())).build())
                .build()).build());
        // The region ranged is UUID with major 1. The missing minor is null, so any minor matches.
        assertEquals(Arrays.asList(Identifier.parse(UUID), Identifier.fromInt(1), null),
                beacons.getRangedRegions().iterator().next().getIdentifiers());

        // The library's scanner hands on what it ranged, and what it saw that is no beacon.
        int count = received.size();
        // Minor 9 is in the exclude filter, so only minor 2 is sent. The non-beacon device is sent
        // by its address.
        range(beacons, beacon(9, -50), beacon(2, -60));
        beacons.getNonBeaconLeScanCallback().onNonBeaconLeScan(
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"), -70, new byte[] {1});
        assertEquals(Arrays.<Object>asList(UUID.replace("-", "") + "/1/2", "00:11:22:33:44:55"), sentSince(count));

        // A filter's window sends each beacon once, the strongest maxObservations of them.
        hand(BluetoothObserver.class, BT_SETTINGS_MESSAGE, new AndroidBeaconSettings.Builder().ranging(new BeaconRanging.Builder()
                .maxRunTime(1100L).minOffTime(0L)
                .filter(new BeaconFilter.Builder().windowSize(60000L).maxObservations(2).build()).build()).build());
        count = received.size();
        // With at most 2 per window, minors 3 (-40) and 2 (-60) are kept. Minor 1 is dropped: it
        // is weaker at both -90 and -80, and its second sighting adds no send.
        range(beacons, beacon(1, -90), beacon(2, -60), beacon(3, -40));
        range(beacons, beacon(1, -80));
        // Moving the clock 60000 ms ends the window, so its beacons are sent.
        shadowOf(looper).idleFor(Duration.ofMillis(60000));
        List<Object> sent = sentSince(count);
        assertEquals(2, sent.size());
        assertEquals(new HashSet<>(Arrays.<Object>asList(UUID.replace("-", "") + "/1/3", UUID.replace("-", "") + "/1/2")),
                new HashSet<>(sent));

        // Destroyed, as the connector destroys it, it ends the ranging and lets the beacon service go.
        for (SettingsReceiver observer : ReflectionHelpers.<List<SettingsReceiver>>callInstanceMethod(connector, "getListeners")) {
            if (observer instanceof BluetoothObserver) {
                observer.destroy();
                assertTrue(beacons.getRangedRegions().isEmpty());
                assertFalse(beacons.isBound((BluetoothObserver) observer));
            }
        }
    }

    private static Beacon beacon(int minor, int rssi) {
        return new Beacon.Builder().setId1(UUID).setId2("1").setId3("" + minor).setRssi(rssi).build();
    }

    private static void range(BeaconManager beacons, Beacon... ranged) {
        Region region = beacons.getRangedRegions().iterator().next();
        for (RangeNotifier notifier : beacons.getRangingNotifiers()) {
            notifier.didRangeBeaconsInRegion(Arrays.asList(ranged), region);
        }
    }
}
