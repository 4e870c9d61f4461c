/*
 * Carries a video's url, width, height and duration as an immutable protobuf message with fields
 * tagged 1 to 4, plus any unrecognised fields as raw bytes. The nested adapter converts messages
 * to the wire form and back. Encode writes the four fields in tag order and then the kept unknown
 * bytes. Decode rebuilds a message from a reader and re-encodes unfamiliar tags, so a later encode
 * emits them again. The same adapter instance backs ADAPTER and the Parcelable CREATOR, so parcel
 * transfer goes through this encoding.
 */
package cj.mobile.blk;

import android.os.Parcelable;

import java.io.EOFException;
import java.io.IOException;

public final class ResponseVideo extends WireMessage<ResponseVideo, Object> {
  public static final ProtoAdapter<ResponseVideo> ADAPTER = new ProtoAdapter_ResponseVideo();

  private static final long serialVersionUID = 0L;

  public static final Parcelable.Creator<ResponseVideo> CREATOR = new WireMessage.Creator<>(ADAPTER);

  public final String url;

  public final Integer width;

  public final Integer height;

  public final Integer duration;

  public ResponseVideo(String url, Integer width, Integer height, Integer duration, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.url = url;
    this.width = width;
    this.height = height;
    this.duration = duration;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof ResponseVideo)) return false;
    ResponseVideo o = (ResponseVideo) other;
    // Unknown fields take part in equality, so two messages with the same four values but
    // different retained bytes are not equal.
    return unknownFields().equals(o.unknownFields())
        && Equality.equal(url, o.url)
        && Equality.equal(width, o.width)
        && Equality.equal(height, o.height)
        && Equality.equal(duration, o.duration);
  }

  @Override
  public int hashCode() {
    // Zero means the hash is not yet cached, so a message whose real hash is zero recomputes it on
    // every call.
    int result = super.memoizedHashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      // Each step multiplies by 37 and adds the field's hash, using 0 for a null field.
      result = result * 37 + (url != null ? url.hashCode() : 0);
      result = result * 37 + (width != null ? width.hashCode() : 0);
      result = result * 37 + (height != null ? height.hashCode() : 0);
      result = result * 37 + (duration != null ? duration.hashCode() : 0);
      super.memoizedHashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (url != null) builder.append(", url=").append(url);
    if (width != null) builder.append(", width=").append(width);
    if (height != null) builder.append(", height=").append(height);
    if (duration != null) builder.append(", duration=").append(duration);
    // The first field appended starts with ", ", and these two characters are swapped for the
    // prefix; with every field null the builder is empty and the result is "ResponseVideo{}".
    return builder.replace(0, 2, "ResponseVideo{").append('}').toString();
  }

  public static final class ProtoAdapter_ResponseVideo extends ProtoAdapter {
    public ProtoAdapter_ResponseVideo() {
      super(FieldEncoding.LENGTH_DELIMITED, ResponseVideo.class);
    }

    @Override
    public int encodedSize(Object value) {
      ResponseVideo message = (ResponseVideo) value;
      // Adds the tagged size of each field and the retained unknown bytes, matching what encode
      // writes.
      return ProtoAdapter.STRING.encodedSizeWithTag(1, message.url)
          + ProtoAdapter.INT32.encodedSizeWithTag(2, message.width)
          + ProtoAdapter.INT32.encodedSizeWithTag(3, message.height)
          + ProtoAdapter.INT32.encodedSizeWithTag(4, message.duration)
          + message.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, Object value) throws IOException {
      ResponseVideo message = (ResponseVideo) value;
      ProtoAdapter.STRING.encodeWithTag(writer, 1, message.url);
      ProtoAdapter.INT32.encodeWithTag(writer, 2, message.width);
      ProtoAdapter.INT32.encodeWithTag(writer, 3, message.height);
      ProtoAdapter.INT32.encodeWithTag(writer, 4, message.duration);
      writer.writeBytes(message.unknownFields());
    }

    @Override
    public Object decode(ProtoReader reader) throws IOException {
      ByteString unknownFields = ByteString.EMPTY;
      // The token from beginMessage must be handed to endMessage once the loop has consumed every
      // tag.
      long token = reader.beginMessage();
      Buffer unknownFieldsBuffer = null;
      ProtoWriter unknownFieldsWriter = null;
      String url = null;
      Integer width = null;
      Integer height = null;
      Integer duration = null;
      // nextTag returns -1 at the end of the message; a repeated tag overwrites the earlier value.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: url = ProtoAdapter.STRING.decode(reader); break;
          case 2: width = reader.readVarint32(); break;
          case 3: height = reader.readVarint32(); break;
          case 4: duration = reader.readVarint32(); break;
          default: {
            FieldEncoding fieldEncoding = reader.nextFieldEncoding;
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            // Unknown fields are re-encoded into a buffer so they are kept with the message
            if (unknownFieldsBuffer == null) {
              // Created on the first unknown tag; the current unknownFields are copied in and then
              // reset, so the buffer holds the only running copy.
              unknownFieldsBuffer = new Buffer();
              unknownFieldsWriter = new ProtoWriter(unknownFieldsBuffer);
              try {
                unknownFieldsWriter.writeBytes(unknownFields);
              } catch (IOException e) {
                throw new AssertionError();
              }
              unknownFields = ByteString.EMPTY;
            }
            try {
              ((ProtoAdapter) fieldEncoding.rawProtoAdapter()).encodeWithTag(unknownFieldsWriter, tag, value);
            } catch (IOException e) {
              throw new AssertionError();
            }
          }
        }
      }
      reader.endMessage(token);
      if (unknownFieldsBuffer != null) {
        byte[] bytes;
        try {
          // Drains the whole buffer into the bytes kept as the message's unknown fields.
          bytes = unknownFieldsBuffer.readByteArray(unknownFieldsBuffer.size);
        } catch (EOFException e) {
          throw new AssertionError(e);
        }
        unknownFields = new ByteString(bytes);
      }
      return new ResponseVideo(url, width, height, duration, unknownFields);
    }
  }
}
