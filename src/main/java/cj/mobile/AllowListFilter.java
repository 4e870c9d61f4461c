/*
 * Accepts an ad slot only when its id is in the allow list of the shared ConfigHolder; start
 * always reports true.
 */
package cj.mobile;

import android.text.TextUtils;

import java.util.HashSet;

public final class AllowListFilter implements Condition {
    @Override
    public final boolean accept(AdSlotSpec slotSpec) {
        ConfigHolder config = ConfigHolder.instance;
        HashSet allowedIds = config.allowedIds;

        // Null slots and null or empty ids are rejected before the set lookup.
        return slotSpec != null && !TextUtils.isEmpty(slotSpec.id) && allowedIds.contains(slotSpec.id);
    }

    @Override
    public final boolean start() {
        return true;
    }
}
