// Stands in for the CoLocator location server (wss://YOUR_COLOCATOR_KEY.colocator.net:443/socket/...):
// decodes each ClientMessage the location library sends and prints what it holds, and answers a
// connection's first message with a ServerMessage carrying the Android settings read from a file
// (stubs/android-settings.properties) and, when the device has no id, a random one.
package standin;

import com.squareup.wire.Wire;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Properties;
import java.util.UUID;

import net.pelvevik.androidcolocator.messaging.AliasMessage;
import net.pelvevik.androidcolocator.messaging.AndroidBeaconSettings;
import net.pelvevik.androidcolocator.messaging.AndroidGeoSettings;
import net.pelvevik.androidcolocator.messaging.AndroidSettings;
import net.pelvevik.androidcolocator.messaging.AndroidWifiSettings;
import net.pelvevik.androidcolocator.messaging.BeaconRanging;
import net.pelvevik.androidcolocator.messaging.ClientMessage;
import net.pelvevik.androidcolocator.messaging.ServerMessage;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.ByteString;

final class LocationServer {

    private final AndroidSettings settings;

    /**
     * Reads the settings: geo.priority (an AndroidGeoSettings.Priority) and geo.minTime turn on
     * location, wifi.enabled and wifi.interval the Wi-Fi scans, beacon.maxRunTime and
     * beacon.minOffTime the beacon ranging (times in ms); a part whose first key is absent is off.
     */
    LocationServer(File file) throws IOException {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            p.load(in);
        }
        AndroidSettings.Builder builder = new AndroidSettings.Builder();
        if (p.getProperty("geo.priority") != null) {
            builder.geoSettings(new AndroidGeoSettings.Builder()
                    .priority(AndroidGeoSettings.Priority.valueOf(p.getProperty("geo.priority")))
                    .minTime(number(p, "geo.minTime")).build());
        }
        if (p.getProperty("wifi.enabled") != null) {
            builder.wifiSettings(new AndroidWifiSettings.Builder()
                    .enabled(Boolean.valueOf(p.getProperty("wifi.enabled")))
                    .interval(number(p, "wifi.interval")).build());
        }
        if (p.getProperty("beacon.maxRunTime") != null) {
            builder.beaconSettings(new AndroidBeaconSettings.Builder().ranging(new BeaconRanging.Builder()
                    .maxRunTime(number(p, "beacon.maxRunTime"))
                    .minOffTime(number(p, "beacon.minOffTime")).build()).build());
        }
        settings = builder.build();
    }

    private static Long number(Properties p, String key) {
        String value = p.getProperty(key);
        return value == null ? null : Long.valueOf(value);
    }

    MockResponse answer(RecordedRequest request) {
        StandIns.print("location connection " + request.getPath());
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            private boolean answered;

            @Override
            public void onMessage(WebSocket socket, ByteString bytes) {
                ClientMessage message;
                try {
                    message = new Wire().parseFrom(bytes.toByteArray(), ClientMessage.class);
                } catch (IOException e) {
                    StandIns.print("location undecodable message: " + e);
                    return;
                }
                StringBuilder aliases = new StringBuilder();
                for (AliasMessage alias : message.alias) {
                    aliases.append(' ').append(alias.key).append('=').append(alias.value);
                }
                StandIns.print("location got capability " + message.capability + ", "
                        + message.locationMessage.size() + " location, " + message.wifiMessage.size() + " Wi-Fi, "
                        + message.ibeaconMessage.size() + " iBeacon, " + message.bluetoothMessage.size()
                        + " Bluetooth, aliases:" + aliases);
                if (answered) {
                    return;
                }
                answered = true;
                ServerMessage.Builder reply = new ServerMessage.Builder().androidSettings(settings)
                        .sentTimestamp(System.currentTimeMillis());
                if (message.deviceId == null || message.deviceId.size() == 0) {
                    UUID id = UUID.randomUUID();
                    reply.deviceId(ByteString.of(ByteBuffer.allocate(16).putLong(id.getMostSignificantBits())
                            .putLong(id.getLeastSignificantBits()).array()));
                    StandIns.print("location gave device id " + id);
                }
                socket.send(ByteString.of(reply.build().toByteArray()));
                StandIns.print("location sent settings " + settings);
            }
        });
    }
}
