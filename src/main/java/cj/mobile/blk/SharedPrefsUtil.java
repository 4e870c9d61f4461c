/*
 * Lazily opens one private SharedPreferences file from the SDK's application context and caches it
 * for synchronous string writes and reads.
 */
package cj.mobile.blk;

import android.content.SharedPreferences;

public class SharedPrefsUtil {

    public static SharedPreferences prefs;

    public static SharedPreferences getPrefs() {
        if (prefs != null) {
            return prefs;
        }
        prefs = CJADSdk.getInstance().getContext().getApplicationContext().getSharedPreferences("cjsdklib_data",0);
        return prefs;
    }

    public static Boolean putString(String key, String Value) {

        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString(key, Value);
        // commit writes synchronously and returns whether the write succeeded.
        return editor.commit();
    }

    public static String getString2(String key) {
        // Missing keys return the empty default rather than null.
        return getPrefs().getString(key, "");
    }
}
