/*
 * Intent action strings; toString returns the stored string, not the constant's name, so callers
 * can pass toString() directly as an action.
 */
package net.pelvevik.androidcolocator.utils;

public enum PackageStrings {

	EXPIRE("net.pelvevik.androidcolocator.EXPIRE"),
	BROADCAST_ACTION_STATS("net.pelvevik.androidcolocator.ServerConnector.stats"),
	ACTION_RECONNECT("net.pelvevik.androidcolocator.RECONNECT"),
	GEO("net.pelvevik.androidcolocator.GEO");

	private final String name;

	PackageStrings(String s) {
		name = s;
	}

	@Override
	public String toString() {
		return this.name;
	}

}
