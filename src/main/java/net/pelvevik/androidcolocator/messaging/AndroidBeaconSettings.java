/*
 * Immutable Wire message that holds a repeated list of beacon advertisements under tag 1 and one
 * ranging message under tag 3. The public constructor passes the list through immutableCopyOf, and
 * the copying Builder constructor passes it through copyOf, so neither stores the caller's list
 * reference directly. Equality and the cached hash cover both fields.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class AndroidBeaconSettings extends Message {

  public static final List<BeaconAdvertisement> DEFAULT_ADVERTISEMENTS = Collections.emptyList();

  @ProtoField(tag = 1, label = Message.Label.REPEATED, messageType = BeaconAdvertisement.class)
  public final List<BeaconAdvertisement> advertisements;

  @ProtoField(tag = 3)
  public final BeaconRanging ranging;

  public AndroidBeaconSettings(List<BeaconAdvertisement> advertisements, BeaconRanging ranging) {
    this.advertisements = immutableCopyOf(advertisements);
    this.ranging = ranging;
  }

  /**
   * Goes through the public constructor, so the builder's list also passes through
   * immutableCopyOf.
   */
  private AndroidBeaconSettings(AndroidBeaconSettings.Builder builder) {
    this(builder.advertisements, builder.ranging);
    setBuilder(builder);
  }

  @Override public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof AndroidBeaconSettings)) return false;
    AndroidBeaconSettings o = (AndroidBeaconSettings) other;
    return equals(advertisements, o.advertisements)
        && equals(ranging, o.ranging);
  }

  @Override public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // A null list contributes 1 rather than 0, unlike every other field in these messages. With
      // a null list and null ranging the hash is 1 * 37 + 0 = 37, which is nonzero and so gets
      // cached.
      result = advertisements != null ? advertisements.hashCode() : 1;
      result = result * 37 + (ranging != null ? ranging.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<AndroidBeaconSettings> {

    public List<BeaconAdvertisement> advertisements;
    public BeaconRanging ranging;

    public Builder() {
    }

    public Builder(AndroidBeaconSettings message) {
      super(message);
      if (message == null) return;
      this.advertisements = copyOf(message.advertisements);
      this.ranging = message.ranging;
    }

    /**
     * Here the list goes through checkForNulls, but the public field can also be assigned
     * directly, which skips that call.
     */
    public Builder advertisements(List<BeaconAdvertisement> advertisements) {
      this.advertisements = checkForNulls(advertisements);
      return this;
    }

    public Builder ranging(BeaconRanging ranging) {
      this.ranging = ranging;
      return this;
    }

    @Override public AndroidBeaconSettings build() {
      return new AndroidBeaconSettings(this);
    }
  }
}
