/*
 * Turns an image request's result into a signal on a ProviderWrapper's load listener: a non-null
 * result calls onSuccess, and null calls onFailure.
 */
package cj.mobile;

public final class LoadCallbackAdapter implements ResultCallback {

    public final Provider2 target;

    public LoadCallbackAdapter(ProviderWrapper target) {
        this.target = target;
    }

    @Override
    public final void onResult(Object result) {
        if (target == null)
            return;
        boolean success = result != null;
        // The field is typed Provider2, but the constructor only accepts a ProviderWrapper, so
        // this cast holds.
        ProviderWrapper wrapper = (ProviderWrapper) target;
        if (success) {
            ProviderLoader.Listener listener = wrapper.loadListener;
            if (listener != null) {
                listener.onSuccess();
            }
        } else {
            ProviderLoader.Listener listener = wrapper.loadListener;
            if (listener != null) {
                listener.onFailure();
            }
        }
    }
}
