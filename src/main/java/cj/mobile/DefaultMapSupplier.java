/*
 * Supplies a new, empty raw HashMap on each create call.
 */
package cj.mobile;

import java.util.HashMap;

public final class DefaultMapSupplier implements MapSupplier {
    @Override
    public final HashMap create() {
        return new HashMap<>();
    }
}
