package cj.mobile;

/**
 * 解码器
 */
public interface Decoder {

    /**
     * 解码
     */
    Object decode(DecodeRequest request);

}
