/*
 * Keeps one store, made when the class is first initialised, that maps each context to a map from
 * a composite string key to a list of cached ads. getCachedAds builds that key from the caller key
 * and the slot's cache key part and code id. It creates any missing map or list along the way and
 * removes null or expired entries before it returns the list. Every read and write of the nested
 * maps happens under lock, the same lock that callers are told to hold when they change a returned
 * list.
 */
package cj.mobile;

import android.content.Context;

import cj.mobile.adsdk.lib.model.AdSlot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Process-wide cache of ads keyed first by context, then by a key built from the caller key and
 * slot.
 */
public final class ContextAdCache {
    /**
     * Set once by the static initialiser, so every use of instance reaches the same store.
     */
    public static final ContextAdCache instance;
    /**
     * Weak keys let a context's entries be dropped once the context is no longer referenced
     * elsewhere.
     */
    public final WeakHashMap cacheByContext;
    /**
     * Guards cacheByContext and every per-context map and list inside it, because WeakHashMap does
     * not synchronize on its own.
     */
    public final Object lock = new Object();

    static {
        ContextAdCache adCache = new ContextAdCache();
        instance = adCache;
    }

    public ContextAdCache() {
        cacheByContext = new WeakHashMap();
    }

    /**
     * Always returns the live stored list, created empty if needed, pruned of null and expired
     * entries; callers should hold the lock while changing it.
     */
    public final List<CachedAd> getCachedAds(Context context, String key, AdSlot slot) {
        synchronized (lock) {
            Map map = (Map) cacheByContext.get(context);
            if (map == null) {
                HashMap<String, List<CachedAd>> map2 = new HashMap<String, List<CachedAd>>();
                cacheByContext.put(context, map2);
                map = map2;
            }
            StringBuilder sb = new StringBuilder();
            // For example key "a", part "b" and code id "c" give "a_b_c".
            String cacheKey = sb.append(key).append("_").append(slot.getCacheKeyPart()).append("_").append(slot.getCodeId()).toString();

            List<CachedAd> list = null;
            if (cacheKey != null) {
                List<CachedAd> inner = (List) map.get(cacheKey);
                if (inner == null) {
                    inner = new ArrayList();
                    map.put(cacheKey, inner);
                }
                list = inner;
            }

            // Drop entries that are missing or expired
            synchronized (lock) {
                if (list != null) {
                    Iterator<CachedAd> iterator = list.iterator();
                    // The time is read once per call, so every entry is compared against the same
                    // instant.
                    long ts = System.currentTimeMillis();
                    while (iterator.hasNext()) {
                        CachedAd next = iterator.next();
                        // An entry expiring exactly now is removed; only a strictly later expiry
                        // keeps it.
                        if (next != null && next.expireTime > ts) {
                            continue;
                        }
                        iterator.remove();
                    }
                }
            }

            return list == null ? Collections.emptyList() : list;
        }
    }
}
