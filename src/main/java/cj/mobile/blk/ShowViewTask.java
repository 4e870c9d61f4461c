/*
 * Brings the holder's view to the front, makes it visible and redraws it, doing nothing unless the
 * view exists and is attached to a parent.
 */
package cj.mobile.blk;

import android.view.View;

public class ShowViewTask implements Runnable {
    public final AdView holder;

    public ShowViewTask(AdView holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        if (this.holder.view != null && this.holder.view.getParent() != null) {
            this.holder.view.bringToFront();
            this.holder.view.setVisibility(View.VISIBLE);
            this.holder.view.invalidate();
        }
    }
}
