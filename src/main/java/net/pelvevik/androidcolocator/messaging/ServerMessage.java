package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

/**
 * Wire protobuf message carrying platform settings plus client key, device id and send time;
 * instances are immutable once built.
 */
public final class ServerMessage extends Message {

	/**
	 * Proto defaults used when a field is absent on the wire; the object fields themselves stay
	 * null until set.
	 */
	public static final ByteString DEFAULT_DEVICEID = ByteString.EMPTY;

	public static final String DEFAULT_CLIENTKEY = "";
	public static final Long DEFAULT_SENTTIMESTAMP = 0L;

	@ProtoField(tag = 1)
	public final GlobalSettings globalSettings;

	@ProtoField(tag = 2)
	public final IosSettings iosSettings;

	@ProtoField(tag = 3)
	public final AndroidSettings androidSettings;

	@ProtoField(tag = 4, type = Message.Datatype.STRING)
	public final String clientKey;

	@ProtoField(tag = 5, type = Message.Datatype.BYTES)
	public final ByteString deviceId;

	/**
	 * Encoded as unsigned 64-bit, so values at or above 2^63 decode to negative Long values.
	 */
	@ProtoField(tag = 6, type = Message.Datatype.UINT64)
	public final Long sentTimestamp;

	public ServerMessage(GlobalSettings globalSettings, IosSettings iosSettings,
						 AndroidSettings androidSettings, String clientKey,
						 ByteString deviceId, Long sentTimestamp) {
		this.globalSettings = globalSettings;
		this.iosSettings = iosSettings;
		this.androidSettings = androidSettings;
		this.clientKey = clientKey;
		this.deviceId = deviceId;
		this.sentTimestamp = sentTimestamp;
	}

	/**
	 * The builder's state is copied field by field, then handed to setBuilder so the base class
	 * can keep any unknown fields it carries.
	 */
	private ServerMessage(Builder builder) {
		this(builder.globalSettings, builder.iosSettings, builder.androidSettings,
				builder.clientKey, builder.deviceId, builder.sentTimestamp);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) return true;
		if (!(other instanceof ServerMessage)) return false;
		ServerMessage o = (ServerMessage)other;
		// Null-safe field comparison: two messages with the same fields both null are equal.
		return equals(globalSettings, o.globalSettings)
				&& equals(iosSettings, o.iosSettings)
				&& equals(androidSettings, o.androidSettings)
				&& equals(clientKey, o.clientKey)
				&& equals(deviceId, o.deviceId)
				&& equals(sentTimestamp, o.sentTimestamp);
	}

	@Override
	public int hashCode() {
		// Cached hash; 0 means "not yet computed", so a message whose hash really is 0 is
		// recomputed on every call, with the same result.
		int result = hashCode;
		if (result == 0) {
			// Fields are folded with multiplier 37 in tag order; changing the order changes every
			// hash.
			result = globalSettings != null ? globalSettings.hashCode() : 0;
			result = result * 37 + (iosSettings != null ? iosSettings.hashCode() : 0);
			result = result * 37 + (androidSettings != null ? androidSettings.hashCode() : 0);
			result = result * 37 + (clientKey != null ? clientKey.hashCode() : 0);
			result = result * 37 + (deviceId != null ? deviceId.hashCode() : 0);
			result = result * 37 + (sentTimestamp != null ? sentTimestamp.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<ServerMessage> {

		public GlobalSettings globalSettings;

		public IosSettings iosSettings;

		public AndroidSettings androidSettings;

		public String clientKey;

		public ByteString deviceId;

		public Long sentTimestamp;

		public Builder() {
		}

		/**
		 * A null message gives an empty builder with every field null.
		 */
		public Builder(ServerMessage message) {
			super(message);
			if (message == null) return;
			this.globalSettings = message.globalSettings;
			this.iosSettings = message.iosSettings;
			this.androidSettings = message.androidSettings;
			this.clientKey = message.clientKey;
			this.deviceId = message.deviceId;
			this.sentTimestamp = message.sentTimestamp;
		}

		public Builder globalSettings(GlobalSettings globalSettings) {
			this.globalSettings = globalSettings;
			return this;
		}

		public Builder iosSettings(IosSettings iosSettings) {
			this.iosSettings = iosSettings;
			return this;
		}

		public Builder androidSettings(AndroidSettings androidSettings) {
			this.androidSettings = androidSettings;
			return this;
		}

		public Builder clientKey(String clientKey) {
			this.clientKey = clientKey;
			return this;
		}

		public Builder deviceId(ByteString deviceId) {
			this.deviceId = deviceId;
			return this;
		}

		public Builder sentTimestamp(Long sentTimestamp) {
			this.sentTimestamp = sentTimestamp;
			return this;
		}

		/**
		 * No field is required, so build never fails on missing values.
		 */
		public ServerMessage build() {
			return new ServerMessage(this);
		}
	}

}
