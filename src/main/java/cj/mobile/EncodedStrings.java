/*
 * Maps numeric string keys to encoded strings. Each call to get decodes the chosen value through
 * StringDecoder; the decoded text is not cached.
 */
package cj.mobile;

import java.util.HashMap;

/**
 * 按编号保存编码字符串，读取时解码后返回。
 */
public final class EncodedStrings {

    public static final HashMap encodedValues = new HashMap();

    static {
        encodedValues.put("1", "dXNlcl9pZA==");
        encodedValues.put("2", "dHJhbnNfaWQ=");
        encodedValues.put("3", "cmV3YXJkX25hbWU=");
        encodedValues.put("4", "cmV3YXJkX2Ftb3VudA==");
        encodedValues.put("5", "ZXh0cmE=");
        encodedValues.put("6", "c2lnbg==");
        encodedValues.put("7", "YXBwX2lk");
        encodedValues.put("8", "c2xvdF9pZA==");
    }

    /**
     * An unknown key gets null from the map, and that null is passed to the decoder unchanged.
     */
    public static String get(String key) {
        String e = (String) encodedValues.get(key);
        return cj.mobile.adsdk.lib.utils.StringDecoder.decode(e);
    }
}
