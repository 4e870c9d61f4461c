/*
 * Forwards every bundle callback to the inherited ad handling with the fixed code 6, ignoring the
 * bundle itself.
 */
package cj.mobile.blk;

import android.content.Context;
import android.os.Bundle;

public class BundleCallback extends ImageContainer {
    public BundleCallback(Context context) {
        super(context);
    }

    @Override
    public void onBundle(Bundle bundle, AdData adData) {
        handleAd(adData, 6);
    }
}
