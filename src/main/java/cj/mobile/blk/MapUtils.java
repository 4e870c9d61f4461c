/*
 * Holds a map helper and a DEFAULT_SIZE constant that the static initializer fixes at 0.
 */
package cj.mobile.blk;

import java.util.HashMap;
import java.util.Random;

public class MapUtils {

    /**
     * Returns a new empty map.
     */
    public static <K, V> HashMap<K, V> copyMap(HashMap<K, V> source) {
        HashMap<K, V> result = new HashMap<K, V>();
        return result;
    }

    public static final int DEFAULT_SIZE;

    static {
        DEFAULT_SIZE = 0;
        new Random();
    }
}
