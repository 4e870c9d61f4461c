/*
 * Forwards each click to the target's performClick, whatever view was clicked.
 */
package cj.mobile;

import android.view.View;

public final class ClickDelegate implements View.OnClickListener {
    public final ClickTarget target;

    public ClickDelegate(ClickTarget target) {
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        target.performClick();
    }
}
