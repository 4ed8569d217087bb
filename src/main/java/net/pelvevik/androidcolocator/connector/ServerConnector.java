package net.pelvevik.androidcolocator.connector;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Base64;

import com.squareup.wire.Wire;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import net.pelvevik.androidcolocator.messaging.AliasMessage;
import net.pelvevik.androidcolocator.messaging.AndroidSettings;
import net.pelvevik.androidcolocator.messaging.Bluetooth;
import net.pelvevik.androidcolocator.messaging.Capability;
import net.pelvevik.androidcolocator.messaging.ClientMessage;
import net.pelvevik.androidcolocator.messaging.IBeacon;
import net.pelvevik.androidcolocator.messaging.LocationMessage;
import net.pelvevik.androidcolocator.messaging.ServerMessage;
import net.pelvevik.androidcolocator.messaging.WifiMessage;
import net.pelvevik.androidcolocator.observer.SettingsReceiver;
import net.pelvevik.androidcolocator.observer.gps.GeoObserver;
import net.pelvevik.androidcolocator.observer.radius.BluetoothAdvertiser;
import net.pelvevik.androidcolocator.observer.radius.BluetoothObserver;
import net.pelvevik.androidcolocator.observer.wifi.WifiObserver;
import net.pelvevik.androidcolocator.utils.ColoLogger;
import net.pelvevik.androidcolocator.utils.FieldNumber;
import net.pelvevik.androidcolocator.utils.InternalCommunicationCode;
import net.pelvevik.androidcolocator.utils.LogLevel;
import net.pelvevik.androidcolocator.utils.TagStrings;
import net.pelvevik.androidcolocator.utils.TimeHelper;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

import org.altbeacon.beacon.BeaconTransmitter;

/**
 * Looper thread that owns the websocket to the server: outgoing messages go through the
 * MessageCache and are sent in batches while connected; the server's settings are stored and
 * handed to the observers registered through addListener.
 */
public class ServerConnector extends Thread implements Handler.Callback {

    private final Context applicationContext;
    private final OkHttpClient client = new OkHttpClient();
    private final List<SettingsReceiver> listeners = new CopyOnWriteArrayList<>();
    // Counted down once run() has made the handler, cache and reconnector that sendAlias and
    // destroyConnector use from other threads.
    private final CountDownLatch ready = new CountDownLatch(1);

    private Handler handler;
    private MessageCache messageCache;
    private Reconnector reconnector;
    // Not null while a socket is open or opening; both fields change on this thread only.
    private WebSocket webSocket;
    private boolean connected;

    public ServerConnector(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new Handler(this);
        messageCache = new MessageCache(applicationContext, handler);
        reconnector = new Reconnector(this, applicationContext);

        // The observers register themselves through addListener; WifiObserver runs its own looper.
        new GeoObserver(applicationContext, this);
        new BluetoothObserver(applicationContext, this);
        new BluetoothAdvertiser(applicationContext, this);
        new Thread(new WifiObserver(applicationContext, this)).start();
        ready.countDown();

        handOutStoredSettings();
        connect();
        Looper.loop();
    }

    public Handler getHandler() {
        return handler;
    }

    public void addListener(SettingsReceiver listener) {
        listeners.add(listener);
    }

    List<SettingsReceiver> getListeners() {
        return listeners;
    }

    void connect() {
        if (webSocket != null) {
            return;
        }
        String uri = preferences().getString(TagStrings.URI.toString(), null);
        ColoLogger.logIfDebugging(LogLevel.INFO, TagStrings.CONN_TAG.toString(), "Connecting to " + uri);
        webSocket = client.newWebSocket(new Request.Builder().url(uri).build(), new SocketListener());
    }

    public void sendAlias(String key, String value) {
        awaitReady();
        AliasMessage alias = new AliasMessage.Builder().key(key).value(value).build();
        handler.dispatchMessage(Message.obtain(handler, FieldNumber.ALIAS.getValue(), alias));
    }

    public UUID getDeviceId() {
        String id = preferences().getString(TagStrings.COLOCATOR_ID.toString(), null);
        return id == null ? null : UUID.fromString(id);
    }

    public void destroyConnector() {
        awaitReady();
        ColoLogger.logIfDebugging(LogLevel.INFO, TagStrings.CONN_TAG.toString(), "Destroying connector");
        reconnector.removeAllCallbacks();
        if (webSocket != null) {
            webSocket.close(1000, null);
        }
        for (SettingsReceiver listener : listeners) {
            listener.destroy();
        }
        // Callbacks of the closing socket are posted to this looper, so none runs after this.
        handler.getLooper().quit();
    }

    /**
     * Takes an outgoing message (what is a FieldNumber value, obj its Wire message) on the caller's
     * thread, caches it, and has the cache sent on this thread.
     */
    @Override
    public boolean handleMessage(Message message) {
        messageCache.addMessage(message);
        handler.post(new Runnable() {
            @Override
            public void run() {
                sendCachedMessages();
            }
        });
        return true;
    }

    private void sendCachedMessages() {
        while (connected) {
            Map<Integer, Message> batch = messageCache.getNextBatch();
            if (batch.isEmpty()) {
                return;
            }
            ClientMessage.Builder builder = new ClientMessage.Builder();
            List<LocationMessage> locations = new ArrayList<>();
            List<Bluetooth> bluetooths = new ArrayList<>();
            List<IBeacon> iBeacons = new ArrayList<>();
            List<WifiMessage> wifis = new ArrayList<>();
            List<AliasMessage> aliases = new ArrayList<>();
            for (Message message : new TreeMap<>(batch).values()) {
                switch (FieldNumber.getFieldNumberFromInt(message.what)) {
                    case LOCATION:
                        locations.add((LocationMessage) message.obj);
                        break;
                    case BLUETOOTH:
                        bluetooths.add((Bluetooth) message.obj);
                        break;
                    case IBEACON:
                        iBeacons.add((IBeacon) message.obj);
                        break;
                    case WIFI:
                        wifis.add((WifiMessage) message.obj);
                        break;
                    case ALIAS:
                        aliases.add((AliasMessage) message.obj);
                        break;
                    case CAPABILITY:
                        builder.capability((Capability) message.obj);
                        break;
                }
            }
            UUID deviceId = getDeviceId();
            ClientMessage clientMessage = builder.locationMessage(locations)
                    .bluetoothMessage(bluetooths)
                    .ibeaconMessage(iBeacons)
                    .wifiMessage(wifis)
                    .alias(aliases)
                    .deviceId(deviceId == null ? null : ByteString.of(ByteBuffer.allocate(16)
                            .putLong(deviceId.getMostSignificantBits())
                            .putLong(deviceId.getLeastSignificantBits()).array()))
                    .sentTime(TimeHelper.getTime(applicationContext))
                    .build();

            ColoLogger.logIfDebugging(LogLevel.INFO, TagStrings.SOCKET_TAG.toString(), "Sending batch of " + batch.size());
            // A frame the socket does not accept stays cached for the next connection.
            if (!webSocket.send(ByteString.of(clientMessage.toByteArray()))) {
                return;
            }
            messageCache.safeToDelete(new ArrayList<>(batch.keySet()));
        }
    }

    private void handleServerMessage(ByteString bytes) {
        try {
            ServerMessage serverMessage = new Wire().parseFrom(bytes.toByteArray(), ServerMessage.class);
            if (serverMessage.deviceId != null) {
                ByteBuffer id = ByteBuffer.wrap(serverMessage.deviceId.toByteArray());
                persist(TagStrings.COLOCATOR_ID, new UUID(id.getLong(), id.getLong()).toString());
            }
            if (serverMessage.androidSettings != null) {
                persist(TagStrings.STORED_SETTINGS, Base64.encodeToString(serverMessage.androidSettings.toByteArray(), Base64.NO_WRAP));
            }
            if (serverMessage.globalSettings != null && serverMessage.globalSettings.radioSilence != null
                    && serverMessage.globalSettings.radioSilence > 0) {
                sendToListeners(InternalCommunicationCode.STOP_ALL, null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handOutStoredSettings();
                    }
                }, serverMessage.globalSettings.radioSilence);
            } else if (serverMessage.androidSettings != null) {
                handOutSettings(serverMessage.androidSettings);
            }
        } catch (IOException e) {
            ColoLogger.logIfDebugging(LogLevel.ERROR, TagStrings.SOCKET_TAG.toString(), "Unreadable server message", e);
        }
    }

    private void handOutStoredSettings() {
        String stored = preferences().getString(TagStrings.STORED_SETTINGS.toString(), null);
        if (stored == null) {
            return;
        }
        try {
            handOutSettings(new Wire().parseFrom(Base64.decode(stored, Base64.NO_WRAP), AndroidSettings.class));
        } catch (IOException e) {
            ColoLogger.logIfDebugging(LogLevel.ERROR, TagStrings.CONN_TAG.toString(), "Unreadable stored settings", e);
        }
    }

    private void handOutSettings(AndroidSettings settings) {
        sendToListeners(settings.geoSettings == null ? InternalCommunicationCode.STOP_GEO
                : InternalCommunicationCode.GEO_SETTINGS_MESSAGE, settings.geoSettings);
        sendToListeners(settings.beaconSettings == null ? InternalCommunicationCode.STOP_BT
                : InternalCommunicationCode.BT_SETTINGS_MESSAGE, settings.beaconSettings);
        sendToListeners(settings.wifiSettings == null ? InternalCommunicationCode.STOP_WIFI
                : InternalCommunicationCode.WIFI_SETTINGS_MESSAGE, settings.wifiSettings);
    }

    private void sendToListeners(InternalCommunicationCode code, Object obj) {
        for (SettingsReceiver listener : listeners) {
            listener.getHandler().sendMessage(Message.obtain(listener.getHandler(), code.getValue(), obj));
        }
    }

    private Capability readCapability() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        LocationManager locationManager = (LocationManager) applicationContext.getSystemService(Context.LOCATION_SERVICE);
        return new Capability.Builder()
                .hasBle(applicationContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
                .canAdvertise(BeaconTransmitter.checkTransmissionSupported(applicationContext) == BeaconTransmitter.SUPPORTED)
                .isBTOn(adapter != null && adapter.isEnabled())
                .hasLocationPermission(ContextCompat.checkSelfPermission(applicationContext,
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                .isGPSOn(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
                .build();
    }

    private void awaitReady() {
        try {
            ready.await();
        } catch (InterruptedException e) {
            ColoLogger.logIfDebugging(LogLevel.ERROR, TagStrings.CONN_TAG.toString(), "Interrupted waiting for the connector", e);
        }
    }

    private SharedPreferences preferences() {
        return applicationContext.getSharedPreferences(TagStrings.PREFERENCE_FILE.toString(), Context.MODE_PRIVATE);
    }

    private void persist(TagStrings key, String value) {
        preferences().edit().putString(key.toString(), value).apply();
    }

    private class SocketListener extends WebSocketListener {

        @Override
        public void onOpen(WebSocket socket, Response response) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ColoLogger.logIfDebugging(LogLevel.INFO, TagStrings.SOCKET_TAG.toString(), "Socket open");
                    connected = true;
                    reconnector.reset();
                    sendToListeners(InternalCommunicationCode.ONLINE_MESSAGE, null);
                    // The capability goes through the cache, and handleMessage then sends all
                    // that is cached.
                    handleMessage(Message.obtain(handler, FieldNumber.CAPABILITY.getValue(), readCapability()));
                }
            });
        }

        @Override
        public void onMessage(WebSocket socket, ByteString bytes) {
            handleServerMessage(bytes);
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            socket.close(1000, null);
        }

        @Override
        public void onClosed(WebSocket socket, int code, String reason) {
            offline();
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, Response response) {
            ColoLogger.logIfDebugging(LogLevel.INFO, TagStrings.SOCKET_TAG.toString(), "Socket failure: " + t);
            offline();
        }

        private void offline() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    webSocket = null;
                    connected = false;
                    sendToListeners(InternalCommunicationCode.OFFLINE_MESSAGE, null);
                    reconnector.delayedReconnect();
                }
            });
        }
    }
}
