/*
 * Tracks an app's move between foreground and background from Android activity lifecycle callbacks
 * and fans the events out to registered listeners. Each lifecycle callback first forwards the raw
 * event to every ActivityLifecycleListener. The dispatcher then updates a count of started
 * activities and a stop timestamp. When the count drops to zero it reports background. A later
 * resume reports foreground to both kinds of listener, and background duration listeners also get
 * the elapsed time. The object registers itself with the Application through asLifecycleCallbacks.
 */
package com.dalrilor.fusion;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.dalrilor.fusion.asnp.adn.ad.widget.activity.ASNPLandingPageActivity;

import java.util.concurrent.CopyOnWriteArrayList;

class ActivityLifecycleDispatcher implements Application.ActivityLifecycleCallbacks, ActivityLifecycleRegistry {

    /**
     * Copy-on-write lists let a listener add or remove listeners from inside a callback without a
     * ConcurrentModificationException, because each loop walks a snapshot taken when it starts.
     */
    private final CopyOnWriteArrayList<ActivityLifecycleListener> activityListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<BackgroundDurationListener> backgroundDurationListeners = new CopyOnWriteArrayList<>();
    /**
     * Holds the time of the last move to background, and 0 when no background period is pending.
     * onActivityResumed depends on the 0, so the first launch never reports a return to
     * foreground.
     */
    private long stopTimeMillis = 0L;

    /**
     * Only onStart and onStop change this count, so a pause followed by a resume leaves it as it
     * was.
     */
    private int startedActivityCount = 0;
    /**
     * The filter is asked about the activity's application context, not about the activity itself.
     */
    private boolean isFilteredActivity(final Activity activity) {
        return ActivityFilter.getInstance().isFiltered(activity.getApplicationContext());
    }
    private void notifyEnteredBackground() {
        if (!activityListeners.isEmpty()) {
            for (ActivityLifecycleListener activityListener : activityListeners) {
                activityListener.onEnteredBackground();
            }
        }
    }

    private void notifyEnteredForeground() {
        if (!activityListeners.isEmpty()) {
            for (ActivityLifecycleListener activityListener : activityListeners) {
                activityListener.onEnteredForeground();
            }
        }
        if (!backgroundDurationListeners.isEmpty()) {
            // Time spent in the background since the last stop
            long duration = System.currentTimeMillis() - stopTimeMillis;
            for (BackgroundDurationListener backgroundDurationListener : backgroundDurationListeners) {
                backgroundDurationListener.onReturnedFromBackground(duration);
            }
        }
    }
    private void dispatchActivityStarted(Activity activity) {
        if (!activityListeners.isEmpty()) {
            for (ActivityLifecycleListener activityListener : activityListeners) {
                activityListener.onActivityStarted(activity);
            }
        }
    }

    private void dispatchActivityStopped(Activity activity) {
        if (!activityListeners.isEmpty()) {
            for (ActivityLifecycleListener activityListener : activityListeners) {
                activityListener.onActivityStopped(activity);
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // The landing page is the only creation event passed on to listeners; every other activity
        // creation is ignored.
        if (activity instanceof ASNPLandingPageActivity) {
            dispatchLandingPageCreated((ASNPLandingPageActivity) activity);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {
        dispatchActivityPaused(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        dispatchActivityResumed(activity);
        // Foreground is signalled only when the filter check is false and the app is returning
        // from background; the activity itself is always dispatched first, whatever the filter says.
        if (!isFilteredActivity(activity) && startedActivityCount > 0 && stopTimeMillis > 0L) {
            notifyEnteredForeground();
            stopTimeMillis = 0L;
        }
    }


    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivityCount++;
        dispatchActivityStarted(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivityCount--;
        // Clamping keeps the count at zero when a stop arrives with no matching start, such as an
        // activity that started before this dispatcher was registered.
        if (startedActivityCount < 0) {
            startedActivityCount = 0;
        }
        dispatchActivityStopped(activity);
        // Listeners get the stop of the activity before the background event, and the timestamp is
        // set before notifying them.
        if (!isFilteredActivity(activity) && startedActivityCount == 0) {
            stopTimeMillis = System.currentTimeMillis();
            notifyEnteredBackground();
        }
    }

    private void dispatchLandingPageCreated(ASNPLandingPageActivity landingPageActivity) {
        if (!activityListeners.isEmpty()) {
            for (ActivityLifecycleListener activityListener : activityListeners) {
                activityListener.onLandingPageCreated(landingPageActivity);
            }
        }
    }

    private void dispatchActivityPaused(Activity activity) {
        if (!activityListeners.isEmpty()) {
            for (ActivityLifecycleListener activityListener : activityListeners) {
                activityListener.onActivityPaused(activity);
            }
        }
    }

    @Override
    public void removeActivityListener(ActivityLifecycleListener activityLifecycleListener) {
        // Adding does not check for duplicates, so a listener added twice gets each event twice,
        // and one remove drops only one of its copies.
        activityListeners.remove(activityLifecycleListener);
    }

    @Override
    public void addBackgroundDurationListener(BackgroundDurationListener backgroundDurationListener) {
        backgroundDurationListeners.add(backgroundDurationListener);
    }

    @Override
    public void addActivityListener(ActivityLifecycleListener activityLifecycleListener) {
        activityListeners.add(activityLifecycleListener);
    }

    @Override
    public void removeBackgroundDurationListener(BackgroundDurationListener backgroundDurationListener) {
        backgroundDurationListeners.remove(backgroundDurationListener);
    }
    private void dispatchActivityResumed(Activity activity) {
        if (!activityListeners.isEmpty()) {
            for (ActivityLifecycleListener activityListener : activityListeners) {
                activityListener.onActivityResumed(activity);
            }
        }
    }

    @Override
    public Application.ActivityLifecycleCallbacks asLifecycleCallbacks() {
        // The dispatcher is itself the callbacks object that must be passed to
        // Application.registerActivityLifecycleCallbacks.
        return this;
    }
}
