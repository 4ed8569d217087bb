package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * Wire protobuf message for one Wi-Fi scan result.
 */
public final class WifiMessage extends Message {

	public static final String DEFAULT_BSSID = "";
	public static final String DEFAULT_SSID = "";
	public static final Integer DEFAULT_RSSI = 0;
	public static final Integer DEFAULT_FREQUENCY = 0;
	public static final Long DEFAULT_TIMESTAMP = 0L;

	@ProtoField(tag = 1, type = Message.Datatype.STRING)
	public final String bssid;

	@ProtoField(tag = 2, type = Message.Datatype.STRING)
	public final String ssid;

	/**
	 * SINT32 uses zigzag encoding, which keeps negative signal strengths short on the wire.
	 */
	@ProtoField(tag = 3, type = Message.Datatype.SINT32)
	public final Integer rssi;

	/**
	 * Unsigned on the wire; an Integer above 2^31-1 would read back negative.
	 */
	@ProtoField(tag = 4, type = Message.Datatype.UINT32)
	public final Integer frequency;

	@ProtoField(tag = 5, type = Message.Datatype.UINT64)
	public final Long timestamp;

	public WifiMessage(String bssid, String ssid, Integer rssi, Integer frequency, Long timestamp) {
		this.bssid = bssid;
		this.ssid = ssid;
		this.rssi = rssi;
		this.frequency = frequency;
		this.timestamp = timestamp;
	}

	private WifiMessage(Builder builder) {
		this(builder.bssid, builder.ssid, builder.rssi, builder.frequency, builder.timestamp);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) return true;
		if (!(other instanceof WifiMessage)) return false;
		WifiMessage o = (WifiMessage)other;
		return equals(bssid, o.bssid)
				&& equals(ssid, o.ssid)
				&& equals(rssi, o.rssi)
				&& equals(frequency, o.frequency)
				&& equals(timestamp, o.timestamp);
	}

	@Override
	public int hashCode() {
		// Lazily computed hash; a true result of 0 is simply recomputed each time.
		int result = hashCode;
		if (result == 0) {
			result = bssid != null ? bssid.hashCode() : 0;
			result = result * 37 + (ssid != null ? ssid.hashCode() : 0);
			result = result * 37 + (rssi != null ? rssi.hashCode() : 0);
			result = result * 37 + (frequency != null ? frequency.hashCode() : 0);
			result = result * 37 + (timestamp != null ? timestamp.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<WifiMessage> {

		public String bssid;

		public String ssid;

		public Integer rssi;

		public Integer frequency;

		public Long timestamp;

		public Builder() {
		}

		/**
		 * Copies every field so the new builder can change one and build a modified copy; null
		 * yields an empty builder.
		 */
		public Builder(WifiMessage message) {
			super(message);
			if (message == null) return;
			this.bssid = message.bssid;
			this.ssid = message.ssid;
			this.rssi = message.rssi;
			this.frequency = message.frequency;
			this.timestamp = message.timestamp;
		}

		public Builder bssid(String bssid) {
			this.bssid = bssid;
			return this;
		}

		public Builder ssid(String ssid) {
			this.ssid = ssid;
			return this;
		}

		public Builder rssi(Integer rssi) {
			this.rssi = rssi;
			return this;
		}

		public Builder frequency(Integer frequency) {
			this.frequency = frequency;
			return this;
		}

		public Builder timestamp(Long timestamp) {
			this.timestamp = timestamp;
			return this;
		}

		public WifiMessage build() {
			return new WifiMessage(this);
		}
	}

}
