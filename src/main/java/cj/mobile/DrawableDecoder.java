/*
 * Turns image bytes into a Drawable with ImageDecoder, only on API 28 or later and only when the
 * image data reports format code 14; every other case, and every failure, returns null. Bytes are
 * read once from the data's reader and cached on the ImageData. A header listener shrinks
 * oversized images to fit the request's maximum width and height, keeping their aspect ratio, and
 * rejects partial images.
 */
package cj.mobile;

import android.graphics.ImageDecoder;
import android.os.Build;
import android.util.Size;

import java.nio.ByteBuffer;

/**
 * Drawable解码运算器
 * <p>
 * 将图片数据解码为Drawable
 */
public final class DrawableDecoder implements Decoder{

    /**
     * The class has no fields, so this one instance can serve any request.
     */
    public static final DrawableDecoder INSTANCE = new DrawableDecoder();

    @Override
    public final Object decode(DecodeRequest request) {
        int maxWidth;
        int maxHeight;
        ImageDecoder.Source source;
        try {
            // 仅在API 28及以上处理格式码为14的图片
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || request.getImageData().getFormat() != 14) {
                return null;
            }
            maxWidth = request.maxWidth;
            maxHeight = request.maxHeight;
            ImageData imageData = request.getImageData();
            // The bytes read here are stored back on the ImageData, so later uses of the same data
            // skip the reader.
            if (imageData.bytes == null) {
                imageData.bytes = imageData.reader.readBytes();
            }
            source = ImageDecoder.createSource(ByteBuffer.wrap(imageData.bytes));
        } catch (Exception e) {
            return null;
        }
        try {
            // Throwable is caught, so errors such as running out of memory also return null.
            return ImageDecoder.decodeDrawable(source, new ResizeHeaderListener(maxWidth, maxHeight));
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * Chooses a target size from the decoded header before pixels are decoded; a maximum of 0 or
     * less on either axis turns scaling off.
     */
    public static final class ResizeHeaderListener implements ImageDecoder.OnHeaderDecodedListener {

        public final int maxWith;
        public final int maxHeight;

        public ResizeHeaderListener(int maxWith, int maxHeight) {
            this.maxWith = maxWith;
            this.maxHeight = maxHeight;
        }

        @Override
        public final void onHeaderDecoded(ImageDecoder decoder, ImageDecoder.ImageInfo info, ImageDecoder.Source source) {
            decoder.setOnPartialImageListener(new IgnorePartialImageListener());
            Size s0 = info.getSize();
            int w = s0.getWidth();
            int h = s0.getHeight();
            if (w > 0 && h > 0) {//正常取到图片尺寸时
                int maxW = this.maxWith;
                int maxH = this.maxHeight;
                if (maxW > 0 && maxH > 0) {//设置了最大宽高时
                    //大于最大限制值才需要缩放
                    if (w > maxW || h > maxH) {
                        float scale = 0f;
                        // The products are computed as long so large sizes cannot overflow int.
                        // Example: 4000x3000 with max 1000x1000 gives 4,000,000 > 3,000,000, so
                        // scale = 0.25 and the target is 1000x750.
                        if ((long) w * maxH > (long) maxW * h) {// 图片比最大尺寸更宽时按宽度缩放，使图片完整落在最大尺寸内
                            scale = (float) maxW / (float) w;
                        } else {
                            scale = (float) maxH / (float) h;
                        }
                        decoder.setTargetSize(Math.round((float) s0.getWidth() * scale),
                                Math.round((float) s0.getHeight() * scale));
                    } else {
                        // 图片本身就够小，就不去主动缩放了。
                    }
                } else {// 没有设置最大宽高，不去主动缩放。
                }
            }
        }

        public static final class IgnorePartialImageListener implements ImageDecoder.OnPartialImageListener {

            public IgnorePartialImageListener() {
            }

            @Override
            public final boolean onPartialImage(ImageDecoder.DecodeException exception) {
                // Returning false makes decodeDrawable throw on incomplete data, and decode then
                // returns null.
                return false;//partial not allow to display
            }

        }
    }

}
