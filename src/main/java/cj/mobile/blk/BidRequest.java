/*
 * Models one bid request as thirteen optional final fields plus any unrecognised bytes, and
 * converts it to and from a tagged protobuf-style byte stream through the nested adapter. The
 * static ADAPTER drives encoding, decoding and Android parcelling via CREATOR, and the constructor
 * passes it to the base class. encodedSize and encode walk tags 1 to 13 in the same order, and
 * decode maps those numbers back to constructor arguments, so all three must change together.
 */
package cj.mobile.blk;

import android.os.Parcelable;

import java.io.EOFException;
import java.io.IOException;
import java.util.List;

public final class BidRequest extends AndroidMessage<BidRequest, Object> {

    public static final ProtoAdapter<BidRequest> ADAPTER;
    private static final long serialVersionUID = 0L;

    public final String requestId;
    public final Integer mid;
    public final List<Impression> impressions;
    public final Device device;
    public final App app;
    public final Geo geo;
    public final User user;
    public final String version;
    public final Long timestamp;
    public final Boolean isTest;
    public final String pluginVersion;
    public final Integer requestCount;
    public final Integer showCount;

    static {
        ADAPTER = new BidRequestAdapter();
    }

    /**
     * ADAPTER is set in the static block, which runs before this initializer because it comes
     * earlier in the source; moving CREATOR above that block would hand it a null adapter.
     */
    public static final Parcelable.Creator<BidRequest> CREATOR = new AndroidMessage.ProtoAdapterCreator<>(BidRequest.ADAPTER);

    public BidRequest(String requestId, Integer mid, List<Impression> list, Device device, App app, Geo geo, User user, String version, Long timestamp, Boolean isTest, String pluginVersion, Integer requestCount, Integer showCount, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.requestId = requestId;
        this.mid = mid;
        // equals, hashCode and toString call methods on this list without a null check, so it must
        // end up non-null.
        this.impressions = Internal.immutableCopyOf("imp", list);
        this.device = device;
        this.app = app;
        this.geo = geo;
        this.user = user;
        this.version = version;
        this.timestamp = timestamp;
        this.isTest = isTest;
        this.pluginVersion = pluginVersion;
        this.requestCount = requestCount;
        this.showCount = showCount;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof BidRequest)) {
            return false;
        }
        BidRequest request = (BidRequest) obj;
        // True only when unknownFields and all thirteen fields match; impressions uses
        // List.equals, so element order matters.
        return (!unknownFields().equals(request.unknownFields()) || !Internal.equals(this.requestId, request.requestId) || !Internal.equals(this.mid, request.mid) || !this.impressions.equals(request.impressions) || !Internal.equals(this.device, request.device) || !Internal.equals(this.app, request.app) || !Internal.equals(this.geo, request.geo) || !Internal.equals(this.user, request.user) || !Internal.equals(this.version, request.version) || !Internal.equals(this.timestamp, request.timestamp) || !Internal.equals(this.isTest, request.isTest) || !Internal.equals(this.pluginVersion, request.pluginVersion) || !Internal.equals(this.requestCount, request.requestCount) || !Internal.equals(this.showCount, request.showCount)) ? false : true;
    }

    @Override
    public int hashCode() {
        // The result is cached in the inherited hashCode field, with 0 meaning not yet computed,
        // so a message whose hash really is 0 is recomputed on each call.
        int i = this.hashCode;
        if (i != 0) {
            return i;
        }
        // Each step multiplies the running value by 37 and adds the next field's hash, or 0 for
        // null, starting from the unknown-field hash u: after fields with hashes a and b the value
        // is (u*37 + a)*37 + b, continuing in declaration order.
        int hashCode = unknownFields().hashCode() * 37;
        String str = this.requestId;
        int result = hashCode + (str != null ? str.hashCode() : 0);
        int result2 = ((result * 37) + (this.mid != null ? this.mid.hashCode() : 0)) * 37;
        int result3 = result2 + this.impressions.hashCode();
        int result4 = result3 * 37;
        Device device = this.device;
        int result5 = result4 + (device != null ? device.hashCode() : 0);
        int result6 = result5 * 37;
        App app = this.app;
        int result7 = result6 + (app != null ? app.hashCode() : 0);
        int result8 = result7 * 37;
        Geo geo = this.geo;
        int result9 = result8 + (geo != null ? geo.hashCode() : 0);
        int result10 = result9 * 37;
        User user = this.user;
        int result11 = result10 + (user != null ? user.hashCode() : 0);
        int result12 = result11 * 37;
        String str2 = this.version;
        int result13 = result12 + (str2 != null ? str2.hashCode() : 0);
        int result14 = result13 * 37;
        Long timestamp = this.timestamp;
        int result15 = result14 + (timestamp != null ? timestamp.hashCode() : 0);
        int result16 = result15 * 37;
        Boolean bool = this.isTest;
        int result17 = result16 + (bool != null ? bool.hashCode() : 0);
        int result18 = result17 * 37;
        String str3 = this.pluginVersion;
        int result19 = result18 + (str3 != null ? str3.hashCode() : 0);
        int result20 = result19 * 37;
        Integer requestCount = this.requestCount;
        int result21 = result20 + (requestCount != null ? requestCount.hashCode() : 0);
        int result22 = result21 * 37;
        int i2 = this.showCount != null ? this.showCount.hashCode() : 0;
        this.hashCode = result22 + i2;
        return this.hashCode;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Only set fields are printed, each prefixed with ", name=" using short names such as
        // req_id and plgv rather than the Java field names.
        if (this.requestId != null) {
            sb.append(", req_id=").append(this.requestId);
        }
        if (this.mid != null) {
            sb.append(", mid=").append(this.mid);
        }
        if (!this.impressions.isEmpty()) {
            sb.append(", imp=").append(this.impressions);
        }
        if (this.device != null) {
            sb.append(", device=").append(this.device);
        }
        if (this.app != null) {
            sb.append(", app=").append(this.app);
        }
        if (this.geo != null) {
            sb.append(", geo=").append(this.geo);
        }
        if (this.user != null) {
            sb.append(", user=").append(this.user);
        }
        if (this.version != null) {
            sb.append(", v=").append(this.version);
        }
        if (this.timestamp != null) {
            sb.append(", ts=").append(this.timestamp);
        }
        if (this.isTest != null) {
            sb.append(", is_test=").append(this.isTest);
        }
        if (this.pluginVersion != null) {
            sb.append(", plgv=").append(this.pluginVersion);
        }
        if (this.requestCount != null) {
            sb.append(", req_count=").append(this.requestCount);
        }
        if (this.showCount != null) {
            sb.append(", show_count=").append(this.showCount);
        }
        // The leading ", " is swapped for "Request{": with requestId "a" and mid 3 the builder
        // holds ", req_id=a, mid=3" and the result is "Request{req_id=a, mid=3}". With nothing set
        // the builder is empty, replace clamps its end to 0, and the output is "Request{}".
        return sb.replace(0, 2, "Request{").append('}').toString();
    }

    public static final class BidRequestAdapter extends ProtoAdapter<BidRequest> {

        public BidRequestAdapter() {
            super(FieldEncoding.LENGTH_DELIMITED, BidRequest.class);
        }

        @Override
        public int encodedSize(BidRequest request) {
            BidRequest request2 = request;
            // Must equal the byte count encode produces, since a writer sizing a length prefix
            // relies on it; it uses the same tags and adapters as encode plus the raw unknown
            // bytes.
            return ProtoAdapter.STRING.encodedSizeWithTag(1, request2.requestId) + ProtoAdapter.INT32.encodedSizeWithTag(2, request2.mid) + Impression.ADAPTER.asRepeated().encodedSizeWithTag(3, request2.impressions) + Device.ADAPTER.encodedSizeWithTag(4, request2.device) + App.ADAPTER.encodedSizeWithTag(5, request2.app) + Geo.ADAPTER.encodedSizeWithTag(6, request2.geo) + User.ADAPTER.encodedSizeWithTag(7, request2.user) + ProtoAdapter.STRING.encodedSizeWithTag(8, request2.version) + ProtoAdapter.INT64.encodedSizeWithTag(9, request2.timestamp) + ProtoAdapter.BOOL.encodedSizeWithTag(10, request2.isTest) + ProtoAdapter.STRING.encodedSizeWithTag(11, request2.pluginVersion) + ProtoAdapter.INT32.encodedSizeWithTag(12, request2.requestCount) + ProtoAdapter.INT32.encodedSizeWithTag(13, request2.showCount) + request2.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, BidRequest request) throws IOException {
            BidRequest request2 = request;
            // Tags 1 to 13 are the contract shared with decode and with any reader of these bytes,
            // so renumbering breaks existing data.
            ProtoAdapter.STRING.encodeWithTag(writer, 1, request2.requestId);
            ProtoAdapter.INT32.encodeWithTag(writer, 2, request2.mid);
            // decode's case 3 appends one impression per tag-3 entry, matching how the repeated
            // adapter writes the list.
            Impression.ADAPTER.asRepeated().encodeWithTag(writer, 3, request2.impressions);
            Device.ADAPTER.encodeWithTag(writer, 4, request2.device);
            App.ADAPTER.encodeWithTag(writer, 5, request2.app);
            Geo.ADAPTER.encodeWithTag(writer, 6, request2.geo);
            User.ADAPTER.encodeWithTag(writer, 7, request2.user);
            ProtoAdapter.STRING.encodeWithTag(writer, 8, request2.version);
            ProtoAdapter.INT64.encodeWithTag(writer, 9, request2.timestamp);
            ProtoAdapter.BOOL.encodeWithTag(writer, 10, request2.isTest);
            ProtoAdapter.STRING.encodeWithTag(writer, 11, request2.pluginVersion);
            ProtoAdapter.INT32.encodeWithTag(writer, 12, request2.requestCount);
            ProtoAdapter.INT32.encodeWithTag(writer, 13, request2.showCount);
            writer.writeBytes(request2.unknownFields());
        }

        @Override
        public BidRequest decode(ProtoReader reader) throws IOException {
            ByteString unknownFields = ByteString.EMPTY;
            List<Impression> impressions = Internal.newMutableList();
            // The token must go back to endMessage after the loop so the reader closes this
            // message.
            long token = reader.beginMessage();
            String requestId = null;
            Buffer unknownBuffer = null;
            Integer mid = null;
            Device device = null;
            App app = null;
            Geo geo = null;
            User user = null;
            String version = null;
            Long timestamp = null;
            Boolean isTest = null;
            String pluginVersion = null;
            Integer requestCount = null;
            Integer showCount = null;
            ProtoWriter unknownWriter = null;
            // nextTag gives -1 at the end of this message; a scalar tag seen twice keeps its last
            // value, while tag 3 appends every occurrence.
            while (true) {
                int tag = reader.nextTag();
                if (tag == -1) {
                    break;
                }
                switch (tag) {
                    case 1:
                        requestId = ProtoAdapter.STRING.decode(reader);
                        break;
                    case 2:
                        // mid, requestCount and showCount are read as 32-bit varints and timestamp
                        // as a 64-bit varint, not through the INT32 and INT64 adapters encode
                        // uses.
                        mid = reader.readVarint32();
                        break;
                    case 3:
                        impressions.add(Impression.ADAPTER.decode(reader));
                        break;
                    case 4:
                        device = Device.ADAPTER.decode(reader);
                        break;
                    case 5:
                        app = App.ADAPTER.decode(reader);
                        break;
                    case 6:
                        geo = Geo.ADAPTER.decode(reader);
                        break;
                    case 7:
                        user = User.ADAPTER.decode(reader);
                        break;
                    case 8:
                        version = ProtoAdapter.STRING.decode(reader);
                        break;
                    case 9:
                        timestamp = reader.readVarint64();
                        break;
                    case 10:
                        isTest = ProtoAdapter.BOOL.decode(reader);
                        break;
                    case 11:
                        pluginVersion = ProtoAdapter.STRING.decode(reader);
                        break;
                    case 12:
                        requestCount = reader.readVarint32();
                        break;
                    case 13:
                        showCount = reader.readVarint32();
                        break;
                    default: {
                        // unknown fields are re-encoded into a buffer and kept
                        FieldEncoding fieldEncoding = reader.nextFieldEncoding;
                        // With no schema type for this tag, the value is decoded by the generic
                        // adapter for its wire encoding and re-encoded under the same tag.
                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                        // The buffer and writer are created only on the first unknown tag, so
                        // messages without unknown fields never allocate them.
                        if (unknownBuffer == null) {
                            unknownBuffer = new Buffer();
                            unknownWriter = new ProtoWriter(unknownBuffer);
                            try {
                                unknownWriter.writeBytes(unknownFields);
                            } catch (IOException e) {
                                // The writer's checked IOException becomes an AssertionError,
                                // treating a write failure here as impossible.
                                throw new AssertionError();
                            }
                            unknownFields = ByteString.EMPTY;
                        }
                        try {
                            ((ProtoAdapter) fieldEncoding.rawProtoAdapter()).encodeWithTag(unknownWriter, tag, value);
                        } catch (IOException e) {
                            throw new AssertionError();
                        }
                        break;
                    }
                }
            }
            reader.endMessage(token);
            if (unknownBuffer != null) {
                byte[] bytes;
                try {
                    // Drains the whole buffer; EOFException is rewrapped since reading exactly
                    // size bytes cannot run short.
                    bytes = unknownBuffer.readByteArray(unknownBuffer.size);
                } catch (EOFException e) {
                    throw new AssertionError(e);
                }
                unknownFields = new ByteString(bytes);
            }
            return new BidRequest(requestId, mid, impressions, device, app, geo, user, version, timestamp, isTest, pluginVersion, requestCount, showCount, unknownFields);
        }
    }
}
