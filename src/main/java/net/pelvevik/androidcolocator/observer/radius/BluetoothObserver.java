/*
 * Collects Bluetooth observations through the AltBeacon library and forwards them as IBeacon and
 * Bluetooth messages to the ServerConnector's handler. Settings arrive as a message on this
 * object's own handler; each one clears and restarts ranging and, when filtering is configured, a
 * repeating timer. With the filter off, every beacon that passes the exclusion check and every
 * non-beacon scan result is dispatched at once. With it on, results are queued and then drained,
 * de-duplicated and trimmed each window. Ranging only starts once both the beacon service is
 * connected and valid settings have arrived, whichever comes last.
 */
package net.pelvevik.androidcolocator.observer.radius;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.pelvevik.androidcolocator.connector.ServerConnector;
import net.pelvevik.androidcolocator.messaging.AndroidBeaconSettings;
import net.pelvevik.androidcolocator.messaging.BeaconRegion;
import net.pelvevik.androidcolocator.messaging.Bluetooth;
import net.pelvevik.androidcolocator.messaging.IBeacon;
import net.pelvevik.androidcolocator.observer.SettingsReceiver;
import net.pelvevik.androidcolocator.utils.ColoLogger;
import net.pelvevik.androidcolocator.utils.FieldNumber;
import net.pelvevik.androidcolocator.utils.InternalCommunicationCode;
import net.pelvevik.androidcolocator.utils.LogLevel;
import net.pelvevik.androidcolocator.utils.TagStrings;
import net.pelvevik.androidcolocator.utils.TimeHelper;

import okio.ByteString;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.service.scanner.NonBeaconLeScanCallback;

public class BluetoothObserver implements Handler.Callback, SettingsReceiver, BeaconConsumer, NonBeaconLeScanCallback {
    /**
     * Registered in the constructor as an extra parser so that beacons matching this layout are
     * reported with three identifiers, which processBeaconMessage reads as UUID, major and minor.
     */
    private static final String IBEACON_LAYOUT = "m:2-3=4c000215,i:4-19,i:20-21,i:22-23,p:24-24";

    private final Context applicationContext;
    private final ServerConnector serverConnector;
    private final BeaconManager beaconManager;

    private final Handler handler;
    private AndroidBeaconSettings beaconSettings;
    /**
     * Concurrent queues, because scan callbacks offer into them while the timer drains them.
     */
    private final Queue<IBeacon> receivedBeacons = new ConcurrentLinkedQueue<>();
    private final Queue<Bluetooth> receivedBluetooth = new ConcurrentLinkedQueue<>();

    public BluetoothObserver(Context applicationContext, ServerConnector serverConnector) {
        this.serverConnector = serverConnector;
        handler = new Handler(this);
        // Registering as a listener lets the connector deliver settings and stop messages to
        // handleMessage through getHandler.
        serverConnector.addListener(this);

        this.applicationContext = applicationContext;
        beaconManager = BeaconManager.getInstanceForApplication(applicationContext);
        beaconManager.getBeaconParsers().add(new BeaconParser()
                .setBeaconLayout(IBEACON_LAYOUT));
        // Binding is asynchronous, and onBeaconServiceConnect is the point where ranging may
        // begin. If no settings have arrived by then, startRanging only clears state.
        beaconManager.bind(this);
    }

    private void setAveragingAlarm() {
        if (handler != null) {
            // Clears anything pending so only one averaging timer is queued at a time. This also
            // drops any other callbacks or messages queued on this handler.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendToConnector();
                    // Re-arms only while the filter is still configured. After stop() this check
                    // fails and the chain ends.
                    if (averagingActive()) {
                        setAveragingAlarm();
                    }
                }
            }, beaconSettings.ranging.filter.windowSize);
        }
    }

    @Override
    public void onBeaconServiceConnect() {
        ColoLogger.logIfDebugging(LogLevel.INFO, TagStrings.BT_OBSERVER_TAG.toString(), "Bluetooth Observer onBeaconServiceConnect");
        startRanging();
        if (averagingActive()) setAveragingAlarm();
    }

    private void startRanging() {
        ColoLogger.logIfDebugging(LogLevel.INFO, TagStrings.BT_OBSERVER_TAG.toString(), "Bluetooth Observer Trying to start ranging");

        // Removes earlier notifiers, callbacks and regions first, so applying new settings never
        // leaves duplicate notifiers or stale regions active.
        beaconManager.removeAllRangeNotifiers();
        beaconManager.setNonBeaconLeScanCallback(null);
        for (Region region : beaconManager.getRangedRegions()) {
            try {
                beaconManager.stopRangingBeaconsInRegion(region);
            } catch (RemoteException e) {
                ColoLogger.logIfDebugging(LogLevel.ERROR, TagStrings.BT_OBSERVER_TAG.toString(), "Stop ranging failed");
            }
        }

        // Invalid settings or missing permissions leave ranging fully stopped after the cleanup
        // above.
        if (validRangingSettings() && hasPermission()) {
            ColoLogger.logIfDebugging(LogLevel.INFO, TagStrings.BT_OBSERVER_TAG.toString(), "Bluetooth Observer Actually starting ranging");
            // Update rate
            beaconManager.setForegroundScanPeriod(beaconSettings.ranging.maxRunTime);
            beaconManager.setForegroundBetweenScanPeriod(beaconSettings.ranging.minOffTime);
            beaconManager.setBackgroundScanPeriod(beaconSettings.ranging.maxRunTime);
            beaconManager.setBackgroundBetweenScanPeriod(beaconSettings.ranging.minOffTime);

            // Range callback set
            beaconManager.addRangeNotifier(getRangeCallback());

            // Start scan for specified beacons, or for all beacons if no regions are given
            try {
                if (beaconSettings.ranging.regions == null || beaconSettings.ranging.regions.isEmpty()) {
                    beaconManager.startRangingBeaconsInRegion(
                            new Region(UUID.randomUUID().toString(), null, null, null));
                } else {
                    for (BeaconRegion region : beaconSettings.ranging.regions) {
                        ColoLogger.logIfDebugging(LogLevel.INFO, TagStrings.BT_OBSERVER_TAG.toString(), "Bluetooth Observer Stating to range for: " + region);
                        beaconManager.startRangingBeaconsInRegion(new Region(UUID.randomUUID().toString(),
                                (region.UUID == null) ? null : Identifier.parse(region.UUID),
                                (region.major == null) ? null : Identifier.fromInt(region.major),
                                (region.minor == null) ? null : Identifier.fromInt(region.minor)));
                    }
                }
            } catch (RemoteException e) {
                ColoLogger.logIfDebugging(LogLevel.ERROR, TagStrings.BT_OBSERVER_TAG.toString(), "Start ranging failed", e);
            }

            // nonBeaconLeScanCallback set if necessary
            if (beaconSettings.ranging.nonBeaconScan != null && beaconSettings.ranging.nonBeaconScan) {
                beaconManager.setNonBeaconLeScanCallback(this);
            }
        }
    }

    private RangeNotifier getRangeCallback() {
        return new RangeNotifier() {
            @Override
            public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
                // Ranging callbacks can deliver an empty collection each scan cycle, and those are
                // ignored.
                if (beacons.size() > 0) {
                    for (Beacon beacon : beacons) {
                        processBeaconMessage(beacon);
                    }
                }
            }
        };
    }

    /**
     * Drains both queues, keeps the last observation per key, sorts by RSSI descending and
     * dispatches at most maxObservations of each kind. Example: 5 distinct beacons with
     * maxObservations 3 sends the 3 with the highest RSSI values, the nearest.
     */
    private void sendToConnector() {
        if (averagingActive()) {
            Map<String, IBeacon> beacons = new HashMap<>();
            while (true) {
                IBeacon beacon = receivedBeacons.poll();
                if (beacon == null) break;

                // Later entries overwrite earlier ones under the same UUID:major:minor key. Since
                // the queue is FIFO, the most recent reading of each beacon is kept.
                beacons.put(beacon.uuid + ":" + beacon.major + ":" + beacon.minor, beacon);
            }

            List<IBeacon> beaconSet = new ArrayList<>();
            beaconSet.addAll(beacons.values());
            Collections.sort(beaconSet, new Comparator<IBeacon>() {
                @Override
                public int compare(IBeacon iBeaconA, IBeacon iBeaconB) {
                    int result = 0;
                    if (iBeaconA.rssi > iBeaconB.rssi) {
                        result = -1;
                    } else if (iBeaconA.rssi < iBeaconB.rssi) {
                        result = 1;
                    }
                    return result;
                }
            });
            int listLimit;
            // maxObservations caps each kind separately. Beacons and plain Bluetooth devices can
            // each send up to that many per window.
            if (beaconSet.size() > beaconSettings.ranging.filter.maxObservations) {
                listLimit = beaconSettings.ranging.filter.maxObservations;
            } else {
                listLimit = beaconSet.size();
            }
            for (int i=0; i<listLimit; i++) {
                // dispatchMessage runs the connector handler's handling on this thread immediately
                // rather than posting to its queue.
                serverConnector.getHandler().dispatchMessage(Message.obtain(serverConnector.getHandler(), FieldNumber.IBEACON.getValue(), beaconSet.get(i)));
            }

            Map<String, Bluetooth> bluetoothObs = new HashMap<>();
            while (true) {
                Bluetooth bt = receivedBluetooth.poll();
                if (bt == null) break;

                // Plain Bluetooth results are keyed by MAC, so only the latest reading per device
                // survives the window.
                bluetoothObs.put(bt.mac.toString(), bt);
            }

            List<Bluetooth> bluetoothSet = new ArrayList<>();
            bluetoothSet.addAll(bluetoothObs.values());
            Collections.sort(bluetoothSet, new Comparator<Bluetooth>() {
                @Override
                public int compare(Bluetooth bluetoothA, Bluetooth bluetoothB) {
                    int result = 0;
                    if (bluetoothA.rssi > bluetoothB.rssi) {
                        result = -1;
                    } else if (bluetoothA.rssi < bluetoothB.rssi) {
                        result = 1;
                    }
                    return result;
                }
            });
            if (bluetoothSet.size() > beaconSettings.ranging.filter.maxObservations) {
                listLimit = beaconSettings.ranging.filter.maxObservations;
            } else {
                listLimit = bluetoothSet.size();
            }
            for (int i=0; i<listLimit; i++) {
                serverConnector.getHandler().dispatchMessage(Message.obtain(serverConnector.getHandler(), FieldNumber.BLUETOOTH.getValue(), bluetoothSet.get(i)));
            }
        }
    }

    /**
     * Averaging needs both a nonzero maxObservations and a nonzero windowSize. If either is null
     * or 0, every observation is dispatched immediately.
     */
    private boolean averagingActive() {
        if (beaconSettings == null || beaconSettings.ranging == null
                || beaconSettings.ranging.filter == null
                || beaconSettings.ranging.filter.maxObservations == null
                || beaconSettings.ranging.filter.maxObservations == 0
                || beaconSettings.ranging.filter.windowSize == null
                || (beaconSettings.ranging.filter.windowSize == 0)) {
            return false;
        } else {
            return true;
        }
    }

    private void processBeaconMessage(Beacon beacon) {
        // Observations are dropped rather than buffered while the connector has no handler.
        if (serverConnector.getHandler() != null && passesFilter(beacon)) {
            // The beacon's three identifiers become the UUID bytes, major and minor. The timestamp
            // is taken at processing time, not when the scan happened.
            IBeacon iBeacon = new IBeacon.Builder()
                    .rssi(beacon.getRssi())
                    .uuid(ByteString.of(beacon.getId1().toByteArray()))
                    .major(beacon.getId2().toInt())
                    .minor(beacon.getId3().toInt())
                    .timestamp(TimeHelper.getTime(applicationContext))
                    .build();

            if (!averagingActive()) {
                serverConnector.getHandler().dispatchMessage(Message.obtain(serverConnector.getHandler(), FieldNumber.IBEACON.getValue(), iBeacon));
            } else {
                // Queued until the next timer tick in sendToConnector.
                receivedBeacons.offer(iBeacon);
            }
        }
    }

    @Override
    public void onNonBeaconLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] scanData) {
        if (serverConnector.getHandler() != null) {
            // The MAC string is stored UTF-8 encoded. The raw advertisement bytes are wrapped as a
            // one-element list.
            Bluetooth bluetooth = new Bluetooth.Builder()
                    .mac(ByteString.encodeUtf8(bluetoothDevice.getAddress()))
                    .rssi(rssi)
                    .timestamp(TimeHelper.getTime(applicationContext))
                    .scanData(new ArrayList<>(Collections.singletonList(ByteString.of(scanData))))
                    .build();

            if (!averagingActive()) {
                serverConnector.getHandler().dispatchMessage(Message.obtain(serverConnector.getHandler(), FieldNumber.BLUETOOTH.getValue(), bluetooth));
            } else {
                receivedBluetooth.offer(bluetooth);
            }
        }
    }

    /**
     * Returns false when the beacon matches any exclude region. A null major or minor in that
     * region acts as a wildcard.
     */
    private boolean passesFilter(Beacon beacon) {
        if (beaconSettings.ranging.filter == null || beaconSettings.ranging.filter.excludeRegions == null) {
            return true;
        }

        for (BeaconRegion r : beaconSettings.ranging.filter.excludeRegions) {
            // The comparison uses the identifier's string form, so r.UUID must be written in the
            // same format to match. For example, a region with UUID X, major 5 and minor null
            // excludes every X beacon with major 5.
            if (beacon.getId1().toString().equals(r.UUID)) {
                if (r.major == null || beacon.getId2().toInt() == r.major) {
                    if (r.minor == null || beacon.getId3().toInt() == r.minor) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private boolean hasPermission() {
        // Both fine and coarse location must be granted, since ranging is skipped unless the two
        // checks pass.
        return (ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                && (ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Checks the required fields in order and logs only the first one missing. regions and filter
     * are optional and are not checked.
     */
    private boolean validRangingSettings() {
        if (beaconSettings == null) {
            ColoLogger.logIfDebugging(LogLevel.INFO, TagStrings.BT_OBSERVER_TAG.toString(), "Bluetooth Observer beaconSettings missing");
            return false;
        }
        if (beaconSettings.ranging == null) {
            ColoLogger.logIfDebugging(LogLevel.INFO, TagStrings.BT_OBSERVER_TAG.toString(), "Bluetooth Observer beaconSettings.ranging missing");
            return false;
        }
        if (beaconSettings.ranging.maxRunTime == null) {
            ColoLogger.logIfDebugging(LogLevel.INFO, TagStrings.BT_OBSERVER_TAG.toString(), "Bluetooth Observer beaconSettings.ranging.maxRunTime missing");
            return false;
        }
        if (beaconSettings.ranging.minOffTime == null) {
            ColoLogger.logIfDebugging(LogLevel.INFO, TagStrings.BT_OBSERVER_TAG.toString(), "Bluetooth Observer beaconSettings.ranging.minOffTime missing");
            return false;
        }
        return true;
    }

    @Override
    public Context getApplicationContext() {
        return applicationContext;
    }

    @Override
    public void unbindService(ServiceConnection serviceConnection) {
        applicationContext.unbindService(serviceConnection);
    }

    @Override
    public boolean bindService(Intent intent, ServiceConnection serviceConnection, int i) {
        return applicationContext.bindService(intent, serviceConnection, i);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == InternalCommunicationCode.BT_SETTINGS_MESSAGE.getValue()) {
            ColoLogger.logIfDebugging(LogLevel.INFO, TagStrings.BT_OBSERVER_TAG.toString(), "Bluetooth Observer found bt settings");
            // Each settings message fully replaces the previous one, and ranging is rebuilt from
            // scratch.
            beaconSettings = (AndroidBeaconSettings) msg.obj;

            startRanging();
            // Without averaging no new timer is set, and a timer already pending ends on its next
            // tick because averagingActive is false.
            if (averagingActive()) setAveragingAlarm();
        } else if (msg.what == InternalCommunicationCode.STOP_BT.getValue()
                || msg.what == InternalCommunicationCode.STOP_ALL.getValue()) {
            stop();
        }

        // Always returns true, so every message reaching this handler counts as handled, including
        // unrecognised codes.
        return true;
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public void stop() {
        beaconManager.removeAllRangeNotifiers();
        // Monitor notifiers are also cleared here, though startRanging never adds any.
        beaconManager.removeAllMonitorNotifiers();
        beaconManager.setNonBeaconLeScanCallback(null);
        for (Region region : beaconManager.getRangedRegions()) {
            try {
                beaconManager.stopRangingBeaconsInRegion(region);
            } catch (RemoteException e) {
                ColoLogger.logIfDebugging(LogLevel.ERROR, TagStrings.BT_OBSERVER_TAG.toString(), "Stop ranging failed");
            }
        }
        // Forgotten, so that a pending averaging timer does not post itself again.
        beaconSettings = null;
    }

    @Override
    public void destroy() {
        // Stops scanning before unbinding so no callbacks remain registered when the service
        // connection is released.
        stop();
        beaconManager.unbind(this);
    }
}
