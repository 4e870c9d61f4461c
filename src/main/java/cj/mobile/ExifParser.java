/*
 * Reads the EXIF orientation from a JPEG stream. readOrientation walks the segment markers to the
 * APP1 segment and reads it into a pooled array. It checks the Exif signature and hands the bytes,
 * wrapped in ExifBuffer, to parseOrientation. That method reads the TIFF header and the first IFD,
 * looking for tag 0x112. The result is 0 when there is no EXIF segment, -1 when no usable tag is
 * found, and otherwise the stored value.
 */
package cj.mobile;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class ExifParser {

    public static final byte[] EXIF_SIGNATURE = {'E', 'x', 'i', 'f', 0, 0};

    /**
     * Byte size of each TIFF value format, indexed by format code 1 to 12; index 0 is a
     * placeholder and is rejected.
     */
    public static final int[] BYTES_PER_FORMAT = {0, 1, 1, 2, 4, 8, 1, 1, 2, 4, 8, 4, 8};

    public static int readOrientation(InputStream inputStream) throws IOException {
        byte[] appData = null;
        int orientation;
        try {
            // Skip SOI
            if (inputStream.skip(2L) != 2L) {
                return 0;
            }
            int length;
            // Read markers until the APP1 segment
            while (true) {
                // Every segment has to start with 0xFF
                if ((inputStream.read() & 0xFF) != 0xFF) {
                    return 0;
                }
                int marker = inputStream.read() & 0xFF;
                // Start of scan or end of image: no EXIF segment
                if (marker == 0xDA || marker == 0xD9) {
                    return 0;
                }
                // Read length
                length = inputStream.read() << 8 & 0xFF00;
                length |= inputStream.read() & 0xFF;
                length -= 2;
                if (marker == 0xE1) {
                    break;
                }
                // Segments other than APP1 are skipped whole; a short skip means a truncated
                // stream.
                if (skipFully(inputStream, length) != length) {
                    return 0;
                }
            }
            // A declared length of 1 leaves -1 here.
            if (length == -1) {
                return 0;
            }
            // The pooled array is returned on both the normal and the exception path.
            appData = ByteArrayPool.get(length);
            // The payload must be fully read and longer than the 6-byte signature.
            boolean isExif = readFully(inputStream, appData, length) && length > 6;
            for (int i = 0; isExif && i < 6; i++) {
                if (appData[i] != EXIF_SIGNATURE[i]) {
                    isExif = false;
                }
            }
            orientation = isExif ? parseOrientation(new ExifBuffer(length, appData)) : 0;
        } catch (Throwable e) {
            ByteArrayPool.put(appData);
            throw e;
        }
        ByteArrayPool.put(appData);
        return orientation;
    }

    public static int parseOrientation(ExifBuffer data) {
        // Read byte order: "II" (0x4949) is little endian, anything else big endian.
        int byteOrder = data.buffer.remaining() - 6 >= 2 ? data.buffer.getShort(6) : -1;
        data.buffer.order(byteOrder == 0x4949 ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
        // Start parsing.
        int ifdOffset = data.buffer.remaining() - 10 >= 4 ? data.buffer.getInt(10) : -1;
        int ifdStart = ifdOffset + 6;
        int numTag = data.buffer.remaining() - ifdStart >= 2 ? data.buffer.getShort(ifdStart) : -1;
        for (int i = 0; i < numTag; i++) {
            int tagOffset = i * 12 + (ifdOffset + 8);
            int tag = data.buffer.remaining() - tagOffset >= 2 ? data.buffer.getShort(tagOffset) : -1;
            if (tag == 0x112) {
                int formatOffset = tagOffset + 2;
                int format = data.buffer.remaining() - formatOffset >= 2 ? data.buffer.getShort(formatOffset) : -1;
                if (format <= 0 || format >= BYTES_PER_FORMAT.length) {
                    continue;
                }
                int countOffset = tagOffset + 4;
                int componentCount =
                        data.buffer.remaining() - countOffset >= 4 ? data.buffer.getInt(countOffset) : -1;
                if (componentCount < 0) {
                    continue;
                }
                // For example, count 1 with format 3 gives 1 + 2 = 3, which fits the 4-byte value
                // field at entry offset 8.
                int byteCount = componentCount + BYTES_PER_FORMAT[format];
                if (byteCount > 4) {
                    continue;
                }
                int start = tagOffset + 8;
                if (start < 0 || start > data.buffer.remaining()) {
                    continue;
                }
                if (byteCount < 0 || byteCount + start > data.buffer.remaining()) {
                    continue;
                }
                return data.buffer.remaining() - start >= 2 ? data.buffer.getShort(start) : -1;
            }
        }
        return -1;
    }

    /**
     * Loops because one read may return fewer bytes than asked; false on end of stream.
     */
    private static boolean readFully(InputStream is, byte[] buffer, int length) throws IOException {
        int totalRead = 0;
        while (totalRead < length) {
            int read = is.read(buffer, totalRead, length - totalRead);
            if (read == -1) {
                return false;
            }
            totalRead += read;
        }
        return true;
    }

    /**
     * skip may return 0 before the end, so a single byte is read to tell a stall from end of
     * stream. Returns how many bytes were actually passed.
     */
    private static long skipFully(InputStream is, long bytes) throws IOException {
        long remaining = bytes;
        while (remaining > 0) {
            long skip = is.skip(remaining);
            if (skip <= 0) {
                if (is.read() == -1) {
                    break;
                } else {
                    skip = 1;
                }
            }
            remaining -= skip;
        }
        return bytes - remaining;
    }

    public static final class ExifBuffer {

        public final ByteBuffer buffer;

        public ExifBuffer(int length, byte[] data) {
            // Starts big-endian; parseOrientation may switch it. The limit keeps reads inside the
            // bytes actually read.
            buffer = ByteBuffer.wrap(data).order(ByteOrder.BIG_ENDIAN);
            buffer.limit(length);
        }
    }
}
