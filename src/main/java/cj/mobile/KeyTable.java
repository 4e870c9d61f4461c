/*
 * Holds seven static tables that map short numeric string keys to encoded strings, and offers
 * decode methods that turn a numeric key into its plain text. The static initializer fills every
 * table once, when the class is first loaded. Each decode method then looks up the key in one
 * table and passes the stored value to StringDecoder.decode, so callers work only with numbers
 * such as "3". No instances are needed; all state lives in the public static maps.
 */
package cj.mobile;

import java.util.HashMap;
import java.util.LinkedHashMap;

import cj.mobile.adsdk.lib.utils.StringDecoder;

public final class KeyTable {

    /**
     * Maps are raw types, so values come back as Object and the decode methods must cast them to
     * String; a HashMap gives no guaranteed iteration order, unlike the LinkedHashMap tables
     * below.
     */
    public static final HashMap requestKeys = new HashMap();
    public static final HashMap adKeys = new HashMap();
    public static final HashMap materialKeys = new HashMap();
    /**
     * LinkedHashMap keeps insertion order, so iterating this table yields keys "1" through "6" in
     * that order.
     */
    public static final LinkedHashMap resourceKeys = new LinkedHashMap();
    public static final LinkedHashMap configKeys = new LinkedHashMap();
    public static final LinkedHashMap appInfoKeys = new LinkedHashMap();
    public static final LinkedHashMap programKeys = new LinkedHashMap();

    static {
        // Request keys run "1" to "10"; keys are strings, so a lookup with the integer 1 or with
        // "01" finds nothing.
        requestKeys.put("1", "cmVxaWQ=");
        requestKeys.put("2", "ZXJyb3I=");
        requestKeys.put("3", "bXNn");
        requestKeys.put("4", "cHJvY2Vzc190aW1l");
        requestKeys.put("5", "dmVyc2lvbg==");
        requestKeys.put("6", "X19yZXF1ZXN0VGltZQ==");
        requestKeys.put("7", "Y3Rs");
        requestKeys.put("8", "c2RrX2N0bA==");
        requestKeys.put("9", "YWQ=");
        requestKeys.put("10", "Y29uZmlnX2V4dA==");

        // Ad keys run "1" to "28" with no gaps.
        adKeys.put("1", "YWN0aW9u");
        adKeys.put("2", "YWRfaWQ=");
        adKeys.put("3", "YWlk");
        adKeys.put("4", "ZmVhdHVyZV90YWc=");
        adKeys.put("5", "cHJpY2U=");
        adKeys.put("6", "ZHBfdXJs");
        adKeys.put("7", "dWtn");
        adKeys.put("8", "dXJs");
        adKeys.put("9", "bGFuZGluZ191cmw=");
        adKeys.put("10", "dWE=");
        adKeys.put("11", "YWRfdGltZW91dF9kdXI=");
        adKeys.put("12", "ZXh0");
        adKeys.put("13", "YXBw");
        adKeys.put("14", "Y2xpY2tfdHJhY2tpbmc=");
        adKeys.put("15", "ZHBfY2xr");
        adKeys.put("16", "Y2xr");
        adKeys.put("17", "aW1wX3RyYWNraW5n");
        adKeys.put("18", "dmlkZW9faW1w");
        adKeys.put("19", "YWRt");
        adKeys.put("20", "bWF0ZXJpYWxfaWQ=");
        adKeys.put("21", "d2luX2ZhaWxlZF91cmxz");
        adKeys.put("22", "d2luX25vdGljZQ==");
        adKeys.put("23", "d2Vi");
        adKeys.put("24", "d3Rs");
        adKeys.put("25", "ZG93bmxvYWRfdXJscw==");
        adKeys.put("26", "ZG93bmxvYWRlZF91cmxz");
        adKeys.put("27", "aW5zdGFsbF91cmxz");
        adKeys.put("28", "aW5zdGFsbGVkX3VybHM=");

        // Material keys run "1" to "9".
        materialKeys.put("1", "aW1n");
        materialKeys.put("2", "dmlkZW8=");
        materialKeys.put("3", "dGl0bGU=");
        materialKeys.put("4", "ZGVzYw==");
        materialKeys.put("5", "bG9nbw==");
        materialKeys.put("6", "c291cmNl");
        materialKeys.put("7", "bWltZQ==");
        materialKeys.put("8", "c3R5bGU=");
        materialKeys.put("9", "YnRuX3R4dA==");

        resourceKeys.put("1", "dXJs");
        resourceKeys.put("2", "dw==");
        resourceKeys.put("3", "aA==");
        resourceKeys.put("4", "ZHVyYXRpb24=");
        resourceKeys.put("5", "bWQ1");
        resourceKeys.put("6", "Y292ZXI=");

        // Config keys run "1" to "25"; decodeConfigKey is the only reader among the methods here.
        configKeys.put("1", "dWlDbGlja1R5cGU=");
        configKeys.put("2", "YmFzZVN0cmVuZ3Ro");
        configKeys.put("3", "YWN0aW9uU3RyZW5ndGg=");
        configKeys.put("4", "ZW5oYW5jZQ==");
        configKeys.put("5", "ZW5oYW5jZUxpbWl0");
        configKeys.put("6", "ZW5oYW5jZUludGVydmFs");
        configKeys.put("7", "c2hha2VJbnRlcnZhbA==");
        configKeys.put("8", "ZkNsaWNr");
        configKeys.put("9", "ZkNsaWNrVHlwZQ==");
        configKeys.put("10", "ZkNsaWNrRGVsYXk=");
        configKeys.put("11", "ZkNsaWNrTGltaXQ=");
        configKeys.put("12", "aVJlcG9ydE0=");
        configKeys.put("13", "ZkRw");
        configKeys.put("14", "cjJs");
        configKeys.put("15", "ZGV2V2hpdGVMaXN0");
        configKeys.put("16", "bmY=");
        configKeys.put("17", "ZGVmRGVn");
        configKeys.put("18", "YWN0RGVn");
        configKeys.put("19", "YWN0aW9uQ2xpY2tUeXBl");
        configKeys.put("20", "aXNPYw==");
        configKeys.put("21", "cmV0TQ==");
        configKeys.put("22", "d2ViRXh0");
        configKeys.put("23", "ZGVmTWlub3JEZWc=");
        configKeys.put("24", "YWN0TWlub3JEZWc=");
        configKeys.put("25", "c2tw");

        // App info keys run "1" to "14".
        appInfoKeys.put("1", "aWNvbl91cmw=");
        appInfoKeys.put("2", "bmFtZQ==");
        appInfoKeys.put("3", "cGFja2FnZV9uYW1l");
        appInfoKeys.put("4", "dmVyc2lvbg==");
        appInfoKeys.put("5", "ZGV2ZWxvcGVy");
        appInfoKeys.put("6", "cHJpdmFjeQ==");
        appInfoKeys.put("7", "cGVybWlzc2lvbg==");
        appInfoKeys.put("8", "ZGVzY191cmw=");
        appInfoKeys.put("9", "d2VpeGluX2V4dA==");
        appInfoKeys.put("10", "aWNvbg==");
        appInfoKeys.put("11", "bG9nbw==");
        appInfoKeys.put("12", "YWR2ZXJ0aXNlcl9uYW1l");
        appInfoKeys.put("13", "YnJhbmQ=");
        appInfoKeys.put("14", "ZG93bmxvYWRfdXJs");


        // Program keys run "1" to "5"; none of the decode methods below looks up this table, so it
        // is reached only through the public field.
        programKeys.put("1", "cmVsZWFzZV90eXBl");
        programKeys.put("2", "YmluZGVkX2FwcA==");
        programKeys.put("3", "cHJvZ3JhbV9pZA==");
        programKeys.put("4", "cHJvZ3JhbV9wYXRo");
        programKeys.put("5", "ZXh0X2RhdGE=");

    }

    /**
     * Looks up the exact string key and decodes the stored value; for a key that is absent, such
     * as "11", get returns null and that null is handed to StringDecoder.decode as is.
     */
    public static String decodeRequestKey(String key) {
        return StringDecoder.decode((String) requestKeys.get(key));
    }

    /**
     * Same lookup-then-decode pattern over adKeys, e.g. "5" selects the fifth stored entry.
     */
    public static String decodeAdKey(String key) {
        return StringDecoder.decode((String) adKeys.get(key));
    }

    /**
     * Same pattern over materialKeys; valid keys are "1" to "9".
     */
    public static String decodeMaterialKey(String key) {
        return StringDecoder.decode((String) materialKeys.get(key));
    }

    /**
     * Same pattern over resourceKeys; valid keys are "1" to "6".
     */
    public static String decodeResourceKey(String key) {
        return StringDecoder.decode((String) resourceKeys.get(key));
    }

    /**
     * Same pattern over appInfoKeys; valid keys are "1" to "14".
     */
    public static String decodeAppInfoKey(String key) {
        return StringDecoder.decode((String) appInfoKeys.get(key));
    }

    /**
     * Same pattern over configKeys; valid keys are "1" to "25".
     */
    public static String decodeConfigKey(String key) {
        return StringDecoder.decode((String) configKeys.get(key));
    }
}
