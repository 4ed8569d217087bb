/*
 * Immutable Wire message carrying a raw string under tag 1 and an unsigned 64-bit time under tag
 * 2, created through its constructor or through Builder.build().
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Datatype.UINT64;

public final class MarkerMessage extends Message {

  /**
   * Neither default is applied by the constructor, so unset fields stay null.
   */
  public static final String DEFAULT_DATA = "";
  public static final Long DEFAULT_TIME = 0L;

  /**
   * The raw string marker.
   */
  @ProtoField(tag = 1, type = STRING)
  public final String data;

  /**
   * The time declared by the client of the marker.
   */
  @ProtoField(tag = 2, type = UINT64)
  public final Long time;

  public MarkerMessage(String data, Long time) {
    this.data = data;
    this.time = time;
  }

  private MarkerMessage(Builder builder) {
    this(builder.data, builder.time);
    setBuilder(builder);
  }

  @Override public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof MarkerMessage)) return false;
    MarkerMessage o = (MarkerMessage) other;
    return equals(data, o.data)
        && equals(time, o.time);
  }

  /**
   * Combines data, then time, with a factor of 37, and is cached once the result is nonzero.
   * Example: data "ab" and time 2 give 3105*37+2 = 114887.
   */
  @Override public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = data != null ? data.hashCode() : 0;
      result = result * 37 + (time != null ? time.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<MarkerMessage> {

    public String data;

    public Long time;

    public Builder() {
    }

    /**
     * A null source leaves both fields null. Otherwise both are copied so they can be modified.
     */
    public Builder(MarkerMessage message) {
      super(message);
      if (message == null) return;
      this.data = message.data;
      this.time = message.time;
    }

    public Builder data(String data) {
      this.data = data;
      return this;
    }

    public Builder time(Long time) {
      this.time = time;
      return this;
    }

    /**
     * Each call builds a new message from the current builder fields.
     */
    @Override public MarkerMessage build() {
      return new MarkerMessage(this);
    }
  }
}
