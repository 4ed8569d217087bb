/*
 * Immutable Wire message for a single location fix: seven double-precision values and an unsigned
 * 64-bit timestamp. Tag numbers do not follow declaration order, while the constructor, equals and
 * hashCode all use declaration order. Builder gathers values through named setters, and build()
 * passes them through the private constructor. The message's hash is cached after its first
 * nonzero computation.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.DOUBLE;
import static com.squareup.wire.Message.Datatype.UINT64;

public final class LocationMessage extends Message {

  /**
   * No constructor applies these, so an unset field stays null and a missing coordinate can be
   * told apart from 0.0.
   */
  public static final Double DEFAULT_LATITUDE = 0.0;
  public static final Double DEFAULT_LONGITUDE = 0.0;
  public static final Double DEFAULT_ALTITUDE = 0.0;
  public static final Double DEFAULT_HORIZONTALACCURACY = 0.0;
  public static final Double DEFAULT_VERTICALACCURACY = 0.0;
  public static final Double DEFAULT_COURSE = 0.0;
  public static final Double DEFAULT_SPEED = 0.0;
  public static final Long DEFAULT_TIMESTAMP = 0L;

  @ProtoField(tag = 1, type = DOUBLE)
  public final Double latitude;

  @ProtoField(tag = 2, type = DOUBLE)
  public final Double longitude;

  /**
   * Tags run latitude 1, longitude 2, horizontalAccuracy 3, timestamp 4, altitude 5, then 6 to 8.
   * The wire format follows the tag, so renumbering breaks compatibility even though field order
   * in this class is free.
   */
  @ProtoField(tag = 5, type = DOUBLE)
  public final Double altitude;

  @ProtoField(tag = 3, type = DOUBLE)
  public final Double horizontalAccuracy;

  @ProtoField(tag = 6, type = DOUBLE)
  public final Double verticalAccuracy;

  @ProtoField(tag = 7, type = DOUBLE)
  public final Double course;

  @ProtoField(tag = 8, type = DOUBLE)
  public final Double speed;

  @ProtoField(tag = 4, type = UINT64)
  public final Long timestamp;

  /**
   * The compiler cannot tell seven Double parameters in a row apart, so positional callers must
   * match declaration order exactly. The Builder's named setters avoid this.
   */
  public LocationMessage(Double latitude, Double longitude, Double altitude, Double horizontalAccuracy, Double verticalAccuracy, Double course, Double speed, Long timestamp) {
    this.latitude = latitude;
    this.longitude = longitude;
    this.altitude = altitude;
    this.horizontalAccuracy = horizontalAccuracy;
    this.verticalAccuracy = verticalAccuracy;
    this.course = course;
    this.speed = speed;
    this.timestamp = timestamp;
  }

  private LocationMessage(Builder builder) {
    this(builder.latitude, builder.longitude, builder.altitude, builder.horizontalAccuracy, builder.verticalAccuracy, builder.course, builder.speed, builder.timestamp);
    setBuilder(builder);
  }

  /**
   * Double fields compare through Double.equals, so NaN equals NaN and 0.0 differs from -0.0.
   */
  @Override public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof LocationMessage)) return false;
    LocationMessage o = (LocationMessage) other;
    return equals(latitude, o.latitude)
        && equals(longitude, o.longitude)
        && equals(altitude, o.altitude)
        && equals(horizontalAccuracy, o.horizontalAccuracy)
        && equals(verticalAccuracy, o.verticalAccuracy)
        && equals(course, o.course)
        && equals(speed, o.speed)
        && equals(timestamp, o.timestamp);
  }

  /**
   * Double hashes come from the value's bit pattern. A message with only latitude=0.0 hashes to 0
   * at every step, so it is never cached and is recomputed on each call. With only timestamp=7,
   * the result is 7.
   */
  @Override public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = latitude != null ? latitude.hashCode() : 0;
      result = result * 37 + (longitude != null ? longitude.hashCode() : 0);
      result = result * 37 + (altitude != null ? altitude.hashCode() : 0);
      result = result * 37 + (horizontalAccuracy != null ? horizontalAccuracy.hashCode() : 0);
      result = result * 37 + (verticalAccuracy != null ? verticalAccuracy.hashCode() : 0);
      result = result * 37 + (course != null ? course.hashCode() : 0);
      result = result * 37 + (speed != null ? speed.hashCode() : 0);
      result = result * 37 + (timestamp != null ? timestamp.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  /**
   * Builder with public fields and setters that return this. build() copies the current values
   * into a new message on each call.
   */
  public static final class Builder extends Message.Builder<LocationMessage> {

    public Double latitude;

    public Double longitude;

    public Double altitude;

    public Double horizontalAccuracy;

    public Double verticalAccuracy;

    public Double course;

    public Double speed;

    public Long timestamp;

    public Builder() {
    }

    /**
     * Seeds all eight fields from an existing message for copy-and-modify. A null message leaves
     * them unset.
     */
    public Builder(LocationMessage message) {
      super(message);
      if (message == null) return;
      this.latitude = message.latitude;
      this.longitude = message.longitude;
      this.altitude = message.altitude;
      this.horizontalAccuracy = message.horizontalAccuracy;
      this.verticalAccuracy = message.verticalAccuracy;
      this.course = message.course;
      this.speed = message.speed;
      this.timestamp = message.timestamp;
    }

    public Builder latitude(Double latitude) {
      this.latitude = latitude;
      return this;
    }

    public Builder longitude(Double longitude) {
      this.longitude = longitude;
      return this;
    }

    public Builder altitude(Double altitude) {
      this.altitude = altitude;
      return this;
    }

    public Builder horizontalAccuracy(Double horizontalAccuracy) {
      this.horizontalAccuracy = horizontalAccuracy;
      return this;
    }

    public Builder verticalAccuracy(Double verticalAccuracy) {
      this.verticalAccuracy = verticalAccuracy;
      return this;
    }

    public Builder course(Double course) {
      this.course = course;
      return this;
    }

    public Builder speed(Double speed) {
      this.speed = speed;
      return this;
    }

    public Builder timestamp(Long timestamp) {
      this.timestamp = timestamp;
      return this;
    }

    @Override public LocationMessage build() {
      return new LocationMessage(this);
    }
  }
}
