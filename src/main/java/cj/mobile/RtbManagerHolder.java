package cj.mobile;

/**
 * 通过反射加载 {@code com.fo.compat.RtbManager}；加载失败时 {@link #rtbManager} 保持 {@code null}。
 */
public final class RtbManagerHolder {

    public static RtbManagerApi rtbManager;

    static {
        // Any exception from class lookup, constructor or cast leaves rtbManager null, so callers
        // must null-check it.
        try {
            rtbManager = (RtbManagerApi) Class.forName("com.fo.compat.RtbManager").getConstructor().newInstance();
        } catch (Exception ignored) {
            // 加载失败时静默忽略，rtbManager 保持 null
        }
    }
}
