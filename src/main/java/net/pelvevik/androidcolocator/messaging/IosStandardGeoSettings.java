/*
 * Immutable Wire message holding one block of location-update parameters under tags 1 to 6: two
 * unsigned 64-bit times, two signed 32-bit values, a boolean and an Activity enum. IosGeoSettings
 * holds two of these. Builder collects the values, and build() passes them through the private
 * constructor. equals and hashCode cover all six fields, and the hash is cached after its first
 * nonzero result.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoEnum;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.BOOL;
import static com.squareup.wire.Message.Datatype.ENUM;
import static com.squareup.wire.Message.Datatype.SINT32;
import static com.squareup.wire.Message.Datatype.UINT64;

public final class IosStandardGeoSettings extends Message {
  /**
   * The constructor applies none of these defaults, so unset fields stay null.
   * DEFAULT_ACTIVITYTYPE is the Activity constant with wire value 0.
   */
  public static final Long DEFAULT_MAXRUNTIME = 0L;
  public static final Long DEFAULT_MINOFFTIME = 0L;
  public static final Integer DEFAULT_DESIREDACCURACY = 0;
  public static final Integer DEFAULT_DISTANCEFILTER = 0;
  public static final Boolean DEFAULT_PAUSESUPDATES = false;
  public static final Activity DEFAULT_ACTIVITYTYPE = Activity.OTHER;

  /**
   * UINT64 is unsigned on the wire, so peers using uint64 read a negative Long as a large unsigned
   * number.
   */
  @ProtoField(tag = 1, type = UINT64)
  public final Long maxRunTime;

  @ProtoField(tag = 2, type = UINT64)
  public final Long minOffTime;

  /**
   * SINT32 uses protobuf's zigzag encoding so that negative numbers stay short: 0, -1, 1 and -2
   * encode as 0, 1, 2 and 3.
   */
  @ProtoField(tag = 3, type = SINT32)
  public final Integer desiredAccuracy;

  @ProtoField(tag = 4, type = SINT32)
  public final Integer distanceFilter;

  @ProtoField(tag = 5, type = BOOL)
  public final Boolean pausesUpdates;

  @ProtoField(tag = 6, type = ENUM)
  public final Activity activityType;

  public IosStandardGeoSettings(Long maxRunTime, Long minOffTime, Integer desiredAccuracy, Integer distanceFilter, Boolean pausesUpdates, Activity activityType) {
    this.maxRunTime = maxRunTime;
    this.minOffTime = minOffTime;
    this.desiredAccuracy = desiredAccuracy;
    this.distanceFilter = distanceFilter;
    this.pausesUpdates = pausesUpdates;
    this.activityType = activityType;
  }

  private IosStandardGeoSettings(Builder builder) {
    this(builder.maxRunTime, builder.minOffTime, builder.desiredAccuracy, builder.distanceFilter, builder.pausesUpdates, builder.activityType);
    setBuilder(builder);
  }

  /**
   * Another Message type with identical values is never equal, and the comparison stops at the
   * first differing field.
   */
  @Override public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof IosStandardGeoSettings)) return false;
    IosStandardGeoSettings o = (IosStandardGeoSettings) other;
    return equals(maxRunTime, o.maxRunTime)
        && equals(minOffTime, o.minOffTime)
        && equals(desiredAccuracy, o.desiredAccuracy)
        && equals(distanceFilter, o.distanceFilter)
        && equals(pausesUpdates, o.pausesUpdates)
        && equals(activityType, o.activityType);
  }

  /**
   * Example with only desiredAccuracy=10: 0, 0, 10, 370, 13690, then 506530. An all-null message
   * hashes to 0 and is never cached, so it is recomputed on each call.
   */
  @Override public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = maxRunTime != null ? maxRunTime.hashCode() : 0;
      result = result * 37 + (minOffTime != null ? minOffTime.hashCode() : 0);
      result = result * 37 + (desiredAccuracy != null ? desiredAccuracy.hashCode() : 0);
      result = result * 37 + (distanceFilter != null ? distanceFilter.hashCode() : 0);
      result = result * 37 + (pausesUpdates != null ? pausesUpdates.hashCode() : 0);
      result = result * 37 + (activityType != null ? activityType.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  /**
   * Wire values here equal the ordinals 0 to 3, but getValue, not ordinal, supplies the number.
   * Reordering the constants is harmless, while changing a number is not.
   */
  public enum Activity implements ProtoEnum {
    OTHER(0),
    AUTO(1),
    FITNESS(2),
    NAVIGATION(3);

    private final int value;

    private Activity(int value) {
      this.value = value;
    }

    @Override public int getValue() {
      return value;
    }
  }

  /**
   * Builder with public fields and chaining setters. build() captures their current values, so one
   * builder can produce several differing messages.
   */
  public static final class Builder extends Message.Builder<IosStandardGeoSettings> {

    public Long maxRunTime;

    public Long minOffTime;

    public Integer desiredAccuracy;

    public Integer distanceFilter;

    public Boolean pausesUpdates;

    public Activity activityType;

    public Builder() {
    }

    /**
     * Copies all six fields from an existing message so they can be modified. A null message
     * leaves them unset.
     */
    public Builder(IosStandardGeoSettings message) {
      super(message);
      if (message == null) return;
      this.maxRunTime = message.maxRunTime;
      this.minOffTime = message.minOffTime;
      this.desiredAccuracy = message.desiredAccuracy;
      this.distanceFilter = message.distanceFilter;
      this.pausesUpdates = message.pausesUpdates;
      this.activityType = message.activityType;
    }

    public Builder maxRunTime(Long maxRunTime) {
      this.maxRunTime = maxRunTime;
      return this;
    }

    public Builder minOffTime(Long minOffTime) {
      this.minOffTime = minOffTime;
      return this;
    }

    public Builder desiredAccuracy(Integer desiredAccuracy) {
      this.desiredAccuracy = desiredAccuracy;
      return this;
    }

    public Builder distanceFilter(Integer distanceFilter) {
      this.distanceFilter = distanceFilter;
      return this;
    }

    public Builder pausesUpdates(Boolean pausesUpdates) {
      this.pausesUpdates = pausesUpdates;
      return this;
    }

    public Builder activityType(Activity activityType) {
      this.activityType = activityType;
      return this;
    }

    @Override public IosStandardGeoSettings build() {
      return new IosStandardGeoSettings(this);
    }
  }
}
