/*
 * Preload configuration parsed from a JSON object with short keys. fromJson requires non-empty
 * "id" and "url", defaults every other field to empty, zero or false, and keeps the source text in
 * rawJson.
 */
package cj.mobile;

import android.text.TextUtils;

import org.json.JSONObject;

public final class PreConfig {
    public String rawJson;
    public boolean allowRedirect;
    public long expireTime;
    public String id;
    public long interval;
    public boolean noCacheExpire;
    public boolean noPreload;
    public boolean rasEnabled;
    public boolean redirectSkipDelay;
    public String params;
    public boolean sapEnabled;
    public boolean skipAppStore;
    public String url;

    /**
     * Arguments are positional: z through z4 set noPreload, noCacheExpire, allowRedirect and
     * skipAppStore, j2 sets expireTime, then z5 through z7 set sapEnabled, rasEnabled and
     * redirectSkipDelay.
     */
    public PreConfig(String str, String str2, String str3, long j, boolean z, boolean z2, boolean z3, boolean z4, long j2, boolean z5, boolean z6, boolean z7) {
        this.id = str;
        this.url = str2;
        this.params = str3;
        this.interval = j;
        this.noPreload = z;
        this.noCacheExpire = z2;
        this.allowRedirect = z3;
        this.skipAppStore = z4;
        this.expireTime = j2;
        this.sapEnabled = z5;
        this.rasEnabled = z6;
        this.redirectSkipDelay = z7;
    }

    public static PreConfig fromJson(JSONObject jSONObject) {
        String optString;
        String optString2;
        // Returns null for null input or a missing or empty id or url; for example {"id":"a"}
        // yields null, while {"id":"a","url":"u"} yields a config with all flags false.
        if (jSONObject != null && !TextUtils.isEmpty(optString = jSONObject.optString("id")) && !TextUtils.isEmpty(optString2 = jSONObject.optString("url"))) {
            // optString gives an empty string, not null, when "par" is absent.
            String optString3 = jSONObject.optString("par");
            long optLong = jSONObject.optLong("itv", 0);
            // Key-to-field mapping runs through the constructor order: cnp sets noPreload, ibi
            // noCacheExpire, ibl allowRedirect and nce skipAppStore.
            boolean optBoolean = jSONObject.optBoolean("cnp", false);
            boolean optBoolean2 = jSONObject.optBoolean("ibi", false);
            boolean optBoolean3 = jSONObject.optBoolean("ibl", false);
            boolean optBoolean4 = jSONObject.optBoolean("nce", false);
            long optLong2 = jSONObject.optLong("et", 0);
            boolean optBoolean5 = jSONObject.optBoolean("sap", false);
            boolean optBoolean6 = jSONObject.optBoolean("ras", false);
            boolean optBoolean7 = jSONObject.optBoolean("rsd", false);
            PreConfig preConfig = new PreConfig(optString, optString2, optString3, optLong, optBoolean, optBoolean2, optBoolean3, optBoolean4, optLong2, optBoolean5, optBoolean6, optBoolean7);
            // The whole object is re-serialized, so keys not read above are kept as well.
            preConfig.rawJson = jSONObject.toString();
            return preConfig;
        }
        return null;
    }
}
