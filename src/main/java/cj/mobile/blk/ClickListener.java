/*
 * Relays a click on the attached view to the holder's download button through performClick when
 * that button exists. Any Throwable raised is caught and discarded.
 */
package cj.mobile.blk;

import android.view.View;

public class ClickListener implements View.OnClickListener {
    public final AdHolder holder;

    public ClickListener(AdHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        try {
            if (holder.downloadButton != null)
                holder.downloadButton.performClick();
            else if (holder.downloadButton != null && holder.downloadButton.getSixDownloadView() != null)
                holder.downloadButton.getSixDownloadView().performClick();
        } catch (Throwable ignore) {
        }
    }
}
