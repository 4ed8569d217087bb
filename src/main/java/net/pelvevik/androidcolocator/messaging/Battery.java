/*
 * Immutable Wire message that carries one battery number as uint32 under tag 1, built either
 * directly or with Builder.battery(...).build(). Equality compares that single field, and the hash
 * is that field's hash, cached after first use.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class Battery extends Message {

  /**
   * Default for an absent value; a null battery field is not replaced by it.
   */
  public static final Integer DEFAULT_BATTERY = 0;

  @ProtoField(tag = 1, type = Message.Datatype.UINT32)
  public final Integer battery;

  private Battery(Builder builder) {
    this(builder.battery);
    setBuilder(builder);
  }

  public Battery(Integer battery) {
    this.battery = battery;
  }

  @Override public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Battery)) return false;
    Battery o = (Battery) other;
    return equals(battery, o.battery);
  }

  @Override public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // The hash equals the Integer value itself, so 85 hashes to 85. A value of 0 or null gives
      // 0, which is never cached and is recomputed on each call.
      result = battery != null ? battery.hashCode() : 0;
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<Battery> {

    public Integer battery;

    public Builder() {
    }

    public Builder(Battery message) {
      super(message);
      if (message == null) return;
      this.battery = message.battery;
    }

    public Builder battery(Integer battery) {
      this.battery = battery;
      return this;
    }

    @Override public Battery build() {
      return new Battery(this);
    }
  }
}
