/*
 * Callback with a boxed success flag, which may be null, and an error code.
 */
package cj.mobile.blk;

public interface AdResultCallback {
    void onResult(Boolean success, int errorCode);
}
