/*
 * Forwards each view click reported by the helper to the wrapped ad view as event "6".
 */
package cj.mobile.blk;

public class ClickCallback implements AdViewHelper.Callback {

    public final AdBaseView clickCallback;

    public ClickCallback(AdBaseView clickCallback) {
        this.clickCallback = clickCallback;
    }

    @Override
    public void onViewClick() {
        clickCallback.onEvent("6");
    }
}
