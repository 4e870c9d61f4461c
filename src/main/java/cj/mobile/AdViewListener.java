/*
 * Callback pair for a view-based ad: readiness, or failure with the view, an integer code and the
 * exception.
 */
package cj.mobile;

import android.view.View;

public interface AdViewListener {
    void onFailure(View view, int i, Exception exc);

    void onReady();
}
