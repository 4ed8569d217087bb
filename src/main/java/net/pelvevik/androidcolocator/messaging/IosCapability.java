/*
 * Immutable Wire protobuf message reporting five device-state values, two booleans and three
 * enums, under tags 1 to 5. Instances come from the public constructor or from Builder.build(),
 * which goes through the private constructor. equals and hashCode cover all five fields, and the
 * hash is cached after its first nonzero computation. Each nested enum gives its constants an
 * explicit wire number through getValue instead of using their ordinal.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoEnum;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.BOOL;
import static com.squareup.wire.Message.Datatype.ENUM;

public final class IosCapability extends Message {

  /**
   * No constructor applies these defaults, so an unset field stays null and readers must fall back
   * to them. Each enum default is the constant with wire number 1.
   */
  public static final Boolean DEFAULT_LOCATIONSERVICES = false;
  public static final LocationAuthStatus DEFAULT_LOCATIONAUTHSTATUS = LocationAuthStatus.NOT_DETERMINED;
  public static final BluetoothHardware DEFAULT_BLUETOOTHHARDWARE = BluetoothHardware.OFF;
  public static final BatteryState DEFAULT_BATTERYSTATE = BatteryState.NOT_DEFINED;
  public static final Boolean DEFAULT_LOWPOWERMODE = false;

  /**
   * The tag, not the name or the declaration order, identifies the field on the wire. Changing it
   * breaks decoding of data from peers that use the old number.
   */
  @ProtoField(tag = 1, type = BOOL)
  public final Boolean locationServices;

  @ProtoField(tag = 2, type = ENUM)
  public final LocationAuthStatus locationAuthStatus;

  @ProtoField(tag = 3, type = ENUM)
  public final BluetoothHardware bluetoothHardware;

  @ProtoField(tag = 4, type = ENUM)
  public final BatteryState batteryState;

  @ProtoField(tag = 5, type = BOOL)
  public final Boolean lowPowerMode;

  public IosCapability(Boolean locationServices, LocationAuthStatus locationAuthStatus, BluetoothHardware bluetoothHardware, BatteryState batteryState, Boolean lowPowerMode) {
    this.locationServices = locationServices;
    this.locationAuthStatus = locationAuthStatus;
    this.bluetoothHardware = bluetoothHardware;
    this.batteryState = batteryState;
    this.lowPowerMode = lowPowerMode;
  }

  /**
   * Java requires this(...) to come first, so the fields are set before the builder is handed to
   * the base class through setBuilder.
   */
  private IosCapability(Builder builder) {
    this(builder.locationServices, builder.locationAuthStatus, builder.bluetoothHardware, builder.batteryState, builder.lowPowerMode);
    setBuilder(builder);
  }

  /**
   * Compares field by field and stops at the first mismatch. Another Message type holding the same
   * values is never equal.
   */
  @Override public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof IosCapability)) return false;
    IosCapability o = (IosCapability) other;
    return equals(locationServices, o.locationServices)
        && equals(locationAuthStatus, o.locationAuthStatus)
        && equals(bluetoothHardware, o.bluetoothHardware)
        && equals(batteryState, o.batteryState)
        && equals(lowPowerMode, o.lowPowerMode);
  }

  /**
   * A zero in the inherited hashCode field means the hash has not been computed yet. An all-null
   * message hashes to 0, so it is recomputed on each call. Enum hash codes are identity based and
   * can differ between processes. Example with only locationServices=true: 1231, then 45547,
   * 1685239, 62353843 and 2307092191, which wraps to -1987875105.
   */
  @Override public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = locationServices != null ? locationServices.hashCode() : 0;
      result = result * 37 + (locationAuthStatus != null ? locationAuthStatus.hashCode() : 0);
      result = result * 37 + (bluetoothHardware != null ? bluetoothHardware.hashCode() : 0);
      result = result * 37 + (batteryState != null ? batteryState.hashCode() : 0);
      result = result * 37 + (lowPowerMode != null ? lowPowerMode.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  /**
   * getValue returns the number given to each constant, not its ordinal: NOT_DETERMINED has
   * ordinal 0 but wire value 1.
   */
  public enum LocationAuthStatus implements ProtoEnum {
    /**
     * Permission not yet determined.
     */
    NOT_DETERMINED(1),
    /**
     * Location services are restricted for this application.
     */
    RESTRICTED(2),
    /**
     * Authorization to retrieve location is denied.
     */
    DENIED(3),
    /**
     * Authorization to retrieve location is granted.
     */
    ALWAYS(4),
    /**
     * Authorization to retrieve location when the app is active is granted.
     */
    IN_USE(5);

    private final int value;

    private LocationAuthStatus(int value) {
      this.value = value;
    }

    @Override public int getValue() {
      return value;
    }
  }

  public enum BluetoothHardware implements ProtoEnum {
    /**
     * BLE has powered off
     */
    OFF(1),
    /**
     * BLE has powered on
     */
    ON(2),
    /**
     * BLE is resetting
     */
    RESETTING(3),
    /**
     * app is not authorized to use the BLE
     */
    UNAUTHORIZED(4),
    /**
     * indicates a state of unknown.
     */
    UNKNOWN(5),
    /**
     * BLE is not supported
     */
    UNSUPPORTED(6);

    private final int value;

    private BluetoothHardware(int value) {
      this.value = value;
    }

    @Override public int getValue() {
      return value;
    }
  }

  public enum BatteryState implements ProtoEnum {
    /**
     * State not defined
     */
    NOT_DEFINED(1),
    /**
     * Not charging
     */
    UNPLUGGED(2),
    /**
     * In a charging state
     */
    CHARGING(3),
    /**
     * Battery full
     */
    FULL(4);

    private final int value;

    private BatteryState(int value) {
      this.value = value;
    }

    @Override public int getValue() {
      return value;
    }
  }

  /**
   * Mutable builder with public fields whose setters return this for chaining. build() reads the
   * current values, so later edits to the builder do not change messages already built.
   */
  public static final class Builder extends Message.Builder<IosCapability> {

    public Boolean locationServices;

    public LocationAuthStatus locationAuthStatus;

    public BluetoothHardware bluetoothHardware;

    public BatteryState batteryState;

    public Boolean lowPowerMode;

    public Builder() {
    }

    /**
     * Seeds a copy-and-modify builder from an existing message. For null, the base constructor
     * still runs and all fields stay null.
     */
    public Builder(IosCapability message) {
      super(message);
      if (message == null) return;
      this.locationServices = message.locationServices;
      this.locationAuthStatus = message.locationAuthStatus;
      this.bluetoothHardware = message.bluetoothHardware;
      this.batteryState = message.batteryState;
      this.lowPowerMode = message.lowPowerMode;
    }

    public Builder locationServices(Boolean locationServices) {
      this.locationServices = locationServices;
      return this;
    }

    public Builder locationAuthStatus(LocationAuthStatus locationAuthStatus) {
      this.locationAuthStatus = locationAuthStatus;
      return this;
    }

    public Builder bluetoothHardware(BluetoothHardware bluetoothHardware) {
      this.bluetoothHardware = bluetoothHardware;
      return this;
    }

    public Builder batteryState(BatteryState batteryState) {
      this.batteryState = batteryState;
      return this;
    }

    public Builder lowPowerMode(Boolean lowPowerMode) {
      this.lowPowerMode = lowPowerMode;
      return this;
    }

    @Override public IosCapability build() {
      return new IosCapability(this);
    }
  }
}
