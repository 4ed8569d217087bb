/*
 * Immutable protobuf message in the Square Wire style that pairs a string key with a string value
 * as fields 1 and 2. Instances come from the public constructor or from Builder, whose setters
 * chain and whose build() goes through the private constructor. Equality compares both fields, and
 * the hash is computed once and then cached.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class AliasMessage extends Message {

  /**
   * These are the defaults for absent fields; nothing in this class puts them in place of a null
   * field.
   */
  public static final String DEFAULT_KEY = "";
  public static final String DEFAULT_VALUE = "";

  @ProtoField(tag = 1, type = Message.Datatype.STRING)
  public final String key;

  @ProtoField(tag = 2, type = Message.Datatype.STRING)
  public final String value;

  private AliasMessage(AliasMessage.Builder builder) {
    this(builder.key, builder.value);
    setBuilder(builder);
  }

  public AliasMessage(String key, String value) {
    this.key = key;
    this.value = value;
  }

  @Override public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof AliasMessage)) return false;
    AliasMessage o = (AliasMessage) other;
    return equals(key, o.key)
        && equals(value, o.value);
  }

  @Override public int hashCode() {
    // A cached value of 0 means the hash has not been computed yet, so a message whose hash really
    // is 0, such as one with both fields null, is recomputed on every call. Example: key "a" (hash
    // 97) and a null value give 97 * 37 + 0 = 3589.
    int result = hashCode;
    if (result == 0) {
      result = key != null ? key.hashCode() : 0;
      result = result * 37 + (value != null ? value.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<AliasMessage> {

    public String key;
    public String value;

    public Builder() {
    }

    public Builder(AliasMessage message) {
      super(message);
      if (message == null) return;
      this.key = message.key;
      this.value = message.value;
    }

    public Builder key(String key) {
      this.key = key;
      return this;
    }

    public Builder value(String value) {
      this.value = value;
      return this;
    }

    @Override public AliasMessage build() {
      return new AliasMessage(this);
    }
  }
}
