/*
 * Holds a delay and a URL decoded from protocol-buffer style bytes, with field 1 as delay, field 2
 * as url, and any other field re-encoded and kept as unknown bytes. The nested adapter decodes,
 * encodes and sizes these three parts. Equality, hash and text form are built from the same parts.
 * Decoding fills local values in a loop over tags, then builds one instance at the end.
 */
package cj.mobile.blk;

import android.os.Parcelable;

import java.io.EOFException;
import java.io.IOException;

public final class ResponseDelayUrl
        extends WireMessage<ResponseDelayUrl, Object> {
    private static final long serialVersionUID = 0L;
    public static final ProtoAdapter<ResponseDelayUrl> ADAPTER = new ResponseDelayUrlAdapter();
    /**
     * ADAPTER is declared above this line, so it is already set when the creator is built from it.
     */
    public static final Parcelable.Creator<ResponseDelayUrl> CREATOR = new WireMessage.AdapterCreator<>(ADAPTER);
    public final Integer delay;
    public final String url;

    public ResponseDelayUrl(Integer delay, String url, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.delay = delay;
        this.url = url;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof ResponseDelayUrl)) {
            return false;
        }
        other = (ResponseDelayUrl) other;
        if ((!unknownFields().equals(((ResponseDelayUrl) other).unknownFields())) || (!Equality.equal(this.delay, ((ResponseDelayUrl) other).delay)) || (!Equality.equal(this.url, ((ResponseDelayUrl) other).url))) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // A cached value of 0 means the hash has not been computed yet, so a hash that works out
        // to 0 is recomputed on each call. The formula is (unknown*37 + delay)*37 + url, with a
        // null field counting as 0: unknown hash 0, delay 5 and url null give (0+5)*37+0 = 185.
        int m = super.cachedHashCode;
        int j = m;
        if (m == 0) {
            int i = unknownFields().hashCode();
            Integer delay = this.delay;
            if (delay != null) {
                j = delay.hashCode();
            } else {
                j = 0;
            }
            i = (i * 37 + j) * 37;
            String url = this.url;
            if (url != null) {
                j = url.hashCode();
            } else {
                j = 0;
            }
            super.cachedHashCode = i + j;
            j = super.cachedHashCode;
        }
        return j;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (this.delay != null) {
            builder.append(", delay=").append(this.delay);
        }
        if (this.url != null) {
            builder.append(", url=").append(this.url);
        }
        // Each field is appended with a leading ", ", so replacing the first two characters with
        // the prefix drops the extra separator. Delay 5 alone gives "ResponseDelayUrl{delay=5}",
        // and with both fields null the empty builder becomes "ResponseDelayUrl{}".
        builder.replace(0, 2, "ResponseDelayUrl{");
        builder.append('}');
        return builder.toString();
    }

    public static final class ResponseDelayUrlAdapter
            extends ProtoAdapter {
        public ResponseDelayUrlAdapter() {
            super(FieldEncoding.LENGTH_DELIMITED, ResponseDelayUrl.class);
        }

        @Override
        public Object a(ProtoReader reader) {
            ByteString unknownFields = ByteString.a_5;
            long token = reader.b_3();
            Integer delay = null;
            String url = null;
            Buffer2 buffer = null;
            ProtoWriter writer = null;
            for (; ; ) {
                // A tag of -1 ends the loop. Tag 1 fills delay and tag 2 fills url, and a repeated
                // tag keeps only the last value read.
                int tag = reader.b();
                if (tag == -1) {
                    break;
                }
                if (tag != 1) {
                    if (tag != 2) {
                        // Unknown fields are copied into a side buffer and kept with the message.
                        FieldEncoding fieldEncoding = reader.a_5;
                        Object value = fieldEncoding.a().a(reader);
                        // The side buffer is created only on the first unknown field and is seeded
                        // with the unknown bytes gathered so far. unknownFields is then reset,
                        // because its final value is taken from the buffer after the loop.
                        if (buffer == null) {
                            buffer = new Buffer2();
                            writer = new ProtoWriter(buffer);
                            try {
                                writer.a(unknownFields);
                            } catch (IOException e) {
                                throw new AssertionError();
                            }
                            unknownFields = ByteString.a_5;
                        }
                        try {
                            ((ProtoAdapter) fieldEncoding.a()).a(writer, tag, value);
                        } catch (IOException e) {
                            throw new AssertionError();
                        }
                    } else {
                        url = ProtoAdapter.i.a(reader);
                    }
                } else {
                    delay = reader.d();
                }
            }
            reader.a(token);
            Object adapter = ADAPTER;
            // If no unknown field was seen, the buffer stays null and unknownFields keeps its
            // initial value.
            if (buffer != null) {
                try {
                    byte[] bytes = buffer.readByteArray(buffer.size);
                    unknownFields = new ByteString(bytes);
                } catch (EOFException e) {
                    throw new AssertionError(e);
                }
            }
            return new ResponseDelayUrl(delay, url, unknownFields);
        }

        @Override
        public void a(ProtoWriter writer, Object value) {
            ResponseDelayUrl message = (ResponseDelayUrl) value;
            // Fields are written in tag order, and the kept unknown bytes are appended after them.
            ProtoAdapter.c.a(writer, 1, message.delay);
            ProtoAdapter.i.a(writer, 2, message.url);
            writer.a(message.unknownFields());
        }

        @Override
        public int a_5(Object value) {
            ResponseDelayUrl message = (ResponseDelayUrl) value;
            // The size adds up the same three parts that the writer above emits, so the two
            // methods must change together.
            return ProtoAdapter.c.a(1, message.delay) + ProtoAdapter.i.a(2, message.url) + message.unknownFields().a_5();
        }
    }
}
