/*
 * Wraps an ad slot as a node in an event tree. The constructor copies the slot's fields into
 * itself, keeps the original only weakly and registers itself as a child of the parent. dispatch
 * forwards each new event to the registry's listeners and observers; wrap and copyTo carry the
 * weak slot reference and seen-event set to the copy.
 */
package cj.mobile;

import cj.mobile.adsdk.lib.model.AdSlot;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.UUID;

public final class ObservableAdSlot extends BaseAdSlot implements Observable<AdSlot> {
    /**
     * Events already dispatched through this wrapper, in arrival order; checked so each event
     * instance is forwarded once.
     */
    public final LinkedHashSet<Event> listeners;
    public final Observable<?> parent;
    public final ObserverRegistry registry;
    public WeakReference<AdSlot> slotRef;

    public ObservableAdSlot(Observable<?> parent, AdSlot adSlot, ObserverRegistry observerRegistry) {
        super(0);
        this.listeners = new LinkedHashSet<>();
        this.parent = parent;
        UUID.randomUUID().toString();
        this.registry = observerRegistry;
        // If adSlot is itself an ObservableAdSlot, its override also copies its slotRef and seen
        // events, but the next line resets slotRef to adSlot.
        adSlot.copyTo(this);
        this.slotRef = new WeakReference<>(adSlot);
        // Adds this wrapper to the parent registry's observers and to its own registry's
        // listeners.
        observerRegistry.register(parent, this);
    }

    @Override
    public final AdSlot wrap(WebTrafficRouter webTrafficRouter) {
        AdSlot wrap = super.wrap(webTrafficRouter);
        // The copy shares this registry and registers under the same parent; its slotRef is then
        // pointed at the original slot, not at the wrapped copy.
        ObservableAdSlot observableAdSlot = new ObservableAdSlot(this.parent, wrap, this.registry);
        observableAdSlot.slotRef = this.slotRef;
        observableAdSlot.listeners.clear();
        observableAdSlot.listeners.addAll(this.listeners);
        return observableAdSlot;
    }

    @Override
    public final AdSlot copyTo(AdSlot adSlot) {
        super.copyTo(adSlot);
        if (adSlot instanceof ObservableAdSlot) {
            ObservableAdSlot observableAdSlot = (ObservableAdSlot) adSlot;
            observableAdSlot.slotRef = this.slotRef;
            observableAdSlot.listeners.clear();
            observableAdSlot.listeners.addAll(this.listeners);
        }
        return adSlot;
    }

    @Override
    public final ObservableAdSlot dispatch(Event event) {
        boolean z;
        // Each event is forwarded only once.
        synchronized (this.listeners) {
            // For the same event instance only the first call gets true; later or re-entrant calls
            // return without forwarding.
            z = !this.listeners.contains(event) ? this.listeners.add(event) : false;
        }
        if (z) {
            boolean isClick = event instanceof ClickEvent;
            boolean isImpression = event instanceof ImpressionEvent;
            ObserverRegistry observerRegistry = this.registry;
            ArrayList<Observable<?>> arrayList = new ArrayList<>();
            synchronized (observerRegistry.listeners) {
                arrayList.addAll(observerRegistry.listeners.keySet());
            }
            // The registry's listeners include this wrapper itself, so this call re-enters
            // dispatch and returns at once because the event is already recorded.
            for (Observable<?> observable : arrayList) {
                observable.dispatch(event);
            }
            // Then reaches children registered with this wrapper as parent, which sit in the
            // registry's observers.
            this.registry.dispatch(event);
        }
        return this;
    }

    @Override
    public final ObserverRegistry getRegistry() {
        return this.registry;
    }
}
