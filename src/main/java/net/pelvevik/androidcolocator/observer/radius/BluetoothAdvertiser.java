/*
 * Runs a set of Bluetooth LE beacon advertisements described by settings that arrive as handler
 * messages, switching each one on and off on its own schedule. When new settings differ from the
 * stored ones, every transmitter is stopped and a new one is built per advertisement, stored in a
 * map under a random key. Timing uses delayed runnables posted to the same handler that send
 * BT_TRIGGER_ON or BT_TRIGGER_OFF messages carrying that key, so every state change runs on the
 * handler's thread. Stop and destroy remove queued trigger messages and stop every transmitter.
 */
package net.pelvevik.androidcolocator.observer.radius;

import android.bluetooth.le.AdvertiseSettings;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.pelvevik.androidcolocator.connector.ServerConnector;
import net.pelvevik.androidcolocator.messaging.AndroidBeaconSettings;
import net.pelvevik.androidcolocator.messaging.BeaconAdvertisement;
import net.pelvevik.androidcolocator.observer.SettingsReceiver;
import net.pelvevik.androidcolocator.utils.ColoLogger;
import net.pelvevik.androidcolocator.utils.LogLevel;
import net.pelvevik.androidcolocator.utils.TagStrings;
import net.pelvevik.androidcolocator.utils.TimeHelper;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.BeaconTransmitter;

import static net.pelvevik.androidcolocator.utils.InternalCommunicationCode.BT_SETTINGS_MESSAGE;
import static net.pelvevik.androidcolocator.utils.InternalCommunicationCode.BT_TRIGGER_OFF;
import static net.pelvevik.androidcolocator.utils.InternalCommunicationCode.BT_TRIGGER_ON;
import static net.pelvevik.androidcolocator.utils.InternalCommunicationCode.STOP_ALL;
import static net.pelvevik.androidcolocator.utils.InternalCommunicationCode.STOP_BT;

public class BluetoothAdvertiser implements Handler.Callback, SettingsReceiver {

	private final Context applicationContext;
	private final Handler handler;


	/**
	 * Keyed by a random UUID string per advertisement; the key travels in trigger messages, so
	 * triggers left over from an earlier settings set find no entry once the map is rebuilt.
	 */
	private final Map<String, TransmitterWrapper> transmitters;
	/**
	 * Parser layout used for every transmitter built in getTransmitter.
	 */
	private static final String IBEACON_LAYOUT = "m:2-3=4c000215,i:4-19,i:20-21,i:22-23,p:24-24";

	/**
	 * Null until the first settings message and again after stop().
	 */
	private AndroidBeaconSettings beaconSettings;

	/**
	 * The handler is bound to the looper of the calling thread, so the constructor must run on a
	 * thread that has one.
	 */
	public BluetoothAdvertiser(Context context, ServerConnector connector) {
		transmitters = new HashMap<>();
		handler = new Handler(this);
		applicationContext = context;
		connector.addListener(this);
	}

	/**
	 * Three cases per advertisement: without startTime and without a full on/off cycle it starts
	 * now and stays on; without startTime but with a cycle it begins off and is switched on after
	 * offPeriod; with startTime it is switched on at the next cycle boundary counted from
	 * startTime.
	 */
	private void startAllBeaconAdvertising() {

		try {

			ColoLogger.logIfDebugging(LogLevel.WARN, TagStrings.BT_ADVERTISER_TAG.toString(), "Bluetooth Advertiser startAllBeaconAdvertising called");

			// With invalid settings or below Lollipop nothing is started and the map is left as it
			// was.
			if (validAdvertisingSettings() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				transmitters.clear();

				for (BeaconAdvertisement advertisement : beaconSettings.advertisements) {
					Beacon beacon = getBeacon(advertisement);
					BeaconTransmitter transmitter = getTransmitter(advertisement);
					String key = UUID.randomUUID().toString();

					TransmitterWrapper wrapper = new TransmitterWrapper(transmitter,
							beacon, advertisement.onPeriod,
							advertisement.offPeriod, advertisement.startTime);

					transmitters.put(key, wrapper);

					if (advertisement.startTime == null) {
						if (advertisement.onPeriod == null || advertisement.onPeriod == 0 || advertisement.offPeriod == null || advertisement.offPeriod == 0) {
							wrapper.getTransmitter().startAdvertising(wrapper.getBeacon());
							wrapper.setRunning(true);
						} else {
							// The advertisement begins in the off phase, so the first trigger
							// switches it on.
							setAlarm(advertisement.offPeriod, key, true);
						}

					} else {
						// Such an entry stays in the map but no trigger is ever scheduled for it,
						// so it never advertises.
						if (advertisement.onPeriod == null || advertisement.onPeriod == 0 || advertisement.offPeriod == null || advertisement.offPeriod == 0) {
							ColoLogger.logIfDebugging(LogLevel.WARN, TagStrings.BT_ADVERTISER_TAG.toString(), "Bluetooth Advertiser Not starting because a synced adv didn't have off and on");
						} else {
							// Example: startTime 1000, onPeriod 1000, offPeriod 2000, now 8500
							// gives a cycle of 3000 and a wait of 1500, switching on at 10000.
							long offset = getWaitPeriod(advertisement.startTime, advertisement.onPeriod + advertisement.offPeriod);
							setAlarm(offset, key, true);
						}
					}
				}
			}

		} catch (Exception e) {
			// Transmitters added before the failure remain in the map.
			ColoLogger.logIfDebugging(LogLevel.WARN, TagStrings.BT_ADVERTISER_TAG.toString(), "Bluetooth Advertiser failed to start all beacon advertising");
		}

	}

	/**
	 * Returns the time until the next multiple of period after startTime. Example: startTime 1000,
	 * period 3000, now 8500: 7500 since sync, 1500 into the cycle, returns 1500. Exactly on a
	 * boundary it returns the full period, not zero.
	 */
	private long getWaitPeriod(long startTime, long period) {
		long now = TimeHelper.getTime(applicationContext);
		long timeSinceSynced = now - startTime;
		// Position within the current period
		long innerOffset = timeSinceSynced % period;

		return period - innerOffset;
	}

	/**
	 * Waits period milliseconds, then sends a trigger message whose obj is the key; on selects the
	 * on or off code.
	 */
	private void setAlarm(long period, final String key, final boolean on) {
		ColoLogger.logIfDebugging(LogLevel.WARN, TagStrings.BT_ADVERTISER_TAG.toString(), "Bluetooth Advertiser Settings handler for: " + period + " ms");
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (handler != null) {
					handler.sendMessage(Message.obtain(handler, on ? BT_TRIGGER_ON.getValue() : BT_TRIGGER_OFF.getValue(), key));
				}
			}
		}, period);
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == BT_SETTINGS_MESSAGE.getValue()) {
			AndroidBeaconSettings newBeaconSettings = (AndroidBeaconSettings) msg.obj;
			// Identical settings leave running transmitters and their schedules untouched.
			if (newBeaconSettings.equals(beaconSettings)) {
				ColoLogger.logIfDebugging(LogLevel.WARN, TagStrings.BT_ADVERTISER_TAG.toString(), "Bluetooth Advertiser found identical settings");
			} else {
				ColoLogger.logIfDebugging(LogLevel.WARN, TagStrings.BT_ADVERTISER_TAG.toString(), "Bluetooth Advertiser found different settings");
				beaconSettings = newBeaconSettings;
				// Stopping first clears the map and queued triggers before the new set is built.
				stopAllBeaconAdvertising();
				startAllBeaconAdvertising();
			}
		} else if (msg.what == BT_TRIGGER_ON.getValue()) {
			TransmitterWrapper wrapper = transmitters.get(msg.obj);
			// The running check keeps a duplicate trigger from starting an advertisement twice.
			if (wrapper != null && !wrapper.isRunning()) {
				ColoLogger.logIfDebugging(LogLevel.WARN, TagStrings.BT_ADVERTISER_TAG.toString(), "Bluetooth Advertiser Starting Advertisement for: " + wrapper.getBeacon() + " at: " + TimeHelper.getTime(applicationContext));
				wrapper.getTransmitter().startAdvertising(wrapper.getBeacon());
				wrapper.setRunning(true);
				transmitters.put((String) msg.obj, wrapper);
				// Synced or not, the on phase lasts onPeriod; a synced advert is switched on at the
				// start of its cycle.
				setAlarm(wrapper.getOnPeriod(), msg.obj.toString(), false);
			}
		} else if (msg.what == BT_TRIGGER_OFF.getValue()) {
			TransmitterWrapper wrapper = transmitters.get(msg.obj);
			if (wrapper != null && wrapper.isRunning()) {
				ColoLogger.logIfDebugging(LogLevel.WARN, TagStrings.BT_ADVERTISER_TAG.toString(), "Bluetooth Advertiser Stopping Advertisement");
				wrapper.getTransmitter().stopAdvertising();
				wrapper.setRunning(false);
				transmitters.put((String) msg.obj, wrapper);
				// A synced advertisement is realigned to the next cycle boundary instead of
				// waiting offPeriod, so late triggers do not shift its schedule. Example:
				// startTime 1000, on 1000, off 2000, trigger at 5100: 4100 since sync, 1100 into
				// the cycle, wait 1900, on again at 7000.
				Long startupTime = wrapper.getStartTime();
				if (startupTime != null) {
					long period = wrapper.getOffPeriod() + wrapper.getOnPeriod();
					long offset = getWaitPeriod(startupTime, period);
					setAlarm(offset, msg.obj.toString(), true);
				} else {
					setAlarm(wrapper.getOffPeriod(), msg.obj.toString(), true);
				}
			}
		} else if (msg.what == STOP_BT.getValue() || msg.what == STOP_ALL.getValue()) {
			stop();
		}

		// Every message, including unknown codes, is reported as handled.
		return true;
	}

	@Override
	public void destroy() {
		ColoLogger.logIfDebugging(LogLevel.WARN, TagStrings.BT_ADVERTISER_TAG.toString(), "Bluetooth Advertiser Destroy Called");
		stopAllBeaconAdvertising();
	}

	@Override
	public void stop() {
		ColoLogger.logIfDebugging(LogLevel.WARN, TagStrings.BT_ADVERTISER_TAG.toString(), "Bluetooth Advertiser Stop Called");
		// Forgotten, so that the same settings handed again start advertising again.
		beaconSettings = null;
		stopAllBeaconAdvertising();
	}

	@Override
	public Handler getHandler() {
		return handler;
	}

	/**
	 * Delayed runnables already posted still fire later, but the keys they carry no longer match
	 * any wrapper once the map is cleared, so they change nothing.
	 */
	private void stopAllBeaconAdvertising() {

		try {

			ColoLogger.logIfDebugging(LogLevel.WARN, TagStrings.BT_ADVERTISER_TAG.toString(), "Bluetooth Advertiser stopAllBeaconAdvertising Called");
			if (handler != null) {
				try {
					handler.removeMessages(BT_TRIGGER_ON.getValue());
					handler.removeMessages(BT_TRIGGER_OFF.getValue());
				} catch (Exception e) {
					// Failures removing pending triggers are ignored
				}
			}

			for (TransmitterWrapper transmitter : transmitters.values()) {
				transmitter.getTransmitter().stopAdvertising();
			}

			transmitters.clear();

		} catch (Exception e) {
			ColoLogger.logIfDebugging(LogLevel.WARN, TagStrings.BT_ADVERTISER_TAG.toString(), "Bluetooth Advertiser failed to stop all beacon advertising");
		}


	}

	/**
	 * Valid only for a non-empty list in which every entry has an identifier with a UUID, a
	 * frequency and a power, and any startTime lies in (0, now]; one bad entry rejects the whole
	 * set.
	 */
	private boolean validAdvertisingSettings() {
		boolean valid = false;

		if (beaconSettings != null && beaconSettings.advertisements != null && !beaconSettings.advertisements.isEmpty()) {
			valid = true;
			for (BeaconAdvertisement advertisement : beaconSettings.advertisements) {
				if (advertisement.identifier == null ||
						advertisement.identifier.UUID == null ||
						advertisement.frequency == null ||
						advertisement.power == null
						|| (advertisement.startTime != null && (advertisement.startTime <= 0 || advertisement.startTime > TimeHelper.getTime(applicationContext)))
						) {
					valid = false;
					break;
				}
			}
		}

		return valid;
	}

	/**
	 * Missing major or minor become "0"; the single data field is 0.
	 */
	private Beacon getBeacon(BeaconAdvertisement advertisement) {
		return new Beacon.Builder()
				.setId1(advertisement.identifier.UUID)
				.setId2((advertisement.identifier.major == null) ? "0" : advertisement.identifier.major.toString())
				.setId3((advertisement.identifier.minor == null) ? "0" : advertisement.identifier.minor.toString())
				.setManufacturer(0x004C)
				.setTxPower(getTxPower(advertisement))
				.setDataFields(Collections.singletonList(0L))
				.build();
	}

	/**
	 * Maps the power setting to the value written into the beacon's tx power field; 0 if no case
	 * matches.
	 */
	private int getTxPower(BeaconAdvertisement advertisement) {
		int power = 0;

		switch (advertisement.power) {
			case ULTRALOW_POWER:
				power = -100;
				break;
			case LOW_POWER:
				power = -75;
				break;
			case MEDIUM_POWER:
				power = -66;
				break;
			case HIGH_POWER:
				power = -56;
				break;
		}

		return power;
	}

	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	private BeaconTransmitter getTransmitter(BeaconAdvertisement advertisement) {
		// Each advertisement gets its own parser and transmitter, so mode and power level are set
		// per advertisement.
		BeaconParser parser = new BeaconParser().setBeaconLayout(IBEACON_LAYOUT);
		BeaconTransmitter transmitter = new BeaconTransmitter(applicationContext, parser);

		// Frequency selects the advertise mode and power selects the tx power level; an unmatched
		// value leaves the transmitter's own setting in place.
		switch (advertisement.frequency) {
			case LOW_FREQUENCY:
				transmitter.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_POWER);
				break;
			case BALANCED_FREQUENCY:
				transmitter.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_BALANCED);
				break;
			case HIGH_FREQUENCY:
				transmitter.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY);
				break;
		}

		switch (advertisement.power) {
			case ULTRALOW_POWER:
				transmitter.setAdvertiseTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_ULTRA_LOW);
				break;
			case LOW_POWER:
				transmitter.setAdvertiseTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_LOW);
				break;
			case MEDIUM_POWER:
				transmitter.setAdvertiseTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_MEDIUM);
				break;
			case HIGH_POWER:
				transmitter.setAdvertiseTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH);
				break;
		}


		return transmitter;
	}

}
