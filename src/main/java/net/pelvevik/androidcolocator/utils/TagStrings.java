/*
 * Log tags and preference keys; toString returns the stored string. BT_OBSERVER_TAG and
 * BT_ADVERTISER_TAG share "BT", so their log lines share a tag.
 */
package net.pelvevik.androidcolocator.utils;

public enum TagStrings {

	COLO_TAG("COLO"),
	URI("colocator_uri"),
	COLOCATOR_ID("coLocator_id"),
	PREFERENCE_FILE("CoLo.prefs"),
	CONN_TAG("CONN"),
	RECONN_TAG("RECONN"),
	SOCKET_TAG("SOCKET"),
	BT_OBSERVER_TAG("BT"),
	BT_ADVERTISER_TAG("BT"),
	GPS_TAG("GPS"),
	WIFI_TAG("WIFI"),
	TIMER("TIMER"),
	CACHE("CACHE"),
	STORED_SETTINGS("STORED_SETTINGS");
		
	private final String name;

	TagStrings(String s) {
		name = s;
	}

	@Override
	public String toString() {
		return this.name;
	}

}
