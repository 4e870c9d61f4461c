package cj.mobile.blk;

/**
 * Maps numeric ad-source codes to short names; unknown codes fall back to
 * {@code "third_<id>"}.
 */
public final class SourceNames {

    /**
     * Returns a short name for known codes; others become "third_" followed by the number, e.g.
     * "third_5".
     */
    public static String sourceName(int sourceId) {
        switch (sourceId) {
            case 0:
                return "adprof";
            case 102:
                return "ltmb";
            default:
                return "third_" + sourceId;
        }
    }
}
