/*
 * Groups three nested messages that configure iOS beacon detection: one monitoring setting and two
 * ranging settings of the same type, one for foreground and one for background, told apart only by
 * tag. There are no scalar fields and so no default constants, and any of the three may be null.
 * Messages are immutable, made by the public constructor or the Builder, and compared and hashed
 * across all three fields, with the hash cached after first use.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 *
 * Configuration options for iOS beacon detection.
 */
public final class IosBeaconSettings extends Message {

  /**
   * @see BeaconMonitoring
   */
  @ProtoField(tag = 1)
  public final BeaconMonitoring monitoring;

  /**
   * @see BeaconRanging
   */
  @ProtoField(tag = 2)
  public final BeaconRanging foregroundRanging;

  /**
   * @see BeaconRanging
   */
  @ProtoField(tag = 3)
  public final BeaconRanging backgroundRanging;

  /**
   * Fields are kept by reference as given, so the nested messages are shared with the caller.
   */
  public IosBeaconSettings(BeaconMonitoring monitoring, BeaconRanging foregroundRanging,
      BeaconRanging backgroundRanging) {
    this.monitoring = monitoring;
    this.foregroundRanging = foregroundRanging;
    this.backgroundRanging = backgroundRanging;
  }

  private IosBeaconSettings(Builder builder) {
    this(builder.monitoring, builder.foregroundRanging, builder.backgroundRanging);
    setBuilder(builder);
  }

  @Override public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof IosBeaconSettings)) return false;
    IosBeaconSettings o = (IosBeaconSettings) other;
    return equals(monitoring, o.monitoring)
        && equals(foregroundRanging, o.foregroundRanging)
        && equals(backgroundRanging, o.backgroundRanging);
  }

  @Override public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = monitoring != null ? monitoring.hashCode() : 0;
      // Order matters here: foreground is multiplied by 37 once more than background, so swapping
      // two different ranging settings generally changes the hash, and equals compares them by
      // field position.
      result = result * 37 + (foregroundRanging != null ? foregroundRanging.hashCode() : 0);
      result = result * 37 + (backgroundRanging != null ? backgroundRanging.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<IosBeaconSettings> {

    public BeaconMonitoring monitoring;
    public BeaconRanging foregroundRanging;
    public BeaconRanging backgroundRanging;

    public Builder() {
    }

    public Builder(IosBeaconSettings message) {
      super(message);
      // A null message leaves all three fields null.
      if (message == null) return;
      this.monitoring = message.monitoring;
      this.foregroundRanging = message.foregroundRanging;
      this.backgroundRanging = message.backgroundRanging;
    }

    public Builder monitoring(BeaconMonitoring monitoring) {
      this.monitoring = monitoring;
      return this;
    }

    public Builder foregroundRanging(BeaconRanging foregroundRanging) {
      this.foregroundRanging = foregroundRanging;
      return this;
    }

    public Builder backgroundRanging(BeaconRanging backgroundRanging) {
      this.backgroundRanging = backgroundRanging;
      return this;
    }

    @Override public IosBeaconSettings build() {
      return new IosBeaconSettings(this);
    }
  }
}
