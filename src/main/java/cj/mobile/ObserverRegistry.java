/*
 * Links observables into a tree. register(parent, child) adds the child to the parent's registry's
 * observers and to this registry's listeners; dispatch pushes an event to every observer. Both
 * maps hold keys weakly with ObserverToken as a placeholder value, and snapshots taken under lock
 * let callbacks run outside it.
 */
package cj.mobile;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.WeakHashMap;

public final class ObserverRegistry {
    public WeakReference<Observable<?>> owner;
    public final WeakHashMap<Observable<?>, ObserverToken> observers = new WeakHashMap<>();
    public final WeakHashMap<Observable<?>, ObserverToken> listeners = new WeakHashMap<>();

    public final void register(Observable<?> observable, Observable<?> observable2) {
        WeakReference<Observable<?>> weakReference = this.owner;
        // Only the first owner (while it is still alive) may register children.
        if (weakReference != null && weakReference.get() != null && this.owner.get() != observable) {
            return;
        }
        // Set once: if the first parent was null or is later collected, the guard above lets any
        // parent through yet the owner is never replaced.
        if (this.owner == null) {
            this.owner = new WeakReference<>(observable);
        }
        // A null parent, or one without a registry, only gets the child recorded locally below.
        if (observable != null && observable.getRegistry() != null) {
            ObserverRegistry observerRegistry = observable.getRegistry();
            if (observable2 != null) {
                synchronized (observerRegistry.observers) {
                    if (!observerRegistry.observers.containsKey(observable2)) {
                        observerRegistry.observers.put(observable2, new ObserverToken());
                    }
                }
            }
        }
        synchronized (this.listeners) {
            // A null child is accepted too, since WeakHashMap allows a null key.
            if (!this.listeners.containsKey(observable2)) {
                this.listeners.put(observable2, new ObserverToken());
            }
        }
    }

    public final void dispatch(Event event) {
        // Observers are called outside the lock, so they may register or dispatch again without
        // changing the map during iteration.
        ArrayList<Observable<?>> arrayList = new ArrayList<>();
        synchronized (this.observers) {
            arrayList.addAll(this.observers.keySet());
        }
        for (Observable<?> observable : arrayList) {
            observable.dispatch(event);
        }
    }

    /**
     * Empty value object; only the presence of a key matters.
     */
    public static final class ObserverToken {
    }
}
