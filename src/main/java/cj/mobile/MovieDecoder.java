/*
 * Decodes an image whose type is 6 into an android.graphics.Movie. It returns null for any other
 * type or on any exception, and the static instance serves as a single shared decoder.
 */
package cj.mobile;

import android.graphics.Movie;

import java.io.ByteArrayInputStream;

public final class MovieDecoder implements Decoder {
    public static final MovieDecoder instance = new MovieDecoder();

    @Override
    public final Object decode(DecodeRequest request) {
        try {
            if (request.getImage().getType() != 6) {
                return null;
            }
            ImageResult image = request.getImage();
            // 数据按需读取并缓存
            if (image.data == null) {
                image.data = image.source.readBytes();
            }
            byte[] gif;
            gif = image.data;
            return Movie.decodeStream(new ByteArrayInputStream(gif));
        } catch (Exception e) {
            return null;
        }
    }
}
