/*
 * Holds five optional flags describing what a device can do with its radios and location as a
 * protobuf message, where tags 1 to 5 fix each flag's place on the wire. Instances are immutable
 * and come either from the public constructor or from setting flags on the nested Builder and
 * calling build. A Builder can be seeded from an existing message to derive a changed copy.
 * Equality compares all five flags, and the hash is computed once and cached in the base class
 * field.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * The message containing whether certain abilities are available on the device.
 */
public final class Capability extends Message {

  /**
   * The constructors never substitute these defaults, so a flag that was not set stays null in the
   * message; these constants are what a reader can fall back on.
   */
  public static final Boolean DEFAULT_HASBLE = false;
  public static final Boolean DEFAULT_CANADVERTISE = false;
  public static final Boolean DEFAULT_ISBTON = false;
  public static final Boolean DEFAULT_HASLOCATIONPERMISSION = false;
  public static final Boolean DEFAULT_ISGPSON = false;

  @ProtoField(tag = 1, type = Datatype.BOOL)
  public final Boolean hasBle;

  @ProtoField(tag = 2, type = Datatype.BOOL)
  public final Boolean canAdvertise;

  @ProtoField(tag = 3, type = Datatype.BOOL)
  public final Boolean isBTOn;

  @ProtoField(tag = 4, type = Datatype.BOOL)
  public final Boolean hasLocationPermission;

  @ProtoField(tag = 5, type = Datatype.BOOL)
  public final Boolean isGPSOn;

  public Capability(Boolean hasBle, Boolean canAdvertise, Boolean isBTOn,
      Boolean hasLocationPermission, Boolean isGPSOn) {
    this.hasBle = hasBle;
    this.canAdvertise = canAdvertise;
    this.isBTOn = isBTOn;
    this.hasLocationPermission = hasLocationPermission;
    this.isGPSOn = isGPSOn;
  }

  private Capability(Builder builder) {
    this(builder.hasBle, builder.canAdvertise, builder.isBTOn, builder.hasLocationPermission, builder.isGPSOn);
    setBuilder(builder);
  }

  @Override public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Capability)) return false;
    Capability o = (Capability) other;
    return equals(hasBle, o.hasBle)
        && equals(canAdvertise, o.canAdvertise)
        && equals(isBTOn, o.isBTOn)
        && equals(hasLocationPermission, o.hasLocationPermission)
        && equals(isGPSOn, o.isGPSOn);
  }

  @Override public int hashCode() {
    int result = hashCode;
    // Zero marks the cache as unfilled and ints wrap on overflow: with hasBle true and the rest
    // null, 1231 times 37 to the fourth is 2307092191, which is stored as -1987875105.
    if (result == 0) {
      result = hasBle != null ? hasBle.hashCode() : 0;
      result = result * 37 + (canAdvertise != null ? canAdvertise.hashCode() : 0);
      result = result * 37 + (isBTOn != null ? isBTOn.hashCode() : 0);
      result = result * 37 + (hasLocationPermission != null ? hasLocationPermission.hashCode() : 0);
      result = result * 37 + (isGPSOn != null ? isGPSOn.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<Capability> {

    public Boolean hasBle;
    public Boolean canAdvertise;
    public Boolean isBTOn;
    public Boolean hasLocationPermission;
    public Boolean isGPSOn;

    public Builder() {
    }

    public Builder(Capability message) {
      super(message);
      // A null message yields an empty builder with every flag null.
      if (message == null) return;
      this.hasBle = message.hasBle;
      this.canAdvertise = message.canAdvertise;
      this.isBTOn = message.isBTOn;
      this.hasLocationPermission = message.hasLocationPermission;
      this.isGPSOn = message.isGPSOn;
    }

    public Builder hasBle(Boolean hasBle) {
      this.hasBle = hasBle;
      return this;
    }

    public Builder canAdvertise(Boolean canAdvertise) {
      this.canAdvertise = canAdvertise;
      return this;
    }

    public Builder isBTOn(Boolean isBTOn) {
      this.isBTOn = isBTOn;
      return this;
    }

    public Builder hasLocationPermission(Boolean hasLocationPermission) {
      this.hasLocationPermission = hasLocationPermission;
      return this;
    }

    public Builder isGPSOn(Boolean isGPSOn) {
      this.isGPSOn = isGPSOn;
      return this;
    }

    /**
     * No field is checked, so unset flags reach the message as null.
     */
    @Override public Capability build() {
      return new Capability(this);
    }
  }
}
