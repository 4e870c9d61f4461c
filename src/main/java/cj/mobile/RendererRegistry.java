/*
 * Maps the hot-area and logo background type constants to stroke and solid background objects, in
 * a static raw HashMap filled at class load.
 */
package cj.mobile;

import java.util.HashMap;

public final class RendererRegistry {
    public static final HashMap renderers = new HashMap<>();

    static {
        renderers.put(AdTypeConstants.PTG_AD_HOT_AREA_BG, new StrokeBackground());
        renderers.put(AdTypeConstants.PTG_AD_LOGO_BG, new SolidBackground());
    }
}
