/*
 * Immutable Wire message that bundles nested geo, beacon and wifi settings messages under tags 1
 * to 3 with a foreground-service flag under tag 4. Builder holds the four parts, and build()
 * passes them through the private constructor into the public one. Nested parts are stored as
 * given, so equality and hashing defer to the nested messages' own equals and hashCode.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class AndroidSettings extends Message {

  /**
   * Only the flag has a declared default; the three nested parts have none and stay null when
   * unset.
   */
  public static final Boolean DEFAULT_FOREGROUNDSERVICE = false;

  @ProtoField(tag = 1)
  public final AndroidGeoSettings geoSettings;

  @ProtoField(tag = 2)
  public final AndroidBeaconSettings beaconSettings;

  @ProtoField(tag = 3)
  public final AndroidWifiSettings wifiSettings;

  @ProtoField(tag = 4, type = Message.Datatype.BOOL)
  public final Boolean foregroundService;

  /**
   * setBuilder runs after the fields are assigned and passes the builder to the Message base
   * class.
   */
  private AndroidSettings(AndroidSettings.Builder builder) {
    this(builder.geoSettings, builder.beaconSettings, builder.wifiSettings, builder.foregroundService);
    setBuilder(builder);
  }

  public AndroidSettings(AndroidGeoSettings geoSettings, AndroidBeaconSettings beaconSettings, AndroidWifiSettings wifiSettings, Boolean foregroundService) {
    this.geoSettings = geoSettings;
    this.beaconSettings = beaconSettings;
    this.wifiSettings = wifiSettings;
    this.foregroundService = foregroundService;
  }

  /**
   * Nested fields compare through their own equals, so two settings are equal only when every
   * nested message matches field by field.
   */
  @Override public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof AndroidSettings)) return false;
    AndroidSettings o = (AndroidSettings) other;
    return equals(geoSettings, o.geoSettings)
        && equals(beaconSettings, o.beaconSettings)
        && equals(wifiSettings, o.wifiSettings)
        && equals(foregroundService, o.foregroundService);
  }

  @Override public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // Each nested message caches its own hash, so this fold stays cheap after the first call.
      // Example: all three parts null and the flag true give ((0 * 37 + 0) * 37 + 0) * 37 + 1231 =
      // 1231.
      result = geoSettings != null ? geoSettings.hashCode() : 0;
      result = result * 37 + (beaconSettings != null ? beaconSettings.hashCode() : 0);
      result = result * 37 + (wifiSettings != null ? wifiSettings.hashCode() : 0);
      result = result * 37 + (foregroundService != null ? foregroundService.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<AndroidSettings> {

    public AndroidGeoSettings geoSettings;
    public AndroidBeaconSettings beaconSettings;
    public AndroidWifiSettings wifiSettings;
    public Boolean foregroundService;

    public Builder() {
    }

    /**
     * Copies the four references from an existing message so that one part can be replaced, as in
     * new Builder(old).wifiSettings(w).build(), without changing old.
     */
    public Builder(AndroidSettings message) {
      super(message);
      if (message == null) return;
      this.geoSettings = message.geoSettings;
      this.beaconSettings = message.beaconSettings;
      this.wifiSettings = message.wifiSettings;
      this.foregroundService = message.foregroundService;
    }

    public Builder geoSettings(AndroidGeoSettings geoSettings) {
      this.geoSettings = geoSettings;
      return this;
    }

    public Builder beaconSettings(AndroidBeaconSettings beaconSettings) {
      this.beaconSettings = beaconSettings;
      return this;
    }

    public Builder wifiSettings(AndroidWifiSettings wifiSettings) {
      this.wifiSettings = wifiSettings;
      return this;
    }

    public Builder foregroundService(Boolean foregroundService) {
      this.foregroundService = foregroundService;
      return this;
    }

    @Override public AndroidSettings build() {
      return new AndroidSettings(this);
    }
  }
}
