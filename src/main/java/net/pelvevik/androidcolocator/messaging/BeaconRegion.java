/*
 * An immutable Wire protobuf message that identifies a region by a UUID string plus major and
 * minor numbers. The other messages use it as the element of their region lists and as an
 * advertisement's identifier. It is built through the Builder's chained setters or the public
 * constructor, with each field stored as given. equals and the cached hash cover all three fields.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Datatype.UINT32;

public final class BeaconRegion extends Message {

    public static final String DEFAULT_UUID = "";

    public static final Integer DEFAULT_MAJOR = 0;

    public static final Integer DEFAULT_MINOR = 0;

    @ProtoField(
            tag = 1,
            type = STRING
    )
    public final String UUID;

    /**
     * Both numbers are uint32 on the wire but held in signed Integers, so a value above
     * Integer.MAX_VALUE reads back as negative.
     */
    @ProtoField(
            tag = 2,
            type = UINT32
    )
    public final Integer major;

    @ProtoField(
            tag = 3,
            type = UINT32
    )
    public final Integer minor;

    public BeaconRegion(String UUID, Integer major, Integer minor) {
        this.UUID = UUID;
        this.major = major;
        this.minor = minor;
    }

    private BeaconRegion(BeaconRegion.Builder builder) {
        this(builder.UUID, builder.major, builder.minor);
        this.setBuilder(builder);
    }

    public boolean equals(Object other) {
        if(other == this) {
            return true;
        } else if(!(other instanceof BeaconRegion)) {
            return false;
        } else {
            BeaconRegion o = (BeaconRegion)other;
            // The class is final, so only BeaconRegion instances can be equal. The checks run
            // UUID, major, minor and stop at the first mismatch.
            return !this.equals(this.UUID, o.UUID)?false:(!this.equals(this.major, o.major)?false: this.equals(this.minor, o.minor));
        }
    }

    public int hashCode() {
        int result = this.hashCode;
        if(result == 0) {
            result = this.UUID != null?this.UUID.hashCode():0;
            // For example, UUID null, major 1 and minor 2 give 0, then 0*37+1 = 1, then 1*37+2 =
            // 39.
            result = (result * 37 + (this.major != null?this.major.hashCode():0)) * 37 + (this.minor != null?this.minor.hashCode():0);
            this.hashCode = result;
        }

        return result;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<BeaconRegion> {
        public String UUID;
        public Integer major;
        public Integer minor;

        public Builder() {
        }

        /**
         * A null message leaves UUID, major and minor all null, so building at once gives a
         * message with every field unset.
         */
        public Builder(BeaconRegion message) {
            super(message);
            if(message != null) {
                this.UUID = message.UUID;
                this.major = message.major;
                this.minor = message.minor;
            }

        }

        public BeaconRegion.Builder UUID(String UUID) {
            this.UUID = UUID;
            return this;
        }

        public BeaconRegion.Builder major(Integer major) {
            this.major = major;
            return this;
        }

        public BeaconRegion.Builder minor(Integer minor) {
            this.minor = minor;
            return this;
        }

        public BeaconRegion build() {
            return new BeaconRegion(this);
        }
    }
}
