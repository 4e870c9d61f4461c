/*
 * Tracks which ads belong to which slot through one shared instance. bindAd first normalizes the
 * slot to its registered ObservableAdSlot via getOrCreateWrapper, then adds the ad to that
 * wrapper's binding list and maps the ad back to the wrapper. All maps hold keys weakly, so
 * entries disappear once a slot or ad is unreferenced elsewhere, and each map is guarded by
 * synchronizing on the map itself. Every wrapper created here gets slotQueue as its parent
 * observable.
 */
package cj.mobile;

import cj.mobile.adsdk.lib.interf.PtgAd;
import cj.mobile.adsdk.lib.model.AdSlot;

import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public final class AdSlotManager {
    public static final AdSlotManager instance = new AdSlotManager();
    public final WeakHashMap<AdSlot, List<AdBinding>> adsBySlot = new WeakHashMap<>();
    public final WeakHashMap<PtgAd, AdSlot> slotCache = new WeakHashMap<>();
    /**
     * Keyed by the plain, unwrapped slot; adsBySlot is keyed by the wrapper instead.
     */
    public final WeakHashMap<AdSlot, ObservableAdSlot> slotRegistry = new WeakHashMap<>();
    public final AppLifecycleHost slotQueue = new AppLifecycleHost();

    /**
     * A null slot or ad is a silent no-op; binding the same ad instance to the same wrapper twice
     * adds nothing.
     */
    public final void bindAd(AdSlot adSlot, PtgAd ptgAd) {
        if (adSlot != null && ptgAd != null) {
            ObservableAdSlot orCreateWrapper = getOrCreateWrapper(adSlot);
            // Snapshot the current bindings under the lock so the identity scan below runs without
            // holding it.
            ArrayList<AdBinding> arrayList = new ArrayList<>();
            synchronized (this.adsBySlot) {
                List<AdBinding> list = this.adsBySlot.get(orCreateWrapper);
                if (list != null) {
                    arrayList.addAll(list);
                }
            }
            AdBinding existing = null;
            for (AdBinding adBinding : arrayList) {
                Reference<PtgAd> reference = adBinding.adRef;
                // Matches by identity on the weakly held ad; bindings whose ad was collected yield
                // null and never match.
                if ((reference != null ? reference.get() : null) == ptgAd) {
                    existing = adBinding;
                    break;
                }
            }
            if (existing == null) {
                AdBinding adBinding = new AdBinding(orCreateWrapper, ptgAd);
                synchronized (this.adsBySlot) {
                    // Re-read under the lock rather than reuse the snapshot, so bindings added
                    // meanwhile are kept and the first binding creates the list.
                    List<AdBinding> list2 = this.adsBySlot.get(orCreateWrapper);
                    if (list2 == null) {
                        list2 = new ArrayList<>();
                    }
                    list2.add(adBinding);
                    this.adsBySlot.put(orCreateWrapper, list2);
                }
                synchronized (this.slotCache) {
                    // Reverse map lets the slot be found from the ad alone.
                    this.slotCache.put(ptgAd, orCreateWrapper);
                }
            }
        }
    }

    /**
     * Returns the registered wrapper for the underlying slot, creating one only if absent. If the
     * slot is already registered, a plain slot yields its registered wrapper and a wrapper is returned as given.
     */
    public final ObservableAdSlot getOrCreateWrapper(AdSlot adSlot) {
        ObservableAdSlot observableAdSlot;
        if (adSlot instanceof ObservableAdSlot) {
            observableAdSlot = (ObservableAdSlot) adSlot;
            // Unwrap so the registry is keyed by the plain slot; if that slot was already
            // collected, adSlot becomes null and the passed wrapper is returned without
            // registering anything.
            adSlot = observableAdSlot.slotRef.get();
        } else {
            observableAdSlot = null;
        }
        synchronized (this.slotRegistry) {
            if (adSlot != null && !this.slotRegistry.containsKey(adSlot)) {
                // The new wrapper copies the slot's fields and registers itself under slotQueue.
                observableAdSlot = new ObservableAdSlot(this.slotQueue, adSlot, new ObserverRegistry());
                this.slotRegistry.put(adSlot, observableAdSlot);
            } else if (adSlot != null && observableAdSlot == null) {
                observableAdSlot = this.slotRegistry.get(adSlot);
            }
            return observableAdSlot;
        }
    }

    /**
     * Looks the key up exactly as passed, without unwrapping, so a null slot gives false.
     */
    public final boolean containsSlot(AdSlot adSlot) {
        synchronized (this.slotRegistry) {
            if (adSlot != null && this.slotRegistry.containsKey(adSlot)) {
                return true;
            }
            return false;
        }
    }
}
