/*
 * An immutable Wire protobuf message that holds only a repeated list of regions, using the same
 * region type as the ranging and advertising messages. It is built from a list passed to the
 * constructor, or through the Builder's regions setter followed by build. Equality and the cached
 * hash depend on that one list alone.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import static com.squareup.wire.Message.Label.REPEATED;

public final class BeaconMonitoring extends Message {

    public static final List<BeaconRegion> DEFAULT_REGIONS = Collections.emptyList();

    @ProtoField(
            tag = 1,
            label = REPEATED,
            messageType = BeaconRegion.class
    )
    public final List<BeaconRegion> regions;

    public BeaconMonitoring(List<BeaconRegion> regions) {
        this.regions = immutableCopyOf(regions);
    }

    private BeaconMonitoring(BeaconMonitoring.Builder builder) {
        this(builder.regions);
        this.setBuilder(builder);
    }

    public boolean equals(Object other) {
        if(other == this) {
            return true;
        } else if(!(other instanceof BeaconMonitoring)) {
            return false;
        } else {
            BeaconMonitoring o = (BeaconMonitoring)other;
            return this.equals(this.regions, o.regions);
        }
    }

    public int hashCode() {
        int result = this.hashCode;
        if(result == 0) {
            // The hash is just the list's own hash, or 1 when the field is null. An empty list
            // also hashes to 1 under the List contract, so the two cases give the same value.
            result = this.regions != null?this.regions.hashCode():1;
            this.hashCode = result;
        }

        return result;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<BeaconMonitoring> {
        public List<BeaconRegion> regions;

        public Builder() {
        }

        public Builder(BeaconMonitoring message) {
            super(message);
            if(message != null) {
                this.regions = copyOf(message.regions);
            }

        }

        public BeaconMonitoring.Builder regions(List<BeaconRegion> regions) {
            this.regions = checkForNulls(regions);
            return this;
        }

        public BeaconMonitoring build() {
            return new BeaconMonitoring(this);
        }
    }
}
