package net.pelvevik.androidcolocator.observer;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Message;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.pelvevik.androidcolocator.messaging.AndroidBeaconSettings;
import net.pelvevik.androidcolocator.messaging.AndroidWifiSettings;
import net.pelvevik.androidcolocator.messaging.BeaconAdvertisement;
import net.pelvevik.androidcolocator.messaging.BeaconRegion;
import net.pelvevik.androidcolocator.observer.radius.BluetoothAdvertiser;
import net.pelvevik.androidcolocator.observer.wifi.WifiObserver;
import net.pelvevik.androidcolocator.utils.InternalCommunicationCode;
import net.pelvevik.androidcolocator.utils.TimeHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowBluetoothLeAdvertiser;
import org.robolectric.util.ReflectionHelpers;

import uk.co.garrono.AppStart;

import static net.pelvevik.androidcolocator.utils.InternalCommunicationCode.BT_SETTINGS_MESSAGE;
import static net.pelvevik.androidcolocator.utils.InternalCommunicationCode.STOP_BT;
import static net.pelvevik.androidcolocator.utils.InternalCommunicationCode.STOP_WIFI;
import static net.pelvevik.androidcolocator.utils.InternalCommunicationCode.WIFI_SETTINGS_MESSAGE;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The observers of the connector that the app's start runs, handed settings as the connector hands
 * them; their waits follow Robolectric's clock, advanced here on each observer's looper.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ObserverCycleTest {

    private SettingsReceiver observer;

    /**
     * Waits for the observer of the type to have a handler, meaning its thread is running. If none
     * appears, observer stays null and the test fails at its first hand.
     */
    private void start(Class<?> type) throws Exception {
        AppStart.startApp();
        Object connector = ReflectionHelpers.getField(AppStart.service(), "serverConnector");
        // 500 tries of 10 ms each wait for about 5 s in all.
        for (int i = 0; i < 500 && observer == null; i++) {
            Thread.sleep(10);
            for (SettingsReceiver listener : ReflectionHelpers.<List<SettingsReceiver>>callInstanceMethod(connector, "getListeners")) {
                if (type.isInstance(listener) && listener.getHandler() != null) {
                    observer = listener;
                }
            }
        }
    }

    private void hand(InternalCommunicationCode code, Object settings) {
        observer.getHandler().sendMessage(Message.obtain(observer.getHandler(), code.getValue(), settings));
    }

    /** Advances the clock on the observer's looper, then delivers what it broadcast. */
    private void run(long millis) {
        // Only the observer's looper moves the clock here. The main looper's idle then delivers
        // its broadcasts, such as the scan results.
        shadowOf(observer.getHandler().getLooper()).idleFor(Duration.ofMillis(millis));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The Bluetooth stack reports each advertising start, as a device's does. */
    private static void reportStarts() {
        BluetoothLeAdvertiser advertiser = BluetoothAdapter.getDefaultAdapter().getBluetoothLeAdvertiser();
        // Calls every callback in the advertiser's map, including those already reported.
        for (AdvertiseCallback started : ReflectionHelpers.<Map<AdvertiseCallback, ?>>getField(advertiser, "mLegacyAdvertisers").keySet()) {
            started.onStartSuccess(null);
        }
    }

    @Test
    public void wifiScansOncePerIntervalAfterAnySettingsAndNoneAfterStop() throws Exception {
        start(WifiObserver.class);
        Application app = AppStart.service().getApplication();
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Collections.singletonList(new ScanResult()));
        final int[] scans = {0};
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                scans[0]++;
            }
        }, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

        // The same settings are handed three times, 20 s apart, all within one 60 s interval. They
        // must neither restart the cycle nor add a second one.
        AndroidWifiSettings settings = new AndroidWifiSettings.Builder().enabled(true).interval(60000L).build();
        for (int i = 0; i < 3; i++) {
            hand(WIFI_SETTINGS_MESSAGE, settings);
            run(20000);
        }
        // Wi-Fi switched on midway starts no second cycle.
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        run(10000);
        // Counting from here leaves out the scans made while the settings arrived.
        int before = scans[0];
        run(120000);
        // 120000 ms over a 60000 ms interval gives exactly two scans.
        assertEquals(before + 2, scans[0]);
        // After STOP_WIFI, another two intervals must bring no scan.
        hand(STOP_WIFI, null);
        run(120000);
        assertEquals(before + 2, scans[0]);
    }

    @Test
    public void syncedAdvertOnPhaseLastsOnPeriodFromTheCycleStart() throws Exception {
        start(BluetoothAdvertiser.class);
        BluetoothLeAdvertiser advertiser = BluetoothAdapter.getDefaultAdapter().getBluetoothLeAdvertiser();
        // 3000 ms on, 8000 ms off from 11000 ms ago: switched on while the network clock reads 11000
        // after startTime (the advertiser's looper clock runs ahead of it), it must go off at 14000.
        hand(BT_SETTINGS_MESSAGE, new AndroidBeaconSettings.Builder().advertisements(Collections.singletonList(
                new BeaconAdvertisement.Builder()
                        .identifier(new BeaconRegion.Builder().UUID("2f234454-cf6d-4a0f-adf2-f4911ba9ffa6").build())
                        .frequency(BeaconAdvertisement.Frequency.LOW_FREQUENCY).power(BeaconAdvertisement.Power.LOW_POWER)
                        .onPeriod(3000L).offPeriod(8000L).startTime(TimeHelper.getTime(AppStart.service()) - 11000).build())).build());
        long on = -1;
        long off = -1;
        // Polls in 100 ms steps for up to 20 s, so on and off are step times, each at most 100 ms
        // late.
        for (long t = 0; off < 0 && t < 20000; t += 100) {
            run(100);
            int advertising = shadowOf(advertiser).getAdvertisementRequestCount();
            if (on < 0 && advertising == 1) {
                on = t;
                // Reported only once it is seen on, as the stack reports a start after the
                // request.
                reportStarts();
            } else if (on >= 0 && advertising == 0) {
                off = t;
            }
        }
        // The cycle is 3000 + 8000 = 11000 ms and it started 11000 ms ago. A new on phase begins
        // now and ends 3000 ms later.
        assertEquals(3000, off - on);
    }

    @Test
    public void advertisingRunsAsItsSettingsSayUntilStopped() throws Exception {
        start(BluetoothAdvertiser.class);
        ShadowBluetoothLeAdvertiser advertiser = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeAdvertiser());
        BeaconAdvertisement always = new BeaconAdvertisement.Builder()
                .identifier(new BeaconRegion.Builder().UUID("2f234454-cf6d-4a0f-adf2-f4911ba9ffa6").build())
                .frequency(BeaconAdvertisement.Frequency.LOW_FREQUENCY).power(BeaconAdvertisement.Power.LOW_POWER).build();
        // Without startTime and periods it advertises at once until STOP_BT; the same settings start it again.
        for (InternalCommunicationCode code : new InternalCommunicationCode[] {BT_SETTINGS_MESSAGE, STOP_BT, BT_SETTINGS_MESSAGE}) {
            hand(code, new AndroidBeaconSettings.Builder().advertisements(Collections.singletonList(always)).build());
            // Runs what is due now without moving the clock.
            run(0);
            assertEquals(code == STOP_BT ? 0 : 1, advertiser.getAdvertisementRequestCount());
            reportStarts();
        }
        // With periods: on after offPeriod, off after onPeriod; the same settings again leave it on.
        AndroidBeaconSettings cycling = new AndroidBeaconSettings.Builder().advertisements(Collections.singletonList(
                new BeaconAdvertisement.Builder(always).onPeriod(3000L).offPeriod(8000L).build())).build();
        hand(BT_SETTINGS_MESSAGE, cycling);
        // Off for offPeriod first: still off at 7900 ms, and on at exactly 8000 ms.
        run(7900);
        assertEquals(0, advertiser.getAdvertisementRequestCount());
        run(100);
        assertEquals(1, advertiser.getAdvertisementRequestCount());
        reportStarts();
        // Handed again 8000 ms in, the same settings keep the running cycle. It goes off 3000 ms
        // after it came on, not after the new hand.
        hand(BT_SETTINGS_MESSAGE, cycling);
        run(2900);
        assertEquals(1, advertiser.getAdvertisementRequestCount());
        run(100);
        assertEquals(0, advertiser.getAdvertisementRequestCount());
        // An advert missing its UUID, frequency or power keeps the whole set from starting.
        for (BeaconAdvertisement bad : new BeaconAdvertisement[] {
                new BeaconAdvertisement.Builder(always).identifier(new BeaconRegion.Builder().major(1).build()).build(),
                new BeaconAdvertisement.Builder(always).frequency(null).build(),
                new BeaconAdvertisement.Builder(always).power(null).build()}) {
            // The bad advert follows a good one, and still nothing starts. The count was 0 before,
            // so 0 shows no request at all.
            hand(BT_SETTINGS_MESSAGE, new AndroidBeaconSettings.Builder().advertisements(Arrays.asList(always, bad)).build());
            run(0);
            assertEquals(0, advertiser.getAdvertisementRequestCount());
        }
    }
}
