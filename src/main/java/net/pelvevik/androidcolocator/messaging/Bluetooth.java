/*
 * An immutable Wire protobuf message that records a single reading. It holds an identifier and a
 * MAC as raw bytes, rssi and tx values, a timestamp, two averaging figures and a list of raw
 * scanData byte strings. It is built through the Builder's chained setters or the public
 * constructor. scanData goes through immutableCopyOf, and the other fields are stored as given.
 * equals and the cached hash cover all eight fields in declaration order, which is not tag order.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import okio.ByteString;

import static com.squareup.wire.Message.Datatype.BYTES;
import static com.squareup.wire.Message.Datatype.SINT32;
import static com.squareup.wire.Message.Datatype.UINT32;
import static com.squareup.wire.Message.Datatype.UINT64;
import static com.squareup.wire.Message.Label.REPEATED;

public final class Bluetooth extends Message {

    public static final ByteString DEFAULT_IDENTIFIER = ByteString.EMPTY;

    public static final ByteString DEFAULT_MAC = ByteString.EMPTY;

    public static final Integer DEFAULT_RSSI = Integer.valueOf(0);

    public static final Integer DEFAULT_TX = Integer.valueOf(0);

    public static final Long DEFAULT_TIMESTAMP = Long.valueOf(0L);

    public static final Integer DEFAULT_AVERAGINGWINDOW = Integer.valueOf(0);

    public static final Integer DEFAULT_AMOUNTAVERAGED = Integer.valueOf(0);

    public static final List<ByteString> DEFAULT_SCANDATA = Collections.emptyList();

    @ProtoField(
            tag = 1,
            type = BYTES
    )
    public final ByteString identifier;

    /**
     * Tags do not follow declaration order: mac is declared second but carries tag 5, and
     * averagingWindow (tag 8) comes before amountAveraged (tag 6). In the encoded form the tag,
     * not the position, identifies a field, so changing a tag breaks reading of data already
     * encoded.
     */
    @ProtoField(
            tag = 5,
            type = BYTES
    )
    public final ByteString mac;

    /**
     * sint32 uses zigzag encoding, so a small negative value stays short on the wire, where a
     * negative plain int32 takes ten bytes.
     */
    @ProtoField(
            tag = 2,
            type = SINT32
    )
    public final Integer rssi;

    @ProtoField(
            tag = 3,
            type = SINT32
    )
    public final Integer tx;

    /**
     * The field is uint64 on the wire but held in a signed Long, so a value above Long.MAX_VALUE
     * reads back as negative.
     */
    @ProtoField(
            tag = 4,
            type = UINT64
    )
    public final Long timestamp;

    @ProtoField(
            tag = 8,
            type = UINT32
    )
    public final Integer averagingWindow;

    @ProtoField(
            tag = 6,
            type = UINT32
    )
    public final Integer amountAveraged;

    @ProtoField(
            tag = 7,
            label = REPEATED,
            type = BYTES
    )
    public final List<ByteString> scanData;

    /**
     * Parameters follow declaration order, not tag order, so mac is passed second even though its
     * tag is 5.
     */
    public Bluetooth(ByteString identifier, ByteString mac, Integer rssi, Integer tx, Long timestamp, Integer averagingWindow, Integer amountAveraged, List<ByteString> scanData) {
        this.identifier = identifier;
        this.mac = mac;
        this.rssi = rssi;
        this.tx = tx;
        this.timestamp = timestamp;
        this.averagingWindow = averagingWindow;
        this.amountAveraged = amountAveraged;
        this.scanData = immutableCopyOf(scanData);
    }

    private Bluetooth(Bluetooth.Builder builder) {
        this(builder.identifier, builder.mac, builder.rssi, builder.tx, builder.timestamp, builder.averagingWindow, builder.amountAveraged, builder.scanData);
        this.setBuilder(builder);
    }

    public boolean equals(Object other) {
        if(other == this) {
            return true;
        } else if(!(other instanceof Bluetooth)) {
            return false;
        } else {
            Bluetooth o = (Bluetooth)other;
            // The class is final, so only Bluetooth instances can be equal. The fields are checked
            // in declaration order and the chain stops at the first mismatch.
            return !this.equals(this.identifier, o.identifier)?false:(!this.equals(this.mac, o.mac)?false:(!this.equals(this.rssi, o.rssi)?false:(!this.equals(this.tx, o.tx)?false:(!this.equals(this.timestamp, o.timestamp)?false:(!this.equals(this.averagingWindow, o.averagingWindow)?false:(!this.equals(this.amountAveraged, o.amountAveraged)?false: this.equals(this.scanData, o.scanData)))))));
        }
    }

    public int hashCode() {
        int result = this.hashCode;
        if(result == 0) {
            result = this.identifier != null?this.identifier.hashCode():0;
            // Each step multiplies by 37 in 32-bit int arithmetic, so large totals wrap around.
            // For example, with only rssi set to -50 and scanData null, the steps run -50, -1850,
            // -68450, -2532650 and -93708050. Then -93708050*37 wraps to 827769446, and adding the
            // 1 for the null list gives 827769447.
            result = ((((((result * 37 + (this.mac != null?this.mac.hashCode():0)) * 37 + (this.rssi != null? this.rssi.hashCode():0)) * 37 + (this.tx != null?this.tx.hashCode():0)) * 37 + (this.timestamp != null?this.timestamp.hashCode():0)) * 37 + (this.averagingWindow != null?this.averagingWindow.hashCode():0)) * 37 + (this.amountAveraged != null?this.amountAveraged.hashCode():0)) * 37 + (this.scanData != null? this.scanData.hashCode():1);
            this.hashCode = result;
        }

        return result;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<Bluetooth> {
        public ByteString identifier;
        public ByteString mac;
        public Integer rssi;
        public Integer tx;
        public Long timestamp;
        public Integer averagingWindow;
        public Integer amountAveraged;
        public List<ByteString> scanData;

        public Builder() {
        }

        /**
         * A null message leaves all eight fields null. Otherwise the scanData list goes through
         * copyOf, and the scalars are carried over as they are.
         */
        public Builder(Bluetooth message) {
            super(message);
            if(message != null) {
                this.identifier = message.identifier;
                this.mac = message.mac;
                this.rssi = message.rssi;
                this.tx = message.tx;
                this.timestamp = message.timestamp;
                this.averagingWindow = message.averagingWindow;
                this.amountAveraged = message.amountAveraged;
                this.scanData = copyOf(message.scanData);
            }

        }

        public Bluetooth.Builder identifier(ByteString identifier) {
            this.identifier = identifier;
            return this;
        }

        public Bluetooth.Builder mac(ByteString mac) {
            this.mac = mac;
            return this;
        }

        public Bluetooth.Builder rssi(Integer rssi) {
            this.rssi = rssi;
            return this;
        }

        public Bluetooth.Builder tx(Integer tx) {
            this.tx = tx;
            return this;
        }

        public Bluetooth.Builder timestamp(Long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public Bluetooth.Builder averagingWindow(Integer averagingWindow) {
            this.averagingWindow = averagingWindow;
            return this;
        }

        public Bluetooth.Builder amountAveraged(Integer amountAveraged) {
            this.amountAveraged = amountAveraged;
            return this;
        }

        public Bluetooth.Builder scanData(List<ByteString> scanData) {
            this.scanData = checkForNulls(scanData);
            return this;
        }

        public Bluetooth build() {
            return new Bluetooth(this);
        }
    }
}
