package net.pelvevik.androidcolocator.utils;

/**
 * Enum of the field numbers identifying the kinds of messages
 * passed on to the server connector
 */
public enum FieldNumber {

	LOCATION(1),
	BLUETOOTH(2),
	WIFI(4),
	CLIENT(5),
	CAPABILITY(7),
	IBEACON(8),
	MARKER(9),
	ALIAS(10),
	UNKNOWN(-1);

	private final int value;

	FieldNumber(int value) {
		this.value = value;
	}

	public final int getValue() {
		return value;
	}

	/**
	 * Never throws, despite the declaration, because unmapped values return UNKNOWN.
	 */
	public static FieldNumber getFieldNumberFromInt(int value)
			throws IllegalArgumentException {

		switch (value) {

			case 1:
				return LOCATION;

			case 2:
				return BLUETOOTH;

			case 4:
				return WIFI;

			case 5:
				return CLIENT;

			case 7:
				return CAPABILITY;

			case 8:
				return IBEACON;

			case 9:
				return MARKER;

			case 10:
				return ALIAS;

			default:
				return UNKNOWN;
		}
	}

}
