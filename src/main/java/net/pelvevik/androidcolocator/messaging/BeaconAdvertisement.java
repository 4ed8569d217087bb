/*
 * An immutable protobuf message, handled by the Wire library, that describes one advertising
 * setup. It holds a region identifier, a frequency and a power level taken from two nested enums,
 * on and off periods, a start time and a repeat flag. Callers set the public fields of the nested
 * Builder through chained setters and call build, which passes them to the public constructor.
 * equals and hashCode cover all seven fields, and the hash is kept in the inherited hashCode field
 * once it has been computed.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoEnum;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.BOOL;
import static com.squareup.wire.Message.Datatype.ENUM;
import static com.squareup.wire.Message.Datatype.UINT64;

public final class BeaconAdvertisement extends Message {

    /**
     * The constructor and the builder store whatever they are given, null included, and never
     * apply these DEFAULT_ constants. A reader that needs a value for an unset field must fall
     * back to them itself.
     */
    public static final Power DEFAULT_POWER = Power.ULTRALOW_POWER;

    public static final Frequency DEFAULT_FREQUENCY = Frequency.LOW_FREQUENCY;

    public static final Long DEFAULT_ONPERIOD = Long.valueOf(0L);

    public static final Long DEFAULT_OFFPERIOD = Long.valueOf(0L);

    public static final Long DEFAULT_STARTTIME = Long.valueOf(0L);

    public static final Boolean DEFAULT_REPEAT = false;

    @ProtoField(
            tag = 1
    )
    public final BeaconRegion identifier;

    @ProtoField(
            tag = 2,
            type = ENUM
    )
    public final Frequency frequency;

    @ProtoField(
            tag = 3,
            type = ENUM
    )
    public final Power power;

    /**
     * The field is uint64 on the wire but is held in a signed Long, so an encoded value above
     * Long.MAX_VALUE reads back as negative.
     */
    @ProtoField(
            tag = 4,
            type = UINT64
    )
    public final Long onPeriod;

    @ProtoField(
            tag = 5,
            type = UINT64
    )
    public final Long offPeriod;

    @ProtoField(
            tag = 6,
            type = UINT64
    )
    public final Long startTime;

    @ProtoField(
            tag = 7,
            type = BOOL
    )
    public final Boolean repeat;

    public BeaconAdvertisement(BeaconRegion identifier, Frequency frequency, Power power, Long onPeriod, Long offPeriod, Long startTime, Boolean repeat) {
        this.identifier = identifier;
        this.frequency = frequency;
        this.power = power;
        this.onPeriod = onPeriod;
        this.offPeriod = offPeriod;
        this.startTime = startTime;
        this.repeat = repeat;
    }

    private BeaconAdvertisement(BeaconAdvertisement.Builder builder) {
        this(builder.identifier, builder.frequency, builder.power, builder.onPeriod, builder.offPeriod, builder.startTime, builder.repeat);
        this.setBuilder(builder);
    }

    public boolean equals(Object other) {
        if(other == this) {
            return true;
        } else if(!(other instanceof BeaconAdvertisement)) {
            return false;
        } else {
            BeaconAdvertisement o = (BeaconAdvertisement)other;
            // The class is final, so the instanceof test accepts only BeaconAdvertisement itself.
            // The chain compares fields in declaration order and returns false at the first one
            // that differs.
            return !this.equals(this.identifier, o.identifier)?false:(!this.equals(this.frequency, o.frequency)?false:(!this.equals(this.power, o.power)?false:(!this.equals(this.onPeriod, o.onPeriod)?false:(!this.equals(this.offPeriod, o.offPeriod)?false:(!this.equals(this.startTime, o.startTime)?false: this.equals(this.repeat, o.repeat))))));
        }
    }

    public int hashCode() {
        // A stored 0 means the hash has not been computed yet. Because every field is final, the
        // cached value stays valid, and a hash that really works out to 0 is recomputed on each
        // call.
        int result = this.hashCode;
        if(result == 0) {
            result = this.identifier != null?this.identifier.hashCode():0;
            // Each step multiplies the running value by 37 and adds the next field's hash, with
            // null counting as 0. For example, with only onPeriod set to 5 the steps are 0, 0, 0,
            // 5, 185, 6845 and 253265. Enum hashes are identity-based, so they differ between JVM
            // runs.
            result = (((((result * 37 + (this.frequency != null?this.frequency.hashCode():0)) * 37 + (this.power != null?this.power.hashCode():0)) * 37 + (this.onPeriod != null?this.onPeriod.hashCode():0)) * 37 + (this.offPeriod != null?this.offPeriod.hashCode():0)) * 37 + (this.startTime != null?this.startTime.hashCode():0)) * 37 + (this.repeat != null? this.repeat.hashCode():0);
            this.hashCode = result;
        }

        return result;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<BeaconAdvertisement> {
        public BeaconRegion identifier;
        public Frequency frequency;
        public Power power;
        public Long onPeriod;
        public Long offPeriod;
        public Long startTime;
        public Boolean repeat;

        public Builder() {
        }

        /**
         * A builder preloaded from an existing message, so a few fields can be changed before
         * building a new one. A null message leaves every field null.
         */
        public Builder(BeaconAdvertisement message) {
            super(message);
            if(message != null) {
                this.identifier = message.identifier;
                this.frequency = message.frequency;
                this.power = message.power;
                this.onPeriod = message.onPeriod;
                this.offPeriod = message.offPeriod;
                this.startTime = message.startTime;
                this.repeat = message.repeat;
            }

        }

        public BeaconAdvertisement.Builder identifier(BeaconRegion identifier) {
            this.identifier = identifier;
            return this;
        }

        public BeaconAdvertisement.Builder frequency(Frequency frequency) {
            this.frequency = frequency;
            return this;
        }

        public BeaconAdvertisement.Builder power(Power power) {
            this.power = power;
            return this;
        }

        public BeaconAdvertisement.Builder onPeriod(Long onPeriod) {
            this.onPeriod = onPeriod;
            return this;
        }

        public BeaconAdvertisement.Builder offPeriod(Long offPeriod) {
            this.offPeriod = offPeriod;
            return this;
        }

        public BeaconAdvertisement.Builder startTime(Long startTime) {
            this.startTime = startTime;
            return this;
        }

        public BeaconAdvertisement.Builder repeat(Boolean repeat) {
            this.repeat = repeat;
            return this;
        }

        public BeaconAdvertisement build() {
            return new BeaconAdvertisement(this);
        }
    }

    /**
     * getValue returns the number encoded for each constant, from 0 to 2.
     */
    public static enum Frequency implements ProtoEnum {
        LOW_FREQUENCY(0),
        BALANCED_FREQUENCY(1),
        HIGH_FREQUENCY(2);

        private final int value;

        private Frequency(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * Encoded numbers run from 0 for ULTRALOW_POWER to 3 for HIGH_POWER, so DEFAULT_POWER is the
     * zero value.
     */
    public static enum Power implements ProtoEnum {
        ULTRALOW_POWER(0),
        LOW_POWER(1),
        MEDIUM_POWER(2),
        HIGH_POWER(3);

        private final int value;

        private Power(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }
}
