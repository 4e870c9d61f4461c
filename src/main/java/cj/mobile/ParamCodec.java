/*
 * Maps short numeric ids to encoded key strings in a table filled once when the class loads;
 * getValue looks up the encoded form and hands it to StringDecoder.decode, so callers name
 * parameter keys only by number.
 */
package cj.mobile;

import cj.mobile.adsdk.lib.utils.StringDecoder;

import java.util.HashMap;

/**
 * 参数key值转码
 */
public final class ParamCodec {

    /**
     * Within this class the table is written only by the static initializer, so reads see a fixed
     * set of entries.
     */
    public static final HashMap keyMap = new HashMap();

    static {
        // Keys are decimal strings, so a lookup must pass "1", not the integer 1; an integer key
        // finds no entry.
        keyMap.put("1", "bWlk");
        keyMap.put("2", "aXA=");
        keyMap.put("3", "dWE=");
        keyMap.put("4", "ZGV2aWNlX3R5cGU=");
        keyMap.put("5", "dg==");
        keyMap.put("6", "bWltZXM=");
        keyMap.put("7", "ZGV2aWNl");
        keyMap.put("8", "c2k=");
        keyMap.put("9", "c3R5cGU=");
        keyMap.put("10", "cGtnX25hbWU=");
        keyMap.put("11", "YXBwX25hbWU=");
        keyMap.put("12", "YXBwX3ZlcnNpb24=");
        keyMap.put("13", "YXBwX3ZlcnNpb25fY29kZQ==");
        keyMap.put("14", "c2RrX3ZlcnNpb24=");
        keyMap.put("15", "c2RrX3ZlcnNpb25fY29kZQ==");
        keyMap.put("16", "c3VwcG9ydA==");
        keyMap.put("17", "b2FpZA==");
        keyMap.put("18", "Z2FpZA==");
        keyMap.put("19", "dXNlcg==");
        keyMap.put("20", "ZmFu");
        keyMap.put("21", "YmY=");
        keyMap.put("22", "bXNp");
        keyMap.put("23", "cmVxaWQ=");
        keyMap.put("24", "Y2hhbm5lbA==");
        keyMap.put("25", "c2Vuc29yX3N0YXR1cw==");
        keyMap.put("26", "Zml0");
        keyMap.put("27", "aXQ=");
        keyMap.put("28", "Y2R2");
        keyMap.put("29", "dHM");
        keyMap.put("30", "c2g=");
        keyMap.put("31", "c2VsZl9yZW5kZXI=");

        keyMap.put("32", "dXBz");
        keyMap.put("33", "dXBycw==");
        keyMap.put("34", "cG9saWN5VmVyc2lvbg==");
        keyMap.put("35", "cGh5c2ljYWxNZW1vcnlLQnl0ZXM=");
        keyMap.put("36", "aGFyZERpc2tTaXplS0J5dGVz");
        keyMap.put("37", "Y291bnRyeQ==");
        keyMap.put("38", "dGltZVpvbmU=");
        keyMap.put("39", "ZGVuc2l0eQ==");
        keyMap.put("40", "cEFycg==");

        keyMap.put("41", "bWl1aVZlcnNpb24=");
        keyMap.put("42", "c3lzVmVyc2lvbg==");
        keyMap.put("43", "YXBwc3RvcmVWZXJzaW9u");
        keyMap.put("44", "YnJvd3NlclZlcnNpb24=");
        keyMap.put("45", "cHBp");
        keyMap.put("46", "ZWxhcHNlVGltZQ==");
        keyMap.put("47", "Y29ubmVjdFR5cGU=");

        keyMap.put("48", "Y29vcmRUaW1l");

        keyMap.put("49", "YXBwU3RvcmVWYw==");

        keyMap.put("50", "Y29sb3JPc3Y=");
        keyMap.put("51", "d3hBcGlWZXI=");
        keyMap.put("52", "d3hPcGVuU2RrVmVy");

        keyMap.put("53", "cm9tdg==");



    }

    public static String getValue(String key) {
        // An id missing from the table yields null from the map, and that null goes straight to
        // StringDecoder.decode, whose result then depends on that method.
        return StringDecoder.decode((String) keyMap.get(key));

    }
}
