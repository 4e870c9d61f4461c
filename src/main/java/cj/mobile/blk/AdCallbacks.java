/*
 * Groups three listener interfaces inside an abstract holder that has no members of its own, so
 * callers name them as AdCallbacks.LifecycleListener and so on.
 */
package cj.mobile.blk;

public abstract class AdCallbacks {
    public interface LifecycleListener {
        void onStart();

        void onFinish();
    }

    public interface AdEventListener {
        void onAdLoaded(AdData data);

        void onAdError(String error);

        void onAdShown(boolean success);

        void onAdClosed();

        void onAdClicked();
    }

    public interface StatusListener {
        void onResult(boolean result);

        /**
         * Same outcome as onResult, plus a long delay value.
         */
        void onResultWithDelay(boolean result, long delay);

        void onComplete(boolean result);

        void onCompleteWithDelay(boolean result, long delay);
    }
}
