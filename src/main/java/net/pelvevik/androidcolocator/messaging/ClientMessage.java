/*
 * Bundles one client report under fixed protobuf tags: repeated location, Bluetooth, iBeacon,
 * Wi-Fi and alias entries, nested marker, capability, battery and iOS capability messages, and a
 * key, a device id and two timestamps. A message is composed by setting fields on the nested
 * Builder, where each list setter screens its list for null elements, and then calling build. The
 * private constructor stores the lists through the base class immutableCopyOf helper. A Builder
 * made from an existing message copies its lists and shares its nested messages, so it can produce
 * a changed message while the original keeps its values. Equality covers all thirteen fields, and
 * the hash is cached once computed.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import okio.ByteString;

import static com.squareup.wire.Message.Label.REPEATED;

/**
 * The top level message.
 */
public final class ClientMessage extends Message {

  /**
   * These defaults are not applied by the constructors; an unset scalar or nested message stays
   * null, and readers can fall back on the matching constant, such as an empty key or zero
   * timestamps.
   */
  public static final String DEFAULT_CLIENTKEY = "";
  public static final List<LocationMessage> DEFAULT_LOCATIONMESSAGE = Collections.emptyList();
  public static final List<Bluetooth> DEFAULT_BLUETOOTHMESSAGE = Collections.emptyList();
  public static final List<IBeacon> DEFAULT_IBEACONMESSAGE = Collections.emptyList();
  public static final List<WifiMessage> DEFAULT_WIFIMESSAGE = Collections.emptyList();
  public static final List<AliasMessage> DEFAULT_ALIAS = Collections.emptyList();
  public static final ByteString DEFAULT_DEVICEID = ByteString.EMPTY;
  public static final Long DEFAULT_RECEIVEDTIMESTAMP = 0L;
  public static final Long DEFAULT_SENTTIME = 0L;

  /**
   *
   * A repeated field of location message.
   */
  @ProtoField(tag = 1, label = REPEATED, messageType = LocationMessage.class)
  public final List<LocationMessage> locationMessage;

  /**
   *
   * A repeated field of Bluetooth message.
   */
  @ProtoField(tag = 2, label = REPEATED, messageType = Bluetooth.class)
  public final List<Bluetooth> bluetoothMessage;

  /**
   * Repeated like the other sensor lists, so one message can carry many beacon sightings, kept in
   * list order.
   */
  @ProtoField(tag = 3, label = REPEATED, messageType = IBeacon.class)
  public final List<IBeacon> ibeaconMessage;

  /**
   *
   * A repeated field of Wifi message.
   */
  @ProtoField(tag = 4, label = REPEATED, messageType = WifiMessage.class)
  public final List<WifiMessage> wifiMessage;

  /**
   * A single nested message rather than a list; null when absent.
   */
  @ProtoField(tag = 5)
  public final MarkerMessage marker;

  /**
   * Repeated entries; the builder setter passes the list through checkForNulls before storing it.
   */
  @ProtoField(tag = 6, label = REPEATED, messageType = AliasMessage.class)
  public final List<AliasMessage> alias;

  /**
   * @see Capability
   */
  @ProtoField(tag = 7)
  public final Capability capability;

  /**
   * @see Battery
   */
  @ProtoField(tag = 8)
  public final Battery battery;

  /**
   * A plain string whose format is not checked here; when unset it is null, not the empty-string
   * default.
   */
  @ProtoField(tag = 9, type = Datatype.STRING)
  public final String clientKey;

  /**
   *
   * The device id
   */
  @ProtoField(tag = 10, type = Datatype.BYTES)
  public final ByteString deviceId;

  /**
   *
   *  A timestamp of when the message was received
   */
  @ProtoField(tag = 11, type = Datatype.UINT64)
  public final Long receivedTimestamp;

  /**
   *
   * A timestamp of when the message was sent
   */
  @ProtoField(tag = 12, type = Datatype.UINT64)
  public final Long sentTime;

  /**
   *
   * iOS only
   */
  @ProtoField(tag = 13)
  public final IosCapability iosCapability;

  public ClientMessage(List<LocationMessage> locationMessage,
      List<Bluetooth> bluetoothMessage, List<IBeacon> ibeaconMessage,
      List<WifiMessage> wifiMessage, MarkerMessage marker, List<AliasMessage> alias,
      Capability capability, Battery battery, String clientKey,
      ByteString deviceId, Long receivedTimestamp, Long sentTime,
      IosCapability iosCapability) {
    // Lists go through the base class immutableCopyOf helper, while scalars and nested messages
    // are stored by reference exactly as given.
    this.locationMessage = immutableCopyOf(locationMessage);
    this.bluetoothMessage = immutableCopyOf(bluetoothMessage);
    this.ibeaconMessage = immutableCopyOf(ibeaconMessage);
    this.wifiMessage = immutableCopyOf(wifiMessage);
    this.marker = marker;
    this.alias = immutableCopyOf(alias);
    this.capability = capability;
    this.battery = battery;
    this.clientKey = clientKey;
    // okio ByteString values are immutable, so keeping the reference cannot let the caller change
    // the stored id.
    this.deviceId = deviceId;
    this.receivedTimestamp = receivedTimestamp;
    this.sentTime = sentTime;
    this.iosCapability = iosCapability;
  }

  private ClientMessage(Builder builder) {
    this(builder.locationMessage, builder.bluetoothMessage, builder.ibeaconMessage,
        builder.wifiMessage, builder.marker, builder.alias, builder.capability, builder.battery,
        builder.clientKey, builder.deviceId, builder.receivedTimestamp, builder.sentTime,
        builder.iosCapability);
    // Runs only after the chained constructor has set every field, because Java requires the
    // this(...) call to come first.
    setBuilder(builder);
  }

  @Override public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof ClientMessage)) return false;
    ClientMessage o = (ClientMessage) other;
    // Compares every field with the base class null-safe helper, and lists compare through
    // List.equals, so two messages with the same entries in a different order are unequal.
    return equals(locationMessage, o.locationMessage)
        && equals(bluetoothMessage, o.bluetoothMessage)
        && equals(ibeaconMessage, o.ibeaconMessage)
        && equals(wifiMessage, o.wifiMessage)
        && equals(marker, o.marker)
        && equals(alias, o.alias)
        && equals(capability, o.capability)
        && equals(battery, o.battery)
        && equals(clientKey, o.clientKey)
        && equals(deviceId, o.deviceId)
        && equals(receivedTimestamp, o.receivedTimestamp)
        && equals(sentTime, o.sentTime)
        && equals(iosCapability, o.iosCapability);
  }

  @Override public int hashCode() {
    int result = hashCode;
    // A null list adds 1 while a null scalar or message adds 0. A hash that really works out to 0
    // is recomputed on every call, because 0 also means not yet cached.
    if (result == 0) {
      result = locationMessage != null ? locationMessage.hashCode() : 1;
      result = result * 37 + (bluetoothMessage != null ? bluetoothMessage.hashCode() : 1);
      result = result * 37 + (ibeaconMessage != null ? ibeaconMessage.hashCode() : 1);
      result = result * 37 + (wifiMessage != null ? wifiMessage.hashCode() : 1);
      result = result * 37 + (marker != null ? marker.hashCode() : 0);
      result = result * 37 + (alias != null ? alias.hashCode() : 1);
      result = result * 37 + (capability != null ? capability.hashCode() : 0);
      result = result * 37 + (battery != null ? battery.hashCode() : 0);
      result = result * 37 + (clientKey != null ? clientKey.hashCode() : 0);
      result = result * 37 + (deviceId != null ? deviceId.hashCode() : 0);
      result = result * 37 + (receivedTimestamp != null ? receivedTimestamp.hashCode() : 0);
      result = result * 37 + (sentTime != null ? sentTime.hashCode() : 0);
      result = result * 37 + (iosCapability != null ? iosCapability.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<ClientMessage> {

    public List<LocationMessage> locationMessage;
    public List<Bluetooth> bluetoothMessage;
    public List<IBeacon> ibeaconMessage;
    public List<WifiMessage> wifiMessage;
    public MarkerMessage marker;
    public List<AliasMessage> alias;
    public Capability capability;
    public Battery battery;
    public String clientKey;
    public ByteString deviceId;
    public Long receivedTimestamp;
    public Long sentTime;
    public IosCapability iosCapability;

    public Builder() {
    }

    /**
     * Lists pass through copyOf and everything else is shared by reference; a null message leaves
     * the builder empty.
     */
    public Builder(ClientMessage message) {
      super(message);
      if (message == null) return;
      this.locationMessage = copyOf(message.locationMessage);
      this.bluetoothMessage = copyOf(message.bluetoothMessage);
      this.ibeaconMessage = copyOf(message.ibeaconMessage);
      this.wifiMessage = copyOf(message.wifiMessage);
      this.marker = message.marker;
      this.alias = copyOf(message.alias);
      this.capability = message.capability;
      this.battery = message.battery;
      this.clientKey = message.clientKey;
      this.deviceId = message.deviceId;
      this.receivedTimestamp = message.receivedTimestamp;
      this.sentTime = message.sentTime;
      this.iosCapability = message.iosCapability;
    }

    /**
     * checkForNulls screens the list for null elements before it is stored; the other list setters
     * do the same.
     */
    public Builder locationMessage(List<LocationMessage> locationMessage) {
      this.locationMessage = checkForNulls(locationMessage);
      return this;
    }

    public Builder bluetoothMessage(List<Bluetooth> bluetoothMessage) {
      this.bluetoothMessage = checkForNulls(bluetoothMessage);
      return this;
    }

    public Builder ibeaconMessage(List<IBeacon> ibeaconMessage) {
      this.ibeaconMessage = checkForNulls(ibeaconMessage);
      return this;
    }

    public Builder wifiMessage(List<WifiMessage> wifiMessage) {
      this.wifiMessage = checkForNulls(wifiMessage);
      return this;
    }

    public Builder marker(MarkerMessage marker) {
      this.marker = marker;
      return this;
    }

    public Builder alias(List<AliasMessage> alias) {
      this.alias = checkForNulls(alias);
      return this;
    }

    public Builder capability(Capability capability) {
      this.capability = capability;
      return this;
    }

    public Builder battery(Battery battery) {
      this.battery = battery;
      return this;
    }

    public Builder clientKey(String clientKey) {
      this.clientKey = clientKey;
      return this;
    }

    public Builder deviceId(ByteString deviceId) {
      this.deviceId = deviceId;
      return this;
    }

    public Builder receivedTimestamp(Long receivedTimestamp) {
      this.receivedTimestamp = receivedTimestamp;
      return this;
    }

    public Builder sentTime(Long sentTime) {
      this.sentTime = sentTime;
      return this;
    }

    public Builder iosCapability(IosCapability iosCapability) {
      this.iosCapability = iosCapability;
      return this;
    }

    /**
     * No required-field check happens, so anything unset reaches the message as null.
     */
    @Override public ClientMessage build() {
      return new ClientMessage(this);
    }
  }
}
