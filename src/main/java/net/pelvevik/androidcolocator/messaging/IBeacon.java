/*
 * Describes one iBeacon sighting: uuid bytes, major and minor numbers, rssi, a proximity value,
 * accuracy, a timestamp, and an averaging window and count, each under a protobuf tag from 1 to 9.
 * Messages are immutable and come from the public constructor or the nested Builder. The Builder's
 * build hands every field over unchanged, with no range or presence checks. Equality compares all
 * nine fields, and the hash is cached in the base class field after its first computation.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

public final class IBeacon extends Message {

  /**
   * Defaults are not applied here, so unset fields stay null; these constants give readers a
   * fallback of 0 for the numbers and an empty ByteString for uuid.
   */
  public static final ByteString DEFAULT_UUID = ByteString.EMPTY;
  public static final Integer DEFAULT_MAJOR = 0;
  public static final Integer DEFAULT_MINOR = 0;
  public static final Integer DEFAULT_RSSI = 0;
  public static final Integer DEFAULT_PROXIMITY = 0;
  public static final Double DEFAULT_ACCURACY = 0.0;
  public static final Long DEFAULT_TIMESTAMP = 0L;
  public static final Long DEFAULT_AVERAGINGWINDOW = 0L;
  public static final Integer DEFAULT_AMOUNTAVERAGED = 0;

  /**
   * IBeacon fields
   */
  @ProtoField(tag = 1, type = Datatype.BYTES)
  public final ByteString uuid;

  /**
   * UINT32 is unsigned on the wire but held in a signed Integer, so values above 2147483647 read
   * back as negative.
   */
  @ProtoField(tag = 2, type = Datatype.UINT32)
  public final Integer major;

  @ProtoField(tag = 3, type = Datatype.UINT32)
  public final Integer minor;

  /**
   * SINT32 uses zigzag encoding, which keeps negative readings short: -70 becomes 139 and takes
   * two bytes, where plain int32 would take ten.
   */
  @ProtoField(tag = 4, type = Datatype.SINT32)
  public final Integer rssi;

  @ProtoField(tag = 5, type = Datatype.UINT32)
  public final Integer proximity;

  /**
   * This is the only floating-point field. Double.equals treats NaN as equal to NaN and 0.0 as
   * different from -0.0, and that carries into equals and hashCode.
   */
  @ProtoField(tag = 6, type = Datatype.DOUBLE)
  public final Double accuracy;

  @ProtoField(tag = 7, type = Datatype.UINT64)
  public final Long timestamp;

  /**
   * UINT64 is held in a signed Long, so values past Long.MAX_VALUE appear negative in Java.
   */
  @ProtoField(tag = 8, type = Datatype.UINT64)
  public final Long averagingWindow;

  @ProtoField(tag = 9, type = Datatype.UINT32)
  public final Integer amountAveraged;

  public IBeacon(ByteString uuid, Integer major, Integer minor, Integer rssi, Integer proximity,
      Double accuracy, Long timestamp, Long averagingWindow, Integer amountAveraged) {
    this.uuid = uuid;
    this.major = major;
    this.minor = minor;
    this.rssi = rssi;
    this.proximity = proximity;
    this.accuracy = accuracy;
    this.timestamp = timestamp;
    this.averagingWindow = averagingWindow;
    this.amountAveraged = amountAveraged;
  }

  private IBeacon(Builder builder) {
    this(builder.uuid, builder.major, builder.minor, builder.rssi, builder.proximity,
        builder.accuracy, builder.timestamp, builder.averagingWindow, builder.amountAveraged);
    setBuilder(builder);
  }

  @Override public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof IBeacon)) return false;
    IBeacon o = (IBeacon) other;
    return equals(uuid, o.uuid)
        && equals(major, o.major)
        && equals(minor, o.minor)
        && equals(rssi, o.rssi)
        && equals(proximity, o.proximity)
        && equals(accuracy, o.accuracy)
        && equals(timestamp, o.timestamp)
        && equals(averagingWindow, o.averagingWindow)
        && equals(amountAveraged, o.amountAveraged);
  }

  @Override public int hashCode() {
    int result = hashCode;
    // Zero means not yet computed. For each field the running total is multiplied by 37 and the
    // field's hash is added, with null counting as 0, and overflow simply wraps.
    if (result == 0) {
      result = uuid != null ? uuid.hashCode() : 0;
      result = result * 37 + (major != null ? major.hashCode() : 0);
      result = result * 37 + (minor != null ? minor.hashCode() : 0);
      result = result * 37 + (rssi != null ? rssi.hashCode() : 0);
      result = result * 37 + (proximity != null ? proximity.hashCode() : 0);
      result = result * 37 + ( accuracy != null ? accuracy.hashCode() : 0);
      result = result * 37 + (timestamp != null ? timestamp.hashCode() : 0);
      result = result * 37 + (averagingWindow != null ? averagingWindow.hashCode() : 0);
      result = result * 37 + (amountAveraged != null ? amountAveraged.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<IBeacon> {

    public ByteString uuid;
    public Integer major;
    public Integer minor;
    public Integer rssi;
    public Integer proximity;
    public Double accuracy;
    public Long timestamp;
    public Long averagingWindow;
    public Integer amountAveraged;

    public Builder() {
    }

    public Builder(IBeacon message) {
      super(message);
      // A null message leaves every field null.
      if (message == null) return;
      this.uuid = message.uuid;
      this.major = message.major;
      this.minor = message.minor;
      this.rssi = message.rssi;
      this.proximity = message.proximity;
      this.accuracy = message.accuracy;
      this.timestamp = message.timestamp;
      this.averagingWindow = message.averagingWindow;
      this.amountAveraged = message.amountAveraged;
    }

    public Builder uuid(ByteString uuid) {
      this.uuid = uuid;
      return this;
    }

    public Builder major(Integer major) {
      this.major = major;
      return this;
    }

    public Builder minor(Integer minor) {
      this.minor = minor;
      return this;
    }

    public Builder rssi(Integer rssi) {
      this.rssi = rssi;
      return this;
    }

    public Builder proximity(Integer proximity) {
      this.proximity = proximity;
      return this;
    }

    public Builder accuracy(Double accuracy) {
      this.accuracy = accuracy;
      return this;
    }

    public Builder timestamp(Long timestamp) {
      this.timestamp = timestamp;
      return this;
    }

    public Builder averagingWindow(Long averagingWindow) {
      this.averagingWindow = averagingWindow;
      return this;
    }

    public Builder amountAveraged(Integer amountAveraged) {
      this.amountAveraged = amountAveraged;
      return this;
    }

    /**
     * Every value, null included, passes through unchanged into the new message.
     */
    @Override public IBeacon build() {
      return new IBeacon(this);
    }
  }
}
