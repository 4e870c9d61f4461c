/*
 * Keeps the device's registration identity as an encrypted JSON snapshot in a file, with an
 * in-memory cache in front of it. Only the owner process may write. commitRegister and commitClear
 * build an Identity one generation above the cached one and pass it to publish. publish checks
 * that the encoding round-trips, writes the file and installs the result in the cache; on failure
 * it caches a downgraded copy and schedules delayed retries. On first use in the owner process the
 * file snapshot is loaded, or else legacy preference values are migrated as generation 1 and
 * cleared once durable; writes, loading and retries share one lock, and generations keep older
 * identities from replacing newer ones.
 */
package cn.jiguang.identity;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.jiguang.common.AppContextHolder;
import cn.jiguang.common.CryptoUtil;
import cn.jiguang.common.DeviceInfo;
import cn.jiguang.config.Constants;
import cn.jiguang.log.Logger;
import cn.jiguang.process.ProcessHelper;
import cn.jiguang.report.StoreEventReporter;
import cn.jiguang.report.ViolationReporter;
import cn.jiguang.task.TaskExecutor;

import org.json.JSONObject;

public final class IdentityStore {

    /**
     * Immutable snapshot value; generation orders snapshots, so a higher one wins in install and
     * in retries.
     */
    public static final class Identity {
        // 1 = empty default, 2 = not ready, 3 = ready (complete credential), 4 = cleared, 5 = also accepted on decode
        public final int state;
        public final long uid;
        public final String password;
        public final String registrationId;
        public final long registerTime;
        public final String deviceId;
        /**
         * Generation 0 marks an identity never persisted (default or legacy read); decode rejects
         * 0 or below, so only generations from 1 up come back from the file.
         */
        public final long generation;

        Identity(int state, long uid, String password, String registerId,
                 long registerTime, String deviceId, long generation) {
            this.state = state;
            this.uid = uid;
            this.password = password;
            this.registrationId = registerId;
            this.registerTime = registerTime;
            this.deviceId = deviceId;
            this.generation = generation;
        }

        /**
         * Has state 1 and generation 0; decode rejects state 1, so this value cannot pass publish,
         * and a write built on it gets generation 1.
         */
        static Identity defaultIdentity() {
            return new Identity(1, 0L, "", "", 0L, "", 0L);
        }
    }

    /**
     * Assigned in init before identityCache; both are volatile and init tests identityCache, so a
     * thread that sees the cache also sees this store.
     */
    private static volatile FileStore fileStore;
    private static volatile CachedValue<Identity> identityCache;
    /**
     * Returned by readyTtl only for ready, persisted identities; everything else gets 0.
     */
    private static volatile long readyTtlMs = 5_000L;
    /**
     * Indexed by retry count: first retry after 5 s, second after 30 s, third after 120 s, after
     * which scheduleRetry gives up.
     */
    private static final long[] retryDelaysMs = {5_000L, 30_000L, 120_000L};
    /**
     * Serializes owner-side loading, migration, commits and retry runs so that reading a
     * generation and writing the next one do not interleave.
     */
    private static final Object lock = new Object();
    /**
     * Set once the owner process has settled its identity, from the file or by migration; volatile
     * so ensureMigrated can skip the lock afterwards.
     */
    private static volatile boolean ownerLoaded = false;

    private IdentityStore() {
    }


    /**
     * With no context at all, only the already cached value or the default is returned, with no
     * file access. The owner process migrates once, then answers from its local cache and reads
     * legacy preferences only if nothing was installed; other processes use the cache's get with
     * the loader set up in init.
     */
    public static Identity get(Context context) {
        Context appCtx = (context != null) ? context : AppContextHolder.getContext();
        if (appCtx == null) {
            return identityCache == null ? Identity.defaultIdentity() :
                    (identityCache.getLocal() != null ? identityCache.getLocal() : Identity.defaultIdentity());
        }
        if (isOwnerProcess(appCtx)) {
            ensureMigrated(appCtx);
            Identity cur = getCache(appCtx).getLocal();
            if (cur != null) {
                return cur;
            }
            return loadLegacy(appCtx);
        }
        return getCache(appCtx).get();
    }

    /**
     * Exposes the monitor that serializes owner writes, loading and retries.
     */
    static Object getLock() {
        return lock;
    }

    /**
     * Owner-only; a uid of 0 or below, an empty password or an empty registration id is rejected
     * before the lock is taken. The new generation is one above the cached one, e.g. cached 4
     * gives 5, and an empty deviceId keeps the current one. Returns whether this first file write
     * succeeded.
     */
    public static boolean commitRegister(Context context, long uid, String pwd, String regId, String deviceId) {
        Context appCtx = toAppContext(context);
        if (!checkOwner(appCtx, "commitRegister")) {
            return false;
        }
        if (uid <= 0 || TextUtils.isEmpty(pwd) || TextUtils.isEmpty(regId)) {
            Logger.warn("IdentityStore", "commitRegister reject, incomplete credential");
            return false;
        }
        synchronized (lock) {
            // Without this, a commit before any get would start from the default and write
            // generation 1 over a file holding a higher generation.
            loadOwnerState(appCtx);
            Identity cur = current();
            Identity next = new Identity(3, uid, pwd, regId,
                    System.currentTimeMillis(),
                    TextUtils.isEmpty(deviceId) ? cur.deviceId : deviceId,
                    cur.generation + 1);
            return write(appCtx, next);
        }
    }

    private static boolean write(Context appCtx, Identity next) {
        return publish(appCtx, next, 0);
    }

    /**
     * A null context fails quietly; a non-owner caller is logged with a stack trace, reported as a
     * violation and refused.
     */
    private static boolean checkOwner(Context appCtx, String op) {
        if (appCtx == null) {
            return false;
        }
        if (isOwnerProcess(appCtx)) {
            return true;
        }
        String msg = "identity write violation, op=" + op + ", cur process is not owner";
        Throwable stack = new Throwable();
        Logger.error("IdentityStore", msg + "\n" + Log.getStackTraceString(stack));
        ViolationReporter.report(appCtx, op, stack);
        return false;
    }

    /**
     * Writes state 4 with zeroed credential fields, keeping the device id unless invalidateSession
     * is set; generation and return value follow commitRegister.
     */
    public static boolean commitClear(Context context, boolean invalidateSession) {
        Context appCtx = toAppContext(context);
        if (!checkOwner(appCtx, "commitClear")) {
            return false;
        }
        synchronized (lock) {
            loadOwnerState(appCtx);
            Identity cur = current();
            Identity next = new Identity(4,
                    0L,
                    "",
                    "",
                    0L,
                    invalidateSession ? "" : cur.deviceId,
                    cur.generation + 1);
            return write(appCtx, next);
        }
    }

    /**
     * The owner process, or a call with no context, goes through get; other processes call refresh
     * on the cache instead.
     */
    public static Identity read(Context context) {
        Context appCtx = toAppContext(context);
        if (appCtx == null || isOwnerProcess(appCtx)) {
            return get(appCtx);
        }
        return getCache(appCtx).refresh();
    }

    // A ready identity that could not be persisted is kept in memory as not ready.
    private static Identity downgrade(Identity identity) {
        // The generation is kept, so a later retry of the same identity is not treated as stale
        // and can replace this copy.
        return identity.state == 3
                ? new Identity(2, identity.uid, identity.password,
                identity.registrationId, identity.registerTime, identity.deviceId,
                identity.generation)
                : identity;
    }


    /**
     * Generation, state and register time are plain JSON numbers; uid (as decimal text), password,
     * registration id and device id are encrypted strings. Any failure yields null, which publish
     * treats as a failed write without a retry.
     */
    private static byte[] encode(Identity next) {
        try {
            JSONObject j = new JSONObject();
            j.put("g", next.generation);
            j.put("st", next.state);
            j.put("uid", encryptField(String.valueOf(next.uid)));
            j.put("pwd", encryptField(next.password));
            j.put("rid", encryptField(next.registrationId));
            j.put("rt", next.registerTime);
            j.put("did", encryptField(next.deviceId));
            return j.toString().getBytes("UTF-8");
        } catch (Throwable t) {
            Logger.warn("IdentityStore", "encode failed, " + t.getMessage());
            return null;
        }
    }

    /**
     * Empty input and a null cipher result both become an empty string. If encrypting the password
     * of a ready identity fails, the field is empty and the round-trip check in publish rejects
     * it.
     */
    private static String encryptField(String plain) {
        if (TextUtils.isEmpty(plain)) {
            return "";
        }
        String enc = CryptoUtil.encrypt(plain, Constants.CIPHER_KEY);
        return enc != null ? enc : "";
    }

    /**
     * Empty input or a failed decryption gives an empty string, which decode then checks against
     * the state.
     */
    private static String decryptField(String cipher) {
        if (TextUtils.isEmpty(cipher)) {
            return "";
        }
        String dec = CryptoUtil.decrypt(cipher, Constants.CIPHER_KEY);
        return dec != null ? dec : "";
    }

    /**
     * Only a strictly newer cached generation blocks the install; an equal generation replaces the
     * cached value, so a successful retry overwrites its own downgraded copy.
     */
    private static void install(Context appCtx, Identity next) {
        Identity localCur = getCache(appCtx).getLocal();
        if (localCur != null && localCur.generation > next.generation) {
            Logger.warn("IdentityStore", "install skip, stale gen=" + next.generation + " < cur=" + localCur.generation);
            return;
        }
        getCache(appCtx).set(next);
    }

    private static boolean publish(Context appCtx, Identity next, int retryCount) {
        byte[] frame = encode(next);
        if (frame == null) {
            return false;
        }
        // Decoding before writing keeps out of the file anything a reader would reject, such as
        // generation 0, state 1 or a ready state whose credential did not survive encryption.
        if (decode(frame) == null) {
            Logger.error("IdentityStore", "publish reject, encode round-trip fail, state=" + next.state);
            StoreEventReporter.report(appCtx, "identity_v1", "publish", "encode", getFileStore(appCtx).size(),
                    "state=" + next.state + ", gen=" + next.generation);
            return false;
        }
        boolean snapshotOk = false;
        try {
            snapshotOk = getFileStore(appCtx).write(frame);
        } catch (Throwable t) {
            Logger.warn("IdentityStore", "publish error, " + t.getMessage());
        }
        // On success the full identity is cached; on failure the cache gets the state 2 copy,
        // which readyTtl gives no ready lifetime, and a retry is queued with the current count.
        if (snapshotOk) {
            install(appCtx, next);
            Logger.info("IdentityStore", "identity durable, state=" + next.state + ", gen=" + next.generation);
            // Generation 1 is the first durable snapshot, from migration or a first commit, after
            // which the legacy preference copy is cleared.
            if (next.generation == 1) {
                clearLegacyPrefs(appCtx);
            }
        } else {
            install(appCtx, downgrade(next));
            scheduleRetry(appCtx, next, retryCount);
        }
        return snapshotOk;
    }

    public static long getUid(Context context) {
        return get(context).uid;
    }

    public static String getRegisterId(Context context) {
        Identity s = get(context);
        return s.registrationId != null ? s.registrationId : "";
    }

    public static long getRegisterTime(Context context) {
        return get(context).registerTime;
    }

    public static String getPassword(Context context) {
        Identity s = get(context);
        return s.password != null ? s.password : "";
    }

    /**
     * Falls back to DeviceInfo when the snapshot has no device id, passing the caller's context
     * unchanged.
     */
    public static String getDeviceId(Context context) {
        Identity s = get(context);
        if (!TextUtils.isEmpty(s.deviceId)) {
            return s.deviceId;
        }
        return DeviceInfo.getDeviceId(context);
    }


    /**
     * Checks only uid and registration id, not state or password; an incomplete legacy read has
     * uid 0, so it gives false.
     */
    public static boolean isRegistered(Context context) {
        Identity s = get(context);
        return s.uid > 0 && !TextUtils.isEmpty(s.registrationId);
    }

    /**
     * Reads the pre-snapshot preference keys, taking the password from a second key when the first
     * is empty. Only a complete set (uid above 0, registration id, password) gives state 3 with
     * those values; otherwise state 2 with zeroed credential fields. Device id comes from
     * DeviceInfo with errors ignored, and generation is 0.
     */
    public static Identity loadLegacy(Context context) {
        long uid = PrefStore.get(context, PrefKeys.uid()).longValue();
        String registerId = PrefStore.get(context, PrefKeys.registrationId());
        String pwd = PrefStore.get(context, PrefKeys.password());
        if (TextUtils.isEmpty(pwd)) {
            pwd = PrefStore.get(context, PrefKeys.passwordFallback());
        }
        long regTime = PrefStore.get(context, PrefKeys.registerTime()).longValue();
        String deviceId = null;
        try {
            deviceId = DeviceInfo.getDeviceId(context);
        } catch (Throwable ignore) {
        }
        boolean complete = uid > 0 && !TextUtils.isEmpty(registerId) && !TextUtils.isEmpty(pwd);
        int state = complete ? 3 : 2;
        return new Identity(state,
                complete ? uid : 0L,
                complete ? pwd : "",
                complete ? registerId : "",
                complete ? regTime : 0L,
                deviceId != null ? deviceId : "",
                0L);
    }

    /**
     * Double-checked: the volatile flag skips the lock on later calls, and migrate tests it again
     * under the lock.
     */
    private static void ensureMigrated(Context appCtx) {
        if (ownerLoaded) {
            return;
        }
        synchronized (lock) {
            migrate(appCtx);
        }
    }

    /**
     * A readable file snapshot wins; an identity already cached counts as loaded; only then are
     * legacy preferences migrated. The flag is set in finally, so a failed migration is not
     * attempted again in this process.
     */
    private static void migrate(Context appCtx) {
        if (ownerLoaded) {
            return;
        }
        loadOwnerState(appCtx);
        if (ownerLoaded) {
            return;
        }
        if (identityCache != null && identityCache.getLocal() != null) {
            ownerLoaded = true;
            return;
        }
        try {
            migrateLegacy(appCtx);
        } catch (Throwable t) {
            Logger.warn("IdentityStore", "owner migrate failed, " + t.getMessage());
        } finally {
            ownerLoaded = true;
        }
    }

    /**
     * On a decoded snapshot it installs it and sets ownerLoaded. A missing file stays silent,
     * while an existing file that reads as null or fails decoding is reported as "frame" or
     * "decode" and leaves the flag unset so migration rebuilds it. Errors are logged and
     * swallowed.
     */
    private static void loadOwnerState(Context appCtx) {
        if (ownerLoaded) {
            return;
        }
        try {
            byte[] frame = getFileStore(appCtx).read();
            Identity snapshot = frame != null ? decode(frame) : null;
            if (snapshot != null) {
                install(appCtx, snapshot);
                ownerLoaded = true;
            } else {
                if (getFileStore(appCtx).exists()) {
                    Logger.notice("IdentityStore", "owner load: file exists but unreadable, identity will be rebuilt");
                    StoreEventReporter.report(appCtx, "identity_v1", "load", "rebuild", getFileStore(appCtx).size(),
                            frame == null ? "frame" : "decode");
                }
            }
        } catch (Throwable t) {
            Logger.warn("IdentityStore", "owner load failed, " + t.getMessage());
        }
    }

    /**
     * Republishes the legacy identity, complete or not, as generation 1; decode accepts state 2,
     * so even an incomplete one passes the round-trip check.
     */
    private static void migrateLegacy(Context appCtx) {
        Identity basis = loadLegacy(appCtx);
        boolean complete = basis.state == 3;
        long gen = 1;
        Identity event = new Identity(
                basis.state,
                basis.uid,
                basis.password,
                basis.registrationId,
                basis.registerTime,
                basis.deviceId,
                gen
        );
        Logger.info("IdentityStore", "migrate, complete=" + complete + ", hasDeviceId=" + !TextUtils.isEmpty(basis.deviceId));
        write(appCtx, event);
    }

    /**
     * Sets every legacy identity key, including the password fallback, to null in one put; a
     * failure is only logged.
     */
    private static void clearLegacyPrefs(Context appCtx) {
        try {
            PrefStore.put(appCtx,
                    PrefKeys.uid().withValue(null),
                    PrefKeys.registrationId().withValue(null),
                    PrefKeys.password().withValue(null),
                    PrefKeys.passwordFallback().withValue(null),
                    PrefKeys.registerTime().withValue(null));
            Logger.info("IdentityStore", "legacy identity sp cleared after migration");
        } catch (Throwable t) {
            Logger.warn("IdentityStore", "clear legacy sp failed, " + t.getMessage());
        }
    }

    /**
     * Prefers the application context; a null argument falls back to the global holder, and
     * callers test the result for null.
     */
    private static Context toAppContext(Context context) {
        if (context == null) {
            return AppContextHolder.getContext();
        }
        Context appCtx = context.getApplicationContext();
        return appCtx != null ? appCtx : context;
    }

    /**
     * Any exception from the process check counts as not owner, so writes are refused instead of
     * throwing.
     */
    private static boolean isOwnerProcess(Context appCtx) {
        try {
            return ProcessHelper.isOwnerProcess(appCtx);
        } catch (Throwable t) {
            return false;
        }
    }

    private static FileStore getFileStore(Context context) {
        init(context);
        return fileStore;
    }

    private static CachedValue<Identity> getCache(Context context) {
        init(context);
        return identityCache;
    }

    /**
     * Lazy and double-checked on the class monitor, not the write lock; the context must be
     * non-null. The listener and loader capture the first caller's application context for all
     * later reports and legacy fallbacks.
     */
    private static void init(Context context) {
        if (identityCache != null) {
            return;
        }
        synchronized (IdentityStore.class) {
            if (identityCache != null) {
                return;
            }
            final Context appCtx = context.getApplicationContext() != null
                    ? context.getApplicationContext() : context;
            fileStore = new FileStore(
                    FileStore.resolve(context, "jcore_identity"),
                    "identity_v1",
                    new FileStore.Listener() {
                        @Override
                        public void onEvent(String tp, String ret, long leng, String prof) {
                            StoreEventReporter.report(appCtx, "identity_v1", tp, ret, leng, prof);
                        }
                    });
            identityCache = new CachedValue<Identity>(fileStore, new CachedValue.Loader<Identity>() {
                @Override
                public Identity fallback() {
                    return loadLegacy(appCtx);
                }

                @Override
                public Identity decode(byte[] bytes) {
                    return IdentityStore.decode(bytes);
                }

                @Override
                public long ttlOf(Identity identity) {
                    return readyTtl(identity);
                }
            });
        }
    }

    /**
     * Only an identity with generation above 0 and state 3 gets readyTtlMs (5000 ms unless
     * changed); legacy reads, downgraded copies and cleared states get 0.
     */
    private static long readyTtl(Identity state) {
        return (state != null
                && state.generation > 0
                && state.state == 3)
                ? readyTtlMs
                : 0L;
    }

    /**
     * The default has generation 0, so the first write from an empty cache gets generation 1.
     */
    private static Identity current() {
        Identity local = identityCache != null ? identityCache.getLocal() : null;
        return local != null ? local : Identity.defaultIdentity();
    }


    /**
     * Rejects and reports a generation of 0 or below, a state outside 2 to 5, and state 3 without
     * uid above 0, password and registration id. Missing optional fields become empty or 0, and an
     * unparseable uid becomes 0; any exception, such as a missing "g" or "st" key, also yields
     * null.
     */
    private static Identity decode(byte[] buffer) {
        try {
            String json = new String(buffer, "UTF-8");
            JSONObject j = new JSONObject(json);
            long gen = j.getLong("g");
            if (gen <= 0) {
                Logger.warn("IdentityStore", "decode reject, bad gen=" + gen);
                reportDecodeFailure(buffer, "gen=" + gen);
                return null;
            }
            int state = j.getInt("st");
            if (state != 2 && state != 3
                    && state != 4 && state != 5) {
                Logger.warn("IdentityStore", "decode reject, bad state=" + state);
                reportDecodeFailure(buffer, "state=" + state);
                return null;
            }
            long uid = parseLongOr(decryptField(j.optString("uid", "")), 0L);
            String pwd = decryptField(j.optString("pwd", ""));
            String regId = decryptField(j.optString("rid", ""));
            long regTime = j.optLong("rt", 0L);
            String deviceId = decryptField(j.optString("did", ""));

            if (state == 3 && (uid <= 0 || TextUtils.isEmpty(pwd) || TextUtils.isEmpty(regId))) {
                Logger.warn("IdentityStore", "decode reject, READY without valid credential");
                reportDecodeFailure(buffer, "cred");
                return null;
            }
            return new Identity(state, uid, pwd, regId, regTime, deviceId, gen);
        } catch (Throwable t) {
            Logger.warn("IdentityStore", "decode failed, " + t.getMessage());
            reportDecodeFailure(buffer, t.toString());
            return null;
        }
    }

    /**
     * Uses the global application context rather than a caller's; the size is -1 when none is set,
     * and any failure is swallowed so reporting cannot break decoding.
     */
    private static void reportDecodeFailure(byte[] frame, String detail) {
        try {
            Context appCtx = AppContextHolder.getContext();
            StoreEventReporter.report(appCtx, "identity_v1", "read", "decode",
                    appCtx != null ? getFileStore(appCtx).size() : -1L, detail);
        } catch (Throwable ignore) {
        }
    }

    /**
     * Empty, null or non-numeric text returns dftVal, e.g. "abc" with 0 gives 0.
     */
    private static long parseLongOr(String value, long dftVal) {
        try {
            if (!TextUtils.isEmpty(value)) {
                return Long.parseLong(value);
            }
        } catch (Throwable t) {
        }
        return dftVal;
    }

    /**
     * A retryCount of 3 or more ends the chain with a report; otherwise publish runs again after
     * retryDelaysMs[retryCount], so a write failing every time is attempted four times over about
     * 155 s.
     */
    private static void scheduleRetry(final Context appCtx, final Identity identity, final int retryCount) {
        if (retryCount >= retryDelaysMs.length) {
            Logger.warn("IdentityStore", "identity persist retry exhausted, gen=" + identity.generation);
            StoreEventReporter.report(appCtx, "identity_v1", "publish", "retry", getFileStore(appCtx).size(),
                    "gen=" + identity.generation + ", max=3");
            return;
        }
        final Context target = toAppContext(appCtx);
        final long delay = retryDelaysMs[retryCount];
        Logger.warn("IdentityStore", "identity persist failed, retry in " + delay + "ms");
        TaskExecutor.schedule("DELAY_TASK", new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    // Skips if a newer commit is already cached, or if the file already holds this
                    // generation or a newer one; a failed file read does not stop the retry.
                    Identity cur = identityCache != null ? identityCache.getLocal() : null;
                    if (cur != null && cur.generation > identity.generation) {
                        return;
                    }
                    try {
                        byte[] fresh = getFileStore(target).read();
                        Identity prev = fresh != null ? decode(fresh) : null;
                        if (prev != null && prev.generation >= identity.generation) {
                            return;
                        }
                    } catch (Throwable ignore) {
                    }
                    // publish receives the incremented count, so a further failure schedules the
                    // next, longer delay.
                    publish(target, identity, retryCount + 1);
                }
            }
        }, delay);
    }

}
