/*
 * Process-wide settings held in one shared instance created when the class loads. It holds an
 * enabled flag, allowed and blocked id sets, a primary value, a list of values and a listener. The
 * constructor fills the primary value and four list entries from Crypto.decrypt.
 */
package cj.mobile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public final class ConfigHolder {
    public final List<String> values;
    /**
     * Raw HashSet; AllowListFilter looks slot ids up here.
     */
    public final HashSet allowedIds;
    public final HashSet blockedIds;

    public static final ConfigHolder instance;
    /**
     * Declared volatile so that a change made on one thread is seen by readers on other threads.
     */
    public volatile boolean enabled;
    public String primaryValue;
    public Listener callback;

    static {
        ConfigHolder cfg = new ConfigHolder();
        instance = cfg;
    }

    public ConfigHolder() {
        enabled = true;
        allowedIds = new HashSet<String>();
        blockedIds = new HashSet<String>();
        // Wrapped in a synchronized list so that single adds and reads from several threads do not
        // corrupt it.
        values = Collections.synchronizedList(new ArrayList<>());
        // If any decrypt call throws, the remaining entries are skipped and the holder keeps
        // whatever was set so far, with no error raised.
        try {
            primaryValue = Crypto.decrypt("F686689BB8B16AAB6A337783476ECBDD00E9789D51E7E6DCAAD57E6D172A201155FFAB147B9200601406D3C5EB67127B");
            values.add(Crypto.decrypt("CF16D7C409442D5043CAAB5E482AF347"));
            values.add(Crypto.decrypt("917D546F1EEFC5756AE36A48E447EC12"));
            values.add(Crypto.decrypt("D380B4E678C59CE14E8147F8750731CD30470B1E1FE7878DE8D29CF374BFF540"));
            values.add(Crypto.decrypt("90E3E72B49807255FD1B01716CB6BB9C3680F706561F9D3D2ED991B4A54916D6"));
        } catch (Exception ignore) {
        }
    }
}
