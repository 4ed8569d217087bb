/*
 * An immutable Wire protobuf message that describes a ranging run. It holds a maximum run time, a
 * minimum off time, the regions to range for, an optional nested BeaconFilter message and a
 * non-beacon scan flag. It is built through the Builder or the public constructor. The region list
 * goes through immutableCopyOf, and the filter is kept as the same reference. equals compares all
 * five fields, so messages whose filters differ under the filter's own equals are unequal. The
 * hash is cached after first use and folds in the filter's hash.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import static com.squareup.wire.Message.Datatype.BOOL;
import static com.squareup.wire.Message.Datatype.UINT64;
import static com.squareup.wire.Message.Label.REPEATED;

public final class BeaconRanging extends Message {

    public static final Long DEFAULT_MAXRUNTIME = Long.valueOf(0L);

    public static final Long DEFAULT_MINOFFTIME = Long.valueOf(0L);

    public static final List<BeaconRegion> DEFAULT_REGIONS = Collections.emptyList();

    public static final Boolean DEFAULT_NONBEACONSCAN = false;

    /**
     * Both time fields are uint64 on the wire but held in signed Longs, so a value above
     * Long.MAX_VALUE reads back as negative.
     */
    @ProtoField(
            tag = 1,
            type = UINT64
    )
    public final Long maxRunTime;

    @ProtoField(
            tag = 2,
            type = UINT64
    )
    public final Long minOffTime;

    @ProtoField(
            tag = 3,
            label = REPEATED,
            messageType = BeaconRegion.class
    )
    public final List<BeaconRegion> regions;

    @ProtoField(
            tag = 4
    )
    public final BeaconFilter filter;

    @ProtoField(
            tag = 5,
            type = BOOL
    )
    public final Boolean nonBeaconScan;

    /**
     * Arguments follow tag order 1 to 5. The two times, the filter and the flag are stored as
     * given, null included.
     */
    public BeaconRanging(Long maxRunTime, Long minOffTime, List<BeaconRegion> regions, BeaconFilter filter, Boolean nonBeaconScan) {
        this.maxRunTime = maxRunTime;
        this.minOffTime = minOffTime;
        this.regions = immutableCopyOf(regions);
        this.filter = filter;
        this.nonBeaconScan = nonBeaconScan;
    }

    private BeaconRanging(BeaconRanging.Builder builder) {
        this(builder.maxRunTime, builder.minOffTime, builder.regions, builder.filter, builder.nonBeaconScan);
        this.setBuilder(builder);
    }

    public boolean equals(Object other) {
        if(other == this) {
            return true;
        } else if(!(other instanceof BeaconRanging)) {
            return false;
        } else {
            BeaconRanging o = (BeaconRanging)other;
            // The class is final, so only BeaconRanging instances can be equal. The filter
            // comparison depends on BeaconFilter.equals, which checks its three fields in turn.
            return !this.equals(this.maxRunTime, o.maxRunTime)?false:(!this.equals(this.minOffTime, o.minOffTime)?false:(!this.equals(this.regions, o.regions)?false:(!this.equals(this.filter, o.filter)?false: this.equals(this.nonBeaconScan, o.nonBeaconScan))));
        }
    }

    public int hashCode() {
        int result = this.hashCode;
        if(result == 0) {
            result = this.maxRunTime != null?this.maxRunTime.hashCode():0;
            // A null regions list adds 1, and any other null field adds 0. For example, maxRunTime
            // 1, minOffTime 2, an empty list (hash 1) and a null filter and flag give 1, 39, 1444,
            // 53428 and finally 1976836.
            result = ((result * 37 + (this.minOffTime != null?this.minOffTime.hashCode():0)) * 37 + (this.regions != null?this.regions.hashCode():1)) * 37 + (this.filter != null?this.filter.hashCode():0);
            result = result * 37 + (this.nonBeaconScan != null? this.nonBeaconScan.hashCode():0);
            this.hashCode = result;
        }

        return result;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<BeaconRanging> {
        public Long maxRunTime;
        public Long minOffTime;
        public List<BeaconRegion> regions;
        public BeaconFilter filter;
        public Boolean nonBeaconScan;

        public Builder() {
        }

        /**
         * A null message leaves every field null. The filter is carried over as the same
         * BeaconFilter instance.
         */
        public Builder(BeaconRanging message) {
            super(message);
            if(message != null) {
                this.maxRunTime = message.maxRunTime;
                this.minOffTime = message.minOffTime;
                this.regions = copyOf(message.regions);
                this.filter = message.filter;
                this.nonBeaconScan = message.nonBeaconScan;
            }

        }

        public BeaconRanging.Builder maxRunTime(Long maxRunTime) {
            this.maxRunTime = maxRunTime;
            return this;
        }

        public BeaconRanging.Builder minOffTime(Long minOffTime) {
            this.minOffTime = minOffTime;
            return this;
        }

        public BeaconRanging.Builder regions(List<BeaconRegion> regions) {
            this.regions = checkForNulls(regions);
            return this;
        }

        public BeaconRanging.Builder filter(BeaconFilter filter) {
            this.filter = filter;
            return this;
        }

        public BeaconRanging.Builder nonBeaconScan(Boolean nonBeaconScan) {
            this.nonBeaconScan = nonBeaconScan;
            return this;
        }

        public BeaconRanging build() {
            return new BeaconRanging(this);
        }
    }
}
