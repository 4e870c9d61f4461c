package cj.mobile.blk;

/**
 * No operation listener.
 */
public class NoOpListener implements AdCallbacks.BaseCallback {
}
