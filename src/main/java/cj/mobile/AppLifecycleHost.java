/*
 * Records each dispatched event once in a list guarded by its own lock, then forwards it to an
 * ObserverRegistry that had this host registered at construction. dispatch returns this host so
 * calls can chain.
 */
package cj.mobile;

import android.app.Application;

import java.util.ArrayList;
import java.util.UUID;

/**
 * 应用生命周期宿主
 */
public final class AppLifecycleHost implements Observable<Application>{


    /**
     * 监听者集合
     */
    public final ArrayList listeners = new ArrayList();

    /**
     * 注册表
     */
    public final ObserverRegistry dispatcher;

    public AppLifecycleHost() {
        UUID.randomUUID().toString();
        dispatcher = new ObserverRegistry();
        dispatcher.register(null, this);
    }


    @Override
    public final ObserverRegistry getRegistry() {
        return dispatcher;
    }

    @Override
    public final Observable dispatch(Event event) {
        synchronized (listeners) {
            // The contains check uses equals, so an equal event is stored only once, yet the
            // registry still receives every dispatch.
            if (!listeners.contains(event)) {
                listeners.add(event);
            }
        }
        dispatcher.dispatch(event);
        return this;
    }

}
