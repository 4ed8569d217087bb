/*
 * Carries a settings message with an id as raw bytes and a radioSilence count as an unsigned
 * 64-bit value. It is built through the nested Builder or the public constructor, and compared and
 * hashed on both fields.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

public final class GlobalSettings extends Message {

  public static final ByteString DEFAULT_ID = ByteString.EMPTY;
  public static final Long DEFAULT_RADIOSILENCE = 0L;

  @ProtoField(tag = 1, type = Datatype.BYTES)
  public final ByteString id;

  /**
   * Tag 3 follows tag 1, and tag 2 is not assigned in this class; tags identify fields on the
   * wire, so renumbering would break decoding of data already written. A UINT64 above
   * Long.MAX_VALUE reads back as a negative Long.
   */
  @ProtoField(tag = 3, type = Datatype.UINT64)
  public final Long radioSilence;

  public GlobalSettings(ByteString id, Long radioSilence) {
    this.id = id;
    this.radioSilence = radioSilence;
  }

  private GlobalSettings(Builder builder) {
    this(builder.id, builder.radioSilence);
    setBuilder(builder);
  }

  @Override public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof GlobalSettings)) return false;
    GlobalSettings o = (GlobalSettings) other;
    return equals(id, o.id)
        && equals(radioSilence, o.radioSilence);
  }

  @Override public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = id != null ? id.hashCode() : 0;
      result = result * 37 + (radioSilence != null ? radioSilence.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<GlobalSettings> {

    public ByteString id;
    public Long radioSilence;

    public Builder() {
    }

    public Builder(GlobalSettings message) {
      super(message);
      // A null message leaves both fields null.
      if (message == null) return;
      this.id = message.id;
      this.radioSilence = message.radioSilence;
    }

    public Builder id(ByteString id) {
      this.id = id;
      return this;
    }

    public Builder radioSilence(Long radioSilence) {
      this.radioSilence = radioSilence;
      return this;
    }

    @Override public GlobalSettings build() {
      return new GlobalSettings(this);
    }
  }
}
