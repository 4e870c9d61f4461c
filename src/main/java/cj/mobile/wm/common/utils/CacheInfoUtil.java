/*
 * Returns a string for a preference name and caches it in SharedPreferences with an expiry, so the
 * supplied HasReturnRunnable runs only when the cache is empty or expired. Each cache entry is a
 * HelperEntity holding the info and an absolute expiry time in epoch milliseconds, written as JSON
 * through GsonUtils. validTimeDuration is in minutes: 0 returns an empty string, a negative value
 * bypasses the cache, and a positive value reads or refreshes the entry. Any Throwable is logged,
 * passed to reportErrorInfo and turned into an empty string.
 */
package cj.mobile.wm.common.utils;

import android.content.Context;
import android.text.TextUtils;

import cj.mobile.wm.common.runnable.HasReturnRunnable;
import cj.mobile.wm.dexc;

/**
 * 同一key值，获取到info的存储与缓存
 */
public class CacheInfoUtil {

    public static String getInfo(Context context, String keyName, String preferencesName, boolean isCrossProcess, long validTimeDuration, HasReturnRunnable<String> hasReturnRunnable) {
        try {
            // Zero disables the lookup entirely, with no cache read and no runnable call.
            if (validTimeDuration == 0) {
                DebugLog.common_debug(dexc.dexa(""), preferencesName);
                return "";
            }
            // A negative duration always fetches fresh data and never reads or writes the cache.
            if (validTimeDuration < 0) {
                DebugLog.common_debug(dexc.dexa(""), preferencesName);
                return hasReturnRunnable.run();
            }
            // Minutes to milliseconds, computed in long because validTimeDuration is long; 30
            // gives 1,800,000.
            long cacheDuration = 1000 * 60 * validTimeDuration;
            String sharedPreferencesString = SharedPreferencesHelper.getInstance(context).getPreferencesString(preferencesName, isCrossProcess);
            // With no stored entry, even an empty result is cached, so later calls return "" until
            // that entry expires instead of fetching again.
            if (TextUtils.isEmpty(sharedPreferencesString)) {
                DebugLog.common_debug(dexc.dexa(""), preferencesName);
                String infoData = hasReturnRunnable.run();
                if (TextUtils.isEmpty(infoData)) {
                    DebugLog.common_debug(dexc.dexa(""), preferencesName);
                    infoData = "";
                }
                // Expiry is absolute: saved at time t with 30 minutes, the entry expires at t +
                // 1,800,000.
                HelperEntity helperEntity = new HelperEntity(infoData,System.currentTimeMillis() + cacheDuration);
                String entityJson = GsonUtils.getInstance().toJson(helperEntity);
                SharedPreferencesHelper.getInstance(context).savePreferencesString(preferencesName, entityJson, isCrossProcess);
                return infoData;
            } else {
                // Anything thrown while parsing or reading the entry ends in the catch below,
                // which returns an empty string.
                HelperEntity helperEntity = GsonUtils.getInstance().fromJson(sharedPreferencesString, HelperEntity.class);
                // A fresh entry is returned as is, including an empty info cached earlier.
                if (helperEntity.getExpirationTime() > System.currentTimeMillis()) {
                    DebugLog.common_debug(dexc.dexa(""), preferencesName);
                    return helperEntity.getInfo();
                } else {

                    DebugLog.common_debug(dexc.dexa(""), preferencesName);
                    String infoData = hasReturnRunnable.run();

                    // After expiry, only a non-empty result replaces the entry; otherwise the
                    // stale entry stays and the next call fetches again.
                    if (!TextUtils.isEmpty(infoData)) {
                        helperEntity = new HelperEntity(infoData,System.currentTimeMillis() + cacheDuration);
                        String entityJson = GsonUtils.getInstance().toJson(helperEntity);
                        SharedPreferencesHelper.getInstance(context).savePreferencesString(preferencesName, entityJson, isCrossProcess);
                        return infoData;
                    }else {
                        return "";
                    }
                }
            }
        } catch (Throwable throwable) {
            DebugLog.common_w(dexc.dexa("") + throwable);
            reportErrorInfo(dexc.dexa("") + preferencesName + dexc.dexa(""), throwable);
            return "";
        }

    }

    /**
     * Appends the throwable's toString to the message, or nothing when it is null, and sends the
     * text through ReportUtils.exReport with the context from ContextContainer.
     */
    public static void reportErrorInfo(String message, Throwable throwable) {
        String errorMessage = "";
        if (throwable != null) {
            errorMessage = throwable.toString();
        }
        StringBuilder sb = new StringBuilder(message).append(errorMessage);
        ReportUtils.exReport(ContextContainer.getApplicationContext(), 999961, dexc.dexa(""), sb.toString());
    }

    /**
     * Cache record serialized as JSON; expirationTime is an absolute deadline in epoch
     * milliseconds, not a duration.
     */
    public static class HelperEntity {
        public String info;
        public long expirationTime;
        public HelperEntity(String info,long expirationTime) {
            this.info = info;
            this.expirationTime = expirationTime;
        }

        public long getExpirationTime() {
            return expirationTime;
        }

        public String getInfo() {
            return info;
        }

        public void setExpirationTime(long expirationTime) {
            this.expirationTime = expirationTime;
        }

        public void setInfo(String info) {
            this.info = info;
        }

        /**
         * Builds brace-enclosed text with labels from dexc.dexa, quoting info and ending in '}'.
         */
        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder(dexc.dexa(""));
            sb.append(dexc.dexa("")).append(info).append('\"');
            sb.append(dexc.dexa("")).append(expirationTime);
            sb.append('}');
            return sb.toString();
        }
    }
}
