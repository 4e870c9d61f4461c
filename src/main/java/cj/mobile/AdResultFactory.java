/*
 * Converts an AdData into an AdResult of twenty fields, or returns null. When floatType is 8 and
 * shake is true, the result is built whatever the ad's config says. On every other input it is
 * built only if the ad has a config marked visible. Both paths pass the same values in the same
 * order, and a missing bundle gives empty strings for the label and extra fields.
 */
package cj.mobile;

public final class AdResultFactory {
    public static AdResult build(int floatType, boolean shake, AdData ad) {
        // A null ad yields null before any of its fields is read.
        if (ad == null) {
            return null;
        }

        AdResult result = null;
        // Example: floatType 8 with shake true skips the config check, so an ad with a null config
        // still gets a result. floatType 8 with shake false falls through to the config check.
        if (floatType == 8 && shake) {
            result = new AdResult(
                    ad.getTitle(),
                    ad.getDesc(),
                    ad.getIcon(),
                    ad.getImage(),
                    ad.bundle != null ? ad.bundle.label : "",
                    ad.getRating(),
                    ad.getCategory(),
                    ad.id,
                    ad.url,
                    ad.getDuration(),
                    ad.getPackageName(),
                    ad.getVersion(),
                    ad.getSize(),
                    ad.getPermissions(),
                    ad.getAuthor(),
                    ad.score,
                    ad.source,
                    ad.bundle != null ? ad.bundle.extra : "",
                    ad.level,
                    ad.tag
            );
        } else {
            // Otherwise a result is only built when the ad's config allows it
            AdConfig cfg = ad.config;
            // A null config or visible false leaves result null, and that null is what the method
            // returns.
            if (cfg != null && cfg.visible) {
                AdBundle bundle = ad.bundle;
                String labelText = bundle != null ? bundle.label : "";

                // The bundle is read a second time; the two reads supply the label and extra
                // texts, each empty when the bundle is null.
                AdBundle bundle2 = ad.bundle;
                String extraText = bundle2 != null ? bundle2.extra : "";

                result = new AdResult(
                        ad.getTitle(),
                        ad.getDesc(),
                        ad.getIcon(),
                        ad.getImage(),
                        labelText,
                        ad.getRating(),
                        ad.getCategory(),
                        ad.id,
                        ad.url,
                        ad.getDuration(),
                        ad.getPackageName(),
                        ad.getVersion(),
                        ad.getSize(),
                        ad.getPermissions(),
                        ad.getAuthor(),
                        ad.score,
                        ad.source,
                        extraText,
                        ad.level,
                        ad.tag
                );
            }
        }

        return result;
    }
}
