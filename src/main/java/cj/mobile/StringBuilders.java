/*
 * Returns a new StringBuilder already holding the given prefix, for callers to append to.
 */
package cj.mobile;

public final class StringBuilders {
    public static StringBuilder of(String prefix) {
        StringBuilder sb = new StringBuilder();
        sb.append(prefix);
        return sb;
    }
}
