/*
 * Immutable Wire message of wifi-related settings: an enabled flag (tag 1), an interval held as
 * uint64 in a Long (tag 2) and a state string (tag 3). Values go in through the public constructor
 * or through Builder's chained setters and build(). Equality and the cached hash both cover the
 * three fields.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class AndroidWifiSettings extends Message {

  /**
   * Defaults for absent fields. Nothing here substitutes them for nulls, so an unset interval
   * reads as null, not 0.
   */
  public static final String DEFAULT_STATE = "";
  public static final Boolean DEFAULT_ENABLED = false;
  public static final Long DEFAULT_INTERVAL = 0L;

  @ProtoField(tag = 1, type = Message.Datatype.BOOL)
  public final Boolean enabled;

  @ProtoField(tag = 2, type = Message.Datatype.UINT64)
  public final Long interval;

  @ProtoField(tag = 3, type = Message.Datatype.STRING)
  public final String state;

  private AndroidWifiSettings(AndroidWifiSettings.Builder builder) {
    this(builder.enabled, builder.interval, builder.state);
    setBuilder(builder);
  }

  public AndroidWifiSettings(Boolean enabled, Long interval, String state) {
    this.enabled = enabled;
    this.interval = interval;
    this.state = state;
  }

  @Override public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof AndroidWifiSettings)) return false;
    AndroidWifiSettings o = (AndroidWifiSettings) other;
    return equals(enabled, o.enabled)
        && equals(interval, o.interval)
        && equals(state, o.state);
  }

  /**
   * Example: enabled true (hash 1231), interval 0L (hash 0) and a null state give (1231 * 37 + 0)
   * * 37 + 0 = 1685239.
   */
  @Override public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = enabled != null ? enabled.hashCode() : 0;
      result = result * 37 + (interval != null ? interval.hashCode() : 0);
      result = result * 37 + (state != null ? state.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<AndroidWifiSettings> {

    public Boolean enabled;
    public Long interval;
    public String state;

    public Builder() {
    }

    /**
     * Starts from an existing message so that one setting can change while the others are kept. A
     * null message gives an empty builder.
     */
    public Builder(AndroidWifiSettings message) {
      super(message);
      if (message == null) return;
      this.enabled = message.enabled;
      this.interval = message.interval;
      this.state = message.state;
    }

    public Builder enabled(Boolean enabled) {
      this.enabled = enabled;
      return this;
    }

    public Builder interval(Long interval) {
      this.interval = interval;
      return this;
    }

    public Builder state(String state) {
      this.state = state;
      return this;
    }

    @Override public AndroidWifiSettings build() {
      return new AndroidWifiSettings(this);
    }
  }
}
