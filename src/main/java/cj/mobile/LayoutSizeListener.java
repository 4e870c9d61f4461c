/*
 * Waits for a global layout pass with the container attached to a parent, then unregisters itself
 * and passes the container's width to its layout callback.
 */
package cj.mobile;

import android.view.ViewTreeObserver;

public final class LayoutSizeListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final AdContainerView view;

    public LayoutSizeListener(AdContainerView view) {
        this.view = view;
    }

    @Override
    public final void onGlobalLayout() {
        // While detached it stays registered, so a later layout pass tries again.
        if (view.getParent() == null) {
            return;
        }

        if (view.getViewTreeObserver().isAlive()) {
            // Unregistering first makes the callback fire at most once per registration.
            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }

        AdContainerView self = view;
        if (self.layoutCallback != null) {
            int width = self.getWidth();
            view.getHeight();
            self.layoutCallback.onLayout(width);
        }
    }
}
