/*
 * An immutable Wire protobuf message that bundles a window size, a maximum observation count and a
 * list of regions to exclude; BeaconRanging nests it as its filter field. Values come in through
 * the Builder's chained setters or the public constructor. The region list is passed through
 * immutableCopyOf, and the two scalars are stored as given. equals and the cached hash cover all
 * three fields.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import static com.squareup.wire.Message.Datatype.UINT32;
import static com.squareup.wire.Message.Datatype.UINT64;
import static com.squareup.wire.Message.Label.REPEATED;

public final class BeaconFilter extends Message {

    public static final Long DEFAULT_WINDOWSIZE = Long.valueOf(0L);

    public static final Integer DEFAULT_MAXOBSERVATIONS = Integer.valueOf(0);

    public static final List<BeaconRegion> DEFAULT_EXCLUDEREGIONS = Collections.emptyList();

    @ProtoField(
            tag = 1,
            type = UINT64
    )
    public final Long windowSize;

    /**
     * The field is uint32 on the wire but is held in a signed Integer, so a count above
     * Integer.MAX_VALUE reads back as negative.
     */
    @ProtoField(
            tag = 2,
            type = UINT32
    )
    public final Integer maxObservations;

    @ProtoField(
            tag = 3,
            label = REPEATED,
            messageType = BeaconRegion.class
    )
    public final List<BeaconRegion> excludeRegions;

    public BeaconFilter(Long windowSize, Integer maxObservations, List<BeaconRegion> excludeRegions) {
        this.windowSize = windowSize;
        this.maxObservations = maxObservations;
        this.excludeRegions = immutableCopyOf(excludeRegions);
    }

    private BeaconFilter(BeaconFilter.Builder builder) {
        this(builder.windowSize, builder.maxObservations, builder.excludeRegions);
        this.setBuilder(builder);
    }

    public boolean equals(Object other) {
        if(other == this) {
            return true;
        } else if(!(other instanceof BeaconFilter)) {
            return false;
        } else {
            BeaconFilter o = (BeaconFilter)other;
            // The class is final, so only BeaconFilter instances can be equal. The comparison
            // stops at the first field that differs.
            return !this.equals(this.windowSize, o.windowSize)?false:(!this.equals(this.maxObservations, o.maxObservations)?false: this.equals(this.excludeRegions, o.excludeRegions));
        }
    }

    public int hashCode() {
        int result = this.hashCode;
        if(result == 0) {
            result = this.windowSize != null?this.windowSize.hashCode():0;
            // A null list adds 1 here, while a null scalar adds 0. For example, windowSize 10,
            // maxObservations 3 and an empty list (which hashes to 1 under the List contract) give
            // (10*37+3)*37+1 = 13802.
            result = (result * 37 + (this.maxObservations != null?this.maxObservations.hashCode():0)) * 37 + (this.excludeRegions != null? this.excludeRegions.hashCode():1);
            this.hashCode = result;
        }

        return result;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<BeaconFilter> {
        public Long windowSize;
        public Integer maxObservations;
        public List<BeaconRegion> excludeRegions;

        public Builder() {
        }

        /**
         * A null message leaves the builder with all three fields null.
         */
        public Builder(BeaconFilter message) {
            super(message);
            if(message != null) {
                this.windowSize = message.windowSize;
                this.maxObservations = message.maxObservations;
                this.excludeRegions = copyOf(message.excludeRegions);
            }

        }

        public BeaconFilter.Builder windowSize(Long windowSize) {
            this.windowSize = windowSize;
            return this;
        }

        public BeaconFilter.Builder maxObservations(Integer maxObservations) {
            this.maxObservations = maxObservations;
            return this;
        }

        public BeaconFilter.Builder excludeRegions(List<BeaconRegion> excludeRegions) {
            this.excludeRegions = checkForNulls(excludeRegions);
            return this;
        }

        public BeaconFilter build() {
            return new BeaconFilter(this);
        }
    }
}
