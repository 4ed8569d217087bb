/*
 * Immutable Wire message bundling geo settings, beacon settings and an unsigned 64-bit background
 * extension value under tags 1 to 3. Values enter through the constructor or through
 * Builder.build(). equals and hashCode delegate to the nested messages for the first two fields.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.UINT64;

public final class IosSettings extends Message {

  /**
   * Not applied by the constructor, so a null backgroundExtension stays null.
   */
  public static final Long DEFAULT_BACKGROUNDEXTENSION = 0L;

  @ProtoField(tag = 1)
  public final IosGeoSettings geoSettings;

  @ProtoField(tag = 2)
  public final IosBeaconSettings beaconSettings;

  /**
   * Protobuf UINT64 treats the bits as unsigned, so a peer reading this field as unsigned sees a
   * negative Long as a value above Long.MAX_VALUE.
   */
  @ProtoField(tag = 3, type = UINT64)
  public final Long backgroundExtension;

  public IosSettings(IosGeoSettings geoSettings, IosBeaconSettings beaconSettings, Long backgroundExtension) {
    this.geoSettings = geoSettings;
    this.beaconSettings = beaconSettings;
    this.backgroundExtension = backgroundExtension;
  }

  private IosSettings(Builder builder) {
    this(builder.geoSettings, builder.beaconSettings, builder.backgroundExtension);
    setBuilder(builder);
  }

  @Override public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof IosSettings)) return false;
    IosSettings o = (IosSettings) other;
    return equals(geoSettings, o.geoSettings)
        && equals(beaconSettings, o.beaconSettings)
        && equals(backgroundExtension, o.backgroundExtension);
  }

  /**
   * Fields are folded in order with a factor of 37. Example with only backgroundExtension=5 set:
   * 0, 0, then 5, since Long.hashCode(5) is 5.
   */
  @Override public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = geoSettings != null ? geoSettings.hashCode() : 0;
      result = result * 37 + (beaconSettings != null ? beaconSettings.hashCode() : 0);
      result = result * 37 + (backgroundExtension != null ? backgroundExtension.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<IosSettings> {

    public IosGeoSettings geoSettings;

    public IosBeaconSettings beaconSettings;

    public Long backgroundExtension;

    public Builder() {
    }

    /**
     * Shares the nested message references with the source. A null source leaves all fields null.
     */
    public Builder(IosSettings message) {
      super(message);
      if (message == null) return;
      this.geoSettings = message.geoSettings;
      this.beaconSettings = message.beaconSettings;
      this.backgroundExtension = message.backgroundExtension;
    }

    public Builder geoSettings(IosGeoSettings geoSettings) {
      this.geoSettings = geoSettings;
      return this;
    }

    public Builder beaconSettings(IosBeaconSettings beaconSettings) {
      this.beaconSettings = beaconSettings;
      return this;
    }

    public Builder backgroundExtension(Long backgroundExtension) {
      this.backgroundExtension = backgroundExtension;
      return this;
    }

    /**
     * Each call creates a new instance from the builder's current fields.
     */
    @Override public IosSettings build() {
      return new IosSettings(this);
    }
  }
}
