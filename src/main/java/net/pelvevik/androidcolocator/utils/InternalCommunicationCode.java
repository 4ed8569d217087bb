/*
 * Message.what codes for handler messages, grouped by hundreds: 1xx connection state, 2xx
 * settings, 3xx triggers, 4xx stop requests.
 */
package net.pelvevik.androidcolocator.utils;

public enum InternalCommunicationCode {

	ONLINE_MESSAGE(101),
	OFFLINE_MESSAGE(100),

	GEO_SETTINGS_MESSAGE(200),
	BT_SETTINGS_MESSAGE(201),
	WIFI_SETTINGS_MESSAGE(202),

	WIFI_TRIGGER(300),
	BT_TRIGGER_ON(301),
	BT_TRIGGER_OFF(302),

	STOP_GEO(400),
	STOP_BT(401),
	STOP_WIFI(402),
	STOP_ALL(403);

	private final int value;

	InternalCommunicationCode(int value) {
		this.value = value;
	}

	public int getValue() {
		return this.value;
	}

}
