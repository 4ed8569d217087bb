/*
 * Periodically scans for wifi networks on a dedicated looper thread and forwards each access point
 * seen to the server connector. run() builds the thread's Handler, whose messages reach
 * handleMessage: settings messages set the enabled flag and interval, and a WIFI_TRIGGER starts a
 * scan and schedules the next trigger one interval later. Scan results arrive as a broadcast in
 * onReceive, which forwards them once per started scan. The enabled, scanning and shouldSend flags
 * are shared between the handler thread and the broadcast callbacks; stop and destroy remove
 * pending triggers, and destroy also ends the looper.
 */
package net.pelvevik.androidcolocator.observer.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.List;

import net.pelvevik.androidcolocator.connector.ServerConnector;
import net.pelvevik.androidcolocator.messaging.AndroidWifiSettings;
import net.pelvevik.androidcolocator.messaging.WifiMessage;
import net.pelvevik.androidcolocator.observer.SettingsReceiver;
import net.pelvevik.androidcolocator.utils.ColoLogger;
import net.pelvevik.androidcolocator.utils.FieldNumber;
import net.pelvevik.androidcolocator.utils.InternalCommunicationCode;
import net.pelvevik.androidcolocator.utils.LogLevel;
import net.pelvevik.androidcolocator.utils.TagStrings;
import net.pelvevik.androidcolocator.utils.TimeHelper;

public class WifiObserver extends BroadcastReceiver implements SettingsReceiver, Runnable {

	private final Context applicationContext;

	/**
	 * Delay in milliseconds between triggers, passed to sendMessageDelayed; the 30 s default is
	 * restored whenever settings carry no interval.
	 */
	private long interval = 30 * 1000L;
	private boolean enabled;
	/**
	 * Set when this observer starts a scan and cleared by the first results broadcast, so only one
	 * result set is forwarded per started scan.
	 */
	private boolean shouldSend;
	private final WifiManager wifiManager;
	private Handler handler;
	/**
	 * True from startScan until the delayed runnable in setAlarm clears it, so at most one scan
	 * starts per interval.
	 */
	private boolean scanning = false;

	private final ServerConnector connector;

	public WifiObserver(Context applicationContext, ServerConnector connector) {

		this.connector = connector;
		
		wifiManager = (WifiManager) applicationContext.getApplicationContext().
				getSystemService(Context.WIFI_SERVICE);

		this.applicationContext = applicationContext;

		// Register to receive scan results
		applicationContext.registerReceiver(this,
				new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

		// Register to receive wifi state changes (i.e. wifi enabled/disabled)
		applicationContext.registerReceiver(this,
				new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));

	}

	@Override
	public void run() {

		// Get calls to run the wifi on an independent thread,
		// then set up message handling
		ColoLogger.logIfDebugging(LogLevel.INFO, TagStrings.WIFI_TAG.toString(),
				"Wifi thread run");

		// Looper.prepare must come before the Handler is created, because the Handler binds to the
		// looper of the thread running this; run therefore has to be called on its own thread.
		Looper.prepare();

		handler = new Handler(this);

		// Added only after the handler exists, so getHandler no longer returns null once the
		// connector has this listener.
		connector.addListener(this);

		// Blocks here, dispatching messages, until destroy quits the looper.
		Looper.loop();

	}

	public void destroy() {

		// Clear observer
		ColoLogger.logIfDebugging(LogLevel.INFO, TagStrings.WIFI_TAG.toString(),
				"Destroying...");

		clearCycleMessages();

		// One call unregisters this receiver for both filters registered in the constructor.
		applicationContext.unregisterReceiver(this);

		if (handler != null &&
				handler.getLooper() != null) {

			// Quitting ends Looper.loop in run so the thread can finish.
			handler.getLooper().quit();
		}

	}

	public Handler getHandler() {

		return handler;

	}

	public void stop() {

		ColoLogger.logIfDebugging(LogLevel.INFO, TagStrings.WIFI_TAG.toString(),
				"Paused cycling");

		clearCycleMessages();

	}

	@Override
	public boolean handleMessage(Message msg) {

		// Every code returns true, including unlisted ones (which are ignored), so the Handler
		// never falls through to its own handleMessage.
		if (msg.what == InternalCommunicationCode.OFFLINE_MESSAGE.getValue()) {

			disconnected();

		} else if (msg.what == InternalCommunicationCode.ONLINE_MESSAGE.getValue()) {

			connected();

		} else if (msg.what == InternalCommunicationCode.WIFI_SETTINGS_MESSAGE.getValue()) {

			processSettings((AndroidWifiSettings) msg.obj);

		} else if (msg.what == InternalCommunicationCode.WIFI_TRIGGER.getValue()) {

			startScan();

		} else if (msg.what == InternalCommunicationCode.STOP_WIFI.getValue()
				|| msg.what == InternalCommunicationCode.STOP_ALL.getValue()) {

			stop();

			// With enabled cleared, a later startScan or state change neither scans nor schedules,
			// until new settings enable it.
			enabled = false;
		}

		return true;

	}

	// Process received intents:
	@Override
	public void onReceive(Context context, Intent intent) {

		try {

			// Get the details of the received intent
			String action = intent.getAction();

			switch (action) {

				case WifiManager.SCAN_RESULTS_AVAILABLE_ACTION:
					// Results from scans this observer did not start, or a second broadcast for
					// the same scan, are dropped.
					if (shouldSend) {

						shouldSend = false;

						sendScanResults(wifiManager.getScanResults());
					}

					break;

				case WifiManager.WIFI_STATE_CHANGED_ACTION:
					processStateChange();

					break;

				default:
					break;
			}

		} catch (Exception e) {

			ColoLogger.logIfDebugging(LogLevel.ERROR, TagStrings.WIFI_TAG.toString(),
					"Failed to get scan results");

		}

	}

	// Private methods:

	private void startScan() {

		// When disabled, nothing is scheduled; when only a scan is in flight, setAlarm still
		// pushes the next trigger a full interval from now.
		if (!scanning &&
				enabled &&
				wifiManager != null) {

			try {

				ColoLogger.logIfDebugging(LogLevel.INFO, TagStrings.WIFI_TAG.toString(),
						"Starting scan");

				scanning = true;
				shouldSend = true;

				wifiManager.startScan();

			} catch (Exception e) {

				ColoLogger.logIfDebugging(LogLevel.ERROR, TagStrings.WIFI_TAG.toString(),
						"Wifi Start Scan failed");

			}

		}

		setAlarm();
	}

	private void setAlarm() {

		if (enabled) {
			// A message carrying a callback is run by the Handler instead of handleMessage: after
			// the interval this clears scanning and posts an immediate WIFI_TRIGGER, which
			// handleMessage turns into startScan, closing the cycle (interval 30000: scans at t,
			// t+30 s, t+60 s, and so on).
			Runnable r = new Runnable() {

				@Override
				public void run() {

					scanning = false;

					if (handler != null) {

						handler.sendMessage(Message.obtain(handler,
								InternalCommunicationCode.WIFI_TRIGGER.getValue()));

					}

				}

			};

			// The Runnable goes as a WIFI_TRIGGER message, so clearCycleMessages also cancels a
			// delay already pending; a pending one is removed first, so only one cycle runs.
			Message wait = Message.obtain(handler, r);
			wait.what = InternalCommunicationCode.WIFI_TRIGGER.getValue();
			clearCycleMessages();
			handler.sendMessageDelayed(wait, interval);
		}

	}

	// Updating state (online/offline) and applying settings:

	private void connected() {

		ColoLogger.logIfDebugging(LogLevel.INFO, TagStrings.WIFI_TAG.toString(),
				"Wifi going online");

	}

	private void disconnected() {

		ColoLogger.logIfDebugging(LogLevel.INFO, TagStrings.WIFI_TAG.toString(),
				"Wifi going offline");

	}

	private void processSettings(AndroidWifiSettings settings) {

		ColoLogger.logIfDebugging(LogLevel.INFO, TagStrings.WIFI_TAG.toString(),
				"Updating settings");

		clearCycleMessages();

		// A null enabled counts as disabled.
		enabled = settings.enabled == null ? false : settings.enabled;

		// Without an interval, scanning stays off even if enabled was true.
		if (settings.interval == null) {

			interval = 30 * 1000L;

			enabled = false;

		} else {

			interval = settings.interval;

		}

		// Example: enabled true, interval 60000 and wifi on gives a scan now and the next one 60 s
		// later; with wifi off nothing runs until a state-change broadcast reaches
		// processStateChange.
		if (wifiManager != null
				&& wifiManager.isWifiEnabled()
				&& enabled) {

			startScan();
		}

	}

	// Stop any messages from being duplicated (or being sent if service stopped):

	private void clearCycleMessages() {

		ColoLogger.logIfDebugging(LogLevel.INFO, TagStrings.WIFI_TAG.toString(),
				"Clearing cycle messages");

		if (handler != null) {

			// Exceptions are swallowed so clearing never interrupts stop, destroy or a settings
			// update.
			try {

				handler.removeMessages(InternalCommunicationCode.WIFI_TRIGGER.getValue());

			} catch (Exception e) {}

		}

	}

	// Handle wifi state changes (i.e. enabled or disabled):

	private void processStateChange() {

		ColoLogger.logIfDebugging(LogLevel.INFO, TagStrings.WIFI_TAG.toString(),
				"Wifi state changed");

		// Only the fully enabled state starts a scan, which also restarts the cycle if enabled;
		// every other state, including enabling and disabling, removes pending triggers.
		if (wifiManager.isWifiEnabled()) startScan();
		else clearCycleMessages();

	}

	// Send the scan results to the server connector:

	private void sendScanResults(List<ScanResult> scanResults) {

		ColoLogger.logIfDebugging(LogLevel.INFO, TagStrings.WIFI_TAG.toString(),
				"Sending scan results");

		// Null or empty results send nothing; each access point becomes its own WIFI message.
		if (scanResults != null && !scanResults.isEmpty()) {

			for (ScanResult scanResult : scanResults) {

				// TimeHelper.getTime may block until its time source is ready and yields -1 if
				// that attempt failed.
				WifiMessage wifiMessage = new WifiMessage.Builder()
						.bssid(scanResult.BSSID)
						.ssid(scanResult.SSID)
						.rssi(scanResult.level)
						.frequency(scanResult.frequency)
						.timestamp(TimeHelper.getTime(applicationContext))
						.build();

				Message msg = Message.obtain(
						connector.getHandler(),
						FieldNumber.WIFI.getValue(),
						wifiMessage);

				if (connector.getHandler() != null && msg != null) {

					// dispatchMessage handles the message synchronously on this thread instead of
					// queueing it on the connector's looper.
					connector.getHandler().dispatchMessage(msg);
				}
			}
		}
	}
}
