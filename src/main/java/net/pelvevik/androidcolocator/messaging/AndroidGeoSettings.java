/*
 * Immutable Wire message of location-request settings: a minimum distance (uint32, tag 1), a
 * minimum time (uint64, tag 2), a Priority enum (tag 3) and a batched flag (tag 4). Builder
 * collects the four values, and build() passes them through the private constructor to the public
 * one, so both creation paths assign the same fields. Equality and the cached hash cover all four
 * fields in tag order.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoEnum;
import com.squareup.wire.ProtoField;

public final class AndroidGeoSettings extends Message {

  /**
   * Defaults for absent fields. The constructors keep a null argument as null, so a reader that
   * wants a value for a missing field has to use these constants itself.
   */
  public static final Integer DEFAULT_MINDISTANCE = 0;
  public static final Long DEFAULT_MINTIME = 0L;
  public static final Priority DEFAULT_PRIORITY = Priority.HIGH_ACCURACY;
  public static final Boolean DEFAULT_BATCHED = false;

  /**
   * Declared uint32 but held in a signed Integer, so wire values above 2147483647 appear here as
   * negative numbers.
   */
  @ProtoField(tag = 1, type = Message.Datatype.UINT32)
  public final Integer minDistance;

  @ProtoField(tag = 2, type = Message.Datatype.UINT64)
  public final Long minTime;

  @ProtoField(tag = 3, type = Message.Datatype.ENUM)
  public final Priority priority;

  @ProtoField(tag = 4, type = Message.Datatype.BOOL)
  public final Boolean batched;

  private AndroidGeoSettings(AndroidGeoSettings.Builder builder) {
    this(builder.minDistance, builder.minTime, builder.priority, builder.batched);
    setBuilder(builder);
  }

  public AndroidGeoSettings(Integer minDistance, Long minTime, Priority priority, Boolean batched) {
    this.minDistance = minDistance;
    this.minTime = minTime;
    this.priority = priority;
    this.batched = batched;
  }

  @Override public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof AndroidGeoSettings)) return false;
    AndroidGeoSettings o = (AndroidGeoSettings) other;
    return equals(minDistance, o.minDistance)
        && equals(minTime, o.minTime)
        && equals(priority, o.priority)
        && equals(batched, o.batched);
  }

  /**
   * Each field is folded in with multiplier 37 in declaration order, so reordering these lines
   * changes every hash; a null field contributes 0.
   */
  @Override public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = minDistance != null ? minDistance.hashCode() : 0;
      result = result * 37 + (minTime != null ? minTime.hashCode() : 0);
      result = result * 37 + (priority != null ? priority.hashCode() : 0);
      result = result * 37 + (batched != null ? batched.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  /**
   * Each constant carries the number written on the wire. HIGH_ACCURACY is 0 and is also
   * DEFAULT_PRIORITY, so renumbering would change how already encoded settings decode.
   */
  public enum Priority implements ProtoEnum {
    HIGH_ACCURACY(0),
    BALANCED_POWER_ACCURACY(1),
    LOW_POWER(2),
    NO_POWER(3);

    private final int value;

    Priority(int value) {
      this.value = value;
    }

    /**
     * Returns the wire number, for example 2 for LOW_POWER, taken from the constructor argument
     * rather than the ordinal, even though the two match now.
     */
    @Override public int getValue() {
      return value;
    }
  }

  public static final class Builder extends Message.Builder<AndroidGeoSettings> {

    public Integer minDistance;
    public Long minTime;
    public Priority priority;
    public Boolean batched;

    public Builder() {
    }

    public Builder(AndroidGeoSettings message) {
      super(message);
      if (message == null) return;
      this.minDistance = message.minDistance;
      this.minTime = message.minTime;
      this.priority = message.priority;
      this.batched = message.batched;
    }

    public Builder minDistance(Integer minDistance) {
      this.minDistance = minDistance;
      return this;
    }

    public Builder minTime(Long minTime) {
      this.minTime = minTime;
      return this;
    }

    public Builder priority(Priority priority) {
      this.priority = priority;
      return this;
    }

    public Builder batched(Boolean batched) {
      this.batched = batched;
      return this;
    }

    @Override public AndroidGeoSettings build() {
      return new AndroidGeoSettings(this);
    }
  }
}
