/*
 * Click listener that sends each click to its host container's activity, cast to AdActivity, by
 * calling handleClick; a non-AdActivity host throws ClassCastException.
 */
package cj.mobile.blk;

import android.view.View;

import cj.mobile.blk.base.activity.AdActivity;

public class AdActivityClickListener implements View.OnClickListener {
    public final AdContainer host;

    public AdActivityClickListener(AdContainer host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        ((AdActivity) host.activity).handleClick();
    }
}
