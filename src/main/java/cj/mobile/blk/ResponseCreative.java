/*
 * Immutable protobuf message for one ad creative: an id, an AdContent, a landing URL, a deeplink
 * and an integer type, plus unrecognised fields kept as raw bytes. The nested adapter defines the
 * wire format with tags 1 to 5. encode and encodedSize walk the fields in the same order, and
 * decode rebuilds an instance while keeping unknown tags, so re-encoding does not drop them.
 * CREATOR is built on ADAPTER for Parcelable use.
 */
package cj.mobile.blk;

import android.os.Parcelable;

import java.io.EOFException;
import java.io.IOException;

public final class ResponseCreative extends WireMessage<ResponseCreative, Object> {
   private static final long serialVersionUID = 0L;
   public static final ProtoAdapter<ResponseCreative> ADAPTER;
   public static final Parcelable.Creator<ResponseCreative> CREATOR;
   public final String creativeId;
   public final AdContent adContent;
   public final String landUrl;
   public final String deeplink;
   /**
    * Stays null when tag 5 is absent from the decoded input.
    */
   public final Integer type;

   public ResponseCreative(
         String creativeId, AdContent adContent, String landUrl, String deeplink, Integer type, ByteString unknownFields
   ) {
      // unknownFields holds the re-encoded fields whose tags are other than 1 to 5, as collected
      // by decode.
      super(ADAPTER, unknownFields);
      this.creativeId = creativeId;
      this.adContent = adContent;
      this.landUrl = landUrl;
      this.deeplink = deeplink;
      this.type = type;
   }

   @Override
   public boolean equals(Object other) {
      if (other == this) {
         return true;
      }
      if (!(other instanceof ResponseCreative)) {
         return false;
      }
      ResponseCreative creative = (ResponseCreative) other;
      // Unknown fields take part in equality, so two creatives with the same five fields but
      // different extra wire data are not equal.
      return this.unknownFields().equals(creative.unknownFields())
            && Equality.equal(this.creativeId, creative.creativeId)
            && Equality.equal(this.adContent, creative.adContent)
            && Equality.equal(this.landUrl, creative.landUrl)
            && Equality.equal(this.deeplink, creative.deeplink)
            && Equality.equal(this.type, creative.type);
   }

   @Override
   public int hashCode() {
      // A memoizedHashCode of 0 means not yet computed, so a hash that really comes out as 0 is
      // recomputed on every call. Each step multiplies by 37 before the next field is added, and
      // null fields add 0. With all five fields null and an unknown-field hash h, the result is h
      // * 37^5 = h * 69343957, with int overflow wrapping.
      int result = super.memoizedHashCode;
      if (result == 0) {
         result = this.unknownFields().hashCode() * 37;
         String creativeId = this.creativeId;
         result = (result + (creativeId != null ? creativeId.hashCode() : 0)) * 37;
         AdContent adContent = this.adContent;
         result = (result + (adContent != null ? adContent.hashCode() : 0)) * 37;
         String landUrl = this.landUrl;
         result = (result + (landUrl != null ? landUrl.hashCode() : 0)) * 37;
         String deeplink = this.deeplink;
         result = (result + (deeplink != null ? deeplink.hashCode() : 0)) * 37;
         Integer type = this.type;
         result = result + (type != null ? type.hashCode() : 0);
         super.memoizedHashCode = result;
      }

      return result;
   }

   @Override
   public String toString() {
      StringBuilder builder = new StringBuilder();
      if (this.creativeId != null) {
         builder.append("").append(this.creativeId);
      }

      if (this.adContent != null) {
         builder.append("").append(this.adContent);
      }

      if (this.landUrl != null) {
         builder.append(", land=").append(this.landUrl);
      }

      if (this.deeplink != null) {
         builder.append(", deeplink=").append(this.deeplink);
      }

      if (this.type != null) {
         builder.append("").append(this.type);
      }

      return builder.replace(0, 2, "ResponseCreative{").append('}').toString();
   }

   static {
      // ADAPTER must be assigned before CREATOR, which is built from it.
      ADAPTER = new ResponseCreative.ResponseCreativeAdapter();
      CREATOR = new WireMessage.AdapterCreator<>(ResponseCreative.ADAPTER);
   }

   public static final class ResponseCreativeAdapter extends ProtoAdapter {
      public ResponseCreativeAdapter() {
         // LENGTH_DELIMITED: when nested in another message, a ResponseCreative is written as a
         // length-prefixed block.
         super(FieldEncoding.LENGTH_DELIMITED, ResponseCreative.class);
      }

      @Override
      public int encodedSize(Object value) {
         ResponseCreative creative = (ResponseCreative) value;
         ProtoAdapter<String> stringAdapter = ProtoAdapter.STRING;
         // Must equal the bytes encode writes: the same five tags and adapters, plus the raw
         // unknown-field bytes at the end.
         return stringAdapter.encodedSizeWithTag(1, creative.creativeId)
               + AdContent.ADAPTER.encodedSizeWithTag(2, creative.adContent)
               + stringAdapter.encodedSizeWithTag(3, creative.landUrl)
               + stringAdapter.encodedSizeWithTag(4, creative.deeplink)
               + ProtoAdapter.INT32.encodedSizeWithTag(5, creative.type)
               + creative.unknownFields().size();
      }

      @Override
      public void encode(ProtoWriter writer, Object value) {
         ResponseCreative creative = (ResponseCreative) value;
         ProtoAdapter<String> stringAdapter = ProtoAdapter.STRING;
         stringAdapter.encodeWithTag(writer, 1, creative.creativeId);
         AdContent.ADAPTER.encodeWithTag(writer, 2, creative.adContent);
         stringAdapter.encodeWithTag(writer, 3, creative.landUrl);
         stringAdapter.encodeWithTag(writer, 4, creative.deeplink);
         ProtoAdapter.INT32.encodeWithTag(writer, 5, creative.type);
         // Unknown fields go out verbatim after the known ones, so tags this adapter does not
         // handle survive a decode-encode round trip.
         writer.writeBytes(creative.unknownFields());
      }

      @Override
      public Object decode(ProtoReader reader) {
         ByteString unknownFields = ByteString.EMPTY;
         // The token from beginMessage must go back to endMessage once the loop has consumed every
         // field of this message.
         long token = reader.beginMessage();
         Buffer2 unknownBuffer = null;
         ProtoWriter unknownWriter = null;
         String creativeId = null;
         AdContent adContent = null;
         String landUrl = null;
         String deeplink = null;
         Integer type = null;

         while (true) {
            // -1 marks the end of this message's fields. If a known tag appears more than once,
            // the last value read wins.
            int tag = reader.nextTag();
            if (tag == -1) {
               break;
            }
            switch (tag) {
            case 1:
               creativeId = ProtoAdapter.STRING.decode(reader);
               break;
            case 2:
               adContent = AdContent.ADAPTER.decode(reader);
               break;
            case 3:
               landUrl = ProtoAdapter.STRING.decode(reader);
               break;
            case 4:
               deeplink = ProtoAdapter.STRING.decode(reader);
               break;
            case 5:
               // Read directly as a 32-bit varint, the same encoding that encode writes with
               // INT32.
               type = reader.readVarint32();
               break;
            default:
               // keep fields this version does not know as unknown fields
               FieldEncoding fieldEncoding = reader.nextFieldEncoding;
               // Reading with the raw adapter for the field's wire type moves the reader past the
               // value, which is then written back under the same tag below.
               Object fieldValue = fieldEncoding.rawProtoAdapter().decode(reader);
               // The buffer and writer are created only on the first unknown tag; messages without
               // unknown tags never allocate them, and unknownFields stays ByteString.EMPTY.
               if (unknownBuffer == null) {
                  unknownBuffer = new Buffer2();
                  unknownWriter = new ProtoWriter(unknownBuffer);
                  try {
                     if (false) {
                        throw (IOException) null;
                     }
                     unknownWriter.writeBytes(unknownFields);
                  } catch (IOException e) {
                     throw new AssertionError();
                  }
                  unknownFields = ByteString.EMPTY;
               }
               try {
                  if (false) {
                     throw (IOException) null;
                  }
                  ((ProtoAdapter) fieldEncoding.rawProtoAdapter()).encodeWithTag(unknownWriter, tag, fieldValue);
               } catch (IOException e) {
                  throw new AssertionError();
               }
               break;
            }
         }

         reader.endMessage(token);
         Object adapter = ResponseCreative.ADAPTER;
         if (unknownBuffer != null) {
            byte[] bytes;
            try {
               if (false) {
                  throw (EOFException) null;
               }
               // Drains every byte written to the buffer to form the final unknownFields.
               bytes = unknownBuffer.readByteArray(unknownBuffer.size);
            } catch (EOFException e) {
               throw new AssertionError(e);
            }
            unknownFields = new ByteString(bytes);
         }

         return new ResponseCreative(creativeId, adContent, landUrl, deeplink, type, unknownFields);
      }
   }
}
