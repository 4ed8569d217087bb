/*
 * Immutable Wire message combining a boolean flag with two nested IosStandardGeoSettings, one
 * under tag 2 and one under tag 3. It is itself nested in IosSettings. Builder collects values,
 * and build() passes them through the private constructor. equals and hashCode recurse into the
 * nested messages' own equals and hashCode.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.BOOL;

public final class IosGeoSettings extends Message {

  /**
   * Not applied by the constructor, so an unset significantUpates stays null rather than false.
   */
  public static final Boolean DEFAULT_SIGNIFICANTUPATES = false;

  @ProtoField(tag = 1, type = BOOL)
  public final Boolean significantUpates;

  @ProtoField(tag = 2)
  public final IosStandardGeoSettings foregroundGeo;

  @ProtoField(tag = 3)
  public final IosStandardGeoSettings backgroundGeo;

  public IosGeoSettings(Boolean significantUpates, IosStandardGeoSettings foregroundGeo, IosStandardGeoSettings backgroundGeo) {
    this.significantUpates = significantUpates;
    this.foregroundGeo = foregroundGeo;
    this.backgroundGeo = backgroundGeo;
  }

  /**
   * The builder's fields are read once here, so the message keeps the values present at the time
   * build() was called.
   */
  private IosGeoSettings(Builder builder) {
    this(builder.significantUpates, builder.foregroundGeo, builder.backgroundGeo);
    setBuilder(builder);
  }

  @Override public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof IosGeoSettings)) return false;
    IosGeoSettings o = (IosGeoSettings) other;
    return equals(significantUpates, o.significantUpates)
        && equals(foregroundGeo, o.foregroundGeo)
        && equals(backgroundGeo, o.backgroundGeo);
  }

  /**
   * Cached like the other messages, with each nested message contributing its own cached hash.
   * Example: significantUpates=false with both nested fields null gives 1237, then 45769, then
   * 1693453.
   */
  @Override public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = significantUpates != null ? significantUpates.hashCode() : 0;
      result = result * 37 + (foregroundGeo != null ? foregroundGeo.hashCode() : 0);
      result = result * 37 + (backgroundGeo != null ? backgroundGeo.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<IosGeoSettings> {

    public Boolean significantUpates;

    public IosStandardGeoSettings foregroundGeo;

    public IosStandardGeoSettings backgroundGeo;

    public Builder() {
    }

    /**
     * Copies the nested message references, not their contents. A null message leaves all three
     * fields null.
     */
    public Builder(IosGeoSettings message) {
      super(message);
      if (message == null) return;
      this.significantUpates = message.significantUpates;
      this.foregroundGeo = message.foregroundGeo;
      this.backgroundGeo = message.backgroundGeo;
    }

    public Builder significantUpates(Boolean significantUpates) {
      this.significantUpates = significantUpates;
      return this;
    }

    public Builder foregroundGeo(IosStandardGeoSettings foregroundGeo) {
      this.foregroundGeo = foregroundGeo;
      return this;
    }

    public Builder backgroundGeo(IosStandardGeoSettings backgroundGeo) {
      this.backgroundGeo = backgroundGeo;
      return this;
    }

    @Override public IosGeoSettings build() {
      return new IosGeoSettings(this);
    }
  }
}
