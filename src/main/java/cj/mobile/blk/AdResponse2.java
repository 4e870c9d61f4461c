/*
 * Holds a protobuf ad response (a status code, a list of ad items and three Long values) and
 * converts it to and from the wire format through the nested adapter. Decoding reads tags 1 to 5
 * into fields and keeps any other tag's bytes in unknownFields, so encoding writes them back after
 * the known fields. equals, hashCode and toString cover the same five fields, and equals and
 * hashCode also cover the unknown bytes; the hash is memoized on the superclass. The static block
 * builds ADAPTER before any instance can exist, because the constructor hands it to the
 * superclass.
 */
package cj.mobile.blk;

import android.os.Parcelable;

import java.io.EOFException;
import java.io.IOException;
import java.util.List;

public final class AdResponse2 extends WireMessage<AdResponse2, Object> {

    private static final long serialVersionUID = 0L;
    public static final ProtoAdapter<AdResponse2> ADAPTER;

    public static final Parcelable.Creator<AdResponse2> CREATOR;

    public final Integer code;

    
    public final List<AdItem> ads;

    public final Long pt;

    public final Long ct;

    public final Long cacheTime;

    /**
     * The scalar values may be null and are treated as absent by toString; ads goes through
     * Equality.copyOf, and the rest of the class calls methods on it without a null check.
     */
    public AdResponse2(Integer code, List<AdItem> ads, Long pt, Long ct, Long cache_time, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.code = code;
        this.ads = Equality.copyOf("ads", ads);
        this.pt = pt;
        this.ct = ct;
        this.cacheTime = cache_time;
    }

    @Override
    public boolean equals(Object other) {
        boolean result;
        compare: {
            if (other == this) {
                result = true;
            } else {
                if (other instanceof AdResponse2) {
                    AdResponse2 that = (AdResponse2)other;
                    // Equal only when unknown bytes, code, ads list and all three Long values
                    // match; nullable values compare through Equality.equals.
                    if (this.unknownFields().equals(that.unknownFields()) && Equality.equals(this.code, that.code) && this.ads.equals(that.ads) && Equality.equals(this.pt, that.pt) && Equality.equals(this.ct, that.ct) && Equality.equals(this.cacheTime, that.cacheTime)) {
                        result = true;
                        break compare;
                    }
                }

                result = false;
            }
        }

        return result;
    }

    @Override
    public int hashCode() {
        // A memoized 0 means not yet computed, so a hash that really comes to 0 is recomputed on
        // every call.
        int result = super.memoizedHashCode;
        if (result == 0) {
            // Each step multiplies the running value by 37 and adds the next field's hash, a null
            // adding 0; e.g. unknown-bytes hash 0 and code 1 give 0*37+1 = 1, then 1*37 plus the
            // ads hash.
            int hash = this.unknownFields().hashCode();
            int scaled = hash * 37;
            Integer codeValue = this.code;
            hash = (scaled + (codeValue != null ? codeValue.hashCode() : 0)) * 37;
            result = hash + this.ads.hashCode();
            hash = result * 37;
            Long value = this.pt;
            hash = (hash + (value != null ? value.hashCode() : 0)) * 37;
            value = this.ct;
            hash = (hash + (value != null ? value.hashCode() : 0)) * 37;
            value = this.cacheTime;
            result = hash + (value != null ? value.hashCode() : 0);
            super.memoizedHashCode = result;
        }

        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (this.code != null) {
            builder.append(", code=").append(this.code);
        }

        if (!this.ads.isEmpty()) {
            builder.append(", ads=").append(this.ads);
        }

        if (this.pt != null) {
            builder.append(", pt=").append(this.pt);
        }

        if (this.ct != null) {
            builder.append(", ct=").append(this.ct);
        }

        if (this.cacheTime != null) {
            builder.append(", cache_time=").append(this.cacheTime);
        }

        // Every part starts with ", " so swapping the first two characters for "Response{" fixes
        // the prefix; code 1 alone yields "Response{code=1}", and with nothing set the empty
        // builder gives "Response{}".
        String body = String.valueOf(builder.replace(0, 2, "Response{"));
        StringBuilder s = new StringBuilder();
        return s.append(body).append('}').toString();
    }

    public static final class AdResponseAdapter extends ProtoAdapter<AdResponse2> {
        @Override
        public final AdResponse2 decode(ProtoReader reader) throws IOException {
            // The token from beginMessage is handed back to endMessage once nextTag returns -1,
            // which marks the end of this message.
            long token = reader.beginMessage();
            Integer code = null;
            List<AdItem> ads = Equality.newList();
            Long pt = null;
            Long ct = null;
            Long cacheTime = null;
            ByteString unknownFields = ByteString.EMPTY;
            Buffer2 unknownBuffer = null;
            ProtoWriter unknownWriter = null;

            while (true) {
                int nextTag = reader.nextTag();
                if (nextTag == -1) {
                    reader.endMessage(token);
                    Object adapter = AdResponse2.ADAPTER;
                    // The buffer is drained into unknownFields only if some unknown tag was seen;
                    // otherwise unknownFields stays empty.
                    if (unknownBuffer != null) {
                        byte[] bytes;
                        try {
                            bytes = unknownBuffer.readByteArray(unknownBuffer.size);
                        } catch (EOFException e) {
                            throw new AssertionError(e);
                        }

                        unknownFields = new ByteString(bytes);
                    }

                    return new AdResponse2(code, ads, pt, ct, cacheTime, unknownFields);
                }

                switch (nextTag) {
                    case 1:
                        code = reader.d();
                        break;
                    case 2:
                        // Tag 2 is repeated: each occurrence appends one decoded item, while a
                        // repeated scalar tag keeps only its last value.
                        ads.add(AdItem.ADAPTER.decode(reader));
                        break;
                    case 3:
                        pt = reader.d_3();
                        break;
                    case 4:
                        ct = reader.d_3();
                        break;
                    case 5:
                        cacheTime = reader.d_3();
                        break;
                    default:
                        // An unrecognised tag is decoded with the adapter for its wire encoding
                        // and written back under the same tag into a buffer created on first use,
                        // so unknown fields survive a decode and encode round trip in their
                        // original order.
                        FieldEncoding fieldEncoding = reader.a_5;
                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                        if (unknownBuffer == null) {
                            unknownBuffer = new Buffer2();
                            unknownWriter = new ProtoWriter(unknownBuffer);

                            try {
                                unknownWriter.writeBytes(unknownFields);
                            } catch (IOException e) {
                                throw new AssertionError();
                            }

                            unknownFields = ByteString.EMPTY;
                        }

                        try {
                            ((ProtoAdapter) fieldEncoding.rawProtoAdapter()).encodeWithTag(unknownWriter, nextTag, value);
                        } catch (IOException e) {
                            throw new AssertionError();
                        }
                }
            }
        }

        @Override
        public final void encode(ProtoWriter writer, AdResponse2 value) throws IOException {
            // Fields are written in tag order 1 to 5, followed by the preserved unknown bytes
            // unchanged.
            ProtoAdapter.c.encodeWithTag(writer, 1, value.code);
            AdItem.ADAPTER.asRepeated().encodeWithTag(writer, 2, value.ads);
            ProtoAdapter.e.encodeWithTag(writer, 3, value.pt);
            ProtoAdapter.e.encodeWithTag(writer, 4, value.ct);
            ProtoAdapter.e.encodeWithTag(writer, 5, value.cacheTime);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public final int encodedSize(AdResponse2 value) {
            // Must add up exactly what encode writes, tag by tag plus the unknown bytes, or the
            // length prefix written for this message would not match its body.
            return ProtoAdapter.c.encodedSizeWithTag(1, value.code) + AdItem.ADAPTER.asRepeated().encodedSizeWithTag(2, value.ads) + ProtoAdapter.e.encodedSizeWithTag(3, value.pt) + ProtoAdapter.e.encodedSizeWithTag(4, value.ct) + ProtoAdapter.e.encodedSizeWithTag(5, value.cacheTime) + value.unknownFields().size();
        }

        public AdResponseAdapter() {
            super(FieldEncoding.LENGTH_DELIMITED, AdResponse2.class);
        }
    }

    static {
        ADAPTER = new AdResponseAdapter();
        CREATOR = new WireMessage.Creator<>(ADAPTER);
    }
}
