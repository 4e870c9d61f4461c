/*
 * Forwards view-detach events to an AdDialog so the dialog can react when its view leaves the
 * window; attach events are ignored.
 */
package cj.mobile;

import android.view.View;

import cj.mobile.fw.activity.AdDialog;

public final class ViewDetachListener implements View.OnAttachStateChangeListener {
    public final AdDialog holder;

    @Override
    public final void onViewAttachedToWindow(View view) {
    }

    @Override
    public final void onViewDetachedFromWindow(View view) {
        this.holder.onViewDetached();
    }

    public ViewDetachListener(AdDialog dialog) {
        this.holder = dialog;
    }
}
