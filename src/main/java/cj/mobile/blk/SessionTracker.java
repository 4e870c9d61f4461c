/*
 * Tracks app sessions from activity lifecycle callbacks, after the constructor registers the
 * tracker with ActivityMonitor. A session ends and its length is logged when the current activity
 * stops while sameActivity is false or only one activity name is recorded. The next resume then
 * starts a new session with a fresh instanceSessionId and start time. The static sessionId is set
 * once per constructed tracker and shared, while instanceSessionId changes per session.
 */
package cj.mobile.blk;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SessionTracker implements ActivityMonitor.ActivityLifecycleListener {
    public static SessionTracker instance;

    public int startedCount = 0;
    public String currentActivityName;

    public static String sessionId = "";
    public String instanceSessionId;

    public boolean sessionActive = true;
    public boolean sameActivity = false;

    public final Map<String, String> activityNames = new HashMap<>();

    public long sessionStartTime = 0;


    public SessionTracker() {
        try {
            ActivityMonitor.getInstance().register(this);

            sessionStartTime = System.currentTimeMillis();
            instanceSessionId = UUID.randomUUID().toString();
            sessionId = UUID.randomUUID().toString();
            Logger2.info("mSessionId = " + sessionId);
        } catch (Throwable e) {
            Logger2.warn("gt lifecycle mgr init error: ", e);
            ErrorReporter.report(e);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // This is true when the resumed activity's simple name differs from the previously current
        // one; for example, resuming A and then B gives true.
        sameActivity = !activity.getClass().getSimpleName().equals(currentActivityName);
        currentActivityName = activity.getClass().getSimpleName();

        if (!sessionActive) {
            instanceSessionId = UUID.randomUUID().toString();
            sessionStartTime = System.currentTimeMillis();
            sessionActive = true;
            Logger2.info("onActivityResumed session_start: " + sessionStartTime + ":" + instanceSessionId);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
        if (activity.getClass().getSimpleName().equals(currentActivityName)) {
            if (!sameActivity || activityNames.size() == 1) {
                long now = System.currentTimeMillis();
                // The duration is in whole seconds by integer division; for example, 90 500 ms
                // gives 90.
                long duartion = (now - sessionStartTime) / 1000;
                Logger2.info("onActivityStopped session_end: " + now + ":" + instanceSessionId + ":" + duartion);
                sessionStartTime = System.currentTimeMillis();
                sessionActive = false;
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity) {
        String name = activity.getClass().getSimpleName();
        currentActivityName = name;
        // Entries are keyed by simple name, so two classes sharing a simple name count once in the
        // size check in onActivityStopped.
        activityNames.put(name, name);

        sessionActive = true;
        sameActivity = false;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
    }
}
