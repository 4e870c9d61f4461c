/*
 * Provider2 implementation that only holds the ClickCallbacks.Callback given at construction.
 */
package cj.mobile;

public final class ProviderWrapper implements Provider2 {
    public final ClickCallbacks.Callback inner;

    public ProviderWrapper(ClickCallbacks.Callback callback) {
        this.inner = callback;
    }
}
