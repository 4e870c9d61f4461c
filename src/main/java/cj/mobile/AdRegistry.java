/*
 * Process-wide static state shared across threads: a raw-typed ConcurrentHashMap and an AtomicLong
 * starting at zero.
 */
package cj.mobile;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class AdRegistry {
    public static final ConcurrentHashMap pending = new ConcurrentHashMap();
    public static final AtomicLong nextId = new AtomicLong();
}
